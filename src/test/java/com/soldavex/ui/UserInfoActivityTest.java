/*
 * Checks UserInfoActivity, the account screen opened after a login, through its footer tabs
 * (Account, MoreGames, Share, Logout) and the transaction list inside the account tab, plus what
 * back and pause do to the session. login() signs in directly through SoldaVex from a bare host
 * activity, either as a guest keyed by the device's ANDROID_ID or as a newly registered full
 * account, and waits for isLoggedIn. Form fields are static members of UserInfoFragment2, imported
 * at the top, and form() reads through its current instance, so the account tab must be showing.
 * Backend calls finish later, so checks wait with await on the session or on the loading bar.
 */
package com.soldavex.ui;

import static com.soldavex.ui.Fragments.UserInfoFragment2.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.facebook.FacebookStandIn;
import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.SdkTestSupport;
import com.soldavex.manager.*;
import com.soldavex.model.*;
import com.soldavex.session.SessionManager;
import com.soldavex.ui.Dialog.IGProgressDialog;
import com.soldavex.ui.Fragments.UserInfoFragment2;
import com.soldavex.util.SdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest extends SdkTestSupport {
    /**
     * Unlike the login tests' helpers, names here carry the full resource name, prefix included,
     * such as id_btnInfoUpdate.
     */
    public static int id(String name) {
        return SdkUtils.getResourceId(RuntimeEnvironment.getApplication(), name);
    }

    public static String text(View parent, String name) {
        return ((TextView) parent.findViewById(id(name))).getText().toString();
    }

    public static IGSession session() {
        return SessionManager.getInstance().getSession();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in the guest of a new device (type 0, status 0), or a new full account (type 1). */
    public static void login(String name, boolean guest) throws Exception {
        // A bare Activity plays the game's role, giving SoldaVex a context for the login.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SoldaVex.getInstance().setContext(game);
        // Resets the flag so the await below waits for this login rather than one from an earlier
        // call.
        SoldaVex.getInstance().loggedIn = false;
        LevelUpReporter r = new LevelUpReporter();
        if (guest) {
            // Writing the name as ANDROID_ID makes each distinct name a different device to the
            // guest login.
            Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, name);
            SoldaVex.getInstance().loginGuest("", r.getResponseListener(), r.getErrorListener());
        } else {
            // The full account is registered with the backend first, then logged in with the same
            // password.
            backend.addAccount(name, "secret1", name + "@x.com");
            SoldaVex.getInstance().loginWithCredentials(name, "secret1", r.getResponseListener(), r.getErrorListener());
        }
        await(SoldaVex::isLoggedIn);
    }

    static UserInfoActivity open(String name, boolean guest) throws Exception {
        login(name, guest);
        return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    static View form(String name) {
        // Throws if no UserInfoFragment2 instance is set, so the account tab has to have been
        // shown.
        return UserInfoFragment2.instance.getView().findViewById(id(name));
    }

    static void update(String user, String pass, String email, String phone) {
        usernameField.setText(user);
        passwordField.setText(pass);
        emailField.setText(email);
        phoneField.setText(phone);
        form("id_btnInfoUpdate").performClick();
    }

    static View tab(Activity a, int i) {
        // The footer's children are the tabs in order: 0 Account, 1 MoreGames, 2 Share, 3 Logout.
        return ((LinearLayout) a.findViewById(id("id_common_footer"))).getChildAt(i);
    }

    /** The alert's text; its OK is clicked. */
    public static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // OK is clicked before the text is read; the dialog's views stay reachable afterwards.
        d.findViewById(id("id_btn_alertDialog1")).performClick();
        return text(d.getWindow().getDecorView(), "id_txt_alertDialog");
    }

    static boolean loading() {
        Dialog d = ShadowDialog.getLatestDialog();
        // True only while a progress dialog is the newest dialog and still showing.
        return d instanceof IGProgressDialog && d.isShowing();
    }

    @Test
    public void accountTabSkipsAndUpdates() throws Exception {
        UserInfoActivity a = open("acc5-account", true);
        String[] names = {"Account", "MoreGames", "Share", "Logout"};
        for (int i = 0; i < 4; i++) {
            LinearLayout t = (LinearLayout) tab(a, i);
            // Each tab's id is its button's selector drawable, numbered from 1, and its icon is
            // built from that same resource.
            assertEquals(id("drawable_ingame_menu_button" + (i + 1) + "_selector"), t.getId());
            assertEquals(t.getId(), shadowOf(((ImageView) t.findViewById(id("id_menu_icon"))).getDrawable()).getCreatedFromResId());
            assertEquals(names[i], text(t, "id_menu_name"));
            assertEquals(LinearLayout.VERTICAL, t.getOrientation());
            // Only the first tab starts selected.
            assertEquals(i == 0, t.isSelected());
        }
        assertEquals(session().getUsername(), usernameField.getText().toString());
        // For a guest the username can still be edited.
        assertTrue(usernameField.isEnabled());
        // Skipping the update is expected to bring the session status to 1.
        form("id_btnSkipUpdate").performClick();
        await(() -> session().getStatus() == 1);

        // An empty phone is accepted by the update.
        update("acctfive", "pass55", "five@x.com", "");
        // The update turns the guest into a full account (type 1) under the new name.
        await(() -> session().getAccountType() == 1);
        assertEquals("Your information has been updated.", alert());
        assertEquals("acctfive", session().getUsername());

        tab(a, 0).performClick();
        idle();
        // Once the account is full, the username is locked, the saved email shows as the hint, and
        // the skip and suggestion views are hidden.
        assertFalse(usernameField.isEnabled());
        assertEquals("five@x.com", emailField.getHint().toString());
        assertEquals(View.GONE, form("id_btnSkipUpdate").getVisibility());
        assertEquals(View.GONE, form("id_suggest_update_info").getVisibility());
    }

    @Test
    public void updateChecksInOrder() throws Exception {
        open("acc5-checks", true);
        backend.addAccount("takenfive", "secret1", "");
        // Each row mends the fault reported before it, and errors show as toasts. Unlike
        // registration, account length is checked before password characters, and email before
        // phone; "AB1" fails on capitals and "ab1" on its 3 characters.
        String[][] steps = {
                {"  ", "ab#", "bad", "12", "The account can not blank."},
                {"AB1", "ab#", "bad", "12", "Only accept a-z, 0-9 characters for account name."},
                {"ab1", "ab#", "bad", "12", "The account name required length from 5 to 16 characters."},
                {"takenfive", "ab#", "bad", "12", "Only accept a-z, 0-9 characters for password."},
                {"takenfive", "ab1", "bad", "12", "The password required length from 5 to 16 characters."},
                {"takenfive", "abc12", "bad", "12", "Email is invalid."},
                {"takenfive", "abc12", "a@b.com", "12", "Phone number is invalid."}};
        for (String[] s : steps) {
            update(s[0], s[1], s[2], s[3]);
            assertEquals(s[4], ShadowToast.getTextOfLatestToast());
            // A failed check never starts a request, so no loading dialog shows.
            assertFalse(loading());
        }
        update("takenfive", "abc12", "a@b.com", "0912345678");
        // Valid input starts a request with the loading dialog up; the backend's duplicate answer
        // then arrives as an alert, not a toast.
        assertTrue(loading());
        await(() -> !loading());
        assertEquals("The account already exists.", alert());
    }

    @Test
    public void transactionTabListsAndCopies() throws Exception {
        UserInfoActivity a = open("acc5-transactions", true);
        // With no payments yet, the list ends empty and shows the empty text.
        form("id_btn_tab_Transaction").performClick();
        await(() -> loadingBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, emptyTransactionText.getVisibility());

        int[] paid = {0};
        // A card and a bank payment go straight through RequestManager; the counter waits for both
        // success callbacks.
        RequestManager.getInstance().requestCardPayment("1111", "2222", 1, r -> paid[0]++, e -> {});
        RequestManager.getInstance().requestBankPayment("VCB", r -> paid[0]++, e -> {});
        await(() -> paid[0] == 2);
        // Pressing the tab again reloads the list, now holding the two transactions.
        form("id_btn_tab_Transaction").performClick();
        await(() -> loadingBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, emptyTransactionText.getVisibility());
        assertEquals(2, transactionList.getAdapter().getCount());
        PaymentTransaction t = (PaymentTransaction) transactionList.getAdapter().getItem(1);
        shadowOf(transactionList).populateItems();
        // Clicking a row copies its id, a literal _0_, its response time and its pay type, joined
        // by underscores.
        transactionList.performItemClick(transactionList.getChildAt(1), 1, 1);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(t.getTransactionId() + "_0_" + t.getResponseTime() + "_" + t.getPayType(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreGamesTabListsOpensAndCaches() throws Exception {
        // The catalog is emptied first so the tab has to fetch the games rather than reuse a list
        // from an earlier test.
        GameCatalog.getInstance().getGames().clear();
        UserInfoActivity a = open("acc5-games", true);
        tab(a, 1).performClick();
        idle();
        ListView list = a.findViewById(id("id_list"));
        await(() -> list.getCount() == 3);
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        assertEquals("Dragon Valley", text(list.getChildAt(0), "id_game_title"));
        list.getChildAt(0).performClick();
        assertEquals("market://details?id=com.soldavex.dragonvalley", shadowOf(a).getNextStartedActivity().getDataString());

        // Switching away and back reuses the fetched list: no loading dialog and still three
        // games.
        tab(a, 0).performClick();
        tab(a, 1).performClick();
        idle();
        assertFalse(loading());
        assertEquals(3, ((ListView) a.findViewById(id("id_list"))).getAdapter().getCount());
    }

    @Test
    public void shareTabInvitesSelectedFriends() throws Exception {
        // LinkedHashMap keeps the friends in Ann, Bob, Cara order, matching the row positions
        // clicked below.
        Map<String, String> friends = new LinkedHashMap<>();
        friends.put("f1", "Ann");
        friends.put("f2", "Bob");
        friends.put("f3", "Cara");
        FacebookStandIn.setFriends(friends);
        FacebookStandIn.getInvitations().clear();
        UserInfoActivity a = open("acc5-share", true);
        tab(a, 2).performClick();
        idle();
        ListView list = a.findViewById(id("id_list"));
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        // Row 0 toggled on and off, then row 1 on, leaves only Bob selected.
        for (int row : new int[] {0, 1, 0}) list.getChildAt(row).performClick();
        assertEquals("Bob", text(list.getRootView(), "id_edit_namelist"));
        ((EditText) a.findViewById(id("id_searchView1"))).setText("CA");
        // After CA is typed into the search box only Cara's row remains, so the search ignores
        // case.
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        assertEquals("Bob;Cara", text(list.getRootView(), "id_edit_namelist"));
        // Each selected friend gets one invitation, as id:message, in selection order.
        a.findViewById(id("id_btn_share")).performClick();
        assertEquals(Arrays.asList("f2:Come and play game with me!", "f3:Come and play game with me!"),
                FacebookStandIn.getInvitations());
    }

    @Test
    @Config(qualifiers = "land")
    public void logoutTabSignsOutAndCloses() throws Exception {
        // Under the land qualifier on this test, the tabs lay out horizontally.
        UserInfoActivity a = open("logoutfive", false);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) tab(a, 0)).getOrientation());
        // No wait is needed: the click alone finishes the activity and clears the session.
        tab(a, 3).performClick();
        assertTrue(a.isFinishing());
        assertFalse(SoldaVex.isLoggedIn());
        assertNull(session());
    }

    @Test
    public void backAndPauseReportTheLevel() throws Exception {
        UserInfoActivity a = open("acc5-back", true);
        // Back finishes the activity, and the session status is then expected to reach 1.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        await(() -> session().getStatus() == 1);
        UserInfoActivity noSession = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // With no session, back still finishes the activity.
        SessionManager.getInstance().setSession(null);
        noSession.onBackPressed();
        assertTrue(noSession.isFinishing());

        // A fresh guest, so the status starts again from 0 before the pause.
        login("acc5-pause", true);
        String data = session().getData();
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
        c.pause();
        // Pausing writes the session's data into the soldavex preferences under the session key;
        // it is read through a, since shared preferences belong to the app, not to one activity.
        assertEquals(data, a.getSharedPreferences("soldavex", Context.MODE_PRIVATE).getString("session", null));
        await(() -> session().getStatus() == 1);
    }
}
