/*
 * Reports whether the active network is connected; with no active network, getActiveNetworkInfo
 * returns null and the result is false.
 */
package org.cyrimex.in.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnection {
   public static boolean checkConnection(Context context)
   {
      NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE))
              .getActiveNetworkInfo();
      return info != null && info.isConnected();
   }
}
