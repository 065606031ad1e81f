/*
 * A lock-screen camera panel kept as a single shared instance in static fields. inflate stores the
 * context and container and builds the panel from its layout. openCamera then uses the stored
 * context. If ControllOrStartSystemActivity is already running, the request is handed to it.
 * Otherwise that activity is started with a "camera" start key. The context, container and
 * instance are static, so each new inflate call replaces them for every caller.
 */
package best.free.apps.studio.ilockscreen.layouts;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import best.free.apps.studio.ilockscreen.R;
import best.free.apps.studio.ilockscreen.ultils.ControllOrStartSystemActivity;

public class CameraLockScreenDefault extends RelativeLayout {
    public static Context context;
    public static ViewGroup container;

    /**
     * Stays null until inflate has been called at least once.
     */
    public static CameraLockScreenDefault instance;

    public CameraLockScreenDefault(Context context) {
        super(context);
    }

    public CameraLockScreenDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraLockScreenDefault(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static CameraLockScreenDefault getInstance() {
        return instance;
    }

    /**
     * openCamera relies on the static context set here, so inflate must be called first. Each
     * call replaces the shared instance.
     */
    public static CameraLockScreenDefault inflate(Context context, ViewGroup container) {
        CameraLockScreenDefault.context = context;
        CameraLockScreenDefault.container = container;

        LayoutInflater factory = LayoutInflater.from(context);
        // attachToRoot is false, so the container only supplies layout parameters and the caller
        // must add the returned view itself.
        instance = (CameraLockScreenDefault) factory.inflate(R.layout.camera_layout_default, container, false);
        return instance;
    }

    public void releaseFocus(){
        this.clearFocus();
    }

    public void openCamera(){
        // A running activity instance takes the request directly, with no new activity started.
        if (ControllOrStartSystemActivity.getInstance() != null) {
            ControllOrStartSystemActivity.getInstance().openCamera();
        } else {
            Intent intent = new Intent(context, ControllOrStartSystemActivity.class);
            // Needed because the stored context need not be an Activity, and starting an activity
            // from any other context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The started activity receives "camera" under "key_start" in its intent.
            intent.putExtra("key_start", "camera");
            context.startActivity(intent);
        }
    }
}
