/*
 * Lists the in-app products from BankRepository and starts a purchase through PaymentActivity's
 * billing helper for the product that is tapped. loadData starts an asynchronous inventory query
 * with PaymentActivity's listener, then reads the product list, which initViews binds to the list
 * view. A tap launches the purchase flow with PaymentActivity's purchase listener and shows a
 * loading indicator.
 */
package com.soldavex.ui.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.model.BankItem;
import com.soldavex.model.BankListAdapter;
import com.soldavex.model.BankRepository;
import com.soldavex.ui.PaymentActivity;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class GooglePaymentFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private static final String TAG = GooglePaymentFragment.class
			.getSimpleName();
	private ListView packageList;
	private TextView caption;
	private ArrayList<BankItem> products;
	private BankListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(),
				"layout_ingame_google_payment_layout"), null);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void loadData() {
		Log.i(TAG, "Querying inventory.");
		// The query result goes to PaymentActivity's listener, not to this fragment; the product
		// list is read right away, without waiting for that query.
		PaymentActivity.getIabHelper().queryInventoryAsync(PaymentActivity.inventoryListener);
		products = BankRepository.getInstance().getProducts();
	}

	@Override
	protected void initViews() {
		caption = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(),
				"id_caption_id"));
		caption.setVisibility(View.VISIBLE);
		caption.setText(SdkUtils.isVietnamese() ? "Thanh toán qua Google"
				: "Payment via Google");
		packageList = (ListView) rootView.findViewById(SdkUtils.getResourceId(
				getActivity(), "id_packages"));
		// Needs products to have been filled by loadData; the adapter uses the same list, so click
		// positions index into it directly.
		adapter = new BankListAdapter(getActivity(), products);
		packageList.setAdapter(adapter);
		packageList.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 10001 is the request code passed to the purchase flow, and the empty string is its extra
		// payload.
		PaymentActivity.iabHelper.launchPurchaseFlow(getActivity(),
				products.get(position).getProductId(), 10001,
				PaymentActivity.purchaseListener, "");
		SdkUtils.showLoading(getActivity());
	}

}
