/*
 * Bitmap scaling helper that draws the source into a new bitmap of the requested size.
 */
package co.selrania.android.media.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class BitmapUtils {

    /**
     * Scales the source to cover newWidth x newHeight, keeping its aspect ratio, and crops what
     * overflows equally on both sides.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // The larger ratio makes both sides cover the target: 200x100 into 100x100 gives scale
        // 1.0, drawn 200 wide with left at -50.
        float scale = Math.max((float) newWidth / sourceWidth, (float) newHeight / sourceHeight);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        // A null source rectangle draws the whole source, and the filter flag smooths the scaled
        // pixels.
        new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }
}
