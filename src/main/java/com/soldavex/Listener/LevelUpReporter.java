/*
 * Routes each backend answer to the SDK screen in front. The response listener hides the loading
 * indicator and passes the answer, with the "action" tag that IGRequest adds, to handle, which
 * picks one branch by action and code. Card and confirm results always go to a transaction alert,
 * a captcha code opens the captcha dialog, and any other nonzero code shows the message. A zero
 * code updates the session, games, transactions or a bank payment. The error listener hides the
 * indicator and shows a connection message in the device's language.
 */
package com.soldavex.Listener;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soldavex.manager.IGRequest;
import com.soldavex.manager.RequestManager;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.GameCatalog;
import com.soldavex.model.IGSession;
import com.soldavex.model.PaymentTransaction;
import com.soldavex.session.SessionManager;
import com.soldavex.ui.LoginActivity;
import com.soldavex.ui.Fragments.CaptchaFragment;
import com.soldavex.ui.Fragments.InfoFragment;
import com.soldavex.ui.Fragments.TransactionInfoFragment;
import com.soldavex.ui.Fragments.UserInfoFragment2;
import com.soldavex.util.SdkUtils;

import org.json.JSONObject;

/**
 * The listeners of the SDK's requests: each answer is handled by its "action", on the SDK screen
 * in front. It also sends the level report.
 */
public class LevelUpReporter {

    /**
     * Each reporter owns one listener pair; the getters hand them to other callers, such as
     * logout, so their answers land in handle as well.
     */
    private final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject answer) {
            SdkUtils.hideLoading();
            // The activity is read when the answer arrives, so the answer goes to whichever screen
            // last set itself as the SDK's context.
            handle(SoldaVex.getInstance().getActivity(), answer.optString("action"), answer);
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            SdkUtils.hideLoading();
            // isVietnamese picks which of the two messages is shown.
            SdkUtils.showMessage(SoldaVex.getInstance().getActivity(), SdkUtils.isVietnamese()
                    ? "Không thể kết nối đến máy chủ. Vui lòng kiểm tra kết nối Wifi/3G."
                    : "Cannot connect to the server. Please check your Wifi/3G connection and try again.");
        }
    };

    public Response.Listener<JSONObject> getResponseListener() {
        return responseListener;
    }

    public Response.ErrorListener getErrorListener() {
        return errorListener;
    }

    /** Sends the level report; the answer updates the session. */
    public void send(JSONObject params) {
        RequestManager.getInstance().reportLevel(params, responseListener, errorListener);
    }

    private void handle(Activity activity, String action, JSONObject answer) {
        // optInt gives 0 when "code" is absent, so an answer with no code takes the success
        // branches below.
        int code = answer.optInt("code");
        String message = answer.optString("message");
        // Card and confirm are tested before the code, so both failed and accepted payments show
        // in the transaction alert.
        if (action.equals("card") || action.equals("confirm")) {
            SdkUtils.getAlerts(activity).showTransactionInfo(activity, message, false);
        } else if (code == IGRequest.CODE_CAPTCHA) {
            CaptchaFragment captcha = new CaptchaFragment();
            captcha.setStyle(DialogFragment.STYLE_NORMAL, SdkUtils.getResourceId(activity, "style_UserAlertDialog"));
            captcha.show(activity.getFragmentManager(), "captcha");
        } else if (code != 0) {
            SdkUtils.showMessage(activity, message);
        } else if (action.equals("login") || action.equals("guest") || action.equals("register") || action.equals("facebook")) {
            // Facebook passes false, so its account is not saved for quick login. Guest passes
            // true, but onLoginSuccess only saves accounts whose type is above 0.
            SoldaVex.getInstance().onLoginSuccess(new IGSession(answer.optJSONObject("user")), !action.equals("facebook"));
            // Only the login screen closes; a login answered while another screen is in front
            // leaves that screen open.
            if (activity instanceof LoginActivity) activity.finish();
        } else if (action.equals("update") || action.equals("level")) {
            // Both actions replace the session with the returned user, but only an update shows
            // its message, so level reports stay silent.
            SessionManager.getInstance().setSession(new IGSession(answer.optJSONObject("user")));
            if (action.equals("update")) SdkUtils.showMessage(activity, message);
        } else if (action.equals("forgot")) {
            SdkUtils.showMessage(activity, message);
        } else if (action.equals("captcha") && CaptchaFragment.getInstance() != null) {
            // decodeByteArray returns null for bytes it cannot decode, which leaves the image
            // empty.
            byte[] image = Base64.decode(answer.optString("image"), Base64.DEFAULT);
            CaptchaFragment.getInstance().captchaImage.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        } else if (action.equals("transactions")) {
            showTransactions(answer);
        } else if (action.equals("games")) {
            GameCatalog.getInstance().setGames(answer.optJSONArray("games"));
            // The list is refreshed only when the screen in front has an id_list view.
            ListView list = (ListView) activity.findViewById(SdkUtils.getResourceId(activity, "id_list"));
            if (list != null) ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        } else if (action.equals("bank")) {
            String orderId = answer.optString("orderId");
            // The order id is kept so that the payment can be confirmed after the browser step.
            SoldaVex.getInstance().setPendingOrderId(orderId);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(answer.optString("url"))));
            SdkUtils.getAlerts(activity).showSubmitPrompt(activity, orderId, false);
        }
    }

    private void showTransactions(JSONObject answer) {
        // Each of the two transaction screens is filled only while it is showing, and one answer
        // can fill both.
        if (UserInfoFragment2.instance != null && UserInfoFragment2.instance.isAdded()) {
            UserInfoFragment2.instance.updateTransaction(answer);
            fill(UserInfoFragment2.transactionList, UserInfoFragment2.loadingBar, UserInfoFragment2.emptyTransactionText);
        }
        if (TransactionInfoFragment.listTransactionInfo != null && TransactionInfoFragment.listTransactionInfo.isShown()) {
            InfoFragment.instance.updateTransaction(answer);
            fill(TransactionInfoFragment.listTransactionInfo, TransactionInfoFragment.loading, TransactionInfoFragment.tvPayment);
        }
    }

    /**
     * Attaches the shared transaction adapter and hides the spinner. The empty-text view is shown
     * only when the adapter has zero rows.
     */
    private static void fill(ListView list, ProgressBar loading, TextView empty) {
        list.setAdapter(PaymentTransaction.getInstance().detail);
        loading.setVisibility(View.GONE);
        empty.setVisibility(PaymentTransaction.getInstance().detail.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
