/*
 * One Robolectric walk through InfoFragment in a bare FragmentActivity: an account that must
 * update its details sees a single tab, the update changes the session, the language buttons
 * relabel the tabs, the transaction tab lists an order made by a bank payment request, and the
 * submit dialog reports that order unpaid. id, text, login, session, alert and idle come
 * statically from UserInfoActivityTest; loading and listTransactionInfo are
 * TransactionInfoFragment's static views. Each step waits on the main looper, since every request
 * answers asynchronously.
 */
package com.soldavex.ui.Fragments;

import static com.soldavex.ui.Fragments.TransactionInfoFragment.*;
import static com.soldavex.ui.UserInfoActivityTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.*;

import com.soldavex.SdkTestSupport;
import com.soldavex.manager.*;
import com.soldavex.model.PaymentTransaction;
import com.soldavex.ui.Dialog.IGAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest extends SdkTestSupport {
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            FrameLayout container = new FrameLayout(this);
            // The container takes the SDK's own id_fragment_container id so the fragment can be
            // added to it by that id.
            container.setId(id("id_fragment_container"));
            setContentView(container);
        }
    }

    static TabHost tabs(Host host) {
        return host.findViewById(android.R.id.tabhost);
    }

    /** Robolectric's ShadowTabHost adds each tab's indicator to the TabHost, after its layout. */
    static List<String> labels(Host host) {
        List<String> labels = new ArrayList<>();
        // Reads each tab indicator's id_tabsText, one label per tab in tab order.
        for (int i = 1; i < tabs(host).getChildCount(); i++) labels.add(text(tabs(host).getChildAt(i), "id_tabsText"));
        return labels;
    }

    @Test
    public void tabsUpdateTransactionsLanguageAndSubmit() throws Exception {
        login("info9-guest", true);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Answers and dialogs of the requests below show on this host.
        SoldaVex.getInstance().setContext(host);
        // commitNow creates the fragment's views at once, so the tabs can be read on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(id("id_fragment_container"), new InfoFragment()).commitNow();
        assertEquals(Arrays.asList("Please update your information"), labels(host));

        // UserInfoFragment keeps its input fields in static fields, reached here without going
        // through the view tree.
        UserInfoFragment.editUsername.setText("infonine");
        UserInfoFragment.editPassword.setText("pass99");
        UserInfoFragment.editEmail.setText("nine@x.com");
        tabs(host).findViewById(id("id_btnInfoUpdate")).performClick();
        // Account type 1 marks the finished update; username and email are read from the session
        // only after it.
        await(() -> session().getAccountType() == 1);
        assertEquals("infonine", session().getUsername());
        assertEquals("nine@x.com", session().getEmail());
        assertEquals("Your information has been updated.", alert());

        String[] order = {null};
        // Creates an order in the backend so the transaction tab has exactly one entry to list.
        RequestManager.getInstance().requestBankPayment("VCB", r -> order[0] = r.optString("orderId"), e -> {});
        await(() -> order[0] != null);

        host.findViewById(id("id_img_lang_vi")).performClick();
        idle();
        // After the update the fragment shows two tabs, labelled in the chosen language.
        assertEquals(Arrays.asList("Thông tin tài khoản", "Lịch sử thanh toán"), labels(host));
        host.findViewById(id("id_img_lang_en")).performClick();
        idle();
        assertEquals(Arrays.asList("User Information", "Transaction Log"), labels(host));

        tabs(host).setCurrentTab(1);
        idle();
        // The loading view turns GONE once the transaction list has been answered.
        await(() -> loading.getVisibility() == View.GONE);
        assertEquals(1, listTransactionInfo.getAdapter().getCount());
        assertEquals(order[0], ((PaymentTransaction) listTransactionInfo.getAdapter().getItem(0)).getTransactionId());

        IGAlertDialog dialogs = new IGAlertDialog(host);
        dialogs.showTransactionDialog(host, "Paid", true);
        // Without the back press the transaction dialog would hold the slot and the submit dialog
        // would not show.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed(); // Back frees the dialog slot
        idle();
        dialogs.showSubmitDialog(host, order[0], false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for a dialog built on the alert layout, which is the answer to the submit click.
        await(() -> ShadowDialog.getLatestDialog().findViewById(id("id_txt_alertDialog")) != null);
        assertEquals("The payment of order " + order[0] + " was not made.", alert());
    }
}
