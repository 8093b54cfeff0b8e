/*
 * Scales bitmaps down to fit within bounds, to a target short side, or to an exact size, and clips
 * them to rounded corners. Null input gives null.
 */
package com.tellelix.cos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片缩放与圆角
 */
public class MidBitmapUtils {

    /**
     * 等比缩小到不超过 maxWidth x maxHeight (长边对长边)
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // The larger limit applies to the bitmap's longer side, so the bounds fit either
        // orientation. A 2000x1000 bitmap with 800x1200 bounds takes min(1200/2000, 800/1000) =
        // 0.6 and becomes 1200x600.
        int longSide = Math.max(maxWidth, maxHeight), shortSide = Math.min(maxWidth, maxHeight);
        float scale = w >= h ? Math.min((float) longSide / w, (float) shortSide / h)
                : Math.min((float) shortSide / w, (float) longSide / h);
        // A scale of 1 or more returns the same object, so nothing is enlarged; each scaled side
        // is at least 1 pixel.
        return scale >= 1 ? bitmap : Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
    }

    /**
     * 缩略图: 等比缩放使短边为 width x height 中的较小值
     */
    public static Bitmap compressBitmapMin(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // A 1000x400 bitmap with 300x200 gives 200/400 = 0.5 and becomes 500x200.
        float scale = (float) Math.min(width, height) / Math.min(w, h);
        return scale >= 1 ? bitmap : Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
    }

    /**
     * 缩放到指定宽高
     */
    public static Bitmap compressBitmap1(Bitmap bitmap, int width, int height) {
        // Non-positive sizes return the input unchanged, since createScaledBitmap rejects them.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // The opaque rounded rectangle is drawn first. SRC_IN then keeps the source pixels only
        // where that shape was drawn, leaving the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
