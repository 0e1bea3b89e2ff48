/*
 * Shows the transaction history tab and copies a tapped transaction to the clipboard. onCreateView
 * binds the list, the empty-history text (hidden at first) and the loading bar into public static
 * fields, so other code reaches the views of the most recently created instance. onResume asks
 * RequestManager to load transactions through a LevelUpReporter's listeners each time the tab
 * resumes. A tapped row is read by position from PaymentTransaction's shared detail data, not from
 * the list's adapter.
 */
package com.soldavex.ui.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.manager.RequestManager;
import com.soldavex.model.PaymentTransaction;
import com.soldavex.util.SdkUtils;

public class TransactionInfoFragment extends Fragment {


    public static ListView listTransactionInfo;
    public static ProgressBar loading;
    public static TextView tvPayment;
    private static TransactionInfoFragment m_Instance;
    private LevelUpReporter m_RequestListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(SdkUtils.getResId(getActivity(), "layout_ingame_transaction_infos_tab_layout"), container, false);

        // Overwritten on every view creation, so it refers to the latest fragment.
        m_Instance = this;
        m_RequestListener = new LevelUpReporter();

        listTransactionInfo = (ListView) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_list_transaction_log"));
        tvPayment = (TextView) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_list_transaction_text"));
        String transaction_message = !SdkUtils.isVietnamese() ? "You have not made any payment" : "Bạn chưa có lịch sử thanh toán";
        tvPayment.setText(transaction_message);
        tvPayment.setVisibility(View.GONE);
        loading = (ProgressBar) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_list_loading"));

        listTransactionInfo.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Keep the parent from intercepting the list's touch events
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles clicks itself.
                return false;
            }
        });
        listTransactionInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PaymentTransaction transaction = PaymentTransaction.getInstance().detail.getItem(position);
                // Fields are joined with underscores; id T1, amount 50000, time t and type card
                // give "T1_50000_t_card".
                String textTransactionInfo = transaction.getTransactionId() + "_" + transaction.getAmount() + "_" + transaction.getResponseTime() + "_" + transaction.getPayType();


                ClipboardManager clipboard = (ClipboardManager) getActivity().getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Creates a new text clip to put on the clipboard
                ClipData clip = ClipData.newPlainText("Transaction Info", textTransactionInfo);
                // Set the clipboard's primary clip.
                clipboard.setPrimaryClip(clip);
                // The toast text follows the same language check as the rest of the tab.
                if (!SdkUtils.isVietnamese())
                    SdkUtils.showToast(getActivity(), "Copied to clipboard.");
                else
                    SdkUtils.showToast(getActivity(), "Đã sao chép.");
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, not only the first, so returning to the tab reloads the history.
        RequestManager.getInstance().loadTransactions(m_RequestListener.getResponseListener(), m_RequestListener.getErrorListener());
    }
}
