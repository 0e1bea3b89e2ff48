/*
 * Lists banks and, when one is tapped, sends a bank payment request for that bank's code and shows
 * the loading indicator. loadData gets the bank types and banks from BankRepository, puts a
 * placeholder first among the types and creates the request listener. initViews binds the bank
 * list to a BankListAdapter and registers this fragment as the click handler. onItemClick needs
 * banks and requestListener, both set in loadData, and reads banks by the tapped position.
 */
package com.soldavex.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.manager.RequestManager;
import com.soldavex.model.BankItem;
import com.soldavex.model.BankListAdapter;
import com.soldavex.model.BankRepository;
import com.soldavex.model.BankType;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class BankPaymentFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = BankPaymentFragment.class.getSimpleName();
    private ArrayList<BankType> bankTypes;
    private ArrayList<BankItem> banks;
    private ListView listBanks;
    private BankListAdapter adapter;
    private BankType placeholderItem;
    private TextView caption;
    private LevelUpReporter requestListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout params of the layout are not resolved
        // against a container.
        rootView = inflater.inflate(SdkUtils.getResId(getActivity(), "layout_ingame_bank_payment_layout"), null);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void loadData() {
        // Placeholder entry put first in the bank type list
        placeholderItem = new BankType();
        placeholderItem.setName(!SdkUtils.isVietnamese() ? "[Choose type of bank...]" : "[Chọn loại ngân hàng...]");
        bankTypes = BankRepository.getInstance().getBankTypes();
        // Inserted at index 0 of the list the repository returns, shifting real types down by one;
        // two types become three entries with the placeholder first.
        bankTypes.add(0, placeholderItem);
        banks = BankRepository.getInstance().getBanks();
        requestListener = new LevelUpReporter();
    }

    @Override
    protected void initViews() {
        caption = (TextView) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_caption_id"));
        caption.setVisibility(View.VISIBLE);
        caption.setText(!SdkUtils.isVietnamese() ? "Payment via Bank" : "Thanh toán qua ngân hàng");

        listBanks = (ListView) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_packages"));
        adapter = new BankListAdapter(getActivity(), banks);
        listBanks.setAdapter(adapter);
        listBanks.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes banks directly; this list has no placeholder, so position 0 is the
        // first real bank.
        String bankCode = banks.get(position).getCode();
        RequestManager.getInstance().requestBankPayment(bankCode, requestListener.getResponseListener(), requestListener.getErrorListener());
        SdkUtils.showLoading(getActivity());
    }
}
