/*
 * Launcher activity that starts GenneralLockScreenService on creation. Between onCreate and
 * onDestroy it keeps its running instance in a static field, so that onLockScreenUnlocked can be
 * called on it to finish it.
 */
package best.free.apps.studio.ilockscreen.ultils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import best.free.apps.studio.ilockscreen.service.GenneralLockScreenService;

/**
 * The launcher activity: it starts the lock screen service.
 */
public class ILockMainActivity extends Activity {
    private static ILockMainActivity instance;

    /**
     * Returns the running activity, or null once it is gone.
     */
    public static ILockMainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        startService(new Intent(this, GenneralLockScreenService.class));
    }

    /**
     * Called by the service when it unlocks, so that the user is back where the lock screen
     * covered.
     */
    public void onLockScreenUnlocked() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so from the moment destruction begins, getInstance gives
        // null.
        instance = null;
        super.onDestroy();
    }
}
