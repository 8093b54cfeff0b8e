/*
 * A fluent front end for cloud storage operations. builder() returns a Builder whose upload,
 * download and delete each create an Action with its own fresh ActionParams. Setters fill that
 * params object and return the same action, and execute passes it to the subclass's
 * package-private upload, download or delete. Actions are inner classes, so each belongs to the
 * storage instance that built it.
 */
package com.tellelix.cos;

import com.tellelix.cos.listener.IMidDeleteCosListener;
import com.tellelix.cos.listener.IMidDownloadCosListener;
import com.tellelix.cos.listener.IMidUploadCosListener;

import java.util.List;
import java.util.Map;

/**
 * 渠道云存储: builder() 组装参数, execute() 交给渠道的 upload/delete/download
 */
public abstract class MidBaseChannelCloudObjectStorage {

    /**
     * Implementations receive the action's own params object and read the fields its action type
     * sets.
     */
    abstract void upload(ActionParams params);

    abstract void delete(ActionParams params);

    abstract void download(ActionParams params);

    public Builder builder() {
        return new Builder();
    }

    /**
     * 一次操作的参数
     */
    static class ActionParams {
        /**
         * Shared by all action types; exData is handed back unchanged in the listener callback.
         * Fields an action type never sets stay null or false.
         */
        String bucket;
        String region;
        String exData;
        boolean isSelect;
        /**
         * Upload input: keys are object paths, values are the bytes to store under them.
         */
        Map<String, byte[]> bytesMap;
        List<String> objectList;
        /**
         * Download input: each path also names the file written under savePathDir.
         */
        String[] cosPaths;
        String savePathDir;
        IMidUploadCosListener uploadCosListener;
        IMidDeleteCosListener deleteCosListener;
        IMidDownloadCosListener downloadCosListener;
    }

    public class Builder {
        public UploadAction upload() {
            return new UploadAction();
        }

        public DownloadAction download() {
            return new DownloadAction();
        }

        public DeleteAction delete() {
            return new DeleteAction();
        }
    }

    /**
     * Each subclass passes itself as T. The cast in the shared setters therefore returns the
     * concrete action type, so a chain like setBucket(...).setBytesMap(...) still compiles.
     */
    @SuppressWarnings("unchecked")
    public abstract class Action<T extends Action<T>> {
        /**
         * Created per action, so two actions from the same builder never share settings.
         */
        final ActionParams params = new ActionParams();

        public T setBucket(String bucket) {
            params.bucket = bucket;
            return (T) this;
        }

        public T setRegion(String region) {
            params.region = region;
            return (T) this;
        }

        public T setExData(String exData) {
            params.exData = exData;
            return (T) this;
        }

        public abstract void execute();
    }

    public class UploadAction extends Action<UploadAction> {
        public UploadAction setBytesMap(Map<String, byte[]> bytesMap) {
            params.bytesMap = bytesMap;
            return this;
        }

        public UploadAction setUploadCosListener(IMidUploadCosListener listener) {
            params.uploadCosListener = listener;
            return this;
        }

        /**
         * 来自图片选择的上传
         */
        public UploadAction isSelect() {
            // Only sets a flag that is reported back in the upload callback; the upload itself
            // runs the same way.
            params.isSelect = true;
            return this;
        }

        @Override
        public void execute() {
            // Hands this action's params to the enclosing storage's upload.
            upload(params);
        }
    }

    public class DownloadAction extends Action<DownloadAction> {
        public DownloadAction setCosPaths(String[] cosPaths) {
            params.cosPaths = cosPaths;
            return this;
        }

        public DownloadAction setSavePathDir(String savePathDir) {
            params.savePathDir = savePathDir;
            return this;
        }

        public DownloadAction setDownloadCosListener(IMidDownloadCosListener listener) {
            params.downloadCosListener = listener;
            return this;
        }

        @Override
        public void execute() {
            download(params);
        }
    }

    public class DeleteAction extends Action<DeleteAction> {
        public DeleteAction setObjectList(List<String> objectList) {
            params.objectList = objectList;
            return this;
        }

        public DeleteAction setDeleteCosListener(IMidDeleteCosListener listener) {
            params.deleteCosListener = listener;
            return this;
        }

        @Override
        public void execute() {
            delete(params);
        }
    }
}
