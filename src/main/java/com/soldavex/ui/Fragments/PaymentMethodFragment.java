/*
 * Shows a menu of up to three payment methods, card, e-banking and Google, each shown only when
 * BankRepository reports it enabled. Tapping one opens that method's fragment, as a dialog when
 * the activity is the task root and otherwise by replacing id_fragment_container with a back-stack
 * entry. The Google option first checks the device for a com.google account and, if none is found,
 * calls PaymentActivity.startSignIn instead. On tablets and in landscape the buttons get wider
 * side margins from one shared set of layout params.
 */
package com.soldavex.ui.Fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavex.model.BankRepository;
import com.soldavex.ui.PaymentActivity;
import com.soldavex.util.SdkUtils;

public class PaymentMethodFragment extends BaseFragment implements View.OnClickListener {

    private TextView captionText;
    private TextView cardLabel;
    private TextView bankLabel;
    private TextView googleLabel;

    private FrameLayout cardButton;
    private FrameLayout bankButton;
    private FrameLayout googleButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        int layoutId = SdkUtils.getResourceId(getActivity(),"layout_ingame_choose_payment_method_layout");
        rootView = inflater.inflate(layoutId, null);
        return rootView;
    }

    @Override
    protected void loadData() {
    }

    @SuppressLint("NewApi")
    @Override
    protected void initViews() {
        int id;

        id = SdkUtils.getResourceId(getActivity(), "id_caption_id");
        captionText = (TextView) rootView.findViewById(id);
        captionText.setText(!SdkUtils.isVietnamese() ? "Choose payment method" : "Ch\u1ecdn c\u00e1ch th\u1ee9c thanh to\u00e1n");

        id = SdkUtils.getResourceId(getActivity(),"id_paymentcard_textname");
        cardLabel = (TextView) rootView.findViewById(id);
        cardLabel.setText(!SdkUtils.isVietnamese() ? "Card" : "Th\u1ebb c\u00e0o");

        id = SdkUtils.getResourceId(getActivity(),"id_paymentbank_textname");
        bankLabel = (TextView) rootView.findViewById(id);
        // Both languages use the same label here, as does the Google label below.
        bankLabel.setText(!SdkUtils.isVietnamese() ? "E-Banking" : "E-Banking");

        id = SdkUtils.getResourceId(getActivity(),"id_paymentgoogle_textname");
        googleLabel = (TextView) rootView.findViewById(id);
        googleLabel.setText(!SdkUtils.isVietnamese() ? "Google" : "Google");

        id = SdkUtils.getResourceId(getActivity(),"id_btn_payment_card");
        cardButton = (FrameLayout) rootView.findViewById(id);

        id = SdkUtils.getResourceId(getActivity(),"id_btn_payment_bank");
        bankButton = (FrameLayout) rootView.findViewById(id);

        id = SdkUtils.getResourceId(getActivity(),"id_btn_payment_google");
        googleButton = (FrameLayout) rootView.findViewById(id);

        // The tablet check wins over orientation. Example: a tablet in either orientation gets
        // 200dp side and 20dp bottom margins, a landscape phone 50dp and 10dp, and a portrait
        // phone keeps the layout's own params.
        if (SdkUtils.isTablet(getActivity())) {
            // One params object is set on all three buttons, so they share the same width and
            // margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);// set margin of the params

            params.setMargins(SdkUtils.dpToPx(getActivity(),200),0,
                    SdkUtils.dpToPx(getActivity(),200),SdkUtils.dpToPx(getActivity(),20));
            cardButton.setLayoutParams(params);
            bankButton.setLayoutParams(params);
            googleButton.setLayoutParams(params);
        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);// set margin of the params
            params.setMargins(SdkUtils.dpToPx(getActivity(),50),0,SdkUtils.dpToPx(getActivity(),50),SdkUtils.dpToPx(getActivity(),10));
            cardButton.setLayoutParams(params);
            bankButton.setLayoutParams(params);
            googleButton.setLayoutParams(params);
        }

        // A listener is attached only when the method is enabled, so a hidden button never has
        // this fragment as its click listener.
        if (BankRepository.getInstance().isCardPaymentEnabled()) {
            cardButton.setVisibility(View.VISIBLE);
            cardButton.setOnClickListener(this);
        } else {
            cardButton.setVisibility(View.GONE);
        }

        if (BankRepository.getInstance().isBankPaymentEnabled()) {
            bankButton.setVisibility(View.VISIBLE);
            bankButton.setOnClickListener(this);
        } else {
            bankButton.setVisibility(View.GONE);
        }

        if (BankRepository.getInstance().isGooglePaymentEnabled()) {
            googleButton.setVisibility(View.VISIBLE);
            googleButton.setOnClickListener(this);
        } else {
            googleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same dialog-or-container choice as the other two show methods; the empty tag is
     * passed to show unchanged.
     */
    private void showCardPayment() {
        CardPaymentFragment fr = new CardPaymentFragment();

        if (getActivity().isTaskRoot()) {
            fr.show(getActivity().getFragmentManager(), "");
        } else {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(SdkUtils.getResourceId(getActivity(),"id_fragment_container"), fr);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private void showBankPayment() {
        BankPaymentFragment fragment = new BankPaymentFragment();
        if (getActivity().isTaskRoot()) {
            fragment.show(getActivity().getFragmentManager(), "");
        } else {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(SdkUtils.getResourceId(getActivity(),"id_fragment_container"), fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private void showGooglePayment() {
        // Without a Google account no fragment is opened; control goes to the sign-in flow started
        // by PaymentActivity.
        if (hasGoogleAccount()) {
            GooglePaymentFragment fr = new GooglePaymentFragment();
            if (getActivity().isTaskRoot()) {
                fr.show(getActivity().getFragmentManager(), "");
            } else {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(SdkUtils.getResourceId(getActivity(),"id_fragment_container"), fr);
                ft.addToBackStack(null);
                ft.commit();
            }
        } else {
            PaymentActivity.startSignIn();
        }
    }

    /**
     * getAccountsByType returns an empty array when no account of that type exists, so the result
     * is true for one or more com.google accounts and false for none.
     */
    private boolean hasGoogleAccount() {
        AccountManager accountManager = AccountManager.get(getActivity());
        Account[] accountArray = accountManager.getAccountsByType("com.google");

        if (accountArray.length >= 1) {
            return true;
        }

        return false;
    }

    /**
     * Ids are resolved again on each click and compared in turn; the first match opens its method
     * and returns, and an unmatched view does nothing.
     */
    @Override
    public void onClick(View v) {
        int id;
        id = SdkUtils.getResourceId(getActivity(),"id_btn_payment_card");
        if (v.getId() == id) {
            showCardPayment();
            return;
        }

        id = SdkUtils.getResourceId(getActivity(),"id_btn_payment_bank");
        if (v.getId() == id) {
            showBankPayment();
            return;
        }

        id = SdkUtils.getResourceId(getActivity(),"id_btn_payment_google");
        if (v.getId() == id) {
            showGooglePayment();
        }
    }
}
