/*
 * Holds one transaction parsed from the backend's JSON. A lazily created shared instance also
 * carries the TransactionList adapter on show. parseList builds a new object for each entry of the
 * "transactions" array, while the shared instance's own transaction fields stay unset.
 */
package com.soldavex.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One payment of the account's transaction log. The shared instance holds the list on show.
 */
public class PaymentTransaction {
    private static PaymentTransaction instance;

    /** The transaction list on show; list rows index it. */
    public TransactionList detail;

    private String transactionId;
    private int amount;
    private String responseTime;
    private String payType;

    public static PaymentTransaction getInstance() {
        if (instance == null) instance = new PaymentTransaction();
        return instance;
    }

    /** The "transactions" of the backend's answer. */
    public static ArrayList<PaymentTransaction> parseList(JSONObject answer) {
        ArrayList<PaymentTransaction> list = new ArrayList<PaymentTransaction>();
        JSONArray items = answer.optJSONArray("transactions");
        // If the "transactions" array is missing, the result is an empty list: the null check sits
        // in the loop condition, so the loop never runs.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            PaymentTransaction transaction = new PaymentTransaction();
            // optString and optInt fall back to "" and 0 for missing or unusable values. An entry
            // like {"amount":"50"} still gives an amount of 50, and one without an id gives an
            // empty id.
            transaction.transactionId = item.optString("id");
            transaction.amount = item.optInt("amount");
            transaction.responseTime = item.optString("responseTime");
            transaction.payType = item.optString("payType");
            list.add(transaction);
        }
        return list;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public int getAmount() {
        return amount;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public String getPayType() {
        return payType;
    }
}
