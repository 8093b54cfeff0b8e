/*
 * Shows a full-screen translucent dialog that previews a bitmap under a title and offers a close
 * button and a Facebook share button, and reports clicks through ShareListener. The constructor
 * sizes the panel from the image's aspect and the screen height, then builds every view in code. A
 * landscape image stacks the title, the image and a button row; a portrait image puts the button
 * to the right of the image. Icons are decoded from the share folder in assets. show() keeps the
 * window unfocusable until the immersive flags are set.
 */
package com.selvora.xianjian.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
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

import com.selvora.xianjian.R;

import java.io.IOException;
import java.io.InputStream;

public class MidShareDialog extends Dialog {

    /**
     * The only type code that any button here passes to onShare.
     */
    public static final int SHARE_FACEBOOK = 1;

    /**
     * Gets the chosen share type or a close; the dialog is cancelled before either call.
     */
    public interface ShareListener {
        void onShare(int shareType);
        void onClose();
    }

    /**
     * This value is in raw pixels, unlike the dip2px sizes below.
     */
    private final int intervalSize = 10;
    /**
     * Field initializers run after the Dialog super constructor, so dip2px can already read the
     * context's display density.
     */
    private final int shareTypeSize = dip2px(30);
    /**
     * Button row height is the icon size plus 20 raw pixels.
     */
    private final int shareTypeBoxHeight = shareTypeSize + 20;
    private final int shareTypeIntervalSize = dip2px(40);
    private final int shareTypePortraitIntervalSize = dip2px(20);
    private final int titleHeight = dip2px(30);
    /**
     * Left margin of the landscape image; it grows only when the image is shrunk to fit the screen
     * height.
     */
    private int intervalLeftSize = intervalSize;

    /**
     * May be null; both callbacks check before calling it.
     */
    private final ShareListener shareListener;

    /**
     * The context must be an Activity because it is cast to read screen metrics, and the image
     * needs nonzero width and height because both are used as divisors.
     */
    public MidShareDialog(Context context, Bitmap image, ShareListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        shareListener = listener;

        int dialogWidth;
        int dialogHeight;

        // 获取图片的宽度和高度
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        // 获取屏幕高度
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;

        // A square image takes the portrait branch.
        boolean isLandscape = imageWidth > imageHeight;

        if (isLandscape) {
            // 计算调整后的分享内容大小
            dialogWidth = 8 * (shareTypeSize + shareTypeIntervalSize) + shareTypeIntervalSize;
            // The panel fits eight icon slots and their gaps, and the image is 20 px narrower. At
            // density 2 (icon 60, gap 80, title 60) a 1920x1080 image gives width 8*140+80 = 1200,
            // image width 1180, image height 1180*1080/1920 = 663 and panel height
            // 60+10+10+663+10+80 = 833.
            imageWidth = dialogWidth - 20;
            imageHeight = imageWidth * image.getHeight() / image.getWidth();
            dialogHeight = titleHeight + 10 + 10 + imageHeight + 10 + shareTypeBoxHeight;

            // When the panel is too tall, it is capped at screen height minus 40 and the image
            // gets what is left after the title, margins and button row; its width follows the
            // aspect ratio and it is centred. With screen height 720 this gives 680, image height
            // 680-10-60-10-10-80 = 510, width 510*1920/1080 = 906 and left margin (1200-906)/2 =
            // 147.
            if (dialogHeight >= screenHeight) {
                dialogHeight = screenHeight - 40;

                imageHeight = dialogHeight - 10 - titleHeight - 10 - 10 - shareTypeBoxHeight;
                imageWidth = imageHeight * image.getWidth() / image.getHeight();

                intervalLeftSize = (dialogWidth - imageWidth) / 2;
            }
        } else {
            // 计算调整后的分享内容大小
            dialogHeight = screenHeight - dip2px(20);
            // The portrait panel is 20 dp shorter than the screen, and its width is the image plus
            // 30 px, two icon widths and one gap. At density 2 with screen height 1080, a
            // 1080x1920 image gives height 1040, image 940 high and 940*1080/1920 = 528 wide, and
            // panel width 528+30+120+80 = 758.
            imageHeight = dialogHeight - titleHeight - 40;
            imageWidth = imageHeight * image.getWidth() / image.getHeight();
            dialogWidth = imageWidth + 30 + 2 * shareTypeSize + shareTypeIntervalSize;
        }

        // Dialog根布局 设置背景及居中
        RelativeLayout dialogRoot = new RelativeLayout(context);
        // Half-transparent black dims whatever is behind the panel.
        dialogRoot.setBackgroundColor(0x80000000);
        dialogRoot.setGravity(Gravity.CENTER);

        // Dialog布局添加到Dialog中
        RelativeLayout.LayoutParams dialogRootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        setContentView(dialogRoot, dialogRootParams);

        // 面板
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The panel takes the computed size, and the root's CENTER gravity centres it on screen.
        dialogRoot.addView(contentLayout, new FrameLayout.LayoutParams(dialogWidth, dialogHeight));
        // Light grey fill with a corner radius of 20 raw pixels.
        contentLayout.setBackground(generateDrable(0xfff7f7f7, 20));

        // 添加标题布局
        addTitleView(contentLayout, dialogWidth, titleHeight);

        // 根据图片方向添加分享内容
        if (isLandscape) {
            // 分享内容
            addLandscapeShareImage(contentLayout, image, imageWidth, imageHeight);
            // 分享渠道布局
            addLandscapeShareType(contentLayout, dialogWidth);
        } else {
            // 分享内容
            RelativeLayout shareLayout = addAndGetPortraitShareContent(contentLayout, dialogWidth, imageHeight);
            addPortraitShareImage(shareLayout, image, imageWidth, imageHeight);
            // The button's left margin is the image width plus the image's 10 px margin, 10 px
            // more and the portrait gap, so the button sits right of the image.
            addPortraitShareType(shareLayout, imageWidth + 20 + shareTypePortraitIntervalSize, imageHeight);
        }

        // 全屏
        setCancelable(false);
        // Because the dialog is not cancelable, the back key does not close it, which leaves the
        // close and share buttons as the only ways out. fullScreen sets the cutout mode before the
        // dialog is first shown.
        fullScreen();
    }

    /**
     * Adds a row of the title height that holds centred title text and a close icon on the right.
     * The icon is 20 px wider and 10 px taller than the row and is centred on it vertically.
     */
    private void addTitleView(ViewGroup parent, int containerWidth, int containerHeight) {
        RelativeLayout titleLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(containerWidth, containerHeight);
        titleLayoutParams.topMargin = 10;
        parent.addView(titleLayout, titleLayoutParams);

        // 标题
        TextView titleView = new TextView(getContext());
        titleView.setTextColor(0xff000000);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setText(parent.getContext().getString(R.string.share_title));
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayout.addView(titleView, titleViewParams);

        // 关闭
        ImageView close = getImage(15, 5, 5, 5, "close.png", v -> {
            // Close cancels the dialog first and then notifies the listener.
            cancel();
            if (null != shareListener) {
                shareListener.onClose();
            }
        });
        RelativeLayout.LayoutParams ivCloseParams = new RelativeLayout.LayoutParams(containerHeight + 20, containerHeight + 10);
        ivCloseParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ivCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleLayout.addView(close, ivCloseParams);
    }

    /**
     * CENTER_INSIDE keeps the bitmap's aspect ratio when it does not match the box exactly.
     */
    private void addLandscapeShareImage(ViewGroup parent, Bitmap image, int containerWidth, int containerHeight) {
        ImageView shareImage = new ImageView(getContext());
        shareImage.setImageBitmap(image);
        shareImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(containerWidth, containerHeight);
        imageViewParams.topMargin = 10;
        imageViewParams.leftMargin = intervalLeftSize;
        parent.addView(shareImage, imageViewParams);
    }

    /**
     * Adds a row as wide as the panel with one Facebook icon centred horizontally; a click passes
     * SHARE_FACEBOOK.
     */
    private void addLandscapeShareType(ViewGroup parent, int containerWidth) {
        RelativeLayout typeLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams typeLayoutParams2 = new LinearLayout.LayoutParams(containerWidth, shareTypeBoxHeight);
        typeLayoutParams2.topMargin = intervalSize;
        parent.addView(typeLayout, typeLayoutParams2);

        // Facebook
        ImageView facebook = getImage(0, 0, 0, 0, "facebook.png", v -> onShareCallback(SHARE_FACEBOOK));
        RelativeLayout.LayoutParams facebookParams = new RelativeLayout.LayoutParams(shareTypeSize, shareTypeSize);
        facebookParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        typeLayout.addView(facebook, facebookParams);

    }

    /**
     * Returns the new container so the portrait image and button can be placed side by side inside
     * it.
     */
    private RelativeLayout addAndGetPortraitShareContent(ViewGroup parent, int containerWidth, int containerHeight) {
        RelativeLayout shareLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams shareLayoutParams = new LinearLayout.LayoutParams(containerWidth, containerHeight);
        shareLayoutParams.topMargin = intervalSize;
        parent.addView(shareLayout, shareLayoutParams);
        return shareLayout;
    }

    private void addPortraitShareImage(ViewGroup parent, Bitmap image, int containerWidth, int containerHeight) {
        ImageView shareImage = new ImageView(getContext());
        shareImage.setImageBitmap(image);
        shareImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(containerWidth, containerHeight);
        imageViewParams.leftMargin = 10;
        parent.addView(shareImage, imageViewParams);
    }

    private void addPortraitShareType(ViewGroup parent, int leftMargin, int containerHeight) {
        // Facebook
        int topMargin = (containerHeight - 4 * shareTypeSize - 3 * shareTypePortraitIntervalSize) / 2;
        ImageView facebook = getImage(0, 0, 0, 0, "facebook.png", v -> onShareCallback(SHARE_FACEBOOK));
        RelativeLayout.LayoutParams facebookParams = new RelativeLayout.LayoutParams(shareTypeSize, shareTypeSize);
        facebookParams.leftMargin = leftMargin;
        facebookParams.topMargin = topMargin;
        parent.addView(facebook, facebookParams);

    }


    /**
     * Cancels the dialog before passing the type to the listener.
     */
    private void onShareCallback(int shareType) {
        cancel();
        if (null != shareListener) {
            shareListener.onShare(shareType);
        }
    }

    @Override
    public void show() {
        Window window = getWindow();
        // With no window, nothing is shown.
        if (window == null) {
            return;
        }

        // Setting FLAG_NOT_FOCUSABLE before super.show() and clearing it after the system UI flags
        // are applied means the window takes focus only once it is already immersive, so the
        // system bars stay hidden.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();

        // 设置全屏
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // 清除不可获取焦点的标志位
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void fullScreen() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Lets the window reach into the display cutout along the short edges and lays content out
        // behind the status bar.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        /* 适配凹槽机型，全屏延伸至凹槽内 */
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(layoutParams);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Builds a solid rounded rectangle whose radius is in raw pixels.
     */
    private static GradientDrawable generateDrable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel; for example, 30 dp at density
     * 2.75 gives 82.5+0.5, which becomes 83.
     */
    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Padding values are in dp. If the asset fails to load, the bitmap is null and the view shows
     * no image but still responds to clicks.
     */
    private ImageView getImage(float paddingLeft, float paddingTop, float paddingRight, int paddingBottom, String pic, View.OnClickListener listener) {
        ImageView image = new ImageView(getContext());
        image.setPadding(dip2px(paddingLeft), dip2px(paddingTop), dip2px(paddingRight), dip2px(paddingBottom));
        image.setImageBitmap(getImageBitmap(pic));
        if (listener != null) {
            image.setOnClickListener(listener);
        }
        return image;
    }

    /**
     * Reads from the share folder in assets; an IOException is printed and gives null.
     */
    private Bitmap getImageBitmap(String fileName) {
        Bitmap imageBitmap;
        try {
            AssetManager am = getContext().getAssets();
            InputStream is = am.open("share/" + fileName);
            imageBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            imageBitmap = null;
        }
        return imageBitmap;
    }
}
