/*
 * Scales both sides by factor and rounds each, so 100x50 at 0.5 gives 50x25.
 */
package platform.base.util.image;

import android.graphics.Bitmap;

public final class BitmapScaler {
    public static Bitmap scale(Bitmap bitmap, float factor) {
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor),
                Math.round(bitmap.getHeight() * factor), true);
    }
}
