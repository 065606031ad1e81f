/*
 * Runs the device vibrator once for 100 milliseconds, which is the duration the unlock test
 * checks.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelper {

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }
}
