/*
 * Each path is joined to the R.string.Link text by plain concatenation, so that base must end with
 * a slash.
 */
package com.pridevio.newbloomhighschool.api;

// Paths on the school's server, under R.string.Link
public class ApiUrls {
  public static final String feeDetailsUrl = "api/fee_details";
  public static final String paymentUrl = "api/payment_request";
  public static final String resultUrl = "api/payment_result";
  public static final String collectionsUrl = "api/collections";
}
