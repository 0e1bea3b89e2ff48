/*
 * Lists saved usernames, each with a delete icon whose image the caller supplies. Tapping a name
 * dismisses the dialog under UsersListFragment.TAG and puts a LoginFragment, given the name as its
 * "username" argument, into the fragment container. Tapping delete removes the name through
 * SdkUtils.removeAccount and from the caller's own list, then refreshes the rows.
 */
package com.soldavex.model;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.ui.Fragments.LoginFragment;
import com.soldavex.ui.Fragments.UsersListFragment;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

/**
 * Saved usernames: a name opens the login form with it filled in; the delete icon forgets it.
 */
public class UsernameAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<String> usernames;
    private final int deleteIconId;

    public UsernameAdapter(Activity activity, ArrayList<String> usernames, int deleteIconId) {
        this.activity = activity;
        this.usernames = usernames;
        this.deleteIconId = deleteIconId;
    }

    @Override
    public int getCount() {
        return usernames.size();
    }

    @Override
    public Object getItem(int position) {
        return usernames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        if (row == null) row = LayoutInflater.from(activity).inflate(SdkUtils.getResourceId(activity, "layout_ingame_username_item"), parent, false);
        // The listeners below capture this username rather than the position, so a removal that
        // shifts positions cannot make a later tap act on another name.
        final String username = usernames.get(position);
        TextView name = (TextView) row.findViewById(SdkUtils.getResourceId(activity, "id_item_username"));
        name.setText(username);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin(username);
            }
        });
        ImageView delete = (ImageView) row.findViewById(SdkUtils.getResourceId(activity, "id_item_delete"));
        delete.setImageResource(deleteIconId);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkUtils.removeAccount(username);
                // remove(Object) drops only the first equal entry, so a name saved twice is still
                // listed once after one delete.
                usernames.remove(username);
                // Without this call the list view would keep drawing the removed row until its
                // next refresh.
                notifyDataSetChanged();
            }
        });
        return row;
    }

    private void openLogin(String username) {
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(UsersListFragment.TAG)).dismiss();
        LoginFragment login = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("username", username);
        login.setArguments(args);
        activity.getFragmentManager().beginTransaction()
                .replace(SdkUtils.getResourceId(activity, "id_fragment_container"), login)
                .commit();
    }
}
