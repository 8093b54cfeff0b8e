/*
 * Shows a full-screen translucent dialog that previews a picked bitmap under a title, with cancel
 * and confirm buttons below. Its size comes from the shorter screen side, so the panel is the same
 * width in either orientation. getTipsSize fits the image into that width, then caps its height so
 * the whole panel is never taller than it is wide. Confirm closes the dialog before running the
 * caller's listener; cancel only closes it. The back key cannot dismiss it.
 */
package com.tellelix.cos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xqw.cos.R;

public class MidCosSelectImageTips extends Dialog {

    /**
     * Rounds to the nearest pixel; for example, 30 dp at density 2.75 gives 82.5 + 0.5 = 83.
     */
    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The context is cast to Activity to read the display size, so any other kind of Context
     * throws ClassCastException.
     */
    public MidCosSelectImageTips(Context context, Bitmap bitmap, View.OnClickListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        int imagew = bitmap.getWidth();
        int imageh = bitmap.getHeight();

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The shorter side minus 20 px; on a 1080 by 2400 screen this is 1060.
        int pwidth = Math.min(dm.widthPixels, dm.heightPixels) - 20;
        int pbtnw = (int) (70 * context.getResources().getDisplayMetrics().density + 0.5f);
        int pbtnh = (int) (30 * context.getResources().getDisplayMetrics().density + 0.5f);

        // The title row is given a fixed 30 dp height in the layout calculation.
        TipsSize tipsSize = getTipsSize(pwidth, imagew, imageh, pbtnh, dip2px(30));
        int ph = tipsSize.tipsHeight;
        int pw = tipsSize.tipsWidth;
        int fw = tipsSize.imageViewWidth;
        int fh = tipsSize.imageViewHeight;

        RelativeLayout rl = new RelativeLayout(context);
        rl.setBackgroundColor(0x80000000);
        rl.setGravity(Gravity.CENTER);
        setContentView(rl, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(pw, ph));
        GradientDrawable contentDrawable = generateDrable(0xfff7f7f7, 20);
        contentLayout.setBackground(contentDrawable);
        rl.addView(contentLayout);

        TextView tcontent = new TextView(getContext());
        tcontent.setTextColor(0xff000000);
        tcontent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tcontent.setText(contentLayout.getContext().getString(R.string.selected_title));
        tcontent.setGravity(Gravity.CENTER);

        contentLayout.addView(tcontent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Bitmap finalImageBitmap;
        // The first scaling pass always sets the width to pw - 20, so fw is smaller only when the
        // height cap shrank it. Only then is the raw bitmap shown; otherwise it is rescaled and
        // its corners are rounded.
        if (fw < (pw - 20)) {
            finalImageBitmap = bitmap;
        } else {
            Bitmap imageBitmap = MidBitmapUtils.compressBitmap1(bitmap, fw, fh);
            finalImageBitmap = MidBitmapUtils.getRoundedCornerBitmap(imageBitmap, 10.0f);
        }

        ImageView textImg = new ImageView(context);
        textImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GradientDrawable imgDrawable = generateDrable(0x77333333, 10);
        textImg.setBackground(imgDrawable);
        textImg.setImageBitmap(finalImageBitmap);
        // This replaces the CENTER_CROP set just above, so the bitmap is fitted inside the view
        // without being cropped.
        textImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Width pw - 20 plus a left margin of 10 leaves 10 px free on each side of the pw-wide
        // panel.
        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(pw - 20, fh);
        imgLayoutParams.topMargin = 10;
        imgLayoutParams.leftMargin = 10;
        contentLayout.addView(textImg, imgLayoutParams);

        LinearLayout btnLayout = new LinearLayout(getContext());
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(pw, pbtnh);
        btnLayoutParams.topMargin = 10;
        contentLayout.addView(btnLayout, btnLayoutParams);

        TextView cancelBtn = new TextView(getContext());
        cancelBtn.setGravity(Gravity.CENTER);
        cancelBtn.setText(context.getString(R.string.cancel));
        cancelBtn.setTextColor(0xff000000);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(pbtnw, pbtnh);
        cancelParams.leftMargin = dip2px(20);
        btnLayout.addView(cancelBtn, cancelParams);
        cancelBtn.setOnClickListener(view -> MidCosSelectImageTips.this.cancel());

        TextView sureBtn = new TextView(getContext());
        sureBtn.setGravity(Gravity.CENTER);
        sureBtn.setText(context.getString(R.string.read_image_permission_sure));
        sureBtn.setTextColor(0xff000000);
        LinearLayout.LayoutParams sureParams = new LinearLayout.LayoutParams(pbtnw, pbtnh);
        // Cancel ends at 20 dp + pbtnw. This margin puts confirm at pw - pbtnw - 20 dp, so it ends
        // 20 dp from the right edge, mirroring the cancel side.
        sureParams.leftMargin = pw - pbtnw * 2 - dip2px(40);
        btnLayout.addView(sureBtn, sureParams);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so anything the listener shows, such
                // as the upload progress, is not hidden behind it.
                MidCosSelectImageTips.this.cancel();
                listener.onClick(v);
            }
        });

        // Only the two buttons can close the dialog.
        setCancelable(false);

        fullScreen();
    }

    /**
     * The maximum image height leaves room for the fixed 30 px, the buttons and the title, so
     * tipsHeight never exceeds maxTipsWidth. Take width 1060 with 83 px buttons and title, giving
     * a cap of 864. A 1000 by 2000 image first scales to 1040 by 2080, is capped to 432 by 864,
     * and the panel becomes 1060 by 1060.
     */
    private TipsSize getTipsSize(int maxTipsWidth, int imageWidth, int imageHeight, int btnHeight, int titleHeight) {
        int maxImageViewHeight = maxTipsWidth - 30 - btnHeight - titleHeight;
        TipsSize tipsSize = new TipsSize();
        proportionalScalingImage(tipsSize, maxTipsWidth - 20, 0, imageWidth, imageHeight);
        if (tipsSize.imageViewHeight > maxImageViewHeight) {
            proportionalScalingImage(tipsSize, 0, maxImageViewHeight, imageWidth, imageHeight);
        }
        tipsSize.tipsWidth = maxTipsWidth;
        tipsSize.tipsHeight = 30 + tipsSize.imageViewHeight + btnHeight + titleHeight;
        return tipsSize;
    }

    /**
     * A zero width means fit to the given height; otherwise fit to the width. The other side keeps
     * the aspect ratio, and integer division truncates it.
     */
    private void proportionalScalingImage(TipsSize tipsSize, int imageViewWidth, int imageViewHeight, int imageWidth, int imageHeight) {
        if (imageViewWidth == 0) {
            tipsSize.imageViewHeight = imageViewHeight;
            tipsSize.imageViewWidth = imageViewHeight * imageWidth / imageHeight;
        } else {
            tipsSize.imageViewWidth = imageViewWidth;
            tipsSize.imageViewHeight = imageViewWidth * imageHeight / imageWidth;
        }
    }

    /**
     * The window is kept non-focusable while it is shown and the immersive system-UI flags are
     * applied, then becomes focusable again. The flag must be set before super.show for that first
     * display.
     */
    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Short-edges cutout mode with the fullscreen layout flags lets the translucent backdrop
     * extend into a display cutout.
     */
    private void fullScreen() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private static GradientDrawable generateDrable(int fillColor, float radius) {
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setShape(GradientDrawable.RECTANGLE);
        myGrad.setColor(fillColor);
        myGrad.setCornerRadius(radius);
        return myGrad;
    }

    /**
     * States are matched in the order they were added, so the pressed entry must come before the
     * empty catch-all set or it would never be chosen.
     */
    private static StateListDrawable generateSeletor(Drawable pressed, Drawable normal) {

        StateListDrawable bg = new StateListDrawable();

        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        bg.addState(new int[]{}, normal);
        return bg;
    }

    /**
     * Pixel sizes filled in by getTipsSize for the panel and its image view.
     */
    private static class TipsSize {

        int tipsHeight = 0;

        int tipsWidth = 0;

        int imageViewWidth = 0;

        int imageViewHeight = 0;
    }
}
