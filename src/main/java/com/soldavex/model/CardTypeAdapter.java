/*
 * Adapts a list of BankType entries for a spinner: each row is inflated by resource name through
 * SdkUtils and shows that entry's name. The list is kept by reference, so changes to it show once
 * notifyDataSetChanged is called.
 */
package com.soldavex.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

/**
 * The card types of the card payment spinner; a row, closed or dropped down, shows the type's
 * name. Positions are the list's indexes.
 */
public class CardTypeAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<BankType> types;

    public CardTypeAdapter(Context context, ArrayList<BankType> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Only a null row is inflated, because a recycled row already holds the layout; passing
        // parent with attachToRoot false gives the row the parent's layout params without adding
        // it there.
        if (row == null) row = LayoutInflater.from(context).inflate(SdkUtils.getResourceId(context, "layout_ingame_card_type_item"), parent, false);
        ((TextView) row.findViewById(SdkUtils.getResourceId(context, "id_card_type_name"))).setText(types.get(position).getName());
        return row;
    }
}
