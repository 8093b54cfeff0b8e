/*
 * Draws the dimmed overlay and the white frame that sit over the image on the crop screen. The
 * constructor fixes the mode. Circle mode paints a dim layer with a transparent hole into a cached
 * bitmap, then strokes a circle over it. Square mode paints four dim strips around a centered
 * square and strokes the square. The horizontal padding comes from setHorizontalPadding and sets
 * the size of both shapes.
 */
package com.tellelix.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class MidCropBorderView extends View {

    private int mHorizontalPadding;// 左右间距

    /**
     * 边框的颜色
     */
    private final Paint mPaint;

    /**
     * 非圆区域的颜色
     */
    private final Paint mPaintRect;

    /**
     * 圆区域的颜色
     */
    private Paint mPaintCirle;

    /**
     * 非圆区域的背景图
     */
    private Bitmap mBgBitmap;

    /**
     * 背景图的绘制区域
     */
    private RectF mRect;

    private final boolean isCricle;

    public MidCropBorderView(Context context) {
        this(context, null, false);
    }

    public MidCropBorderView(Context context, boolean isCricle) {
        this(context, null, isCricle);
    }

    public MidCropBorderView(Context context, AttributeSet attrs, boolean isCricle) {
        this(context, attrs, 0, isCricle);
    }

    public MidCropBorderView(Context context, AttributeSet attrs, int defStyle, boolean isCricle) {
        super(context, attrs, defStyle);
        this.isCricle = isCricle;

        // 周围区域的颜色
        mPaintRect = new Paint();
        // Black at alpha 185 of 255 darkens everything outside the crop area.
        mPaintRect.setARGB(185, 0, 0, 0);

        if (isCricle) {
            mPaintCirle = new Paint();
            mPaintCirle.setStrokeWidth((getWidth() - mHorizontalPadding * 2) / 2f);
            mPaintCirle.setARGB(255, 0, 0, 0);
            // CLEAR under the circle clears those pixels of the dim layer, which punches a
            // transparent hole in the overlay.
            mPaintCirle.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        mPaintRect.setStyle(android.graphics.Paint.Style.FILL);

        mPaint = new Paint();
        mPaint.setStyle(android.graphics.Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        // A 2 dp white stroke, which is 6 px at a density of 3.0.
        int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, getResources().getDisplayMetrics());
        mPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isCricle) {
            cricleDraw(canvas);
        } else {
            rectDraw(canvas);
        }
    }

    private void cricleDraw(Canvas canvas) {

        // 绘制取景区域外的四边形背景色
        if (mBgBitmap == null) {
            // The overlay is built once, at the view size of the first draw, and reused on later
            // draws. The radius is half the width minus the padding: for a 1080 px wide view with
            // padding 180, that is 540 - 180 = 360.
            mBgBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bgCanvas = new Canvas(mBgBitmap);
            mRect = new RectF(0, 0, getWidth(), getHeight());
            bgCanvas.drawRect(mRect, mPaintRect);
            bgCanvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - mHorizontalPadding, mPaintCirle);
        }

        Paint paint = new Paint();
        canvas.drawBitmap(mBgBitmap, null, mRect, paint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - mHorizontalPadding, mPaint);
    }

    private void rectDraw(Canvas canvas) {
        // 画四边阴影
        int width = getWidth() - mHorizontalPadding * 2;
        // For a 1080x1920 view with padding 180, the square side is 720 and padding is (1920 -
        // 720) / 2 = 600. The four strips form a pinwheel. Left runs from the top down to the
        // bottom strip, top covers the rest of the top row, right runs from below the top strip to
        // the bottom, and bottom covers the rest. No area is dimmed twice.
        int padding = (getHeight() - width) / 2;

        // 左矩形
        canvas.drawRect(0, 0, mHorizontalPadding, getHeight() - padding, mPaintRect);
        // 右矩形
        canvas.drawRect(getWidth() - mHorizontalPadding, padding, getWidth(), getHeight(), mPaintRect);
        // 上矩形
        canvas.drawRect(mHorizontalPadding, 0, getWidth(), padding, mPaintRect);
        // 下矩形
        canvas.drawRect(0, getHeight() - padding, getWidth() - mHorizontalPadding, getHeight(), mPaintRect);

        // 画中框
        canvas.drawRect(mHorizontalPadding, padding, mHorizontalPadding + width, padding + width, mPaint);
    }

    /**
     * 设置左右的间距
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.mHorizontalPadding = horizontalPadding;
    }
}
