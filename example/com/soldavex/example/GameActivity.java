/*
 * Shows a one-line game screen, hears the SDK's login and logout broadcasts, and then hands itself
 * to the SDK. The receiver is registered in onCreate and removed in onDestroy, so it only hears
 * while this activity lives.
 */
package com.soldavex.example;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.soldavex.manager.IGReceiver;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.IGSession;
import com.soldavex.util.SdkConstants;

/**
 * Example host: the game's part only. It starts the SDK over its activity and prints what its
 * IGReceiver hears.
 */
public class GameActivity extends Activity {
    private final IGReceiver receiver = new IGReceiver() {
        @Override
        public void onLoginSuccess(IGSession user) {
            System.out.println("Game heard: login of " + user.getUsername());
        }

        @Override
        public void onLogoutSuccess() {
            System.out.println("Game heard: logout");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("A game");
        setContentView(game);
        // The filter holds both SDK actions, and RECEIVER_NOT_EXPORTED keeps out broadcasts from
        // other apps; SoldaVex.broadcast sets this app's package on its intents, so they still
        // arrive.
        IntentFilter filter = new IntentFilter(SdkConstants.LOGIN_ACTION);
        filter.addAction(SdkConstants.LOGOUT_ACTION);
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // The SDK keeps this activity as its context and adds the floating button through this
        // activity's window manager.
        SoldaVex.getInstance().start(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate; a receiver left registered
        // would outlive the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
