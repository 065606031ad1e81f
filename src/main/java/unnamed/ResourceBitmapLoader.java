/*
 * An AsyncTask that decodes the first resource id it is given, using the held Context's resources,
 * and hands the bitmap to the callback in onPostExecute on the main thread. When the resource
 * cannot be decoded, decodeResource yields null, and the callback receives that null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Decodes a drawable off the main thread and hands the bitmap to the callback on the main thread.
 */
public class ResourceBitmapLoader extends AsyncTask<Integer, Void, Bitmap> {

    public interface Callback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    private final Context context;
    private final Callback callback;

    public ResourceBitmapLoader(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Integer... resourceIds) {
        return BitmapFactory.decodeResource(context.getResources(), resourceIds[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        callback.onBitmapLoaded(bitmap);
    }
}
