/*
 * Answers two connectivity questions about the active network, whether it is connected and whether
 * it is mobile, and returns false when there is no active network.
 */
package pl.veltanex.mobile.tools;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectionVerifier {

    public static boolean isConnectedToNet(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);

        try {
            // getActiveNetworkInfo returns null when there is no active network, and the resulting
            // NullPointerException is turned into false.
            return cm.getActiveNetworkInfo().isConnected();
        } catch (NullPointerException e) {
            return false;
        }
    }

    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        try {
            return cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE;

        } catch (Exception e) {
            return false;
        }
    }
}
