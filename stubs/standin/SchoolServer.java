// Stand-in for the school's server, on this machine (R.string.Link points here). It
// serves FeeActivity_new and Collections_new from the fee ledger beside it
// (ledger.json) and what it records in memory: the transactions registered before
// the gateway, and the payments recorded after it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolServer {
  private final JSONObject ledger;
  private final Map<String, JSONObject> feesById = new HashMap<>();
  private final Map<String, Double> paidByFee = new HashMap<>();
  private final Map<String, JSONObject> transactions = new HashMap<>();
  private final JSONArray payments = new JSONArray();
  private final HttpServer server;
  private int registered = 0;
  private static final String[] LISTS = {"feeDetails", "termwiseFeeDetails"};

  public static JSONObject ledger() throws Exception {
    return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/ledger.json")), StandardCharsets.UTF_8));
  }

  public SchoolServer(int port) throws Exception {
    ledger = ledger();
    JSONObject students = ledger.getJSONObject("students");
    for (Iterator<String> ids = students.keys(); ids.hasNext(); ) {
      JSONObject years = students.getJSONObject(ids.next()).getJSONObject("years");
      for (Iterator<String> year = years.keys(); year.hasNext(); ) {
        JSONObject parts = years.getJSONObject(year.next());
        JSONObject mobile = parts.getJSONObject("MobileAppUsage");
        feesById.put(mobile.getString("fee_dts_id"), mobile);
        for (String part : LISTS) {
          JSONObject groups = parts.getJSONObject(part);
          for (Iterator<String> names = groups.keys(); names.hasNext(); ) {
            JSONArray fees = groups.getJSONArray(names.next());
            for (int i = 0; i < fees.length(); i++) {
              feesById.put(fees.getJSONObject(i).getString("fee_dts_id"), fees.getJSONObject(i));
            }
          }
        }
      }
    }
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/api/", this::handle);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    byte[] body;
    try {
      JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      String path = exchange.getRequestURI().getPath();
      JSONObject answer = path.endsWith("fee_details") ? feeDetails(request)
              : path.endsWith("payment_request") ? registerTransaction(request)
              : path.endsWith("payment_result") ? recordPayment(request)
              : collections(request);
      body = answer.toString().getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
    } catch (Exception e) {
      body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(500, body.length);
    }
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }

  private int balance(JSONObject fee) throws Exception {
    return (int) Math.round(fee.getInt("total_fee") - paidByFee.getOrDefault(fee.getString("fee_dts_id"), 0.0));
  }

  private JSONObject withBalance(JSONObject fee) throws Exception {
    return new JSONObject(fee.toString()).put("balance", balance(fee));
  }

  private JSONObject feeDetails(JSONObject request) throws Exception {
    JSONObject student = ledger.getJSONObject("students").optJSONObject(request.getString("student_id"));
    JSONObject parts = null;
    if (student != null && student.getString("school_id").equals(request.getString("school_id"))) {
      parts = student.getJSONObject("years").optJSONObject(request.getString("academic_year"));
    }
    JSONObject answer = new JSONObject().put("status", "success")
            .put("gateway_details", ledger.getJSONObject("schools").get(request.getString("school_id")));
    JSONObject mobile = new JSONObject();
    JSONObject monthlyFull = new JSONObject();
    JSONObject monthly = new JSONObject();
    JSONObject termwise = new JSONObject();
    if (parts != null) {
      mobile = withBalance(parts.getJSONObject("MobileAppUsage"));
      for (String part : LISTS) {
        JSONObject groups = parts.getJSONObject(part);
        for (Iterator<String> names = groups.keys(); names.hasNext(); ) {
          String name = names.next();
          JSONArray fees = groups.getJSONArray(name);
          JSONArray shown = new JSONArray();
          for (int i = 0; i < fees.length(); i++) {
            shown.put(withBalance(fees.getJSONObject(i)));
          }
          (part.equals("feeDetails") ? monthly : termwise).put(name, shown);
        }
      }
      StringBuilder ids = new StringBuilder();
      StringBuilder balances = new StringBuilder();
      int totalFee = 0;
      int totalBalance = 0;
      for (Iterator<String> names = monthly.keys(); names.hasNext(); ) {
        JSONArray fees = monthly.getJSONArray(names.next());
        for (int i = 0; i < fees.length(); i++) {
          JSONObject fee = fees.getJSONObject(i);
          ids.append(ids.length() == 0 ? "" : ",").append(fee.getString("fee_dts_id"));
          balances.append(balances.length() == 0 ? "" : ",").append(fee.getInt("balance"));
          totalFee += fee.getInt("total_fee");
          totalBalance += fee.getInt("balance");
          monthlyFull.put("fee_head", fee.getString("fee_head"));
        }
      }
      if (ids.length() > 0) {
        monthlyFull.put("fee_dts_id", ids.toString()).put("balance", balances.toString())
                .put("total_fee", totalFee).put("total_balance", totalBalance);
      }
    }
    return answer.put("MobileAppUsage", mobile).put("MonthlyFeeFullPayment", monthlyFull)
            .put("feeDetails", monthly).put("termwiseFeeDetails", termwise);
  }

  private JSONObject registerTransaction(JSONObject request) throws Exception {
    String transactionId = "T" + (++registered);
    transactions.put(transactionId, request);
    return new JSONObject().put("status", 1).put("transaction_id", transactionId).put("mer_txn", request.getString("mer_txn"));
  }

  private JSONObject recordPayment(JSONObject result) throws Exception {
    JSONObject transaction = transactions.get(result.optString("transaction_id"));
    if (transaction == null) {
      return new JSONObject().put("status", 0).put("message", "Unknown transaction");
    }
    if (!result.optString("f_code").equals("Ok")) {
      return new JSONObject().put("status", 0).put("message", "Payment failed: " + result.optString("desc"));
    }
    transactions.remove(result.getString("transaction_id"));
    String[] ids = transaction.getString("fee_dts_id").split(",");
    String[] amounts = transaction.getString("amounts").split(",");
    StringBuilder fees = new StringBuilder();
    double total = 0;
    for (int i = 0; i < ids.length; i++) {
      double amount = Double.parseDouble(amounts[i]);
      paidByFee.merge(ids[i], amount, Double::sum);
      total += amount;
      JSONObject fee = feesById.get(ids[i]);
      fees.append(fees.length() == 0 ? "" : ", ").append(fee.has("fee_head") ? fee.getString("fee_head") : fee.getString("term_name"));
    }
    payments.put(new JSONObject().put("school_id", transaction.getString("school_id"))
            .put("student_id", transaction.getString("student_id")).put("date", result.optString("date"))
            .put("fees", fees.toString()).put("amount", Math.round(total))
            .put("transaction_id", result.getString("transaction_id")));
    return new JSONObject().put("status", 1).put("message", "Payment recorded");
  }

  private JSONObject collections(JSONObject request) throws Exception {
    JSONArray list = new JSONArray();
    for (int i = 0; i < payments.length(); i++) {
      JSONObject payment = payments.getJSONObject(i);
      if (payment.getString("school_id").equals(request.getString("school_id"))
              && payment.getString("student_id").equals(request.getString("student_id"))) {
        list.put(payment);
      }
    }
    return new JSONObject().put("status", "success").put("collections", list);
  }
}
