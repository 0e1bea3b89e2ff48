/*
 * Drives Facebook sign-in, the friend list and invitations for the activity SoldaVex holds. A
 * successful Facebook login passes its access token to RequestManager.loginFacebook with a new
 * LevelUpReporter's listeners and shows a loading indicator. A cancelled login shows a message in
 * English or Vietnamese. Activities forward onActivityResult here so the Facebook login flow
 * receives its result.
 */
package com.soldavex.social;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookStandIn;
import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.manager.RequestManager;
import com.soldavex.manager.SoldaVex;
import com.soldavex.ui.Fragments.FriendListFragment;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SDK's Facebook side: login, the friends to share with, and invitations. Activities hand
 * their results on to it.
 */
public class ActivityResultHub {
    private static ActivityResultHub instance;

    public static ActivityResultHub getInstance() {
        if (instance == null) instance = new ActivityResultHub();
        return instance;
    }

    /** Signs in with Facebook, then with the backend as that Facebook user. */
    public void loginWithFacebook() {
        final Activity activity = SoldaVex.getInstance().getActivity();
        FacebookStandIn.logIn(activity, new FacebookStandIn.LoginCallback() {
            @Override
            public void onSuccess(String accessToken) {
                // Each login gets its own reporter, whose response and error listeners receive the
                // backend's answer.
                LevelUpReporter reporter = new LevelUpReporter();
                RequestManager.getInstance().loginFacebook(accessToken, reporter.getResponseListener(), reporter.getErrorListener());
                SdkUtils.showLoading(activity);
            }

            @Override
            public void onCancel() {
                SdkUtils.showMessage(activity, !SdkUtils.isVietnamese() ? "Facebook login was cancelled." : "Đăng nhập Facebook đã bị hủy.");
            }
        });
    }

    /**
     * BaseActivity passes every activity result here, whatever its request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookStandIn.onActivityResult(requestCode, resultCode, data);
    }

    /** Opens the friend list in the screen in front. */
    public void share() {
        Activity activity = SoldaVex.getInstance().getActivity();
        // Replaces whatever is in the front screen's id_fragment_container, so that screen's
        // layout must contain one.
        activity.getFragmentManager().beginTransaction()
                .replace(SdkUtils.getResourceId(activity, "id_fragment_container"), new FriendListFragment())
                .commit();
    }

    public ArrayList<Friend> getFriends() {
        ArrayList<Friend> friends = new ArrayList<Friend>();
        // Each map entry becomes a Friend, with the key as its id and the value as its name, in
        // the map's iteration order.
        for (Map.Entry<String, String> friend : FacebookStandIn.getFriends().entrySet()) {
            friends.add(new Friend(friend.getKey(), friend.getValue()));
        }
        return friends;
    }

    public void inviteFriends(String message, List<String> ids) {
        FacebookStandIn.sendInvitation(message, ids);
        Activity activity = SoldaVex.getInstance().getActivity();
        // The toast is shown as soon as sendInvitation returns, without waiting for any result
        // from it.
        SdkUtils.showToast(activity, !SdkUtils.isVietnamese() ? "Invitation sent." : "Đã gửi lời mời.");
    }
}
