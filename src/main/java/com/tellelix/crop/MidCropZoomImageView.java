/*
 * Crop view that keeps a square frame covered by the image. Pinch and drag gestures post onto one
 * shared Matrix. After every gesture, new bitmap or size change, fitFrame enlarges the image until
 * it covers the frame and shifts it so no frame edge shows background, then applies the matrix.
 * clip then renders the view into a bitmap of the frame's size, optionally masked to a circle.
 */
package com.tellelix.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放拖动的图片, 取景框 (宽 - 2 * 边距的正方形, 垂直居中) 始终被图片覆盖
 */
public class MidCropZoomImageView extends ImageView {

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    /**
     * The frame side is the view width minus twice this; setting it does not refit until the next
     * gesture, bitmap or size change.
     */
    private int mHorizontalPadding;

    public MidCropZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the gesture focus keeps the point under the fingers still;
                // fitFrame then undoes any zoom-out that would uncover the frame.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                fitFrame();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances run opposite to the finger's movement, hence the negation.
                mMatrix.postTranslate(-distanceX, -distanceY);
                fitFrame();
                return true;
            }
        });
    }

    public void setHorizontalPadding(int padding) {
        mHorizontalPadding = padding;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mMatrix.reset();
        fitFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitFrame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private RectF frame() {
        // Example: width 1080 and padding 40 give side 1000; with height 1920, top is 460, so the
        // frame spans 40 to 1040 by 460 to 1460.
        float side = getWidth() - 2f * mHorizontalPadding;
        float top = (getHeight() - side) / 2f;
        return new RectF(mHorizontalPadding, top, mHorizontalPadding + side, top + side);
    }

    /**
     * 放大到覆盖取景框, 再平移消除空白
     */
    private void fitFrame() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0) {
            return;
        }
        RectF frame = frame();
        RectF img = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(img);
        // Factor needed to cover the frame both ways: a 1000x1000 frame and an image shown at
        // 800x1200 give max(1.25, 0.83) = 1.25.
        float scale = Math.max(frame.width() / img.width(), frame.height() / img.height());
        if (scale > 1f) {
            mMatrix.postScale(scale, scale, frame.centerX(), frame.centerY());
            img.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(img);
        }
        // A left edge inside the frame moves left onto the frame edge; otherwise a right edge that
        // falls short moves right by the gap. Example: left 60 against frame left 40 gives dx -20.
        float dx = img.left > frame.left ? frame.left - img.left : Math.max(0, frame.right - img.right);
        float dy = img.top > frame.top ? frame.top - img.top : Math.max(0, frame.bottom - img.bottom);
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    /**
     * 裁出取景框内的图片
     */
    public Bitmap clip(boolean isCircle) {
        RectF frame = frame();
        int side = Math.max(1, (int) frame.width());
        Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        // Shifting the canvas puts the frame's corner at the bitmap origin, so drawing the whole
        // view copies only the frame area.
        canvas.translate(-frame.left, -frame.top);
        draw(canvas);
        if (!isCircle) {
            return square;
        }
        Bitmap circle = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(circle).drawCircle(side / 2f, side / 2f, side / 2f, paint);
        return circle;
    }
}
