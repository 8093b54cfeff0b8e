/*
 * A full-screen crop screen, built entirely in code and driven by the static
 * MidCropImage.Parameter values that the picker fills before starting it. onCreate lays out a
 * MidCropLayout with a cancel and a confirm button, then loads Parameter.bitmap, shrinking it
 * first when both sides are large. Confirm clips the framed area on a worker thread, scales it to
 * Parameter.w by Parameter.h and saves it to Parameter.imgPath. Both buttons report through
 * MidListener and finish with the path as the result.
 */
package com.tellelix.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class MidCropActivity extends Activity {

    private MidCropLayout mClipImageLayout;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set. createWidow calls
        // setContentView, so this call has to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // 创建窗口
        createWidow();
        Window window = getWindow();

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle("请稍后...");

        // With no bitmap, the activity shows the toast and stays open on an empty crop layout.
        if (MidCropImage.Parameter.bitmap == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            return;
        }

        int width = MidCropImage.Parameter.bitmap.getWidth(), height = MidCropImage.Parameter.bitmap.getHeight();

        int max = 400;

        // 若图片宽高都大于 400，按比例缩小，使短边为 400
        if (width > max && height > max) {
            float value;

            // Dividing both sides by the short side over 400 keeps the aspect ratio. For 1200x800,
            // value is 800/400 = 2 and the bitmap becomes 600x400. For 300x900 nothing shrinks,
            // because the width is not above 400.
            if (width > height) {
                value = (float) height / max;
            } else {
                value = (float) width / max;
            }

            Bitmap bitmap = MidCropTools.shrinkImage(MidCropImage.Parameter.bitmap, (int) (width / value), (int) (height / value));
            mClipImageLayout.setBitmap(bitmap);
        } else {
            mClipImageLayout.setBitmap(MidCropImage.Parameter.bitmap);
        }
    }

    private void createWidow() {
        /** 主布局 **/
        RelativeLayout mainLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams mainLayoutRL = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setBackgroundColor(Color.parseColor("#000000"));
        mainLayout.setLayoutParams(mainLayoutRL);

        /** 裁剪布局 **/
        mClipImageLayout = new MidCropLayout(this, null, MidCropImage.Parameter.isCricle);
        RelativeLayout.LayoutParams mClipImageLayoutRL = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mClipImageLayout.setLayoutParams(mClipImageLayoutRL);
        mainLayout.addView(mClipImageLayout);

        /** 按钮布局 **/
        LinearLayout btnParent = new LinearLayout(this);
        RelativeLayout.LayoutParams btnParentLayoutRL = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, getDip(50));
        btnParentLayoutRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        btnParent.setLayoutParams(btnParentLayoutRL);
        btnParent.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mainLayoutRL.bottomMargin = 0;
        // Both buttons share these params with the same weight, so they split the bar into equal
        // halves.
        LinearLayout.LayoutParams btnParamsStart = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);

        /** 取消按钮 **/
        Button btnCanel = new Button(this);
        btnCanel.setLayoutParams(btnParamsStart);
        btnCanel.setText("取消");
        btnCanel.setTextColor(Color.parseColor("#18B4ED"));
        btnCanel.setBackground(null);
        btnCanel.setTextSize(18);
        btnCanel.setOnClickListener(clickListener);
        btnCanel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        btnParent.addView(btnCanel);

        /** 确定按钮 **/
        Button btnSure = new Button(this);
        btnSure.setLayoutParams(btnParamsStart);
        btnSure.setText("确定");
        btnSure.setTextColor(Color.parseColor("#18B4ED"));
        btnSure.setBackground(null);
        btnSure.setTextSize(18);
        btnSure.setOnClickListener(clickListener);
        btnSure.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        btnParent.addView(btnSure);

        mainLayout.addView(btnParent);
        setContentView(mainLayout);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Button btn = (Button) view;
            // The two buttons are told apart by their text, so a change to the label "确定" must be
            // made both here and in setText.
            if ("确定".contentEquals(btn.getText())) {
                loadingDialog.show();

                // Clipping, scaling and writing the file run off the UI thread. The result
                // "success" or "error" goes to MidListener, and the activity returns RESULT_OK
                // with the output path either way.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = MidCropTools.shrinkImage(
                                mClipImageLayout.clip(MidCropImage.Parameter.isCricle),
                                MidCropImage.Parameter.w, MidCropImage.Parameter.h);

                        boolean isSaveSuccess = MidCropTools.savePhotoToSDCard(bitmap, MidCropImage.Parameter.imgPath,
                                MidCropImage.Parameter.quality, true);

                        if (isSaveSuccess) {
                            MidListener.CropListenerResult("success");
                        } else {
                            MidListener.CropListenerResult("error");
                        }

                        loadingDialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("path", MidCropImage.Parameter.imgPath);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }).start();
            } else {
                // Cancel also returns RESULT_OK with the same path, so callers must rely on the
                // "cancel" result from MidListener to tell the two apart.
                MidListener.CropListenerResult("cancel");
                Intent intent = new Intent();
                intent.putExtra("path", MidCropImage.Parameter.imgPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    /**
     * Treats the argument as dp and returns whole pixels, truncated. At a density of 3.0, 50 gives
     * 150.
     */
    private int getDip(int px) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px,
                r.getDisplayMetrics());
    }
}
