/*
 * Sends one JSON POST on a background thread and delivers the body string back. An AsyncTask runs
 * only once, so callers build a new task for each request and call execute once.
 */
package com.pridevio.newbloomhighschool.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pridevio.newbloomhighschool.callback.ResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

// Posts the JSON to the url; hands the answer's body, or "" when the request fails,
// to the callback on the main thread
public class PostRequestTask extends AsyncTask<String, Void, String> {
  private JSONObject requestJson;
  private String url;
  private ResponseCallback callback;

  public PostRequestTask(Context context, JSONObject requestJson, String url, ResponseCallback callback) {
    this.requestJson = requestJson;
    this.url = url;
    this.callback = callback;
  }

  @Override
  protected String doInBackground(String... params) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/json");
      // Connecting may take up to 15 s and each read up to 30 s; running out of time throws, and
      // the catch turns that into "".
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(30000);
      // Needed before getOutputStream so that the connection sends a request body.
      connection.setDoOutput(true);
      OutputStream out = connection.getOutputStream();
      out.write(requestJson.toString().getBytes("UTF-8"));
      out.close();
      // Any status other than 200, such as a server's 500, also yields "", so callers cannot tell
      // it apart from a network failure.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return "";
      }
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // Reads 4096-byte chunks until read returns -1, then decodes the whole body as UTF-8.
      for (int read; (read = in.read(buffer)) != -1; ) {
        body.write(buffer, 0, read);
      }
      in.close();
      return body.toString("UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  @Override
  protected void onPostExecute(String response) {
    callback.onResponse(response);
  }
}
