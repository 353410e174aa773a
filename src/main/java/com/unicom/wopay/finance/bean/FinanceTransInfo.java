/*
 * Public string fields for one transaction's time, status, amount, type and bank.
 */
package com.unicom.wopay.finance.bean;

public class FinanceTransInfo {

    public String transTime;
    public String status;
    public String amount;
    public String type;
    public String bankInfo;
}
