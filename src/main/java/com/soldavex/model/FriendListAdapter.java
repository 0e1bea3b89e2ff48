/*
 * Shows friends as rows of a checkbox and a name, where the check state comes from the selection
 * held by the FriendListFragment instance rather than from the row. A tap on a row changes that
 * shared selection by the friend's name, then flips the checkbox, so the selection and the rows
 * stay in step.
 */
package com.soldavex.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldavex.social.Friend;
import com.soldavex.ui.Fragments.FriendListFragment;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

/**
 * Friends to invite; a tap on a row selects or deselects that friend.
 */
public class FriendListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Friend> friends;

    public FriendListAdapter(Context context, ArrayList<Friend> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) row = LayoutInflater.from(context).inflate(SdkUtils.getResourceId(context, "layout_ingame_friend_item"), parent, false);
        final Friend friend = friends.get(position);
        final CheckBox check = (CheckBox) row.findViewById(SdkUtils.getResourceId(context, "id_friend_check"));
        // A recycled row still carries the previous friend's check state, so the state is set
        // again from the shared selection on every bind.
        check.setChecked(FriendListFragment.getInstance().getSelectedFriends().contains(friend));
        ((TextView) row.findViewById(SdkUtils.getResourceId(context, "id_friend_name"))).setText(friend.getName());
        // The listener is replaced on each bind, so a reused row acts on the friend it now shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state decides the action: checked means deselect, unchecked means
                // select. The box is flipped only after the selection has changed.
                if (check.isChecked()) FriendListFragment.getInstance().deselectFriend(friend.getName());
                else FriendListFragment.getInstance().selectFriend(friend.getName());
                check.setChecked(!check.isChecked());
            }
        });
        return row;
    }
}
