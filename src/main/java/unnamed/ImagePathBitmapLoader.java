/*
 * An AsyncTask that decodes the first path it is given and passes the result, possibly null, to a
 * single callback. Of the constructor's arguments, only the callback is kept.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Decodes an image file off the main thread and hands the bitmap to the callback on the main
 * thread; null when there is no path or no such file.
 */
public class ImagePathBitmapLoader extends AsyncTask<String, Void, Bitmap> {

    public interface Callback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    private final Callback callback;

    public ImagePathBitmapLoader(Context context, Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        // A null path returns null without touching the file system. BitmapFactory.decodeFile also
        // yields null for a missing or undecodable file, so the callback must handle null. Any
        // paths after the first are ignored.
        return paths[0] == null ? null : BitmapFactory.decodeFile(paths[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        callback.onBitmapLoaded(bitmap);
    }
}
