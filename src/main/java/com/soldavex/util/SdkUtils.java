/*
 * Static helpers shared by the SDK's screens: resource lookup by a "type_name" string, the
 * language check, input checks, network state, screen metrics, and dialogs through one shared
 * loading dialog and an alert helper bound to the last activity that asked for one. Saved
 * accounts, session data and the transaction id live in private SharedPreferences named by
 * SdkConstants.PREFS_NAME. Those preferences and the network check are reached through SoldaVex's
 * current context, which onActivityResumed sets, so SoldaVex must hold a context before they are
 * called. The accounts list is a JSON array of {"username": ...} objects, read fresh on each call
 * and rewritten whole on each change.
 */
package com.soldavex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.Display;
import android.widget.Toast;

import com.soldavex.manager.SoldaVex;
import com.soldavex.model.IGSession;
import com.soldavex.prefs.LanguagePrefs;
import com.soldavex.session.SessionManager;
import com.soldavex.ui.Dialog.AlertDialogHelper;
import com.soldavex.ui.Dialog.IGProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class SdkUtils {
    /**
     * Preference key of the JSON array of saved accounts, newest first, with each username at most
     * once when written through saveAccount.
     */
    private static final String ACCOUNTS = "accounts";

    /**
     * One progress dialog for the whole process, built with the first context given to showLoading
     * and reused for later contexts, which are passed to showProgress each time.
     */
    private static IGProgressDialog loading;
    /**
     * Helper for alertsActivity only; getAlerts replaces it when another activity asks, so the
     * one-alert-at-a-time rule is kept per activity.
     */
    private static AlertDialogHelper alerts;
    private static Activity alertsActivity;

    /** "type_name", e.g. "layout_ingame_login_layout", to that resource's id in the app's package. */
    public static int getResourceId(Context context, String typeAndName) {
        // Splits at the first underscore, so "layout_ingame_login_layout" gives type "layout" and
        // name "ingame_login_layout". With no underscore, indexOf gives -1 and substring(0, -1)
        // throws StringIndexOutOfBoundsException; getIdentifier returns 0 when no such resource
        // exists.
        int split = typeAndName.indexOf('_');
        return context.getResources().getIdentifier(typeAndName.substring(split + 1),
                typeAndName.substring(0, split), context.getPackageName());
    }

    /**
     * Same lookup as getResourceId.
     */
    public static int getResId(Context context, String typeAndName) {
        return getResourceId(context, typeAndName);
    }

    /** The chosen language, else the device's. */
    public static boolean isVietnamese() {
        String language = LanguagePrefs.getInstance().getLanguage();
        // With no language saved, the device locale decides. Any value other than "vi", including
        // other languages, counts as English through isEnglish.
        if (language == null) language = Locale.getDefault().getLanguage();
        return SdkConstants.LANG_VI.equals(language);
    }

    public static boolean isEnglish() {
        return !isVietnamese();
    }

    /** Only a-z and 0-9. */
    public static boolean isValidText(String text) {
        // matches needs the whole string to fit, so "" fails because + needs one character, and
        // any capital letter fails.
        return text.matches("[a-z0-9]+");
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** 10 or 11 digits starting with 0, or +84 then 9 or 10 digits. */
    public static boolean isValidPhone(String phone) {
        // The whole string must match: "0912345678" (0 then 9 digits) and "+84912345678" (+84 then
        // 9 digits) pass, while "912345678" fails.
        return phone.matches("(0|\\+84)\\d{9,10}");
    }

    public static IGSession getSession() {
        return SessionManager.getInstance().getSession();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) SoldaVex.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null with no active network, which reads as not available.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showLoading(Context context) {
        if (loading == null) loading = new IGProgressDialog(context);
        loading.showProgress(context);
    }

    public static void hideLoading() {
        if (loading != null) loading.dismissProgress();
    }

    /** The alert helper of this activity; one alert at a time shows on it. */
    public static AlertDialogHelper getAlerts(Activity activity) {
        // Compared by identity: a different activity, or a first call, gets a new helper, and the
        // old one is dropped.
        if (alerts == null || alertsActivity != activity) {
            alerts = new AlertDialogHelper();
            alertsActivity = activity;
        }
        return alerts;
    }

    public static void showMessage(Activity activity, String message) {
        getAlerts(activity).showAlert(activity, message, false, false);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static Display getDisplay(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay();
    }

    public static boolean isTablet(Context context) {
        // LARGE and XLARGE screens count as tablets, since the masked size bits are compared with
        // >=.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 25 dp at density 1.5 is 37.5, giving 38; at density 2.0 it
        // gives 50.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void openActivity(Activity activity, Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
    }

    /** The SDK screen in front; requests' answers show there. */
    public static void onActivityResumed(Activity activity) {
        // Besides showing answers, this context is the one prefs() and isNetworkAvailable read.
        SoldaVex.getInstance().setContext(activity);
    }

    private static SharedPreferences prefs() {
        return SoldaVex.getInstance().getContext().getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static JSONArray savedAccounts() {
        try {
            // A missing key reads as "[]"; text that does not parse gives an empty array, so
            // callers then see no saved accounts.
            return new JSONArray(prefs().getString(ACCOUNTS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** Each saved account as JSON text with its "username", the last one used first. */
    public static ArrayList<String> getSavedAccounts() {
        ArrayList<String> accounts = new ArrayList<String>();
        JSONArray saved = savedAccounts();
        // Each entry keeps its JSON form, e.g. {"username":"abc"}, in stored order.
        for (int i = 0; i < saved.length(); i++) accounts.add(saved.optJSONObject(i).toString());
        return accounts;
    }

    /** The saved usernames, comma-separated; empty when none is saved. */
    public static String getSavedUsers() {
        StringBuilder users = new StringBuilder();
        JSONArray saved = savedAccounts();
        for (int i = 0; i < saved.length(); i++) {
            // A comma goes only between names: ["b","a"] gives "b,a", one name gives no comma.
            if (i > 0) users.append(',');
            users.append(saved.optJSONObject(i).optString("username"));
        }
        return users.toString();
    }

    public static void saveAccount(String username) {
        // The new list starts with this username, then copies the older entries minus any with the
        // same name, so saved [a, b] and saveAccount("b") give [b, a].
        JSONArray accounts = new JSONArray();
        accounts.put(new JSONObject(Collections.singletonMap("username", username)));
        JSONArray saved = savedAccounts();
        for (int i = 0; i < saved.length(); i++) {
            if (!username.equals(saved.optJSONObject(i).optString("username"))) accounts.put(saved.optJSONObject(i));
        }
        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // savedAccounts call already sees the change.
        prefs().edit().putString(ACCOUNTS, accounts.toString()).apply();
    }

    public static void removeAccount(String username) {
        JSONArray saved = savedAccounts();
        for (int i = 0; i < saved.length(); i++) {
            // i-- steps back after a removal so the entry shifted into slot i is also checked;
            // every entry with that username goes.
            if (username.equals(saved.optJSONObject(i).optString("username"))) saved.remove(i--);
        }
        prefs().edit().putString(ACCOUNTS, saved.toString()).apply();
    }

    /** Keeps the session's data for the next start. */
    public static void saveData(String data) {
        // Stored under the key "session", replacing any earlier value.
        prefs().edit().putString("session", data).apply();
    }

    public static void saveTransactionId(String transactionId) {
        prefs().edit().putString("transaction", transactionId).apply();
    }

    /** The app's icon as a BitmapDrawable; another kind of icon (an adaptive one) is drawn into a bitmap. */
    public static Drawable getAppIcon(Context context) {
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // A bitmap icon is returned as it is, with no copy made.
        if (icon instanceof BitmapDrawable) return icon;
        // Intrinsic sizes are -1 for drawables without one; the max with 1 keeps createBitmap from
        // getting a size it rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1),
                Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds over the whole canvas make draw fill the bitmap at that size.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static String getGameName(Context context) {
        // The label is a CharSequence and may carry styling; toString keeps the text only.
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
