/*
 * Robolectric tests of the payment screens: each test logs a new backend account in, starts
 * PaymentActivity and drives card, bank or Google Play payment through its fragments and alerts,
 * checking texts, the intents started and the transaction log the backend keeps. Payment methods
 * and accounts are set on the backend before PaymentActivity starts, and each test uses its own
 * username, so logs from other tests do not show up in transactions. Fragments, alerts and answers
 * arrive asynchronously, so the helpers wait with await, and ok dismisses the alert in front
 * before the next one can show.
 */
package com.soldavex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.SdkTestSupport;
import com.soldavex.manager.RequestManager;
import com.soldavex.manager.SoldaVex;
import com.soldavex.prefs.LanguagePrefs;
import com.soldavex.ui.Fragments.BankPaymentFragment;
import com.soldavex.ui.Fragments.CardPaymentFragment;
import com.soldavex.ui.Fragments.CardRegulationsFragment;
import com.soldavex.ui.Fragments.GooglePaymentFragment;
import com.soldavex.util.SdkUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The payment screens, from PaymentActivity on, against the backend and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends SdkTestSupport {
    /**
     * Rebuilt by start; find resolves resource names against it.
     */
    private PaymentActivity activity;

    /** Logs a new account in, then starts PaymentActivity and waits for its method list. */
    private void open(String user, boolean bank) throws Exception {
        // The second flag sets the bank method, as the GONE bank button in the first test shows.
        backend.setPaymentMethods(true, bank, true);
        backend.addAccount(user, "pw", user + "@x.com");
        // Any activity serves as SoldaVex's context while logging in.
        SoldaVex.getInstance().setContext(Robolectric.buildActivity(Activity.class).setup().get());
        LevelUpReporter reporter = new LevelUpReporter();
        SoldaVex.getInstance().loginWithCredentials(user, "pw", reporter.getResponseListener(), reporter.getErrorListener());
        // Login answers asynchronously; PaymentActivity only starts once SoldaVex reports it.
        await(SoldaVex::isLoggedIn);
        start();
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        // The card button appearing marks the method list as loaded.
        await(() -> find(activity.getWindow().getDecorView(), "id_btn_payment_card") != null);
    }

    private View find(View root, String name) {
        return root.findViewById(SdkUtils.getResourceId(activity, name));
    }

    private String text(View root, String name) {
        return ((TextView) find(root, name)).getText().toString();
    }

    /** The shown fragment of that type (a dialog: Robolectric's activities are task roots). */
    private View shown(Class<? extends Fragment> type) throws Exception {
        // An array lets the lambda hand its result out; the last matching fragment with a view
        // wins.
        View[] view = new View[1];
        await(() -> {
            for (Fragment f : activity.getFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) view[0] = f.getView();
            }
            return view[0] != null;
        });
        return view[0];
    }

    /** The alert in front (SdkUtils.showMessage / AlertDialogHelper), once one shows. */
    private Dialog alert() throws Exception {
        // Requires the alert layout in the latest showing dialog, so a loading dialog or another
        // dialog shown in front does not count.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "id_txt_alertDialog") != null);
        return ShadowDialog.getLatestDialog();
    }

    private String alertText() throws Exception {
        return text(alert().getWindow().getDecorView(), "id_txt_alertDialog");
    }

    private void ok() throws Exception {
        find(alert().getWindow().getDecorView(), "id_btn_alertDialog1").performClick();
        // Idling after the click lets the dismissal finish before the next alert is awaited.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list(View root) {
        ListView list = (ListView) find(root, "id_packages");
        // populateItems lays out the list's rows so getChildAt returns them.
        shadowOf(list).populateItems();
        return list;
    }

    /** The account's transaction log, as the backend keeps it. */
    private JSONArray transactions() throws Exception {
        JSONObject[] answer = new JSONObject[1];
        // Asks the backend for the logged-in account's transactions; the error listener is
        // ignored, so a failed request ends in await's timeout.
        RequestManager.getInstance().loadTransactions(a -> answer[0] = a, e -> { });
        await(() -> answer[0] != null);
        return answer[0].getJSONArray("transactions");
    }

    private void assertMargins(int side, int bottom) {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) find(activity.getWindow().getDecorView(),
                "id_btn_payment_google").getLayoutParams();
        // Expected margins are given in dp and rounded to pixels as dpToPx does.
        float dp = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(side * dp), p.leftMargin);
        assertEquals(Math.round(side * dp), p.rightMargin);
        assertEquals(Math.round(bottom * dp), p.bottomMargin);
    }

    @Test
    public void methodChoiceShowsTheEnabledMethodsWithTheirMargins() throws Exception {
        open("pay_methods", false);
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, find(root, "id_btn_payment_card").getVisibility());
        assertEquals(View.GONE, find(root, "id_btn_payment_bank").getVisibility());
        assertEquals(View.VISIBLE, find(root, "id_btn_payment_google").getVisibility());
        assertEquals("Card", text(root, "id_paymentcard_textname"));
        assertMargins(0, 8); // a portrait phone keeps the layout's own
        // "+land" adds to the current qualifiers; start builds a new activity that reads the new
        // configuration.
        RuntimeEnvironment.setQualifiers("+land");
        start();
        assertMargins(50, 10);
        // xlarge is at least LARGE, so isTablet holds and the tablet margins apply.
        RuntimeEnvironment.setQualifiers("+xlarge"); // a tablet, still in landscape
        start();
        assertMargins(200, 20);
    }

    @Test
    public void cardPaymentSendsTheCardAndShowsTheAnswer() throws Exception {
        open("pay_card", true);
        find(activity.getWindow().getDecorView(), "id_btn_payment_card").performClick();
        View card = shown(CardPaymentFragment.class);
        assertEquals("Payment via Card", text(card, "id_caption_id"));
        find(card, "id_card_rate").performClick();
        ListView regulations = list(shown(CardRegulationsFragment.class));
        // Four card values, the first worth 100 gold at 10.000 VND.
        assertEquals(4, regulations.getCount());
        assertEquals("10.000 VND", text(regulations.getChildAt(0), "id_bank_name"));
        assertEquals("100 gold", text(regulations.getChildAt(0), "id_bank_description"));

        Spinner spinner = (Spinner) find(card, "id_cardlist");
        assertEquals(3, spinner.getCount());
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Three card types in the spinner; position 1 is Mobifone.
        assertEquals("Mobifone", text(spinner.getSelectedView(), "id_card_type_name"));
        ((TextView) find(card, "id_card_serial")).setText("SER123");
        ((TextView) find(card, "id_card_pinnumber")).setText("456789");
        find(card, "id_btnCardPayment").performClick();
        // The backend answers that the card was not charged, yet logs the attempt as a card
        // transaction.
        assertEquals("The card payment was not made.", alertText());
        assertEquals("card", transactions().getJSONObject(0).getString("payType"));
    }

    @Test
    public void cardChecksItsFieldsBeforeSendingAndSpeaksTheUsersLanguage() throws Exception {
        open("pay_card_checks", true);
        find(activity.getWindow().getDecorView(), "id_btn_payment_card").performClick();
        View card = shown(CardPaymentFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        // One case with an empty serial and one with an empty PIN; each must be rejected with the
        // same alert.
        for (String[] serialAndPin : new String[][]{{"", "456789"}, {"SER123", ""}}) {
            ((TextView) find(card, "id_card_serial")).setText(serialAndPin[0]);
            ((TextView) find(card, "id_card_pinnumber")).setText(serialAndPin[1]);
            find(card, "id_btnCardPayment").performClick();
            assertEquals("Card info is invalid, please check and try again", alertText());
            ok();
        }
        // The rejections happen before any request, so the backend log stays empty.
        assertEquals("nothing was sent", 0, transactions().length());

        // The language applies to fragments created after the change, so a new card fragment is
        // opened and told apart from the first by its view.
        LanguagePrefs.getInstance().saveLanguage("vi");
        find(activity.getWindow().getDecorView(), "id_btn_payment_card").performClick();
        // Runs the pending transaction so the new fragment's view exists before it is searched
        // for.
        activity.getFragmentManager().executePendingTransactions();
        View vietnamese = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof CardPaymentFragment && f.getView() != card) vietnamese = f.getView();
        }
        assertEquals("Thanh to\u00e1n qua th\u1ebb c\u00e0o", text(vietnamese, "id_caption_id"));
        assertEquals("X\u00e1c nh\u1eadn", text(vietnamese, "id_btnCardPayment"));
        // Both fields of the new fragment are empty, so the Vietnamese invalid-card alert must
        // show.
        find(vietnamese, "id_btnCardPayment").performClick();
        assertTrue(alertText().startsWith("Th\u00f4ng tin th\u1ebb ch\u01b0a h\u1ee3p l\u1ec7"));
    }

    @Test
    public void bankPaymentOpensThePaymentPageAndConfirmsTheOrder() throws Exception {
        open("pay_bank", true);
        find(activity.getWindow().getDecorView(), "id_btn_payment_bank").performClick();
        ListView banks = list(shown(BankPaymentFragment.class));
        assertEquals("Vietcombank", text(banks.getChildAt(0), "id_bank_name"));
        assertEquals("Techcombank", text(banks.getChildAt(1), "id_bank_name"));
        // Clicks the second row, Techcombank.
        shadowOf(banks).performItemClick(1);
        assertEquals("Click submit after finished payment on website", alertText());

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        Uri url = page.getData();
        assertEquals("127.0.0.1", url.getHost());
        String order = url.getQueryParameter("order");
        JSONObject logged = transactions().getJSONObject(0);
        assertEquals(order, logged.getString("id"));
        assertEquals("bank", logged.getString("payType"));
        // OK on the prompt submits the order; the backend reports it unpaid, which is the next
        // alert.
        ok();
        assertEquals("The payment of order " + order + " was not made.", alertText());

        ok();
        SdkUtils.getAlerts(activity).showTransactionInfo(activity, "Paid", true);
        alert().onBackPressed(); // Back closes a cancelable dialog, which frees the alert slot
        shadowOf(Looper.getMainLooper()).idle();
        // With the slot free again, the submit prompt shows its text once more.
        SdkUtils.getAlerts(activity).showSubmitPrompt(activity, order, true);
        assertEquals("Click submit after finished payment on website", alertText());
    }

    @Test
    public void googlePaymentSignsInThenBuysThroughTheBillingHelper() throws Exception {
        open("pay_google", true);
        View google = find(activity.getWindow().getDecorView(), "id_btn_payment_google");
        google.performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        // With no Google account on the device, the click opens the add-account screen limited to
        // the "com.google" type.
        assertEquals(Settings.ACTION_ADD_ACCOUNT, signIn.getAction());
        assertArrayEquals(new String[]{"com.google"}, signIn.getStringArrayExtra(Settings.EXTRA_ACCOUNT_TYPES));

        // With an account present, the same click opens the product list instead.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("a@gmail.com", "com.google"));
        google.performClick();
        ListView products = list(shown(GooglePaymentFragment.class));
        assertEquals(3, products.getCount());
        assertEquals("100 gold", text(products.getChildAt(0), "id_bank_name"));
        shadowOf(products).performItemClick(0);
        assertEquals("The payment was not made.", alertText());
        // Sends the cancelled result with request code 10001; handleActivityResult returning false
        // afterwards shows the helper no longer awaits a result for that purchase.
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertFalse("the purchase's result went to the helper",
                PaymentActivity.getIabHelper().handleActivityResult(10001, Activity.RESULT_CANCELED, null));
        ok();

        // The next purchase succeeds, and the alert names the second product's id, gold_500.
        IabHelper.setNextPurchasePaid(true);
        shadowOf(products).performItemClick(1);
        assertEquals("Purchase made of gold_500.", alertText());
    }
}
