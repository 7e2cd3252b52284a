/*
 * Answers whether the device is online by asking ConnectivityManager on every call; with no active
 * network at all, getActiveNetworkInfo gives null and the answer is false.
 */
package com.pridevio.newbloomhighschool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChecker {
  private Context context;

  public ConnectionChecker(Context context) {
    this.context = context;
  }

  public boolean isConnected() {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = manager.getActiveNetworkInfo();
    return network != null && network.isConnected();
  }
}
