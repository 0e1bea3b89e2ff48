package com.soldavex.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

/**
 * A list of banks, card regulations or Google products: each row shows the item's name and, when
 * it has one, its description.
 */
public class BankListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<BankItem> items;

    public BankListAdapter(Context context, ArrayList<BankItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) row = LayoutInflater.from(context).inflate(SdkUtils.getResourceId(context, "layout_ingame_bank_item"), parent, false);
        BankItem item = items.get(position);
        ((TextView) row.findViewById(SdkUtils.getResourceId(context, "id_bank_name"))).setText(item.getName());
        TextView description = (TextView) row.findViewById(SdkUtils.getResourceId(context, "id_bank_description"));
        description.setText(item.getDescription());
        // Banks have no description; their rows show the name alone.
        description.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
        return row;
    }
}
