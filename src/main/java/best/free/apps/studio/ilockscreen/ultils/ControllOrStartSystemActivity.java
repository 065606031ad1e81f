/*
 * Activity that can open the still-image camera when it is created. onCreate records the running
 * instance and starts the camera when the launch extra matches. onDestroy clears the instance, and
 * while the activity lives, other code can call openCamera on it to start the camera again without
 * a new launch.
 */
package best.free.apps.studio.ilockscreen.ultils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Starts system activities for the lock screen. Started with "key_start" set to "camera", it opens
 * the camera.
 */
public class ControllOrStartSystemActivity extends Activity {
    private static ControllOrStartSystemActivity instance;

    /**
     * Returns the running activity, or null once it is gone.
     */
    public static ControllOrStartSystemActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Comparing from the literal side means that a missing extra, which reads as null, skips
        // the camera instead of throwing.
        if ("camera".equals(getIntent().getStringExtra("key_start"))) {
            openCamera();
        }
    }

    public void openCamera() {
        startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
