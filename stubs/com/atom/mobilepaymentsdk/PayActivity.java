// Stand-in for the payment gateway's checkout screen (a billing service, not rebuilt).
// It takes no card and moves no money: it reads the extras that FeeActivity_new puts
// and finishes at once with the gateway's answer. It answers unpaid (f_code F); only
// a test's own call to answerPaid(true) makes it answer paid (f_code Ok).
package com.atom.mobilepaymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
  private static boolean answerPaid = false;
  private static long gatewayTxn = 0;

  // For tests only
  public static void answerPaid(boolean paid) {
    answerPaid = paid;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent request = getIntent();
    String[] keys = {"mmp_txn", "mer_txn", "amt", "prod", "date", "f_code", "desc"};
    String[] values = {"GW" + (++gatewayTxn), request.getStringExtra("txnid"), request.getStringExtra("amt"),
            request.getStringExtra("prodid"), request.getStringExtra("date"), answerPaid ? "Ok" : "F",
            answerPaid ? "Transaction Successful" : "Transaction Failed"};
    Intent result = new Intent();
    result.putExtra("status", values[6]);
    result.putExtra("responseKeyArray", keys);
    result.putExtra("responseValueArray", values);
    setResult(RESULT_OK, result);
    finish();
  }
}
