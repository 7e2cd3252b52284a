/*
 * Shows a student's fees for one academic year and takes online payment for them. onCreate reads
 * the parent e-mail, student and school ids from the local SchoolParent database, and choosing a
 * spinner entry posts a request whose response fills the one-time panels, the monthly list and the
 * termwise list. A payment takes three hops: submitPreRequest registers the transaction and gets
 * an id back, launchPayGateway opens PayActivity for a result, and onActivityResult sends the
 * gateway's key/value pairs to the result endpoint. That last step adds the shared feeDtsIds,
 * feeAmounts and transactionId fields, so they must be set before the pre-request and stay
 * unchanged until the result is submitted.
 */
package com.pridevio.newbloomhighschool.FeeModuleNew;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.newbloomhighschool.ConnectionChecker;
import com.pridevio.newbloomhighschool.R;
import com.pridevio.newbloomhighschool.api.ApiUrls;
import com.pridevio.newbloomhighschool.callback.ResponseCallback;
import com.pridevio.newbloomhighschool.tasks.PostRequestTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeeActivity_new extends AppCompatActivity
        implements FeeAdapter.FeeSelectionListener {

  /**
   * Starts empty and is filled in onCreate from the app's data directory; it is static, so every
   * instance shares it.
   */
  private static String dbDirectory = "";
  private static String parentDbName = "SchoolParent";
  /**
   * studentId and schoolId come from the first SchoolParent row. They stay null if that read
   * fails, and every request then carries null for them.
   */
  String studentId;
  String schoolId;
  /**
   * academicYears and yearLabels run in parallel: the spinner shows yearLabels, and the same
   * position indexes academicYears to get the value sent as academic_year.
   */
  ArrayList<String> academicYears;
  ArrayList<String> yearLabels;
  FeeAdapter feeAdapter;
  /**
   * Both ids are taken from the fee response and used when the matching PAY NOW button is pressed.
   */
  String mobileFeeDtsId;
  String monthlyFeeDtsId;
  /**
   * The raw balance string from MonthlyFeeFullPayment, sent as the amounts field for a monthly
   * full payment.
   */
  String monthlyBalance;
  int paymentStatus;
  CountDownTimer waitTimer;
  ProgressDialog progressDialog;
  SharedPreferences prefs;
  TextView onetimeTab;
  TextView termwiseTab;
  TextView monthlyTab;
  TextView mobileBalanceView;
  TextView mobileTotalView;
  TextView mobileUsageLabel;
  TextView monthlyFeeHeadView;
  TextView monthlyTotalView;
  TextView monthlyBalanceView;
  LinearLayout mobileUsageLayout;
  LinearLayout monthlyFeeLayout;
  Button mobilePayButton;
  Button monthlyPayButton;
  /**
   * These start as empty objects rather than null, so the length() checks in the tab listener and
   * the final toast work before any response arrives.
   */
  JSONObject mobileAppUsage = new JSONObject();
  JSONObject monthlyFeeFull = new JSONObject();
  ArrayList<FeeItem> feeItems;
  ArrayList<FeeItem> termwiseItems;
  ListView feesListView;
  ListView termListView;
  Spinner yearSpinner;
  SQLiteDatabase database;
  String databasePath;
  String studentName = "";
  String parentEmail = "";
  /**
   * Both are filled from the pre-request response. merchantTxnId becomes the gateway txnid, and
   * transactionId is added to the result sent after the gateway returns.
   */
  String transactionId = "";
  String merchantTxnId = "";
  String selectedFeeId = "";
  /**
   * Holds "Yes" or "No", depending on whether gateway_details was the boolean false.
   * gatewayDetails stays null when this is "No", and the pay buttons are hidden in that case.
   */
  String gatewayEnabled = "";
  JSONObject gatewayDetails = null;
  double paymentAmount = 0.0;
  /**
   * Each list holds at most one element, describing the fee being paid. For a group that element
   * is already a comma list, so toString plus stripping brackets and spaces turns ["500,300"] into
   * "500,300".
   */
  ArrayList<String> feeDtsIds = new ArrayList<String>();
  ArrayList<String> feeAmounts = new ArrayList<String>();

  /**
   * Builds the pre-request JSON for the one-time panels and hands it to submitPreRequest. mer_txn
   * is the parent e-mail followed by a second-resolution timestamp, for example the e-mail plus
   * "20210315093000".
   */
  private void startPayment(String amount, String feeDtsId, String paymentType, String amounts) {
    if (new ConnectionChecker(this).isConnected()) {
      try {
        Date now = new Date();
        // Both strings are formatted from the same Date, so the date sent to the server matches
        // the date later given to the gateway.
        String txnStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(now);
        String displayDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(now);
        JSONObject requestJson = new JSONObject();
        requestJson.put("date", displayDate);
        requestJson.put("surcharge", "NO");
        requestJson.put("CardNumber", "");
        // If gatewayDetails is null, this call throws and the catch below only prints it, so no
        // request goes out.
        requestJson.put("prod", gatewayDetails.getString("product_id"));
        requestJson.put("clientcode", "001");
        requestJson.put("mmp_txn", "");
        requestJson.put("signature", "");
        requestJson.put("udf5", "");
        requestJson.put("amt", amount);
        requestJson.put("udf6", "");
        requestJson.put("udf3", "");
        requestJson.put("merchant_id", gatewayDetails.getString("login"));
        requestJson.put("udf4", "");
        requestJson.put("udf1", "");
        requestJson.put("udf2", "");
        requestJson.put("auth_code", "");
        requestJson.put("discriminator", "All");
        requestJson.put("mer_txn", parentEmail + txnStamp);
        requestJson.put("bank_txn", "");
        requestJson.put("udf9", "");
        requestJson.put("ipg_txn_id", "");
        requestJson.put("bank_name", "");
        requestJson.put("desc", "");
        requestJson.put("f_code", "");
        requestJson.put("school_id", schoolId);
        requestJson.put("student_id", studentId);
        requestJson.put("fee_dts_id", feeDtsId);
        // Type "2" is the monthly full payment: its balance string may be list-shaped, so "[100,
        // 200]" becomes "100,200". Any other type sends the amount itself.
        if (paymentType.equals("2")) {
          requestJson.put("amounts", amounts.replace("[", "").replace("]", "").replace(" ", ""));
        } else {
          requestJson.put("amounts", amount);
        }
        submitPreRequest(requestJson, amount, displayDate,
                getResources().getString(R.string.Link) + ApiUrls.paymentUrl);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      Toast.makeText(this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Starts the payment and then records the fee id and amounts that onActivityResult will read.
   * The result can only arrive after the gateway activity returns, which is after this method has
   * finished, so filling the lists after the call is enough.
   */
  private void queuePayment(String amount, String feeDtsId, String paymentType, String amounts) {
    startPayment(amount, feeDtsId, paymentType, amounts);
    feeDtsIds.clear();
    feeAmounts.clear();
    feeDtsIds.add(feeDtsId);
    feeAmounts.add(amounts);
  }

  /**
   * Posts the year request, then rebuilds all four sections from the response: MobileAppUsage and
   * MonthlyFeeFullPayment are optional panels, while feeDetails and termwiseFeeDetails are grouped
   * lists. Any missing required key throws into the outer catch, which abandons the remaining
   * sections.
   */
  private void loadFeeDetails(JSONObject requestJson, String url) {
    new PostRequestTask(this, requestJson, url, new ResponseCallback() {
      @Override public void onResponse(String response) {
        if (response != null && !response.equals("")) {
          try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.getString("status").equals("success")) {
              // Each successful load resets the amount and the payment lists, so a fee chosen for
              // an earlier year can't leak into the next payment.
              paymentAmount = 0.0;
              // equals(false) is true only when the value is the JSON boolean false. Any object
              // makes the gateway "Yes", and then getJSONObject requires it to be an object.
              if (responseJson.get("gateway_details").equals(false)) {
                gatewayEnabled = "No";
              } else {
                gatewayEnabled = "Yes";
                gatewayDetails = responseJson.getJSONObject("gateway_details");
              }
              feeItems.clear();
              feeDtsIds.clear();
              feeAmounts.clear();
              if (responseJson.has("MobileAppUsage")) {
                mobileAppUsage = responseJson.getJSONObject("MobileAppUsage");
                // Both branches leave the panel hidden; it only appears when the one-time tab is
                // clicked and mobileAppUsage is non-empty.
                if (mobileAppUsage.length() == 0) {
                  mobileUsageLayout.setVisibility(View.GONE);
                } else {
                  mobileUsageLayout.setVisibility(View.GONE);
                  String totalFee = String.valueOf(mobileAppUsage.getInt("total_fee"));
                  mobileFeeDtsId = String.valueOf(mobileAppUsage.getString("fee_dts_id"));
                  mobileTotalView.setText(totalFee);
                  String balance = String.valueOf(mobileAppUsage.getInt("balance"));
                  if (gatewayEnabled.equals("No")) {
                    mobilePayButton.setVisibility(View.GONE);
                  }
                  // The click handler goes by this button text. For example, a balance of 0 gives
                  // "PAID" and a yellow background, and a press then only shows a toast.
                  if (!balance.equals("0")) {
                    mobilePayButton.setText("PAY NOW");
                  } else {
                    mobilePayButton.setText("PAID");
                    mobilePayButton.setBackgroundColor(Color.parseColor("#ffc300"));
                  }
                  // Converts term_date from yyyy-MM-dd to dd/MM/yyyy, so "2021-03-15" gives the
                  // label "fee_head - (15/03/2021) ". If parsing fails, the label keeps its old
                  // text but the balance is still shown.
                  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                  try {
                    Date termDate = dateFormat.parse(mobileAppUsage.getString("term_date"));
                    dateFormat.applyPattern("dd/MM/yyyy");
                    String dateString = dateFormat.format(termDate);
                    StringBuilder labelBuilder = new StringBuilder();
                    labelBuilder.append(mobileAppUsage.getString("fee_head"));
                    labelBuilder.append(" - (");
                    labelBuilder.append(dateString);
                    labelBuilder.append(") ");
                    mobileUsageLabel.setText(labelBuilder.toString());
                  } catch (ParseException parseException) {
                    parseException.printStackTrace();
                  }
                  mobileBalanceView.setText(balance);
                }
              }
              if (responseJson.has("MonthlyFeeFullPayment")) {
                monthlyFeeFull = responseJson.getJSONObject("MonthlyFeeFullPayment");
                if (monthlyFeeFull.length() == 0) {
                  monthlyFeeLayout.setVisibility(View.GONE);
                } else {
                  monthlyFeeLayout.setVisibility(View.GONE);
                  // fee_dts_id and fee_head are read without a has() check, so their absence ends
                  // the parse here, while the three amount fields are each optional.
                  monthlyFeeDtsId = monthlyFeeFull.getString("fee_dts_id");
                  if (monthlyFeeFull.has("total_fee")) {
                    String totalFee = String.valueOf(monthlyFeeFull.getInt("total_fee"));
                    monthlyTotalView.setText(totalFee);
                  }
                  if (monthlyFeeFull.has("total_balance")) {
                    String totalBalance = String.valueOf(monthlyFeeFull.getInt("total_balance"));
                    monthlyBalanceView.setText(totalBalance);
                  }
                  if (monthlyFeeFull.has("balance")) {
                    monthlyBalance = monthlyFeeFull.getString("balance");
                  }
                  monthlyFeeHeadView.setText(monthlyFeeFull.getString("fee_head") + " Full Payment");
                  if (gatewayEnabled.equals("No")) {
                    monthlyPayButton.setVisibility(View.GONE);
                  }
                  // This read of total_balance is not guarded by has(), so a response without it
                  // throws to the outer catch and neither list below is built.
                  if (monthlyFeeFull.getInt("total_balance") > 0) {
                    monthlyPayButton.setText("PAY NOW");
                  } else {
                    monthlyPayButton.setText("PAID");
                    monthlyPayButton.setBackgroundColor(Color.parseColor("#ffc300"));
                  }
                }
              }
              // feeDetails must be present; when it is empty, the existing adapter, if any, is
              // notified so the list reflects the cleared feeItems.
              JSONObject feeDetails = responseJson.getJSONObject("feeDetails");
              if (feeDetails.length() == 0) {
                if (feeAdapter != null) {
                  feeAdapter.notifyDataSetChanged();
                }
              } else {
                // Each key becomes a group row whose children are its entries. For example,
                // balances 500 and 300 with ids 11 and 12 give the group total "800", feeDtsIds
                // "11,12" and feeAmounts "500,300". Here each child's total fee is its balance.
                Iterator<String> keyIterator = feeDetails.keys();
                while (keyIterator.hasNext()) {
                  String groupName = keyIterator.next();
                  FeeItem groupItem = new FeeItem();
                  groupItem.setGatewayEnabled(gatewayEnabled);
                  groupItem.setName(groupName);
                  JSONArray entries = feeDetails.getJSONArray(groupName);
                  ArrayList<FeeItem> childItems = new ArrayList<FeeItem>();
                  ArrayList<String> groupDtsIds = new ArrayList<String>();
                  ArrayList<String> groupBalances = new ArrayList<String>();
                  int total = 0;
                  for (int index = 0; index < entries.length(); index++) {
                    JSONObject entry = entries.getJSONObject(index);
                    FeeItem childItem = new FeeItem();
                    childItem.setFeeDtsId(entry.getString("fee_dts_id"));
                    childItem.setName(entry.getString("fee_head"));
                    childItem.setTermDate(entry.getString("term_date"));
                    childItem.setTotalFee(entry.getString("balance"));
                    total = entry.getInt("balance") + total;
                    childItem.setBalance(entry.getString("balance"));
                    groupDtsIds.add(entry.getString("fee_dts_id"));
                    groupBalances.add(entry.getString("balance"));
                    childItems.add(childItem);
                  }
                  groupItem.setFeeDtsIds(groupDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                  groupItem.setFeeAmounts(groupBalances.toString().replace("[", "").replace("]", "").replace(" ", ""));
                  groupItem.setTotalBalance(total + "");
                  groupItem.setTotalFee(total + "");
                  groupItem.setItems(childItems);
                  feeItems.add(groupItem);
                }
                // A new adapter is created on every load, and registering this activity as
                // listener is what routes a row's pay action to onPaymentRequested.
                feeAdapter = new FeeAdapter(FeeActivity_new.this, feeItems);
                feeAdapter.setSelectionListener(FeeActivity_new.this);
                feesListView.setAdapter(feeAdapter);
              }
              // The termwise section is built the same way, except that child names come from
              // term_name and child totals from total_fee. Making termListView visible matches the
              // termwise tab highlighted in onCreate. The feeAdapter field ends up holding
              // whichever adapter was created last.
              JSONObject termwiseDetails = responseJson.getJSONObject("termwiseFeeDetails");
              if (termwiseDetails.length() != 0) {
                Iterator<String> termIterator = termwiseDetails.keys();
                termListView.setVisibility(View.VISIBLE);
                while (termIterator.hasNext()) {
                  String groupName = termIterator.next();
                  FeeItem groupItem = new FeeItem();
                  groupItem.setGatewayEnabled(gatewayEnabled);
                  groupItem.setName(groupName);
                  JSONArray entries = termwiseDetails.getJSONArray(groupName);
                  ArrayList<FeeItem> childItems = new ArrayList<FeeItem>();
                  ArrayList<String> groupDtsIds = new ArrayList<String>();
                  ArrayList<String> groupBalances = new ArrayList<String>();
                  int total = 0;
                  for (int index = 0; index < entries.length(); index++) {
                    JSONObject entry = entries.getJSONObject(index);
                    FeeItem childItem = new FeeItem();
                    childItem.setFeeDtsId(entry.getString("fee_dts_id"));
                    childItem.setName(entry.getString("term_name"));
                    childItem.setTermDate(entry.getString("term_date"));
                    childItem.setTotalFee(entry.getString("total_fee"));
                    total = entry.getInt("balance") + total;
                    childItem.setBalance(entry.getString("balance"));
                    groupDtsIds.add(entry.getString("fee_dts_id"));
                    groupBalances.add(entry.getString("balance"));
                    childItems.add(childItem);
                  }
                  groupItem.setFeeDtsIds(groupDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                  groupItem.setFeeAmounts(groupBalances.toString().replace("[", "").replace("]", "").replace(" ", ""));
                  groupItem.setTotalBalance(total + "");
                  groupItem.setTotalFee(total + "");
                  groupItem.setItems(childItems);
                  termwiseItems.add(groupItem);
                }
                feeAdapter = new FeeAdapter(FeeActivity_new.this, termwiseItems);
                feeAdapter.setSelectionListener(FeeActivity_new.this);
                termListView.setAdapter(feeAdapter);
              }
              // The toast appears only when all four sections are empty; a single non-empty
              // section suppresses it.
              if (mobileAppUsage.length() == 0) {
                if (monthlyFeeFull.length() == 0) {
                  if (termwiseDetails.length() == 0 && feeDetails.length() == 0) {
                    Toast.makeText(FeeActivity_new.this, "Fee Data Not Available", Toast.LENGTH_SHORT).show();
                  }
                }
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          // A null or empty response only asks the user to retry; no state is reset.
          Toast.makeText(FeeActivity_new.this, "Please Retry", Toast.LENGTH_SHORT).show();
        }
      }
    }).execute(new String[0]);
  }

  /**
   * Called by FeeAdapter when a row's pay action is used. feeDtsId and feeAmount may already be
   * comma lists for a whole group. Integer.parseInt runs before the try, so a non-integer amount
   * such as "12.5" throws out of this method.
   */
  @Override
  public void onPaymentRequested(int position, String amount, String feeAmount, String transactionId, String details, String totalAmount, String feeDtsId) {
    feeDtsIds.clear();
    feeAmounts.clear();
    selectedFeeId = feeDtsId;
    feeDtsIds.add(feeDtsId);
    feeAmounts.add(feeAmount);
    paymentAmount = Integer.parseInt(amount);
    if (new ConnectionChecker(this).isConnected()) {
      try {
        Date now = new Date();
        String formatTxn = new SimpleDateFormat("yyyyMMddHHmmss").format(now);
        String formatDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(now);
        JSONObject requestJson = new JSONObject();
        requestJson.put("date", formatDate);
        requestJson.put("surcharge", "NO");
        requestJson.put("CardNumber", "");
        requestJson.put("prod", gatewayDetails.getString("product_id"));
        requestJson.put("clientcode", "001");
        requestJson.put("mmp_txn", "");
        requestJson.put("signature", "");
        requestJson.put("udf5", "");
        // amt is the double rendered as text, so an amount of "800" is sent as "800.0", while
        // submitPreRequest gets the original "800" and passes that on to the gateway.
        requestJson.put("amt", paymentAmount + "");
        requestJson.put("udf6", "");
        requestJson.put("udf3", "");
        requestJson.put("merchant_id", gatewayDetails.getString("login"));
        requestJson.put("udf4", "");
        requestJson.put("udf1", "");
        requestJson.put("udf2", "");
        requestJson.put("auth_code", "");
        requestJson.put("discriminator", "All");
        requestJson.put("mer_txn", parentEmail + formatTxn);
        requestJson.put("bank_txn", "");
        requestJson.put("udf9", "");
        requestJson.put("ipg_txn_id", "");
        requestJson.put("bank_name", "");
        requestJson.put("desc", "");
        requestJson.put("f_code", "");
        requestJson.put("school_id", schoolId);
        requestJson.put("student_id", studentId);
        // Both lists hold the single entry set above, so this sends exactly the feeDtsId and
        // feeAmount the adapter supplied.
        requestJson.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
        requestJson.put("amounts", feeAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
        Log.e("updatedPaymentRequest", requestJson.toString());
        submitPreRequest(requestJson, amount, formatDate,
                getResources().getString(R.string.Link) + ApiUrls.paymentUrl);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      Toast.makeText(this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Fills the PayActivity intent from gatewayDetails. txnId is the mer_txn returned by the server,
   * not the locally built one. A missing gateway key throws a JSONException, and the catch only
   * prints it, so the gateway does not open.
   */
  public void launchPayGateway(String amount, String txnId, String txnDate) {
    try {
      Intent payIntent = new Intent(this, PayActivity.class);
      payIntent.putExtra("merchantId", gatewayDetails.getString("login"));
      payIntent.putExtra("txnscamt", "0");
      payIntent.putExtra("loginid", gatewayDetails.getString("login"));
      payIntent.putExtra("password", gatewayDetails.getString("password"));
      payIntent.putExtra("prodid", gatewayDetails.getString("product_id"));
      payIntent.putExtra("txncurr", "INR");
      payIntent.putExtra("clientcode", "007");
      payIntent.putExtra("custacc", gatewayDetails.getString("account_number"));
      payIntent.putExtra("amt", amount);
      payIntent.putExtra("txnid", txnId);
      payIntent.putExtra("date", txnDate);
      payIntent.putExtra("customerEmailID", "");
      payIntent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
      payIntent.putExtra("customerMobileNo", "");
      payIntent.putExtra("optionalUdf9", parentEmail);
      payIntent.putExtra("optionalUdf10", studentName);
      payIntent.putExtra("discriminator", "All");
      payIntent.putExtra("signature_request", gatewayDetails.getString("request_hash_key"));
      payIntent.putExtra("signature_response", gatewayDetails.getString("response_hash_key"));

      // Request code 1 is the only one onActivityResult handles.
      startActivityForResult(payIntent, 1);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends the gateway result to the server. Status 1 relaunches this screen so fees reload, then
   * stores the server response and the submitted JSON under response_data and json_data in the
   * atom_data preferences. Any other status shows the server's message.
   */
  public void submitPaymentRecord(final JSONObject paymentJson, String url) {
    new PostRequestTask(this, paymentJson, url, new ResponseCallback() {
      @Override
      public void onResponse(String response) {
        Log.e("updatedPaymentResponse", "" + response);

        if (response != null && !response.equals("")) {
          try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.getInt("status") == 1) {
              // The relaunch uses this activity's own intent with the animation suppressed, and
              // finish() removes the current copy so only the fresh one stays on the stack.
              startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
              finish();
              Toast.makeText(FeeActivity_new.this, "Payment made successfully", Toast.LENGTH_SHORT).show();
              SharedPreferences.Editor editor = prefs.edit();
              editor.putString("response_data", responseJson.toString());
              editor.putString("json_data", paymentJson.toString());
              editor.apply();
            } else {
              Toast.makeText(FeeActivity_new.this, "" + responseJson.getString("message"), Toast.LENGTH_SHORT).show();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          // No response yet: block the screen for up to three minutes
          paymentStatus = 2;
          progressDialog = new ProgressDialog(FeeActivity_new.this);
          progressDialog.setTitle("Please Wait!");
          progressDialog.setCancelable(false);
          progressDialog.show();
          // 180000 ms at 1000 ms ticks: onTick does nothing, and only onFinish dismisses the
          // dialog, so the screen stays blocked for the full period.
          waitTimer = new CountDownTimer(180000L, 1000L) {
            @Override
            public void onFinish() {
              progressDialog.dismiss();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
          }.start();
        }
      }
    }).execute(new String[0]);
  }

  // Registers the transaction with the server, then opens the payment gateway
  public void submitPreRequest(JSONObject requestJson, final String amount, final String txnDate, String url) {
    // amount and txnDate are final so the callback can pass them to the gateway unchanged. A
    // status other than 1 is ignored without any message.
    new PostRequestTask(this, requestJson, url, new ResponseCallback() {
      @Override
      public void onResponse(String response) {
        Log.e("preSubmit", "" + response);

        if (response != null && !response.equals("")) {
          try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.getInt("status") == 1) {
              // transactionId is kept for onActivityResult, which must send it back with the
              // gateway result.
              transactionId = responseJson.getString("transaction_id");
              merchantTxnId = responseJson.getString("mer_txn");
              launchPayGateway(amount, merchantTxnId, txnDate);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          Toast.makeText(FeeActivity_new.this, "Please try again", Toast.LENGTH_SHORT).show();
        }
      }
    }).execute(new String[0]);
  }

  /**
   * Turns the gateway's parallel key and value arrays into one JSON object, adds the student,
   * school, transaction and fee fields, and submits it to the result endpoint. Nothing is sent if
   * data or either array is null.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 1) {
      if (data != null) {
        String[] responseKeys = data.getStringArrayExtra("responseKeyArray");
        String[] responseValues = data.getStringArrayExtra("responseValueArray");
        if (responseKeys != null && responseValues != null) {
          JSONObject resultJson = new JSONObject();
          // Keys and values are paired by index, and the loop is bounded by the key array.
          for (int counter = 0; counter < responseKeys.length; counter++) {
            String responseValue = responseValues[counter];

            try {
              resultJson.put(responseKeys[counter], responseValue);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          try {
            resultJson.put("school_id", schoolId);
            resultJson.put("student_id", studentId);
            resultJson.put("transaction_id", transactionId);
            // These come from the lists filled before the gateway opened, so they describe the fee
            // that was being paid.
            resultJson.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
            resultJson.put("amounts", feeAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
            submitPaymentRecord(resultJson, getResources().getString(R.string.Link) + ApiUrls.resultUrl);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Finds the views, wires the three tabs and two pay buttons, reads the identity from the local
   * database, and creates the item lists. Finally it fills the year spinner, whose initial
   * selection is delivered to onItemSelected once laid out, and that triggers the first fee load.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fees_new);
    yearSpinner = findViewById(R.id.academic_year);
    feesListView = findViewById(R.id.fees_list);
    termListView = findViewById(R.id.fees_term_list);
    mobileBalanceView = findViewById(R.id.tvBalanceValue);
    mobileTotalView = findViewById(R.id.tvTotalAmountValue);
    mobileUsageLabel = findViewById(R.id.tvMobileAppUsage);
    monthlyBalanceView = findViewById(R.id.tvMonthlyBalanceValue);
    onetimeTab = findViewById(R.id.tvOnetime);
    mobilePayButton = findViewById(R.id.MobilePay);
    monthlyPayButton = findViewById(R.id.MonthlyFeePay);
    termwiseTab = findViewById(R.id.tvTermwise);
    monthlyTab = findViewById(R.id.tvMonthly);
    mobileUsageLayout = findViewById(R.id.layMobileAppUsage);
    monthlyFeeLayout = findViewById(R.id.layMonthlyFee);
    monthlyFeeHeadView = findViewById(R.id.tvMonthlyFeeHead);
    monthlyTotalView = findViewById(R.id.tvTotalMonthlyValue);
    // The termwise tab starts highlighted, matching the termwise list that loadFeeDetails makes
    // visible.
    termwiseTab.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
    termwiseTab.setTextColor(getResources().getColor(R.color.white));
    onetimeTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The one-time tab shows each panel only when its object is non-empty and hides both fee
        // lists.
        if (mobileAppUsage.length() == 0) {
          mobileUsageLayout.setVisibility(View.GONE);
        } else {
          if (mobileAppUsage.length() != 0) {
            mobileUsageLayout.setVisibility(View.VISIBLE);
          }
        }
        if (monthlyFeeFull.length() == 0) {
          monthlyFeeLayout.setVisibility(View.GONE);
        } else {
          if (monthlyFeeFull.length() != 0) {
            monthlyFeeLayout.setVisibility(View.VISIBLE);
          }
        }
        feesListView.setVisibility(View.GONE);
        termListView.setVisibility(View.GONE);
        onetimeTab.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
        onetimeTab.setTextColor(getResources().getColor(R.color.white));
        monthlyTab.setBackgroundColor(getResources().getColor(R.color.white));
        monthlyTab.setTextColor(getResources().getColor(R.color.ab_bg));
        termwiseTab.setBackgroundColor(getResources().getColor(R.color.white));
        termwiseTab.setTextColor(getResources().getColor(R.color.ab_bg));
      }
    });
    monthlyTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mobileUsageLayout.setVisibility(View.GONE);
        monthlyFeeLayout.setVisibility(View.GONE);
        feesListView.setVisibility(View.VISIBLE);
        termListView.setVisibility(View.GONE);
        monthlyTab.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
        monthlyTab.setTextColor(getResources().getColor(R.color.white));
        onetimeTab.setBackgroundColor(getResources().getColor(R.color.white));
        onetimeTab.setTextColor(getResources().getColor(R.color.ab_bg));
        termwiseTab.setBackgroundColor(getResources().getColor(R.color.white));
        termwiseTab.setTextColor(getResources().getColor(R.color.ab_bg));
      }
    });
    termwiseTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mobileUsageLayout.setVisibility(View.GONE);
        monthlyFeeLayout.setVisibility(View.GONE);
        feesListView.setVisibility(View.GONE);
        termListView.setVisibility(View.VISIBLE);
        termwiseTab.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
        termwiseTab.setTextColor(getResources().getColor(R.color.white));
        onetimeTab.setBackgroundColor(getResources().getColor(R.color.white));
        onetimeTab.setTextColor(getResources().getColor(R.color.ab_bg));
        monthlyTab.setBackgroundColor(getResources().getColor(R.color.white));
        monthlyTab.setTextColor(getResources().getColor(R.color.ab_bg));
      }
    });
    // Mode 0 is private mode; submitPaymentRecord writes its successful results into this file.
    prefs = getSharedPreferences("atom_data", 0);
    academicYears = new ArrayList<String>();
    yearLabels = new ArrayList<String>();

    ActionBar actionBar = getSupportActionBar();
    actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
    actionBar.setTitle("VIEW FEE");
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    actionBar.setHomeButtonEnabled(true);
    actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
    actionBar.setDisplayHomeAsUpEnabled(true);

    try {
      // Both branches point at the app's databases directory, where SchoolParent is expected.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        dbDirectory = getApplicationInfo().dataDir + "/databases/";
      } else {
        dbDirectory = getFilesDir().getParentFile().getPath() + "/databases/";
      }
      databasePath = dbDirectory + parentDbName;
      database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
      // Only the first row is used. If the table is empty, moveToFirst returns false, getString
      // throws into the catch, and the ids stay null.
      Cursor cursor = database.rawQuery("select uemail,student_name,mute,ulogin,school_id,student_id from SchoolParent", null);
      cursor.moveToFirst();
      parentEmail = cursor.getString(cursor.getColumnIndex("uemail"));
      studentName = cursor.getString(cursor.getColumnIndex("student_name"));
      studentId = cursor.getString(cursor.getColumnIndex("student_id"));
      schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
      cursor.close();
      database.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    mobilePayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The text set by loadFeeDetails decides the action, so the buttons work only after a
        // successful load.
        if (mobilePayButton.getText().toString().equals("PAY NOW")) {
          // The mobile panel uses type "1": the displayed balance is both the amount and the
          // amounts field.
          queuePayment(mobileBalanceView.getText().toString(), mobileFeeDtsId, "1", mobileBalanceView.getText().toString());
        } else {
          if (mobilePayButton.getText().toString().equals("PAID")) {
            Toast.makeText(FeeActivity_new.this, "The Payment Already Made", Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
    monthlyPayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (monthlyPayButton.getText().toString().equals("PAY NOW")) {
          // The monthly panel uses type "2": the displayed total balance is the amount and
          // monthlyBalance is the amounts list.
          queuePayment(monthlyBalanceView.getText().toString(), monthlyFeeDtsId, "2", monthlyBalance);
        } else {
          if (monthlyPayButton.getText().toString().equals("PAID")) {
            Toast.makeText(FeeActivity_new.this, "The Payment Already Made", Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
    // Both lists must exist before the spinner's first selection starts a load that fills them.
    feeItems = new ArrayList<FeeItem>();
    termwiseItems = new ArrayList<FeeItem>();
    academicYears.clear();
    yearLabels.clear();
    // One entry is added to each list, so spinner position 0 always maps to academicYears.get(0).
    yearLabels.add("2020-2021");
    academicYears.add("7");

    yearSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, yearLabels));
    yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (new ConnectionChecker(FeeActivity_new.this).isConnected()) {
          try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("school_id", FeeActivity_new.this.schoolId);
            requestJson.put("student_id", FeeActivity_new.this.studentId);
            // The spinner position selects the matching entry in academicYears.
            requestJson.put("academic_year", FeeActivity_new.this.academicYears.get(position));
            String link = getResources().getString(R.string.Link);
            FeeActivity_new.this.loadFeeDetails(requestJson, link + ApiUrls.feeDetailsUrl);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          Toast.makeText(FeeActivity_new.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu item's action view is a LinearLayout, so its own click listener, not
    // onOptionsItemSelected, opens Collections_new.
    getMenuInflater().inflate(R.menu.fee_history, menu);

    ((LinearLayout) menu.findItem(R.id.fee_history).getActionView()).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent historyIntent = new Intent(FeeActivity_new.this, Collections_new.class);
        FeeActivity_new.this.startActivity(historyIntent);
      }
    });

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The up arrow set in onCreate acts as back; other items fall through to the superclass.
        onBackPressed();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Returning to this screen replaces it with a fresh instance, so onCreate runs again and fees
   * are reloaded rather than shown stale.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    finish();
    Intent restartIntent = new Intent(getApplicationContext(), FeeActivity_new.class);
    startActivity(restartIntent);
  }
}
