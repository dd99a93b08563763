package protect.eye.spirit.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The grid cells' views by download address, and the network state.
 */
public class AppState {
    /** Download address -> percent label. */
    public static Map percentMap = new HashMap();
    /** Download address -> progress bar. */
    public static Map progressMap = new HashMap();
    /** Download address -> title. */
    public static Map titleMap = new HashMap();
    /**
     * LoadAppsTask sets this only after the items are on the view.
     */
    public static boolean loaded = false;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // The network must be connected, not merely present: a network still connecting counts as
        // none.
        return info != null && info.isConnected();
    }
}
