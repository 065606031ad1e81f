/*
 * Reads and writes strings in the private "SAVE" preferences file, fetching the SharedPreferences
 * anew on every call. init seeds "SetPasscode" with "No" only when the key is absent, so a saved
 * passcode choice survives later calls.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock screen's string settings, kept in the same "SAVE" preferences the service reads. A key
 * that was never set reads as "0".
 */
public class PreferenceHelper {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("SAVE", Context.MODE_PRIVATE);
    }

    /**
     * Writes the first-run values: no passcode has been set yet.
     */
    public static void init(Context context) {
        if (!getPreferences(context).contains("SetPasscode")) {
            putString(context, "SetPasscode", "No");
        }
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getString that follows immediately sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "0");
    }
}
