/*
 * Shows the other games, each a JSON object with name, description and packageName, as list rows,
 * and tapping a row opens that game's store page; the adapter reads the list it is given on every
 * call instead of copying it.
 */
package com.soldavex.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The other games; a tap opens the game's store page.
 */
public class GameListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The adapter keeps this list as given, so getCount and getView follow any change made to it
     * in place.
     */
    private final ArrayList<JSONObject> games;

    public GameListAdapter(Context context, ArrayList<JSONObject> games) {
        this.context = context;
        this.games = games;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Inflates a row only when none is offered for reuse; the texts and click listener are
        // always set again, so a reused row keeps nothing of its former game.
        if (row == null) row = LayoutInflater.from(context).inflate(SdkUtils.getResourceId(context, "layout_ingame_game_item"), parent, false);
        final JSONObject game = games.get(position);
        ((TextView) row.findViewById(SdkUtils.getResourceId(context, "id_game_title"))).setText(game.optString("name"));
        ((TextView) row.findViewById(SdkUtils.getResourceId(context, "id_game_description"))).setText(game.optString("description"));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + game.optString("packageName"))));
            }
        });
        return row;
    }
}
