/*
 * Checks the fee screen end to end through AppDriver. Each test opens a student against a freshly
 * started server, taps views by id name, and reads the lists' FeeItem models, texts, toasts and
 * the gateway intent. Students 101, 102 and 201 are expected to have fees, no fees, and fees
 * without a gateway. PayActivity answers unpaid unless a test calls answerPaid(true) before the
 * tap that reaches it.
 */
package com.pridevio.newbloomhighschool.FeeModuleNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.newbloomhighschool.AppDriver;
import com.pridevio.newbloomhighschool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class FeeActivityTest {
  private SchoolServer server;

  /**
   * A new server per test rereads the ledger with no payments recorded, so a balance paid in one
   * test starts whole in the next.
   */
  @Before
  public void startServer() throws Exception {
    server = AppDriver.startServer();
  }

  /**
   * Stopping frees the port for the next test's server. Resetting the static flag keeps a paid
   * answer from leaking into later tests.
   */
  @After
  public void stopServer() {
    server.stop();
    PayActivity.answerPaid(false);
  }

  private static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  /**
   * Reads the model behind a row through getItem, not its drawn text.
   */
  private static FeeItem row(Activity screen, int listId, int row) {
    return (FeeItem) ((ListView) screen.findViewById(listId)).getAdapter().getItem(row);
  }

  /**
   * Builds the row view afresh, so the button reflects the FeeItem's current balance.
   */
  private static Button payButton(Activity screen, int listId, int row) {
    ListView list = (ListView) screen.findViewById(listId);
    return (Button) list.getAdapter().getView(row, null, list).findViewById(R.id.btnPay);
  }

  /**
   * Only the termwise list is visible on open, yet the monthly list is already filled, as its row
   * 1 being Quarter 2 shows.
   */
  @Test
  public void opensOnTheTermwiseTabWithTheYearsFees() throws Exception {
    Activity screen = AppDriver.open("101", true);
    assertEquals("VIEW FEE", ((AppCompatActivity) screen).getSupportActionBar().getTitle());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.fees_term_list).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.fees_list).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.layMobileAppUsage).getVisibility());
    assertEquals("Term 1", row(screen, R.id.fees_term_list, 0).getName());
    assertEquals("5800", row(screen, R.id.fees_term_list, 0).getTotalBalance());
    assertEquals("5,6", row(screen, R.id.fees_term_list, 0).getFeeDtsIds());
    assertEquals("Quarter 2", row(screen, R.id.fees_list, 1).getName());
    assertEquals("300", text(screen, R.id.tvBalanceValue));
    assertEquals("Monthly Fee Full Payment", text(screen, R.id.tvMonthlyFeeHead));
    assertEquals("4500", text(screen, R.id.tvMonthlyBalanceValue));
  }

  /**
   * Three failures in turn. Student 102 has no fee data. A stopped server makes the request fail
   * and the screen ask for a retry. With no network, tapping the one-time tab only shows a toast
   * and its part stays hidden.
   */
  @Test
  public void tellsWhenThereAreNoFeesNoAnswerOrNoNetwork() throws Exception {
    AppDriver.open("102", true);
    assertEquals("Fee Data Not Available", ShadowToast.getTextOfLatestToast());
    server.stop();
    AppDriver.open("101", true);
    assertEquals("Please Retry", ShadowToast.getTextOfLatestToast());
    Activity screen = AppDriver.tap(AppDriver.open("101", false), "tvOnetime");
    assertEquals("Your not connected to internet", ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, screen.findViewById(R.id.layMobileAppUsage).getVisibility());
  }

  /**
   * The chosen tab's background becomes feeBt_color and the others turn white. The ColorDrawable
   * casts need plain colour backgrounds.
   */
  @Test
  public void eachTabShowsItsPartAndTakesTheColour() throws Exception {
    Activity screen = AppDriver.open("101", true);
    int chosen = screen.getColor(R.color.feeBt_color);
    screen = AppDriver.tap(screen, "tvOnetime");
    assertEquals(View.VISIBLE, screen.findViewById(R.id.layMobileAppUsage).getVisibility());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.layMonthlyFee).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.fees_term_list).getVisibility());
    assertEquals(chosen, ((ColorDrawable) screen.findViewById(R.id.tvOnetime).getBackground()).getColor());
    assertEquals(screen.getColor(R.color.white), ((ColorDrawable) screen.findViewById(R.id.tvTermwise).getBackground()).getColor());
    screen = AppDriver.tap(screen, "tvMonthly");
    assertEquals(View.VISIBLE, screen.findViewById(R.id.fees_list).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.layMobileAppUsage).getVisibility());
    assertEquals(chosen, ((ColorDrawable) screen.findViewById(R.id.tvMonthly).getBackground()).getColor());
    screen = AppDriver.tap(screen, "tvTermwise");
    assertEquals(View.VISIBLE, screen.findViewById(R.id.fees_term_list).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.fees_list).getVisibility());
  }

  /**
   * The monthly group at row 0 owes 3000, and paying it drops the monthly full balance from 4500
   * to 1500. The second tap's amount of 5000 and the PAID check on fees_term_list show that this
   * tap is expected to land on the termwise list, whose row 0 keeps its 5800.
   */
  @Test
  public void paysAGroupFromEitherList() throws Exception {
    PayActivity.answerPaid(true);
    Activity screen = AppDriver.tap(AppDriver.open("101", true), "tvMonthly");
    screen = AppDriver.tap(screen, "btnPay:0");
    assertEquals("3000", AppDriver.lastGatewayIntent.getStringExtra("amt"));
    assertTrue(AppDriver.lastGatewayIntent.getStringExtra("txnid").startsWith("parent101@example.com"));
    assertEquals("Payment made successfully", ShadowToast.getTextOfLatestToast());
    assertTrue(screen.getSharedPreferences("atom_data", 0).getString("response_data", "").contains("\"status\":1"));
    assertEquals("0", row(screen, R.id.fees_list, 0).getTotalBalance());
    assertEquals("PAID", payButton(screen, R.id.fees_list, 0).getText().toString());
    assertEquals("1500", text(screen, R.id.tvMonthlyBalanceValue));
    screen = AppDriver.tap(screen, "btnPay:1");
    assertEquals("5000", AppDriver.lastGatewayIntent.getStringExtra("amt"));
    assertEquals("Payment made successfully", ShadowToast.getTextOfLatestToast());
    assertEquals("PAID", payButton(screen, R.id.fees_term_list, 1).getText().toString());
    assertEquals("5800", row(screen, R.id.fees_term_list, 0).getTotalBalance());
  }

  /**
   * The first tap on Term 1 meets the default unpaid answer, and only then is the flag set, so the
   * 300 payment must succeed after a failed attempt. Nulling lastGatewayIntent before the second
   * tap shows that a paid fee opens no gateway.
   */
  @Test
  public void paysTheOneTimeFeeOnce() throws Exception {
    Activity screen = AppDriver.tap(AppDriver.open("101", true), "btnPay:0");
    PayActivity.answerPaid(true);
    screen = AppDriver.tap(screen, "MobilePay");
    assertEquals("300", AppDriver.lastGatewayIntent.getStringExtra("amt"));
    assertEquals("Payment made successfully", ShadowToast.getTextOfLatestToast());
    String record = screen.getSharedPreferences("atom_data", 0).getString("json_data", "");
    assertTrue(record, record.contains("\"fee_dts_id\":\"1\",") && record.contains("\"amounts\":\"300\""));
    assertEquals("0", text(screen, R.id.tvBalanceValue));
    AppDriver.lastGatewayIntent = null;
    AppDriver.tap(screen, "MobilePay");
    assertEquals("The Payment Already Made", ShadowToast.getTextOfLatestToast());
    assertEquals(null, AppDriver.lastGatewayIntent);
  }

  /**
   * One gateway call for the summed 4500 must clear every monthly group, so the payment is spread
   * over all their fee ids.
   */
  @Test
  public void paysAllMonthlyFeesAtOnce() throws Exception {
    PayActivity.answerPaid(true);
    Activity screen = AppDriver.tap(AppDriver.open("101", true), "MonthlyFeePay");
    assertEquals("4500", AppDriver.lastGatewayIntent.getStringExtra("amt"));
    assertEquals("Payment made successfully", ShadowToast.getTextOfLatestToast());
    assertEquals("0", text(screen, R.id.tvMonthlyBalanceValue));
    assertEquals("PAID", text(screen, R.id.MonthlyFeePay));
    assertEquals("0", row(screen, R.id.fees_list, 0).getTotalBalance());
    assertEquals("0", row(screen, R.id.fees_list, 1).getTotalBalance());
  }

  /**
   * The toast joins the server's "Payment failed: " with the gateway's description. A second open
   * fetches afresh and still finds 300 owed.
   */
  @Test
  public void anUnpaidAnswerShowsTheServersMessageAndRecordsNothing() throws Exception {
    AppDriver.tap(AppDriver.open("101", true), "MobilePay");
    assertEquals("Payment failed: Transaction Failed", ShadowToast.getTextOfLatestToast());
    assertEquals("300", text(AppDriver.open("101", true), R.id.tvBalanceValue));
  }

  /**
   * Student 201's school is expected to have no gateway, which hides both the one-time button and
   * each row's pay button.
   */
  @Test
  public void showsNoPayButtonWithoutAGateway() throws Exception {
    Activity screen = AppDriver.open("201", true);
    assertEquals(View.GONE, screen.findViewById(R.id.MobilePay).getVisibility());
    assertEquals(View.GONE, payButton(screen, R.id.fees_term_list, 0).getVisibility());
  }

  /**
   * Paying the 300 one-time fee must produce exactly one history row naming it. The offline check
   * builds Collections_new directly, outside AppDriver, because only the toast from onCreate
   * matters.
   */
  @Test
  public void historyListsTheRecordedPayment() throws Exception {
    PayActivity.answerPaid(true);
    Activity screen = AppDriver.tap(AppDriver.open("101", true), "MobilePay");
    screen = AppDriver.tap(screen, "fee_history");
    assertTrue(screen instanceof Collections_new);
    ListView history = (ListView) screen.findViewById(R.id.collections_list);
    assertEquals(1, history.getAdapter().getCount());
    assertTrue(history.getAdapter().getItem(0).toString().contains("Mobile App Usage\nAmount: 300"));
    shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    Robolectric.buildActivity(Collections_new.class).setup();
    assertEquals("Your not connected to internet", ShadowToast.getTextOfLatestToast());
  }

  /**
   * The up arrow is expected to finish the screen rather than start another.
   */
  @Test
  public void upArrowClosesTheScreen() throws Exception {
    assertTrue(AppDriver.tap(AppDriver.open("101", true), "home").isFinishing());
  }
}
