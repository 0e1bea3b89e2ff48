/*
 * Relays the SDK's login and logout broadcasts to subclass callbacks. A login broadcast hands the
 * IGSession stored under "soldavex.user" to onLoginSuccess. A logout broadcast marks the SoldaVex
 * singleton logged out and calls onLogoutSuccess. Any other action is ignored.
 */
package com.soldavex.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldavex.util.SdkConstants;
import com.soldavex.model.IGSession;

public abstract class IGReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action,SdkConstants.LOGIN_ACTION)){
            Bundle bundle = intent.getExtras();
            onLoginSuccess((IGSession) bundle.getParcelable("soldavex.user"));
        }else if (TextUtils.equals(action,SdkConstants.LOGOUT_ACTION)){
            // The flag is cleared before the callback runs, so onLogoutSuccess already sees the
            // logged-out state.
            SoldaVex.getInstance().loggedIn = false;
            onLogoutSuccess();
        }
    }

    public abstract void onLoginSuccess(IGSession user);
    public abstract void onLogoutSuccess();
}
