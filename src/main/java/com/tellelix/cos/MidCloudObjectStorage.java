/*
 * Gives one shared entry point for uploading, deleting and downloading objects in cloud storage,
 * and for picking or shooting an image before uploading it. init must run first: it loads a
 * channel backend by reflection and binds the gallery and camera helpers to the activity. Until
 * then cos is null, and every upload, delete or download call throws. Each request is built as a
 * fluent action on that backend and then executed. mCosListener is the default callback for the
 * image methods and for uploads given no listener. The host activity must pass its permission and
 * activity results through so the helpers can finish their flows.
 */
package com.tellelix.cos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.ArrayMap;
import android.util.Log;

import com.tellelix.cos.listener.IMidCosListener;
import com.tellelix.cos.listener.IMidDeleteCosListener;
import com.tellelix.cos.listener.IMidDownloadCosListener;
import com.tellelix.cos.listener.IMidUploadCosListener;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MidCloudObjectStorage {

    /**
     * Created on the first getInstances call and kept for the process; the gallery helper reaches
     * back to it through getInstances.
     */
    private static MidCloudObjectStorage instances;

    /**
     * Backend chosen in init; every storage request is built from its builder, so it must be set
     * before any upload, delete or download call.
     */
    private MidBaseChannelCloudObjectStorage cos;

    private MidOpenGallery2Cos mOpenGallery2Cos;

    private MidTakePicture2Cos mTakePicture2Cos;

    /**
     * Default callback, also used by upload2cos whenever a null listener is passed in.
     */
    private IMidCosListener mCosListener;

    private MidCloudObjectStorage() {
    }

    public static MidCloudObjectStorage getInstances() {
        if (instances == null) {
            instances = new MidCloudObjectStorage();
        }
        return instances;
    }

    public void init(Activity activity) {
        // The helpers are rebuilt on each init, so any selection still waiting on the previous
        // activity loses its stored parameters.
        cos = obtainChannelCloudObjectStorage(activity);
        mOpenGallery2Cos = new MidOpenGallery2Cos(activity);
        mTakePicture2Cos = new MidTakePicture2Cos(activity);
    }

    // Falls back to a storage that reports failure when no channel implementation is bundled.
    private MidBaseChannelCloudObjectStorage obtainChannelCloudObjectStorage(Activity activity) {
        Constructor constructor;
        try {
            // Loading by name needs a public constructor taking a Context. Any failure falls
            // through to the stub below: missing class, wrong constructor, a throwing constructor
            // or a failed cast.
            Class clz = Class.forName("com.tellelix.cos.MidChannelCloudObjectStorage");
            constructor = clz.getConstructor(Context.class);
            return (MidBaseChannelCloudObjectStorage) constructor.newInstance(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MidCloudObjectStorageImpl();
    }

    public void setCosListener(IMidCosListener cosListener) {
        mCosListener = cosListener;
    }

    public void uploadImage2Cos(String playerId, String bucket, String region, List<String> paths, String exData) {
        // An empty list returns without any callback. Each path then adds two entries to the map.
        if (paths.size() <= 0) {
            return;
        }
        Map<String, byte[]> bytesMap = new ArrayMap<>();
        for (String path : paths) {
            addImageBytes(playerId, bytesMap, path);
        }
        upload2cos(bytesMap, bucket, region, exData, mCosListener);
    }

    public void selectImage2Cos(String playerId, String bucket, String region, String exData) {
        if (mOpenGallery2Cos != null) {
            mOpenGallery2Cos.selectImage2Cos(playerId, bucket, region, exData, mCosListener);
        }
    }

    public void takePicture2Cos(String playerId, String bucket, String region, String exData) {
        if (mTakePicture2Cos != null) {
            mTakePicture2Cos.takePicture2Cos(playerId, bucket, region, exData, mCosListener);
        }
    }

    /**
     * Entries that are not regular files are skipped silently, as are paths that do not exist.
     */
    public void upload2CosPath(List<String> fileList, String bucket, String region, String region2Folder, String exData) {
        Map<String, byte[]> fileMap = new ArrayMap<>();
        for (String path : fileList) {
            File file = new File(path);
            if (!file.isFile()) {
                continue;
            }
            String name = file.getName();
            // The extension is the text after the last dot; for a name with no dot, such as
            // "README", lastIndexOf gives -1 and the whole name becomes the extension.
            String ext = name.substring(name.lastIndexOf(".") + 1);
            String uuid = UUID.randomUUID().toString();
            String sfData = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(Calendar.getInstance().getTime());
            // The key is region2Folder, then a dd-MM-yyyy_HH-mm-ss time, an underscore, the first
            // four dash groups of a random UUID, and the extension. With folder "logs/" and
            // "a.txt" this gives "logs/<time>_xxxxxxxx-xxxx-xxxx-xxxx.txt".
            fileMap.put(region2Folder + sfData + "_" + uuid.substring(0, uuid.lastIndexOf("-")) + "." + ext, readFile(file));
        }
        // When no file qualified, nothing is sent and no listener hears of it. The null listener
        // makes upload2cos use mCosListener.
        if (fileMap.size() > 0) {
            upload2cos(fileMap, bucket, region, exData, null);
        }
    }

    public void upload2Cos(String playerId, File file, String bucket, String region, String exData, IMidUploadCosListener cosListener) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf(".") + 1);
        String uuid = UUID.randomUUID().toString();
        String fileName = uuid + "-" + System.currentTimeMillis();
        Map<String, byte[]> fileMap = new ArrayMap<>();
        // The key is "/<playerId>/<uuid>-<millis>.<ext>". Unlike upload2CosPath, the file is not
        // checked first, so readFile may hand back null bytes.
        fileMap.put("/" + playerId + "/" + fileName + "." + ext, readFile(file));
        upload2cos(fileMap, bucket, region, exData, cosListener);
    }

    public void deleteImageByCos(List<String> pathList, String bucket, String region, String exData) {
        deleteFileByCos(pathList, bucket, region, exData, mCosListener);
    }

    public void deleteFileByCos(List<String> pathList, String bucket, String region, String exData, IMidDeleteCosListener listener) {
        cos.builder()
                .delete()
                .setBucket(bucket)
                .setRegion(region)
                .setExData(exData)
                .setObjectList(pathList)
                .setDeleteCosListener(listener)
                .execute();
    }

    public void downloadImageByCos(String[] paths, String bucket, String region, String dir, String exData) {
        downloadFileByCos(paths, bucket, region, dir, exData, mCosListener);
    }

    /**
     * setDownloadCosListener is reached through a cast to DownloadAction on the value returned by
     * setRegion.
     */
    public void downloadFileByCos(String[] paths, String bucket, String region, String dir, String exData, IMidDownloadCosListener cosListener) {
        ((MidBaseChannelCloudObjectStorage.DownloadAction) cos.builder()
                .download()
                .setBucket(bucket)
                .setCosPaths(paths)
                .setExData(exData)
                .setSavePathDir(dir)
                .setRegion(region))
                .setDownloadCosListener(cosListener)
                .execute();
    }

    /**
     * Every result goes to both helpers; the gallery helper ignores request codes other than its
     * own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mOpenGallery2Cos != null) {
            mOpenGallery2Cos.onActivityResult(requestCode, resultCode, data);
        }
        if (mTakePicture2Cos != null) {
            mTakePicture2Cos.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void upload2cos(Map<String, byte[]> bytesMap, String bucket, String region, String exData, IMidUploadCosListener uploadCosListener) {
        upload2cos(bytesMap, bucket, region, exData, uploadCosListener, false);
    }

    /**
     * Only the gallery flow passes isSelect as true, which adds the isSelect step before execute.
     */
    void upload2cos(Map<String, byte[]> bytesMap, String bucket, String region, String exData, IMidUploadCosListener cosListener, boolean isSelect) {
        MidBaseChannelCloudObjectStorage.UploadAction uploadAction = cos.builder()
                .upload()
                .setBytesMap(bytesMap)
                .setBucket(bucket)
                .setRegion(region)
                .setUploadCosListener(cosListener == null ? mCosListener : cosListener)
                .setExData(exData);
        if (isSelect) {
            uploadAction.isSelect().execute();
        } else {
            uploadAction.execute();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mOpenGallery2Cos != null) {
            mOpenGallery2Cos.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (mTakePicture2Cos != null) {
            mTakePicture2Cos.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The image is re-encoded as JPEG at full quality, so any alpha channel in the source is
        // dropped.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }

    void addImageBytes(String playerId, Map<String, byte[]> map, String path) {
        Log.d("MS.cos.img.path", "img path:" + path);
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, and that null
        // is passed on unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        addImageBytes(playerId, map, bitmap);
    }

    /**
     * Adds two entries sharing one base name: a full image scaled against 2400 by 1080, and a
     * thumbnail scaled against 256 by 256. For player "p1" they are "/p1/<uuid>-<millis>.jpg" and
     * "/p1/<uuid>-<millis>_min.jpg".
     */
    void addImageBytes(String playerId, Map<String, byte[]> map, Bitmap sourceBitmap) {
        String uuid = UUID.randomUUID().toString();
        String fileName = uuid + "-" + System.currentTimeMillis();

        Bitmap saveBitmap = MidBitmapUtils.compressBitmap(sourceBitmap, 2400, 1080);
        map.put("/" + playerId + "/" + fileName + ".jpg", bitmap2Bytes(saveBitmap));

        Bitmap miniBitmap = MidBitmapUtils.compressBitmapMin(sourceBitmap, 256, 256);
        map.put("/" + playerId + "/" + fileName + "_min.jpg", bitmap2Bytes(miniBitmap));
    }

    /**
     * Returns null when the file cannot be opened or sized. If reading fails after the array is
     * allocated, the partly filled array is returned. The length is cast to int to size a single
     * buffer.
     */
    private static byte[] readFile(File file) {
        RandomAccessFile randomFile = null;
        byte[] bytes = null;
        try {
            randomFile = new RandomAccessFile(file, "r");
            bytes = new byte[(int) randomFile.length()];
            randomFile.readFully(bytes);
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(randomFile);
        }
        return bytes;
    }

    /**
     * A null argument is a no-op, and close errors are printed rather than thrown, so callers in
     * finally blocks are not interrupted.
     */
    public static void closeQuietly(Closeable closable) {
        if (closable == null) {
            return;
        }
        try {
            closable.close();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private static class MidCloudObjectStorageImpl extends MidBaseChannelCloudObjectStorage {

        @Override
        void upload(ActionParams params) {
            if (params.uploadCosListener != null) {
                params.uploadCosListener.onUpload(false, new HashMap<String, String>(), "", false);
            }
        }

        /**
         * No delete listener is ever called here, so a delete caller gets no reply at all.
         */
        @Override
        void delete(ActionParams params) {

        }

        @Override
        void download(ActionParams params) {
            if (params.downloadCosListener != null) {
                params.downloadCosListener.onDownload(false, new ArrayList<String>(), new ArrayList<String>(), "");
            }
        }
    }
}
