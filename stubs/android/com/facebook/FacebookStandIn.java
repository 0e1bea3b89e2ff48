/*
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here. It signs in the
 * Facebook user that whoever runs it has set with setUser, else reports the login cancelled; its
 * friends are the ones set with setFriends, and it records the invitations sent.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FacebookStandIn {
    public interface LoginCallback {
        void onSuccess(String accessToken);

        void onCancel();
    }

    private static String userId;
    private static final Map<String, String> friends = new LinkedHashMap<String, String>();
    private static final List<String> invitations = new ArrayList<String>();

    /** The signed-in Facebook user; null signs nobody in. */
    public static void setUser(String id) {
        userId = id;
    }

    /** Each friend's id and name. */
    public static void setFriends(Map<String, String> idsAndNames) {
        friends.clear();
        friends.putAll(idsAndNames);
    }

    public static void logIn(Activity activity, LoginCallback callback) {
        if (userId == null) callback.onCancel();
        else callback.onSuccess("FB-" + userId);
    }

    /** The login needs no other screen here, so no result is ever for it. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static Map<String, String> getFriends() {
        return friends;
    }

    public static void sendInvitation(String message, List<String> ids) {
        for (String id : ids) invitations.add(id + ":" + message);
    }

    /** Each invitation sent, as "friendId:message". */
    public static List<String> getInvitations() {
        return invitations;
    }
}
