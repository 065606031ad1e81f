/*
 * Integer.valueOf parses the id text before the inherited task starts. Text that is null or not a
 * decimal integer throws NumberFormatException on the caller's thread.
 */
package unnamed;

import android.content.Context;

/**
 * Loads the stored "imageid", a drawable's resource id written as text.
 */
public class ImageIdBitmapLoader extends ResourceBitmapLoader {

    public ImageIdBitmapLoader(Context context, Callback callback) {
        super(context, callback);
    }

    public void execute(String imageId) {
        execute(Integer.valueOf(imageId));
    }
}
