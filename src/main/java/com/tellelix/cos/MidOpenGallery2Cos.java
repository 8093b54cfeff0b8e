/*
 * Lets the user pick one image and upload it with a thumbnail after a preview is confirmed.
 * selectImage2Cos stores its arguments in fields and checks the image-read permission. If the
 * permission is missing, it shows an explanation dialog whose confirm button requests it, and the
 * picker opens only when onRequestPermissionsResult reports a grant. onActivityResult turns the
 * returned Uri into a file path and rejects paths inside the app's own data directory. It then
 * decodes the file and shows the preview dialog; on confirm, both image entries are uploaded
 * through the shared storage instance while a progress dialog blocks the screen. A second call
 * before the result arrives overwrites the stored fields.
 */
package com.tellelix.cos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tellelix.cos.listener.IMidCosListener;
import com.tellelix.cos.listener.IMidUploadCosListener;
import com.xqw.cos.R;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class MidOpenGallery2Cos {

    private static final String READ_EXTERNAL_STORAGE_TIPS = "上传文件需要读取权限以便获取需要上传的图片，是否授权？";
    /**
     * Both request codes pass through the host activity's shared callbacks, so they must not
     * collide with codes the host uses itself.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 63222;
    private static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final int MID_OPEN_GALLERY_REQUEST_CODE = 63221;

    private final Activity mActivity;
    /**
     * The fields from here on are captured by selectImage2Cos and read later by the permission and
     * activity callbacks.
     */
    private String playerId;
    private String bucket;
    private String exData;
    private String region;
    private IMidCosListener cosListener;

    MidOpenGallery2Cos(Activity activity) {
        mActivity = activity;
    }

    public void selectImage2Cos(String playerId,
                                String bucket,
                                String region,
                                String exData,
                                IMidCosListener cosListener) {
        this.bucket = bucket;
        this.playerId = playerId;
        this.exData = exData;
        this.region = region;
        this.cosListener = cosListener;
        // A false return means a permission dialog is up; the picker is opened later from
        // onRequestPermissionsResult, and only if the user grants it.
        if (!requestReadExternalStoragePermission()) {
            return;
        }
        openGallery();
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, MID_OPEN_GALLERY_REQUEST_CODE);
    }

    private boolean requestReadExternalStoragePermission() {
        String permission;
        // From API 33 the granular READ_MEDIA_IMAGES permission replaces READ_EXTERNAL_STORAGE;
        // the request in the dialog makes the same choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                showImagePermissionDialog();
                return false;
            }
        } else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                showImagePermissionDialog();
                return false;
            }
        }
        return true;
    }

    private void showImagePermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(mActivity.getString(R.string.read_image_permission_info))
                .setCancelable(false);
        builder.setPositiveButton(mActivity.getString(R.string.read_image_permission_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
            }
        });
        // Declining just closes the dialog, and the caller's listener is never told.
        builder.setNegativeButton(mActivity.getString(R.string.read_image_permission_cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested, so checking the first result is enough.
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != MID_OPEN_GALLERY_REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            return;
        }
        // A null or empty path covers several cases: no Uri, an unsupported document provider, a
        // row without a file path, or a file inside the app data directory.
        final String imagePath = handleImageOnKitKat(data);
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // This decode is only for the preview. A null result, such as for a non-image file, ends
        // the flow with no callback.
        final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return;
        }
        MidCosSelectImageTips imageTips = new MidCosSelectImageTips(mActivity, bitmap, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, byte[]> bytesMap = new ArrayMap<>();
                // The file is decoded again here to build the full-size and "_min" thumbnail
                // entries.
                MidCloudObjectStorage.getInstances().addImageBytes(playerId, bytesMap, imagePath);
                final ProgressDialog mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setMessage(mActivity.getString(R.string.loading));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                // Passing true selects the isSelect upload path. The non-cancelable progress
                // dialog is dismissed only when this callback runs, and the result is then
                // forwarded unchanged.
                MidCloudObjectStorage.getInstances().upload2cos(bytesMap, bucket, region, exData, new IMidUploadCosListener() {
                    @Override
                    public void onUpload(boolean success, Map<String, String> uploadUrls, String exData, boolean all) {
                        mProgressDialog.dismiss();
                        if (cosListener != null) {
                            cosListener.onUpload(success, uploadUrls, exData, all);
                        }
                    }
                }, true);
            }
        });
        imageTips.show();
    }

    /**
     * A media-document id such as "image:42" is split to "42" and queried as "_id=42" in the
     * external images table. A numeric download id is appended to the public downloads Uri. Other
     * document providers leave the path null. Plain content Uris are queried directly, and file
     * Uris give their path.
     */
    private String handleImageOnKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(mActivity, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                // Parsing the id as a long means only a number reaches the selection text; a
                // non-numeric id throws NumberFormatException, which this branch does not catch.
                String selection = MediaStore.Images.Media._ID + "=" + Long.parseLong(id);
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    imagePath = getImagePath(contentUri, null);
                } catch (NumberFormatException e) {
                    // Recent versions give ids such as "msf:12"; the document itself is asked then.
                    imagePath = getImagePath(uri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        if (imagePath != null && isInsideAppDataDir(imagePath)) {
            return null;
        }
        return imagePath;
    }

    /**
     * Canonical paths resolve symbolic links and ".." segments before comparing. The separator
     * suffix stops "/data/user/0/app" from matching "/data/user/0/app2/a.jpg". If a path cannot be
     * resolved, it is treated as inside and rejected.
     */
    private boolean isInsideAppDataDir(String path) {
        try {
            String dataDir = new File(mActivity.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Returns the DATA column of the first row, or null when the cursor is null, has no rows or
     * has no DATA column.
     */
    private String getImagePath(Uri externalContentUri, String selection) {
        String path = null;
        // A null projection asks for all columns, and the selection is used as plain text with no
        // arguments.
        Cursor cursor = mActivity.getContentResolver().query(externalContentUri, null, selection,
                null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst() && column >= 0) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path;
    }
}
