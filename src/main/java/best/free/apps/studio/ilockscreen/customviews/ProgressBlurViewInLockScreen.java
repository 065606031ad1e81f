/*
 * Shows a bitmap, such as a decoded wallpaper, as this ImageView's image: setBitmapBackground
 * hands it to setImageBitmap, so it is scaled by the view's scaleType and not stretched as a
 * background.
 */
package best.free.apps.studio.ilockscreen.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The view behind the lock screen that shows the wallpaper.
 */
public class ProgressBlurViewInLockScreen extends ImageView {

    public ProgressBlurViewInLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapBackground(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
