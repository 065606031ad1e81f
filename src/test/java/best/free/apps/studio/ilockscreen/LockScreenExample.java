/*
 * Runs the launcher's startup path. It sets up ILockMainActivity, takes the service intent
 * Robolectric recorded instead of running, and passes it to Host.createService at battery level
 * 76. After idling, it reads the time, date, carrier and battery texts and the current pager page
 * from the overlay's root view. It then draws that root into an ARGB bitmap and saves it as a PNG.
 */
package best.free.apps.studio.ilockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import best.free.apps.studio.ilockscreen.service.GenneralLockScreenService;
import best.free.apps.studio.ilockscreen.ultils.ILockMainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric: launches the launcher activity, creates the service it
 * started, prints what the lock screen shows and writes a picture of it to target/lockscreen.png.
 * Run with the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenExample {

    @Test
    public void start() throws Exception {
        ILockMainActivity activity = Robolectric.setupActivity(ILockMainActivity.class);
        Intent started = shadowOf(activity).getNextStartedService();
        // In BatteryManager's EXTRA_PLUGGED, 0 means no charger, so the picture shows the
        // unplugged state.
        GenneralLockScreenService service = Host.createService(started, 76, 0);
        // Idling runs the posted work, such as the wallpaper callbacks, before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = service.pager.getRootView();
        System.out.println("time:    " + text(root, R.id.txv_layout_unlock_time) + " " + text(root, R.id.txv_layout_unlock_am));
        System.out.println("date:    " + text(root, R.id.txv_layout_unlock_day));
        System.out.println("carrier: " + text(root, R.id.tv_mobi));
        System.out.println("battery: " + text(root, R.id.tv_batter));
        System.out.println("page:    " + service.pager.getCurrentItem());

        // The bitmap takes the root's laid-out size. A root that was never laid out would have
        // zero size, and createBitmap would throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // A relative path, resolved against the working directory. The target directory must
        // exist, or FileOutputStream throws FileNotFoundException.
        File file = new File("target/lockscreen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    /**
     * A missing id gives a NullPointerException here, and a view that is not text gives a
     * ClassCastException.
     */
    private static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }
}
