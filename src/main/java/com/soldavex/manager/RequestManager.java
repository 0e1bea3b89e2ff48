/*
 * Builds and queues the SDK's requests. Each public method names an action and its form fields,
 * and send turns them into an IGRequest whose URL is the manifest's server URL with the action
 * appended. Every request goes through one lazily created Volley queue built from the SDK's
 * context, so SoldaVex.start or setContext must run before the first request. The manager also
 * holds the last request that was answered with a captcha demand, which IGRequest stores here so
 * it can be sent again with the code.
 */
package com.soldavex.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.soldavex.util.SdkConstants;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends the SDK's requests to its backend, named by the manifest meta-data SdkConstants.SERVER_URL_KEY.
 */
public class RequestManager {
    private static RequestManager instance;
    private RequestQueue requestQueue;
    private IGRequest pendingRequest;

    public static RequestManager getInstance() {
        if (instance == null) instance = new RequestManager();
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is made once, from the application context that SoldaVex.getContext returns,
        // and reused for every later request. getContext is null until SoldaVex has an activity.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(SoldaVex.getInstance().getContext());
        return requestQueue;
    }

    /** The last request that the backend answered with a captcha demand. */
    public IGRequest getPendingRequest() {
        return pendingRequest;
    }

    /**
     * Package-private, so it is set from this package, as IGRequest does. Each new captcha answer
     * replaces the previous request.
     */
    void setPendingRequest(IGRequest request) {
        pendingRequest = request;
    }

    private String serverUrl() {
        Context context = SoldaVex.getInstance().getContext();
        try {
            // The meta-data is read again for every request. A NameNotFoundException is rethrown
            // unchecked, so callers need no throws clause.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(SdkConstants.SERVER_URL_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(String action, Map<String, String> fields, Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener) {
        // The URL is plain concatenation: a server URL ending in "/api/" and the action "login"
        // give ".../api/login", so the meta-data value must carry its own trailing separator. The
        // action also goes to IGRequest, which tags the answer so that handle can route it.
        getRequestQueue().add(new IGRequest(serverUrl() + action, action, fields, listener, errorListener));
    }

    /**
     * Arguments are read as name, value pairs: fields("a", "1", "b", "2") gives {a=1, b=2}. A
     * repeated name keeps its last value, and an odd count throws at i + 1.
     */
    private static Map<String, String> fields(String... namesAndValues) {
        Map<String, String> fields = new HashMap<String, String>();
        for (int i = 0; i < namesAndValues.length; i += 2) fields.put(namesAndValues[i], namesAndValues[i + 1]);
        return fields;
    }

    public void login(String username, String password, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send("login", fields("username", username, "password", password), listener, errorListener);
    }

    /** A guest account, one for each device. */
    public void loginGuest(String name, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // String.valueOf turns a null ANDROID_ID into the text "null", so the field is never null.
        String deviceId = Settings.Secure.getString(SoldaVex.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        send("guest", fields("name", name, "deviceId", String.valueOf(deviceId)), listener, errorListener);
    }

    public void loginFacebook(String accessToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send("facebook", fields("accessToken", accessToken), listener, errorListener);
    }

    public void register(String username, String password, String email, String phone, String channel,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send("register", fields("username", username, "password", password, "email", email, "phone", phone,
                "channel", channel), listener, errorListener);
    }

    public void logout(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Logout and the other field-less actions still send a form, since IGRequest adds the
        // session token when there is a session.
        send("logout", fields(), listener, errorListener);
    }

    public void forgotPassword(String username, String email, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send("forgot", fields("username", username, "email", email), listener, errorListener);
    }

    public void requestCaptcha(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send("captcha", fields(), listener, errorListener);
    }

    /** A single space leaves a value as it is. */
    public void updateAccount(String username, String password, String email, String phone,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send("update", fields("username", username, "password", password, "email", email, "phone", phone),
                listener, errorListener);
    }

    public void loadTransactions(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send("transactions", fields(), listener, errorListener);
    }

    public void requestMoreGames(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send("games", fields(), listener, errorListener);
    }

    public void reportLevel(JSONObject params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> fields = fields();
        // Every key of params becomes a form field, and optString turns values into text. For
        // example, {"level": 5} is sent as level=5.
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, params.optString(key));
        }
        send("level", fields, listener, errorListener);
    }

    public void loadPaymentSettings(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send("settings", fields(), listener, errorListener);
    }

    public void requestCardPayment(String pin, String serial, int cardType,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The card type is sent as its decimal text.
        send("card", fields("pin", pin, "serial", serial, "cardType", String.valueOf(cardType)), listener, errorListener);
    }

    public void requestBankPayment(String bankCode, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A successful answer carries a url and an orderId; handle opens the url and keeps the
        // order id, which confirmWebPayment later sends back.
        send("bank", fields("bankCode", bankCode), listener, errorListener);
    }

    public void confirmWebPayment(String orderId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send("confirm", fields("orderId", orderId), listener, errorListener);
    }

}
