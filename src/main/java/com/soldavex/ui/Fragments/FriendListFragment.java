/*
 * Lists the player's friends from ActivityResultHub, lets the user filter them by name and pick
 * several, and sends a localized game invitation to the picked friends' IDs. Picks go through the
 * public selectFriend and deselectFriend, reachable through the static instance from getInstance;
 * each change rewrites the semicolon-separated names in selectedNamesView. The selection lives in
 * selectedFriends and is looked up against the full friends list, so it survives filtering, which
 * only swaps the list's adapter.
 */
package com.soldavex.ui.Fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavex.model.FriendListAdapter;
import com.soldavex.social.ActivityResultHub;
import com.soldavex.social.Friend;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGEditText;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class FriendListFragment extends BaseFragment {

	private ArrayList<Friend> friends = new ArrayList<Friend>();
	private ListView listView;
	private FriendListAdapter adapter;
	/**
	 * Set to the fragment whose view was last created, so getInstance returns that one.
	 */
	private static FriendListFragment instance = null;
	/**
	 * Friends picked for the invitation, in the order picked; both the names text and the IDs that
	 * are sent come from this list.
	 */
	private ArrayList<Friend> selectedFriends = new ArrayList<Friend>();
	private TextView selectedNamesView;
	private ArrayList<Friend> filteredFriends = new ArrayList<Friend>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(),
				"layout_ingame_friendlist_layout"), null);
		instance = this;
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restores the names text when the fragment resumes with an existing selection; with no
		// selection the hint stays.
		if (this.selectedFriends == null || this.selectedFriends.size() <= 0)
			return;

		selectedNamesView.setText(buildSelectedNames());
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initViews() {
		// The full list is taken from the hub each time the views are built; filtering and
		// selection both search this list.
		friends = ActivityResultHub.getInstance().getFriends();

		listView = (ListView) rootView.findViewById(SdkUtils.getResourceId(context,
				"id_list"));

		adapter = new FriendListAdapter(getActivity(), friends);
		listView.setAdapter(adapter);


		IGEditText edtSearchFriend = (IGEditText) rootView.findViewById(SdkUtils
				.getResourceId(context, "id_searchView1"));
		edtSearchFriend.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Each keystroke builds a new filtered list and a new adapter; an empty query
				// matches every friend, since every name contains the empty string.
				filteredFriends = filterFriends(s.toString());
				adapter = new FriendListAdapter(getActivity(), filteredFriends);
				listView.setAdapter(adapter);

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}

		});

		selectedNamesView = (TextView) rootView.findViewById(SdkUtils.getResourceId(
				context, "id_edit_namelist"));
		selectedNamesView.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		selectedNamesView
				.setHint(SdkUtils.isVietnamese() ? "Vui lòng chọn người bạn muốn chia sẻ"
						: "Please pick who you want to send");

		// In landscape the send panel and the list share the width side by side
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		// Worked example, assuming dpToPx maps 60dp to 180px: a 1920px wide screen gives 1920
    		// - 192 - 180 = 1548px, so the send panel, the list and the list container each get
    		// 774px.
    		int availableWidth = SdkUtils.getDisplay(getActivity())
    				.getWidth() - SdkUtils.getDisplay(getActivity()).getWidth()/10 - SdkUtils.dpToPx(getActivity(), 60);
    		
    		RelativeLayout buttonSendContainer = (RelativeLayout) rootView.findViewById(SdkUtils.getResourceId(context,"id_button_send_container"));
    		LinearLayout friendlistContainer = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context,"id_friendlist_container"));
    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(availableWidth/2, buttonSendContainer.getLayoutParams().height);
    		layoutParams.setMargins(0, 0, SdkUtils.dpToPx(getActivity(), 10), 0);
    		buttonSendContainer.setLayoutParams(layoutParams);
    		listView.setLayoutParams(new LinearLayout.LayoutParams(availableWidth/2, listView.getLayoutParams().height));
    		friendlistContainer.setLayoutParams(new LinearLayout.LayoutParams(availableWidth/2, friendlistContainer.getLayoutParams().height));
    	}
		
		Button sendButton = (Button) rootView
				.findViewById(SdkUtils.getResourceId(context, "id_btn_share"));
		sendButton.setText(SdkUtils.isVietnamese() ? "Gửi" : "Send");
		sendButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// IDs are collected in selection order; with nothing selected, an empty list is
				// passed to inviteFriends.
				List<String> friendIds = new ArrayList<String>();
				for (int i = 0; i < selectedFriends.size(); i++) {
					friendIds.add(selectedFriends.get(i).getId());
				}
				ActivityResultHub
						.getInstance()
						.inviteFriends((SdkUtils.isVietnamese() ? "Hãy đến và chơi game cùng tôi nào!"
								: "Come and play game with me!"), friendIds);
			}
		});

	}

	/**
	 * Returns the fragment stored by onCreateView, or creates a new one without views if none has
	 * been stored.
	 */
	public static FriendListFragment getInstance() {
		if (instance == null) {
			instance = new FriendListFragment();
		}
		return instance;
	}

	public ArrayList<Friend> getSelectedFriends() {
		return this.selectedFriends;
	}

	/**
	 * Ignores a name that is already selected; otherwise it adds the first friend whose name
	 * matches exactly and refreshes the text. An unknown name changes nothing.
	 */
	public void selectFriend(String name) {
		if (isSelected(name))
			return;
		for (int i = 0; i < this.friends.size(); i++) {
			if (!this.friends.get(i).getName().equals(name))
				continue;
			this.selectedFriends.add(this.friends.get(i));
			selectedNamesView.setText(buildSelectedNames());
			return;
		}
	}

	/**
	 * Unlike selectFriend, this keeps scanning after a match, so each friend with that name is
	 * removed, and the text is refreshed after each removal.
	 */
	public void deselectFriend(String name) {
		if (!isSelected(name))
			return;
		for (int i = 0; i < this.friends.size(); i++) {
			if (!this.friends.get(i).getName().equals(name))
				continue;
			this.selectedFriends.remove(this.friends.get(i));
			selectedNamesView.setText(buildSelectedNames());
		}
	}

	/**
	 * Joins names with ';' and leaves no trailing separator: Ann and Bo give Ann;Bo, and an empty
	 * selection gives an empty string.
	 */
	private String buildSelectedNames() {
		String names = "";
		for (int i = 0; i < this.selectedFriends.size(); i++)
			if (i < this.selectedFriends.size() - 1)
				names += this.selectedFriends.get(i).getName() + ";";
			else
				names += this.selectedFriends.get(i).getName();
		return names;
	}

	/**
	 * Matches by exact, case-sensitive name, so two friends who share a name count as one
	 * selection.
	 */
	private boolean isSelected(String name) {
		for (int i = 0; i < this.selectedFriends.size(); i++)
			if (this.selectedFriends.get(i).getName().contentEquals(name))
				return true;
		return false;
	}
	
	/**
	 * Case-insensitive substring match that keeps the order of the full list; typing 'an' keeps
	 * both Ann and Dana.
	 */
	private ArrayList<Friend> filterFriends(String text) {
		ArrayList<Friend> filtered = new ArrayList<Friend>();
		for (int i = 0; i < this.friends.size(); i++) {
			if (this.friends.get(i).getName().toLowerCase()
					.contains(text.toLowerCase()))
				filtered.add(this.friends.get(i));
		}
		return filtered;
	}

}
