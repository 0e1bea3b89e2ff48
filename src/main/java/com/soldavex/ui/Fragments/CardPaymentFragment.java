/*
 * Collects a prepaid card's serial and PIN, plus a card type picked from a spinner, and sends them
 * as a card payment through RequestManager. loadData takes the card types from BankRepository and
 * creates the LevelUpReporter whose listeners get the result; initViews dereferences that list and
 * listener, so loadData has to run first. initViews binds views by resource name through SdkUtils
 * and gives the same cardTypes list to the spinner adapter, so spinner positions index that list.
 * The rate row opens CardRegulationsFragment, and the submit button checks the input before
 * sending.
 */
package com.soldavex.ui.Fragments;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.manager.RequestManager;
import com.soldavex.model.BankRepository;
import com.soldavex.model.BankType;
import com.soldavex.model.CardTypeAdapter;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGButton;
import com.soldavex.widget.IGEditText;

import java.util.ArrayList;

public class CardPaymentFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = CardPaymentFragment.class.getSimpleName();

    private TextView captionText;
    private TextView regulationsText;

    private Spinner cardSpinner;

    private LinearLayout rateLayout;

    private IGEditText pinInput;
    private IGEditText serialInput;
    private IGButton submitButton;

    /**
     * Shared with cardAdapter; onItemSelected reads it by spinner position, so replacing the list
     * after the adapter is built would make positions point at the wrong entries.
     */
    private ArrayList<BankType> cardTypes;
    private CardTypeAdapter cardAdapter;

    /**
     * Starts as a fresh BankType from loadData until the spinner reports a selection; isInputValid
     * compares its type with -1.
     */
    private BankType selectedCard;

    private LevelUpReporter requestListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        int layoutId = SdkUtils.getResourceId(getActivity(), "layout_ingame_card_payment_layout");
        rootView = inflater.inflate(layoutId, null);
        return rootView;
    }

    @Override
    protected void loadData() {
        selectedCard = new BankType();
        cardTypes = BankRepository.getInstance().getCardTypes();
        requestListener = new LevelUpReporter();
    }

    @Override
    protected void initViews() {
        int id;

        id = SdkUtils.getResourceId(getActivity(), "id_caption_id");
        captionText = (TextView) rootView.findViewById(id);
        captionText.setVisibility(View.VISIBLE);
        captionText.setText(SdkUtils.isVietnamese() ? "Thanh to\u00e1n qua th\u1ebb c\u00e0o" : "Payment via Card");

        id = SdkUtils.getResourceId(getActivity(), "id_card_serial");
        serialInput = (IGEditText) rootView.findViewById(id);
        serialInput.setHint(SdkUtils.isVietnamese() ? "Vui l\u00f2ng nh\u1eadp s\u1ed1 serial" : "Please fill serial number");

        id = SdkUtils.getResourceId(getActivity(), "id_card_pinnumber");
        pinInput = (IGEditText) rootView.findViewById(id);
        pinInput.setHint(SdkUtils.isVietnamese() ? "Vui l\u00f2ng nh\u1eadp m\u00e3 th\u1ebb" : "Please fill card code");

        id = SdkUtils.getResourceId(getActivity(), "id_card_rate");
        rateLayout = (LinearLayout) rootView.findViewById(id);
        // When this activity is the task root the regulations open as a separate dialog on the
        // activity's FragmentManager; otherwise they replace the view in id_fragment_container,
        // and addToBackStack lets Back return to this form.
        rateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CardRegulationsFragment fr = new CardRegulationsFragment();
                if (getActivity().isTaskRoot()) {
                    fr.show(getActivity().getFragmentManager(), "");
                } else {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), fr);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        id = SdkUtils.getResourceId(getActivity(), "id_regulations");
        regulationsText = (TextView) rootView.findViewById(id);
        regulationsText.setText(SdkUtils.isVietnamese() ? "Danh s\u00e1ch quy \u0111\u1ecbnh chuy\u1ec3n \u0111\u1ed5i"
                : "Regulations conversion list");

        id = SdkUtils.getResourceId(getActivity(), "id_cardlist");
        cardSpinner = (Spinner) rootView.findViewById(id);

        // Built from the same cardTypes list that onItemSelected indexes.
        cardAdapter = new CardTypeAdapter(getActivity(), cardTypes);
        cardSpinner.setAdapter(cardAdapter);
        cardSpinner.setOnItemSelectedListener(this);

        id = SdkUtils.getResourceId(getActivity(), "id_btnCardPayment");
        submitButton = (IGButton) rootView.findViewById(id);
        submitButton.setText(SdkUtils.isVietnamese() ? "X\u00e1c nh\u1eadn" : "Submit");
        submitButton.setOnClickListener(this);


    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        // position is the spinner index. It is valid for cardTypes because the adapter was built
        // from that same list.
        selectedCard = cardTypes.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // The submit id is looked up again on each click rather than stored; only submitButton
        // registers this listener, and any other view id is ignored.
        int id = SdkUtils.getResourceId(getActivity(), "id_btnCardPayment");

        if (v.getId() == id) {
            String pin = pinInput.getText().toString();
            String serial = serialInput.getText().toString();
            // The card type is taken from the current spinner selection at the moment of the
            // click.
            int cardType = selectedCard.getType();

            // The request is sent first and the loading indicator is shown after it. The result
            // goes to the listeners held by requestListener.
            if (isInputValid()) {
                RequestManager.getInstance().requestCardPayment(pin, serial, cardType,
                        requestListener.getResponseListener(), requestListener.getErrorListener());
                SdkUtils.showLoading(getActivity());
            } else {
                SdkUtils.showMessage(getActivity(), SdkUtils.isVietnamese()
                        ? "Th\u00f4ng tin th\u1ebb ch\u01b0a h\u1ee3p l\u1ec7, vui l\u00f2ng ki\u1ec3m tra v\u00e0 th\u1eed l\u1ea1i"
                        : "Card info is invalid, please check and try again");
            }
        }
    }

    /**
     * Only emptiness is checked, not length or characters. Example: serial "123", PIN "456" and
     * type 2 give true; an empty serial, an empty PIN or type -1 gives false.
     */
    private boolean isInputValid() {
        String pin = pinInput.getText().toString();
        String serial = serialInput.getText().toString();
        int bankType = selectedCard.getType();

        // A type of -1 means no card type is selected
        if (!TextUtils.isEmpty(serial) && !TextUtils.isEmpty(pin) && bankType != -1) {
            return true;
        }
        return false;
    }
}
