/*
 * Changes the avatar in one flow. update asks MidCropImage to pick from the album into a fixed
 * cache file. The host activity must forward onActivityResult here so the pending MidCropImage
 * receives the pick. The crop result then either uploads that file to cloud storage or reports
 * failure to the listener. Only one flow is pending at a time, held in mCropImage.
 */
package com.tellelix.crop;

import android.app.Activity;
import android.content.Intent;

import com.tellelix.cos.MidCloudObjectStorage;
import com.tellelix.cos.listener.IMidUploadCosListener;

import java.io.File;
import java.util.HashMap;

/**
 * 更换头像: 从相册选图, 圆形裁剪, 上传到云存储
 */
public class MidProfilePhoto {

    private static final int REQUEST_CODE_ALBUM = 12111;
    private static final int REQUEST_CODE_CAMERA = 12112;
    private static MidProfilePhoto instance;
    /**
     * The crop in progress: replaced by each update and cleared when its result arrives, so
     * activity results that come after that are ignored.
     */
    private MidCropImage mCropImage;

    public static synchronized MidProfilePhoto getInstance() {
        if (instance == null) {
            instance = new MidProfilePhoto();
        }
        return instance;
    }

    public void update(final Activity activity, final MidProfilePhotoParams params, final IMidUploadCosListener listener) {
        final File file = new File(activity.getCacheDir(), "profile/photo.jpg");
        mCropImage = new MidCropImage(activity);
        mCropImage.selectImage(MidCropImage.SOURCE_ALBUM, file.getAbsolutePath(), true, 256, 256, 90, new MidCropListener() {
            @Override
            public void onResult(String result) {
                // Cleared first, so onActivityResult stops forwarding once this crop has ended.
                mCropImage = null;
                if ("success".equals(result)) {
                    MidCloudObjectStorage.getInstances().upload2Cos(params.playerId, file, params.bucket, params.region, params.exData, listener);
                } else {
                    listener.onUpload(false, new HashMap<String, String>(), params.exData, false);
                }
            }
        });
    }

    /**
     * 选图结果, 在 Activity.onActivityResult 中调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCropImage != null && (requestCode == REQUEST_CODE_ALBUM || requestCode == REQUEST_CODE_CAMERA)) {
            mCropImage.onImageSelected(requestCode, data);
        }
    }
}
