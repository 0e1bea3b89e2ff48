/*
 * Binds PaymentTransaction entries to rows of four text fields: id, amount, response time and pay
 * type. getItem returns the typed transaction, so callers need no cast.
 */
package com.soldavex.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

/**
 * The transaction log's rows.
 */
public class TransactionList extends BaseAdapter {
    private final Context context;
    private final ArrayList<PaymentTransaction> transactions;

    public TransactionList(Context context, ArrayList<PaymentTransaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public PaymentTransaction getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) row = LayoutInflater.from(context).inflate(SdkUtils.getResourceId(context, "layout_ingame_transaction_item"), parent, false);
        PaymentTransaction transaction = transactions.get(position);
        setText(row, "id_tran_id", transaction.getTransactionId());
        // The amount is turned into text first, because TextView.setText(int) would treat the int
        // as a string resource id; an amount of 250 shows as "250".
        setText(row, "id_tran_amount", String.valueOf(transaction.getAmount()));
        setText(row, "id_tran_time", transaction.getResponseTime());
        setText(row, "id_tran_type", transaction.getPayType());
        return row;
    }

    /**
     * Finds the view by resource name on each call. Since no view holder is kept, each bind does
     * one lookup per field.
     */
    private void setText(View row, String id, String text) {
        ((TextView) row.findViewById(SdkUtils.getResourceId(context, id))).setText(text);
    }
}
