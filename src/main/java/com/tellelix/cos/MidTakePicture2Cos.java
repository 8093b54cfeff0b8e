/*
 * Captures a photo with the system camera and uploads it to cloud object storage once the user
 * confirms a preview. takePicture2Cos stores the upload settings in fields, then either opens the
 * camera at once or shows a permission prompt first. The host activity must forward its
 * onRequestPermissionsResult and onActivityResult calls here, because the permission grant and the
 * captured image arrive only through them. The camera writes into a cache file whose content URI
 * is kept in imageUri. onActivityResult decodes that file, and confirmUpload shows a preview whose
 * confirm click uploads the bitmap and passes the outcome to the stored IMidCosListener.
 */
package com.tellelix.cos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.ArrayMap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tellelix.cos.listener.IMidCosListener;
import com.tellelix.cos.listener.IMidUploadCosListener;
import com.xqw.cos.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MidTakePicture2Cos {

    /**
     * Both request codes are matched against every result the host forwards, so they must differ
     * from any other request code the host activity uses.
     */
    private static final int MID_OPEN_CAMERA_REQUEST_CODE = 63220;
    private static final int ACCESS_CAMERA_REQUEST_CODE = 63223;
    private static final String ACCESS_CAMERA_TIPS = "拍摄照片需要访问相机和写入权限，是否授权？";
    /**
     * Set by openCamera and read back in onActivityResult, so the photo is found only if
     * openCamera ran first on this instance.
     */
    private Uri imageUri;

    private final @NonNull
    Activity mActivity;

    MidTakePicture2Cos(@NonNull Activity activity) {
        mActivity = activity;
    }

    private String bucket;
    private IMidCosListener cosListener;
    private String playerId;
    private String exData;
    private String region;

    /**
     * The fields are set before the permission check because, when a prompt is shown, the camera
     * opens later from onRequestPermissionsResult and the upload still needs these values.
     */
    public void takePicture2Cos(String playerId, String bucket, String region, String exData, IMidCosListener listener) {

        this.bucket = bucket;
        this.playerId = playerId;
        this.exData = exData;
        this.region = region;

        this.cosListener = listener;

        if (!requestAccessCameraPermission()) {
            return;
        }

        openCamera();
    }

    private void openCamera() {
        // The name uses the current time in milliseconds, so each capture gets its own file in the
        // external cache directory. An existing file with that name is deleted and recreated
        // empty.
        File outputImage = new File(mActivity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The authority is the package name plus a fixed suffix, and it must match a FileProvider
        // declared in the manifest or getUriForFile throws. The content URI lets the camera app
        // write the photo.
        imageUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".take.picture.fileprovider", outputImage);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        mActivity.startActivityForResult(intent, MID_OPEN_CAMERA_REQUEST_CODE);
    }

    private boolean requestAccessCameraPermission() {
        List<String> requestPermissionsStrings = new ArrayList<>();
        int openCameraPermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        if (openCameraPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissionsStrings.add(Manifest.permission.CAMERA);
        }

        // On Android 13 (TIRAMISU) and later READ_MEDIA_IMAGES is checked; older versions check
        // WRITE_EXTERNAL_STORAGE.
        int accessReadImagePermission = ContextCompat.checkSelfPermission(mActivity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (accessReadImagePermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissionsStrings.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Returns false whenever a permission is missing, so the caller stops. The system request
        // starts only from the positive button; the negative button just closes the dialog, and
        // the listener is never called.
        if (requestPermissionsStrings.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setMessage(mActivity.getString(R.string.take_image_permission_info)).setCancelable(false);
            builder.setPositiveButton(mActivity.getString(R.string.read_image_permission_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ActivityCompat.requestPermissions(mActivity, requestPermissionsStrings.toArray(new String[]{}), ACCESS_CAMERA_REQUEST_CODE);
                }
            });
            builder.setNegativeButton(mActivity.getString(R.string.read_image_permission_cancel), null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return false;
        }

        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ACCESS_CAMERA_REQUEST_CODE) {
            // Any denied permission ends the flow without a callback. An empty grantResults array
            // skips the loop and reaches openCamera.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            openCamera();
        }
    }

    /**
     * resultCode is not checked, so a cancelled capture also reaches the decode. The flow then
     * stops when the decoded bitmap is null, for example when the cache file is still empty.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == MID_OPEN_CAMERA_REQUEST_CODE) {
            Bitmap outImg = null;
            try {
                InputStream in = mActivity.getContentResolver().openInputStream(imageUri);
                outImg = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (outImg == null) {
                return;
            }

            confirmUpload(outImg);
        }
    }

    @SuppressLint("SetTextI18n")
    private void confirmUpload(Bitmap bitmap) {
        MidCosSelectImageTips selectImageTips = new MidCosSelectImageTips(mActivity, bitmap, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, byte[]> sourceMap = new ArrayMap<>();
                MidCloudObjectStorage.getInstances().addImageBytes(playerId, sourceMap, bitmap);

                ProgressDialog progressDialog = new ProgressDialog(mActivity);

                progressDialog.setMessage(mActivity.getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();

                MidCloudObjectStorage.getInstances().upload2cos(sourceMap, bucket, region, exData, new IMidUploadCosListener() {
                    @Override
                    public void onUpload(boolean success, Map<String, String> result, @Nullable String exData, boolean isSelect) {
                        progressDialog.dismiss();
                        if (cosListener != null) {
                            cosListener.onUpload(success, result, exData, isSelect);
                        }
                    }
                }, true);
            }
        });

        selectImageTips.show();
    }
}
