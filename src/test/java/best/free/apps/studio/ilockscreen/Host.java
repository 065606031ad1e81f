/*
 * Stands in for the platform during service startup in tests. createService resets the shared
 * window manager, runs AsyncTask work inline and drops any earlier sticky battery broadcast. It
 * then creates GenneralLockScreenService while a preference listener waits for
 * "VIEWSERVICE_RUNNING". When the service writes that key, the listener sends a sticky battery
 * broadcast with the given level and plug. The listener is removed before returning, and the
 * caller idles the main looper afterwards.
 */
package best.free.apps.studio.ilockscreen;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import best.free.apps.studio.ilockscreen.service.GenneralLockScreenService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The host's part of the start, which every phone does and Robolectric lacks.
 */
public class Host {

    /**
     * Creates the service as the system does, with a sticky battery broadcast at the given level
     * and plug; the caller lets the main looper run. Background tasks run at once.
     * A phone posts a sticky broadcast to a receiver registered in onCreate; Robolectric calls the
     * receiver inside registerReceiver, before the views exist, so the broadcast is sent once the
     * service has built its window, before it reads the battery state, and an earlier one is
     * taken away first.
     */
    public static GenneralLockScreenService createService(Intent intent, final int batteryLevel, final int plugged) {
        final Application app = RuntimeEnvironment.getApplication();
        // A static shared with the service. Clearing it means a window manager left by an earlier
        // test is not seen by this one.
        GenneralLockScreenService.windowManager = null;
        // With an inline executor, doInBackground runs on the calling thread during create. The
        // results still reach their callbacks through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Map<String, Intent> stickyIntents = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "stickyIntents");
        // Robolectric keeps sticky broadcasts in this private map. Removing the battery entry
        // stops an earlier test's broadcast from reaching the receiver during registerReceiver.
        stickyIntents.remove(Intent.ACTION_BATTERY_CHANGED);
        SharedPreferences preferences = app.getSharedPreferences("SAVE", Context.MODE_PRIVATE);
        SharedPreferences.OnSharedPreferenceChangeListener phone = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // The listener fires for every changed key, so this check picks out the one the
                // service writes after building its window.
                if ("VIEWSERVICE_RUNNING".equals(key)) {
                    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                            .putExtra(BatteryManager.EXTRA_LEVEL, batteryLevel)
                            .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
                }
            }
        };
        // The service's write of this key, after it has built its window, marks the moment.
        preferences.edit().remove("VIEWSERVICE_RUNNING").commit();
        // The key is removed before the listener is registered, so the removal itself goes
        // unreported. Because SharedPreferences reports only values that change, the service's
        // write of "Yes" then counts as a change even if an earlier run left "Yes".
        preferences.registerOnSharedPreferenceChangeListener(phone);
        GenneralLockScreenService service = Robolectric.buildService(GenneralLockScreenService.class, intent).create().get();
        // Unregistered at once, so later writes of the key, such as on unlocking, send no further
        // battery broadcasts.
        preferences.unregisterOnSharedPreferenceChangeListener(phone);
        return service;
    }
}
