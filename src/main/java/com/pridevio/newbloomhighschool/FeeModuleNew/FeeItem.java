/*
 * A plain holder used both for a single fee and for a group. A group keeps its fees in items and
 * its combined values in feeDtsIds, feeAmounts and totalBalance, which FeeAdapter hands unchanged
 * to the payment listener. Every value is a string, so number checks happen where the values are
 * read.
 */
package com.pridevio.newbloomhighschool.FeeModuleNew;

import java.util.ArrayList;

// A fee, or a group of fees with its comma lists of fee_dts_id and balances
public class FeeItem {
  private String name;
  private String feeDtsId;
  private String termDate;
  private String totalFee;
  private String balance;
  private String gatewayEnabled;
  private String feeDtsIds;
  private String feeAmounts;
  private String totalBalance;
  /**
   * Starts empty, so a single fee has no children and FeeAdapter lists nothing under it. setItems
   * keeps the caller's list itself, so later changes to that list show here.
   */
  private ArrayList<FeeItem> items = new ArrayList<FeeItem>();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setFeeDtsId(String feeDtsId) {
    this.feeDtsId = feeDtsId;
  }

  public String getTermDate() {
    return termDate;
  }

  public void setTermDate(String termDate) {
    this.termDate = termDate;
  }

  public String getTotalFee() {
    return totalFee;
  }

  public void setTotalFee(String totalFee) {
    this.totalFee = totalFee;
  }

  public String getBalance() {
    return balance;
  }

  public void setBalance(String balance) {
    this.balance = balance;
  }

  public String getGatewayEnabled() {
    return gatewayEnabled;
  }

  public void setGatewayEnabled(String gatewayEnabled) {
    this.gatewayEnabled = gatewayEnabled;
  }

  public String getFeeDtsIds() {
    return feeDtsIds;
  }

  public void setFeeDtsIds(String feeDtsIds) {
    this.feeDtsIds = feeDtsIds;
  }

  public String getFeeAmounts() {
    return feeAmounts;
  }

  public void setFeeAmounts(String feeAmounts) {
    this.feeAmounts = feeAmounts;
  }

  public String getTotalBalance() {
    return totalBalance;
  }

  public void setTotalBalance(String totalBalance) {
    this.totalBalance = totalBalance;
  }

  public ArrayList<FeeItem> getItems() {
    return items;
  }

  public void setItems(ArrayList<FeeItem> items) {
    this.items = items;
  }
}
