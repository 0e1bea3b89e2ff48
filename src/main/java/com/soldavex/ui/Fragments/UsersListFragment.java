/*
 * Lists the saved accounts so the user can pick one. initViews reads saved account JSON strings
 * from SdkUtils, takes each "username" into a static list, and binds it to a UsernameAdapter along
 * with a delete drawable. With no saved accounts, it replaces the fragment container with a
 * LoginFragment. onCreateView records the instance and inflates the layout, and initViews uses the
 * rootView it sets.
 */
package com.soldavex.ui.Fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.soldavex.model.UsernameAdapter;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGTextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersListFragment extends BaseFragment {
	
	public static final String TAG = UsersListFragment.class.getSimpleName();
	
	private static UsersListFragment instance = null;
	
	private ListView accountList;

	/**
	 * Static and recreated on every initViews call, so only the most recent load's names are held.
	 */
	private static ArrayList<String> usernames;
	
	private IGTextView captionText;		
		
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When shown as a dialog, the title bar is removed; requestFeature must come before the
		// dialog's content is added.
		if (getDialog() != null)
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);    
		
		instance = this; 
		rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_users_list_layout"), null);
		return rootView;
    }
	
	@Override
	protected void loadData() {		
	}
	
	@Override
	protected void initViews() {
		usernames = new ArrayList<String>();
		ArrayList<String> usernameList = SdkUtils.getSavedAccounts();
		
		// No saved accounts: go to the login screen
		if (usernameList.isEmpty())
		{
			// The transaction is added to the back stack, so Back returns here. Execution
			// continues below and binds an empty adapter.
			LoginFragment fragment = new LoginFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), fragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
		
		// A single JSONException ends the whole loop: with three entries where the second is
		// malformed, only the first name is kept.
		try {	
			for ( int i=0; i<usernameList.size(); i++ ) { 
				JSONObject user = new JSONObject(usernameList.get(i));
				usernames.add(user.getString("username"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		captionText = (IGTextView)rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_caption_id"));
		captionText.setText(!SdkUtils.isVietnamese() ? "Please select an account" : "Vui lòng chọn tài khoản");
		this.accountList = (ListView)rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_listUsers"));		
		
		// The adapter receives the delete icon's resource id alongside the names.
		final UsernameAdapter adapter = new UsernameAdapter(getActivity(), usernames, SdkUtils.getResourceId(getActivity(), "drawable_ingame_img_delete"));
		this.accountList.setAdapter(adapter); 
	}	
}
