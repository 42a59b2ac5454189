/*
 * Reports whether the active network is connected, and whether it is Wi-Fi, from
 * ConnectivityManager's active network info.
 */
package cc.dorrario.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo info = getActiveNetwork(context);
    return info != null && info.isConnected();
  }

  public static boolean isWifiConnected(Context context) {
    NetworkInfo info = getActiveNetwork(context);
    return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
  }

  private static NetworkInfo getActiveNetwork(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing service or no active network both give null, which both checks read as not
    // connected.
    return manager == null ? null : manager.getActiveNetworkInfo();
  }
}
