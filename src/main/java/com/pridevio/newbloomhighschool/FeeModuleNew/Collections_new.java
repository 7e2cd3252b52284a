/*
 * Shows the student's payment history. onCreate checks the network, reads school_id and student_id
 * from the local SchoolParent database, and posts them as JSON to the collections path.
 * loadCollections then turns the answer's collections array into one text row per payment. When
 * the device is offline or the database read fails, nothing is fetched and the list stays empty.
 */
package com.pridevio.newbloomhighschool.FeeModuleNew;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pridevio.newbloomhighschool.ConnectionChecker;
import com.pridevio.newbloomhighschool.R;
import com.pridevio.newbloomhighschool.api.ApiUrls;
import com.pridevio.newbloomhighschool.callback.ResponseCallback;
import com.pridevio.newbloomhighschool.tasks.PostRequestTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// The payment history: the student's recorded payments
public class Collections_new extends AppCompatActivity {

  ListView collectionsListView;
  /**
   * The rows behind the list, cleared and refilled when the answer arrives.
   */
  ArrayList<String> collections = new ArrayList<String>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_collections_new);
    collectionsListView = findViewById(R.id.collections_list);
    if (!new ConnectionChecker(this).isConnected()) {
      Toast.makeText(this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
      return;
    }
    try {
      SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getApplicationInfo().dataDir + "/databases/SchoolParent", null);
      Cursor cursor = database.rawQuery("select school_id,student_id from SchoolParent", null);
      // Only the first row is read. With an empty table getString throws, the catch below logs it,
      // and no request is sent.
      cursor.moveToFirst();
      JSONObject requestJson = new JSONObject();
      requestJson.put("school_id", cursor.getString(cursor.getColumnIndex("school_id")));
      requestJson.put("student_id", cursor.getString(cursor.getColumnIndex("student_id")));
      cursor.close();
      database.close();
      loadCollections(requestJson, getResources().getString(R.string.Link) + ApiUrls.collectionsUrl);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void loadCollections(JSONObject requestJson, String url) {
    new PostRequestTask(this, requestJson, url, new ResponseCallback() {
      @Override
      public void onResponse(String response) {
        // PostRequestTask gives "" for any failed or non-200 request, so all such cases end in
        // this one retry message.
        if (response.equals("")) {
          Toast.makeText(Collections_new.this, "Please Retry", Toast.LENGTH_SHORT).show();
          return;
        }
        try {
          JSONArray payments = new JSONObject(response).getJSONArray("collections");
          collections.clear();
          for (int index = 0; index < payments.length(); index++) {
            JSONObject payment = payments.getJSONObject(index);
            // Each payment becomes four lines: the date, the fee names, a line such as "Amount:
            // 300", then the transaction id.
            collections.add(payment.getString("date") + "\n" + payment.getString("fees") + "\nAmount: "
                    + payment.getString("amount") + "\nTransaction: " + payment.getString("transaction_id"));
          }
          collectionsListView.setAdapter(new ArrayAdapter<String>(Collections_new.this,
                  android.R.layout.simple_list_item_1, collections));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).execute(new String[0]);
  }
}
