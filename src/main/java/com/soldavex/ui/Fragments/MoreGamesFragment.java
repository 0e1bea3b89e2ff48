/*
 * Shows the other-games list taken from the shared GameCatalog, with a localized caption. If the
 * catalog is empty when the view is created, it requests the games through RequestManager and
 * shows a loading indicator. initViews then gives the adapter whatever list the catalog holds at
 * that moment.
 */
package com.soldavex.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.RequestManager;
import com.soldavex.model.GameCatalog;
import com.soldavex.model.GameListAdapter;

import org.json.JSONObject;

import java.util.ArrayList;

public class MoreGamesFragment extends BaseFragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_moregame_layout"), null);
		// The request is sent only when the catalog holds no games, so games already loaded are
		// reused instead of fetched again.
		if (GameCatalog.getInstance().getGames().size() == 0) {
			LevelUpReporter reporter = new LevelUpReporter();
			RequestManager.getInstance().requestMoreGames(reporter.getResponseListener(), reporter.getErrorListener());
			SdkUtils.showLoading(getActivity());
		}
		return rootView;
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initViews() {		
		ArrayList<JSONObject> items = GameCatalog.getInstance().getGames();
		// Resolves resource ids with the inherited context field rather than getActivity().
		ListView list = (ListView) rootView.findViewById(SdkUtils.getResourceId(context, "id_list"));
		list.setAdapter(new GameListAdapter(getActivity(), items));
		
		TextView caption =  (TextView) rootView.findViewById(SdkUtils.getResourceId(context, "id_caption_id"));
		caption.setVisibility(View.VISIBLE);
		String text = (SdkUtils.isVietnamese()) ? "Những trò chơi khác" : "More Games";
		caption.setText(text);
	}
}
