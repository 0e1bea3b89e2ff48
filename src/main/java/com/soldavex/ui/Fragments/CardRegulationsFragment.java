/*
 * Shows the card conversion regulations from BankRepository in a ListView. loadData fetches the
 * list and initViews hands that same field to a BankListAdapter, so loadData has to run first or
 * the adapter gets null. The view is inflated from a layout found by name through SdkUtils.
 */
package com.soldavex.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.model.BankItem;
import com.soldavex.model.BankListAdapter;
import com.soldavex.model.BankRepository;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class CardRegulationsFragment extends BaseFragment {

    private static final String TAG = CardRegulationsFragment.class.getSimpleName();

    private TextView captionText;
    private ArrayList<BankItem> regulations;
    private ListView regulationList;
    private BankListAdapter regulationAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested only when the fragment is shown as a dialog, before
        // its content is set; when it is placed in a container, getDialog is null and this is
        // skipped.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        int layoutId = SdkUtils.getResourceId(getActivity(), "layout_ingame_card_regulations_layout");
        rootView = inflater.inflate(layoutId, null);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void loadData() {
        // Kept as a field so initViews can give the same list to the adapter.
        regulations = BankRepository.getInstance().getRegulations();
    }

    @Override
    protected void initViews() {
        int id;

        id = SdkUtils.getResourceId(getActivity(), "id_caption_id");
        captionText = (TextView) rootView.findViewById(id);
        // The shared caption view is made visible and given the English or Vietnamese title.
        captionText.setVisibility(View.VISIBLE);
        captionText.setText(!SdkUtils.isVietnamese() ? "Regulations conversion" : "Quy \u0111\u1ecbnh chuy\u1ec3n \u0111\u1ed5i");

        id = SdkUtils.getResourceId(getActivity(), "id_packages");
        regulationList = (ListView) rootView.findViewById(id);

        // The adapter receives the list from loadData; entries are shown in that list's order.
        regulationAdapter = new BankListAdapter(getActivity(), regulations);
        regulationList.setAdapter(regulationAdapter);
    }
}
