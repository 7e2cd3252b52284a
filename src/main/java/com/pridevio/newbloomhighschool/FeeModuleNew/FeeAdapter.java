/*
 * Renders a list of fee groups. Each FeeItem in the list is a group whose getItems() are its
 * individual fees. getView builds a row with the group's name, one text line per fee, the group's
 * total balance and a pay button. Only a group that still owes money reaches the
 * FeeSelectionListener, so setSelectionListener must be called before such a button is tapped.
 */
package com.pridevio.newbloomhighschool.FeeModuleNew;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.newbloomhighschool.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

// A row per group: its name, each fee in it, the group's total balance and its pay button
public class FeeAdapter extends BaseAdapter {

  public interface FeeSelectionListener {
    void onPaymentRequested(int position, String amount, String feeAmount, String transactionId, String details, String totalAmount, String feeDtsId);
  }

  private Context context;
  private ArrayList<FeeItem> items;
  private FeeSelectionListener selectionListener;

  public FeeAdapter(Context context, ArrayList<FeeItem> items) {
    this.context = context;
    this.items = items;
  }

  public void setSelectionListener(FeeSelectionListener selectionListener) {
    this.selectionListener = selectionListener;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // The row is rebuilt from the FeeItem on every call, so a changed balance shows as soon as the
    // list redraws.
    View row = LayoutInflater.from(context).inflate(R.layout.fee_item, parent, false);
    final FeeItem group = items.get(position);
    ((TextView) row.findViewById(R.id.tvGroupName)).setText(group.getName());
    LinearLayout feesLayout = (LinearLayout) row.findViewById(R.id.layFees);
    for (FeeItem fee : group.getItems()) {
      TextView feeView = new TextView(context);
      feeView.setText(fee.getName() + " - (" + displayDate(fee.getTermDate()) + ")  " + fee.getBalance());
      feesLayout.addView(feeView);
    }
    ((TextView) row.findViewById(R.id.tvGroupBalance)).setText(group.getTotalBalance());
    final Button payButton = (Button) row.findViewById(R.id.btnPay);
    if (group.getGatewayEnabled().equals("No")) {
      payButton.setVisibility(View.GONE);
    }
    // totalBalance must be an integer string. "5800" gives PAY NOW, while "0" or a negative value
    // gives a yellow PAID; text such as "5800.00" makes parseInt throw.
    if (Integer.parseInt(group.getTotalBalance()) > 0) {
      payButton.setText("PAY NOW");
    } else {
      payButton.setText("PAID");
      payButton.setBackgroundColor(Color.parseColor("#ffc300"));
    }
    payButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The click goes by the label set above, so a PAID group only gets a toast. For example,
        // Term 1 with balance 5800 and ids "5,6" calls onPaymentRequested(0, "5800", feeAmounts,
        // "", "Term 1", totalFee, "5,6").
        if (payButton.getText().toString().equals("PAY NOW")) {
          selectionListener.onPaymentRequested(position, group.getTotalBalance(), group.getFeeAmounts(), "",
                  group.getName(), group.getTotalFee(), group.getFeeDtsIds());
        } else {
          Toast.makeText(context, "The Payment Already Made", Toast.LENGTH_SHORT).show();
        }
      }
    });
    return row;
  }

  /**
   * Turns a year-month-day term date into day/month/year. Text that does not parse is shown as
   * given, and any text after a valid date is ignored by parse.
   */
  private static String displayDate(String termDate) {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    try {
      return new SimpleDateFormat("dd/MM/yyyy").format(dateFormat.parse(termDate));
    } catch (ParseException e) {
      return termDate;
    }
  }
}
