/*
 * A one-method hook that PostRequestTask calls with the response body.
 */
package com.pridevio.newbloomhighschool.callback;

public interface ResponseCallback {
  void onResponse(String response);
}
