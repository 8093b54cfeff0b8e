/*
 * Stacks the zoomable image view under the border overlay, both filling the layout. Both get the
 * same horizontal padding, so the drawn frame matches the area that clip cuts out. clip and
 * setBitmap pass straight to the image view.
 */
package com.tellelix.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class MidCropLayout extends RelativeLayout {

    private final MidCropZoomImageView mZoomImageView;// 显示的图片
    private final MidCropBorderView mClipImageView;// 边框
    /**
     * Starts as 60 in dp. The constructor converts it to pixels (180 at a density of 3.0), and
     * setHorizontalPadding stores that pixel value.
     */
    private int mHorizontalPadding = 60;             // 左右边距


    public MidCropLayout(Context context, AttributeSet attrs, boolean isCircle) {
        super(context, attrs);

        /** 显示图片的控件 **/
        mZoomImageView = new MidCropZoomImageView(context);

        /** 边框控件 **/
        mClipImageView = new MidCropBorderView(context, isCircle);

        RelativeLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.addView(mZoomImageView, lp);
        // Added second so the overlay draws above the image.
        this.addView(mClipImageView, lp);
        setHorizontalPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mHorizontalPadding, getResources().getDisplayMetrics()));
        this.setBackgroundColor(Color.WHITE);
    }

    /**
     * 构造方法
     */
    public MidCropLayout(Context context) {
        this(context, null, false);
    }

    /**
     * 设置左右的间距
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.mHorizontalPadding = horizontalPadding;
        mClipImageView.setHorizontalPadding(horizontalPadding);
        mZoomImageView.setHorizontalPadding(horizontalPadding);
    }

    /**
     * 对外公布的方法, 裁切图片
     *
     * @param isCircle true=圆形, false=矩形
     * @return 裁切后的图片
     */
    public Bitmap clip(boolean isCircle) {
        return this.mZoomImageView.clip(isCircle);
    }

    /**
     * 设置要裁切的图片
     *
     * @param bitmap 要显示的图片
     */
    public void setBitmap(Bitmap bitmap) {
        this.mZoomImageView.setImageBitmap(bitmap);
    }

}
