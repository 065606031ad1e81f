/*
 * Reads the network operator's name from the telephony system service and maps null to an empty
 * string, so callers only have to test for emptiness.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CarrierHelper {

    /**
     * The network operator's name, or "" when there is none.
     */
    public static String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephonyManager.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
