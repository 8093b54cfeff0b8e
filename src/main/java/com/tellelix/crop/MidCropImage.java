package com.tellelix.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

/**
 * Entry point for choosing and cropping an image. The static Parameter fields carry settings to
 * MidCropActivity, so only one crop can be in progress at a time.
 */
public class MidCropImage {

    /**
     * Request code when choose picture from the gallery
     */
    private final int REQUEST_CODE_ALBUM = 12111;
    /**
     * Request code when choose picture from the camera
     */
    private final int REQUEST_CODE_CAMERA = 12112;

    /**
     * Pick image source from album
     */
    public static final int SOURCE_ALBUM = 1;

    /**
     * Pick image source from camera
     */
    public static final int SOURCE_CAMERA = 2;

    /**
     * Activity object
     */
    private final Activity mActivity;

    /**
     * MidCropImage constructor
     *
     * @param activity Activity object
     */
    public MidCropImage(Activity activity) {
        mActivity = activity;
    }

    /**
     * 创建输出文件夹
     */
    private void createDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            if (file.mkdirs()) {
                Log.d("MS.Crop", "mkdirs success: " + dirPath);
            }
        }
    }

    /**
     * Select image from album or camera
     *
     * @param imgSource   Image source, include SOURCE_ALBUM, SOURCE_CAMERA
     * @param imgPath     Output file path(With file name)
     * @param isCricle    True for circle crop, false for square crop
     * @param width       Output width
     * @param height      Output height
     * @param quality     Output image quality
     * @param cropListener Result callback
     */
    public void selectImage(int imgSource, String imgPath, boolean isCricle, int width, int height, int quality, MidCropListener cropListener) {
        // imgPath must contain '/'. Otherwise lastIndexOf returns -1 and substring throws before
        // anything is started.
        Parameter.imgPath = imgPath;
        Parameter.quality = quality;

        String createPath = imgPath.substring(0, imgPath.lastIndexOf('/'));
        createDir(createPath);

        Parameter.isCricle = isCricle;
        Parameter.h = height;
        Parameter.w = width;

        MidListener.cropListener = cropListener;

        Intent openAlbumIntent;
        switch (imgSource) {
            case SOURCE_ALBUM:
                openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                openAlbumIntent.setType("image/*");
                mActivity.startActivityForResult(openAlbumIntent, REQUEST_CODE_ALBUM);
                break;
            case SOURCE_CAMERA:
                // No EXTRA_OUTPUT is passed, so the camera returns only the small preview bitmap
                // under the "data" extra, which is what onImageSelected reads.
                openAlbumIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mActivity.startActivityForResult(openAlbumIntent, REQUEST_CODE_CAMERA);
                break;
            default:
                // An unknown source reports "error" and starts no activity.
                MidListener.CropListenerResult("error");
                break;
        }
    }

    /**
     * 框架参数
     */
    public static class Parameter {
        public static Bitmap bitmap;

        public static String imgPath;

        /**
         * Defaults apply only until selectImage sets them. w and h start at 0.
         */
        public static boolean isCricle = true;

        public static int w;

        public static int h;

        public static int quality = 100;
    }

    /**
     * On image selected, this method should call in onActivityResult, for example: ((MidCropImage)mCropImage).onImageSelected(requestCode, data);
     *
     * @param requestCode Request code of startActivityForResult()
     * @param data        Data of onActivityResult()
     */
    public void onImageSelected(int requestCode, Intent data) {
        ContentResolver resolver = mActivity.getContentResolver();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 or less decodes at full resolution. MidCropActivity later shrinks
        // large images.
        options.inSampleSize = 0;
        options.inTempStorage = new byte[5 * 1024];

        if (data != null) {
            // Request codes other than the two used here are ignored without a callback, so the
            // host can pass every result through.
            switch (requestCode) {
                case REQUEST_CODE_ALBUM:
                    try {
                        Uri originalUri = data.getData();
                        if (originalUri != null) {
                            InputStream in = resolver.openInputStream(originalUri);
                            Parameter.bitmap = BitmapFactory.decodeStream(in, null, options);
                            in.close();
                            Intent cropIntent = new Intent(mActivity, MidCropActivity.class);
                            cropIntent.putExtra("ImgPath", Parameter.imgPath);
                            mActivity.startActivity(cropIntent);
                        } else {
                            MidListener.CropListenerResult("error");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MidListener.CropListenerResult("error");
                    }
                    break;
                case REQUEST_CODE_CAMERA:
                    try {
                        Bundle bundleExtras = data.getExtras();
                        if (bundleExtras != null) {
                            Parameter.bitmap = (Bitmap) bundleExtras.get("data");
                            Intent cropIntent = new Intent(mActivity, MidCropActivity.class);
                            cropIntent.putExtra("ImgPath", Parameter.imgPath);
                            mActivity.startActivity(cropIntent);
                        } else {
                            MidListener.CropListenerResult("error");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MidListener.CropListenerResult("error");
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A null Intent, for example from a cancelled picker, reports "error" rather than
            // "cancel".
            MidListener.CropListenerResult("error");
        }
    }

}
