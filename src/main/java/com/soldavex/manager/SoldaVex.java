package com.soldavex.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.android.volley.Response;
import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.model.IGSession;
import com.soldavex.session.SessionManager;
import com.soldavex.ui.BaseActivity;
import com.soldavex.ui.FloatingButton;
import com.soldavex.util.SdkConstants;
import com.soldavex.util.SdkUtils;

import org.json.JSONObject;

/**
 * The SDK's entry point for a game: start it with the game's activity, and hear login and logout
 * through an IGReceiver.
 */
public class SoldaVex {
    private static SoldaVex instance;

    public boolean loggedIn;
    private Activity activity;
    private String pendingOrderId;
    private WindowManager windowManager;
    private WindowManager.LayoutParams buttonParams;
    private FloatingButton floatingButton;

    /** Moves the floating button to FloatingButton.posX/posY. */
    public final Runnable buttonPositionUpdater = new Runnable() {
        @Override
        public void run() {
            if (floatingButton == null) return;
            buttonParams.x = FloatingButton.posX;
            buttonParams.y = FloatingButton.posY;
            try {
                windowManager.updateViewLayout(floatingButton, buttonParams);
            } catch (Exception ignored) {
            }
        }
    };

    public static SoldaVex getInstance() {
        if (instance == null) instance = new SoldaVex();
        return instance;
    }

    public static boolean isLoggedIn() {
        return getInstance().loggedIn;
    }

    /** Starts the SDK over the game's activity: the floating button appears at the top left. */
    public void start(Activity game) {
        setContext(game);
        windowManager = game.getWindowManager();
        buttonParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        buttonParams.gravity = Gravity.TOP | Gravity.LEFT;
        floatingButton = new FloatingButton(game, windowManager, buttonParams);
        windowManager.addView(floatingButton, buttonParams);
    }

    public void setContext(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity == null ? null : activity.getApplicationContext();
    }

    public void loginWithCredentials(String username, String password, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        RequestManager.getInstance().login(username, password, listener, errorListener);
    }

    public void loginGuest(String name, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        RequestManager.getInstance().loginGuest(name, listener, errorListener);
    }

    /**
     * Keeps the session, saves an account that has a password (not a guest's or a Facebook
     * login's) for quick login, and tells the game.
     */
    public void onLoginSuccess(IGSession session, boolean hasPassword) {
        SessionManager.getInstance().setSession(session);
        loggedIn = true;
        if (hasPassword && session.getAccountType() > 0) SdkUtils.saveAccount(session.getUsername());
        Intent intent = new Intent(SdkConstants.LOGIN_ACTION);
        intent.putExtra("soldavex.user", session);
        broadcast(intent);
    }

    /** Tells the backend, ends the session, tells the game and closes the SDK screen in front. */
    public void callLogout() {
        LevelUpReporter reporter = new LevelUpReporter();
        RequestManager.getInstance().logout(reporter.getResponseListener(), reporter.getErrorListener());
        SessionManager.getInstance().setSession(null);
        loggedIn = false;
        broadcast(new Intent(SdkConstants.LOGOUT_ACTION));
        if (activity instanceof BaseActivity) activity.finish();
    }

    private void broadcast(Intent intent) {
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
    }

    /** The order id of the bank payment waiting for its confirmation. */
    public String getPendingOrderId() {
        return pendingOrderId;
    }

    public void setPendingOrderId(String orderId) {
        pendingOrderId = orderId;
    }
}
