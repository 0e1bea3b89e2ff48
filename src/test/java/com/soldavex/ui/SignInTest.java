/*
 * Exercises LoginActivity's login, quick-login, register and logout flows through its views under
 * Robolectric, against the shared backend object from SdkTestSupport. start() registers a receiver
 * that records each login and logout broadcast in heard, so tests can check what the game is told,
 * then builds the activity. Helpers find views by name with an "id_" prefix; alert() reads and
 * dismisses the message in front, and awaitLogin() checks the state a finished login leaves.
 * backendCode() queries the backend directly over HTTP to follow a token. The validation tests
 * feed inputs in sequence and expect messages in a fixed order, in English and then in Vietnamese
 * once the language is switched.
 */
package com.soldavex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.SdkTestSupport;
import com.soldavex.manager.IGReceiver;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.IGSession;
import com.soldavex.prefs.LanguagePrefs;
import com.soldavex.session.SessionManager;
import com.soldavex.ui.Dialog.IGProgressDialog;
import com.soldavex.ui.Fragments.UsersListFragment;
import com.soldavex.util.SdkConstants;
import com.soldavex.util.SdkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Sign-in through LoginActivity's screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends SdkTestSupport {
    /**
     * The message that both login and quick login give when there is no active network.
     */
    private static final String NO_NETWORK = "Cannot connect to the server. Please check your Wifi/3G connection and try again.";
    /**
     * Login broadcasts add the IGSession and logouts add the string "logout", in arrival order, so
     * index 0 is the login and index 1 the logout.
     */
    private final List<Object> heard = new ArrayList<>(); // what the game heard
    private LoginActivity activity;
    private Window screen;

    private void start() {
        // One filter covers both actions so a single list records the login and the later logout;
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
        IntentFilter filter = new IntentFilter(SdkConstants.LOGIN_ACTION);
        filter.addAction(SdkConstants.LOGOUT_ACTION);
        RuntimeEnvironment.getApplication().registerReceiver(new IGReceiver() {
            @Override public void onLoginSuccess(IGSession user) { heard.add(user); }
            @Override public void onLogoutSuccess() { heard.add("logout"); }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen = activity.getWindow();
    }

    private static int id(String name) {
        // Resolves against the application rather than an activity, so these helpers work for
        // dialog windows as well as the login screen.
        return SdkUtils.getResourceId(RuntimeEnvironment.getApplication(), name);
    }

    private static View find(Window w, String name) {
        // Names are given without the id_ prefix that the layout resources carry.
        return w.findViewById(id("id_" + name));
    }

    private static TextView view(Window w, String name) {
        return (TextView) find(w, name);
    }

    private static String text(Window w, String name) {
        return view(w, name).getText().toString();
    }

    private static void click(Window w, String name) {
        find(w, name).performClick();
    }

    private static void settle() {
        // click() does not drain the looper itself, so callers settle when a dialog or fragment
        // must be in place before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alert in front: its text; then OK. */
    private static String alert() throws Exception {
        // While a request runs, the progress dialog can be the latest; waiting until it is not
        // lets the answering alert come to the front.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof IGProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The alert is required to be on screen, not just created.
        assertTrue(dialog.isShowing());
        String text = text(dialog.getWindow(), "txt_alertDialog");
        click(dialog.getWindow(), "btn_alertDialog1");
        return text;
    }

    /** Logged in as job 1 says; the user the game heard. */
    private IGSession awaitLogin() throws Exception {
        // Waits on the broadcast rather than on isLoggedIn, so the wait ends only when the game
        // has been told.
        await(() -> !heard.isEmpty());
        assertTrue(SoldaVex.isLoggedIn());
        assertTrue(activity.isFinishing());
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog must still be the latest dialog and be hidden, so no alert appeared
        // after the login.
        assertTrue(loading instanceof IGProgressDialog && !loading.isShowing());
        IGSession user = (IGSession) heard.get(0);
        // The broadcast session and the one SessionManager holds must carry the same token.
        assertEquals(user.getToken(), SessionManager.getInstance().getSession().getToken());
        return user;
    }

    private void login(String username, String password) {
        view(screen, "login_username").setText(username);
        view(screen, "login_txtpassword").setText(password);
        click(screen, "login_btnLogin");
    }

    private Window openRegister() {
        // Here the register form opens as a dialog, so its window is the latest dialog's.
        click(screen, "login_btnRegister");
        settle();
        return ShadowDialog.getLatestDialog().getWindow();
    }

    private static void fill(Window form, String name, String password, String email, String phone) {
        view(form, "register_txtname").setText(name);
        view(form, "register_txtpassword").setText(password);
        view(form, "register_txtEmail").setText(email);
        view(form, "register_txtphone").setText(phone);
        click(form, "register_btnRegister");
    }

    /** The backend's answer to "transactions" with this token: 1 once the token has ended. */
    private static int backendCode(String token) throws Exception {
        // The server URL is read from the app's manifest meta-data under SERVER_URL_KEY.
        Context app = RuntimeEnvironment.getApplication();
        String url = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString(SdkConstants.SERVER_URL_KEY);
        // setDoOutput makes this a POST, with token=... as the body; the reply is JSON whose code
        // field is returned.
        HttpURLConnection c = (HttpURLConnection) new URL(url + "transactions").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=" + token).getBytes());
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getInt("code");
    }

    @Test
    public void loginWithPassword() throws Exception {
        backend.addAccount("signin1", "secret1", "s1@x.com");
        start();
        // A wrong password first shows the alert and leaves the user logged out; the right one
        // then logs in.
        login("signin1", "wrong1");
        assertEquals("Wrong username or password.", alert());
        assertFalse(SoldaVex.isLoggedIn());
        login("signin1", "secret1");
        assertEquals("signin1", awaitLogin().getUsername());
        // getSavedUsers returns the saved names as one string, here only the account just used.
        assertEquals("signin1", SdkUtils.getSavedUsers());
    }

    @Test
    public void quickLoginWithoutSavedAccountIsAGuest() throws Exception {
        start();
        click(screen, "login_btnQuickLogin");
        IGSession guest = awaitLogin();
        assertTrue(guest.getUsername().startsWith("guest"));
        assertEquals("", SdkUtils.getSavedUsers()); // a guest (type 0) is not saved
    }

    @Test
    public void quickLoginPicksASavedAccount() throws Exception {
        start();
        // Saved after start(), so the quick-login click finds two accounts and opens the picker
        // instead of making a guest.
        SdkUtils.saveAccount("picked1");
        SdkUtils.saveAccount("forgot1");
        click(screen, "login_btnQuickLogin");
        settle();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag(UsersListFragment.TAG);
        Window rows = picker.getDialog().getWindow();
        ListView list = (ListView) find(rows, "listUsers");
        // populateItems lays out the rows, so window lookups for item_username and item_delete
        // reach the first row.
        shadowOf(list).populateItems();
        assertEquals("forgot1", text(rows, "item_username")); // the last saved first
        // Deleting the first row removes forgot1 from the saved users, leaving picked1.
        click(rows, "item_delete");
        assertEquals("picked1", SdkUtils.getSavedUsers());
        shadowOf(list).populateItems();
        assertEquals("picked1", text(rows, "item_username"));
        // Picking a row closes the picker and copies its name into the login field.
        click(rows, "item_username");
        settle();
        assertFalse(picker.getDialog() != null && picker.getDialog().isShowing());
        assertEquals("picked1", text(screen, "login_username"));
    }

    @Test
    public void registerLogsIn() throws Exception {
        start();
        // The phone given at registration comes back on the session.
        fill(openRegister(), "newplayer1", "secret1", "n1@x.com", "0912345678");
        IGSession user = awaitLogin();
        assertEquals("newplayer1", user.getUsername());
        assertEquals("0912345678", user.getPhone());
        assertEquals("newplayer1", SdkUtils.getSavedUsers());
    }

    @Test
    public void logoutTellsBackendAndGame() throws Exception {
        backend.addAccount("leaver1", "secret1", "");
        start();
        login("leaver1", "secret1");
        String token = awaitLogin().getToken();
        // The code is 0 while the session is live; after logout it turns to 1, which is awaited
        // because the backend learns of it only after the logout broadcast.
        assertEquals(0, backendCode(token));
        SoldaVex.getInstance().callLogout();
        // heard[0] is the login, so a size of 2 means the logout broadcast has arrived.
        await(() -> heard.size() == 2);
        assertEquals("logout", heard.get(1));
        assertFalse(SoldaVex.isLoggedIn());
        assertNull(SessionManager.getInstance().getSession());
        await(() -> backendCode(token) == 1);
    }

    @Test
    public void loginChecksInOrder() throws Exception {
        start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the login is expected to stop at NO_NETWORK; the saved
        // NetworkInfo is put back later so the input checks can run.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Even with both fields blank, the network check comes first.
        login("", "");
        ShadowDialog.getLatestDialog().onBackPressed(); // only OK closes a message, which frees its slot
        assertEquals(NO_NETWORK, alert());
        click(screen, "login_btnQuickLogin");
        assertEquals(NO_NETWORK, alert());
        shadowOf(cm).setActiveNetworkInfo(network);
        // The blank password is reported before the account's bad characters, so the blank check
        // runs first.
        login("Bad!", "");
        assertEquals("The account and password can not blank.", alert());
        login("Bad!", "Bad!");
        assertEquals("Only accept a-z, 0-9 characters for account name.", alert());
        login("good1", "Bad!");
        assertEquals("Only accept a-z, 0-9 characters for password.", alert());
        // None of the failed checks opened a loading dialog, so each was caught before any
        // request.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof IGProgressDialog);
        LanguagePrefs.getInstance().saveLanguage(SdkConstants.LANG_VI); // messages follow the language
        login("", "");
        assertEquals("Tài khoản và mật khẩu không được phép để trống.", alert());
    }

    @Test
    public void registerChecksInOrder() throws Exception {
        // taken1 exists so the last step, with every field passing, reaches the backend's
        // duplicate check.
        backend.addAccount("taken1", "secret1", "");
        start();
        Window form = openRegister();
        String[][] steps = { // each step mends the fault reported before it; the later ones stay
                {"", "", "x", "1", "Must complete information."},
                {"A b", "P!", "x", "1", "Only accept a-z, 0-9 characters for account name."},
                {" abc ", "P!", "x", "1", "Only accept a-z, 0-9 characters for password."},
                {" abcd ", "abc", "x", "1", "The account name required length from 5 to 16 characters."},
                {"taken1", "abc", "x", "1", "The password required length from 5 to 16 characters."},
                {"taken1", "abcde", "x", "1", "Phone number is invalid."},
                {"taken1", "abcde", "x", "", "Email is invalid."},
                {"taken1", "abcde", "", "", "The account already exists."}};
        // Order shown: blanks, account characters, password characters, account length, password
        // length, phone, email, then the backend; empty email and phone pass. Surrounding spaces
        // are trimmed: " abc " passes the character check, and " abcd " fails on length because
        // abcd has 4 characters, where the untrimmed 6 would pass.
        for (String[] s : steps) {
            fill(form, s[0], s[1], s[2], s[3]);
            assertEquals(s[4], alert());
        }
        LanguagePrefs.getInstance().saveLanguage(SdkConstants.LANG_VI);
        fill(form, "", "", "", "");
        assertEquals("Phải điền đầy đủ các thông tin.", alert());
    }

    @Test
    public void registerFormControls() throws Exception {
        start();
        Window form = openRegister();
        for (String[] f : new String[][] {{"name", "Name"}, {"Email", "Email"}, {"phone", "Phone"}}) {
            // Each field has its own clear button, whose suffix is the capitalised field name:
            // Name, Email, Phone.
            View clear = find(form, "register_btnClear" + f[1]);
            view(form, "register_txt" + f[0]).setText("abc");
            // The clear button is fully opaque while its field has text and dims to 0.4 once
            // cleared.
            assertEquals(1f, clear.getAlpha(), 0);
            clear.performClick();
            assertEquals("", text(form, "register_txt" + f[0]));
            assertEquals(0.4f, clear.getAlpha(), 0);
        }
        TextView password = view(form, "register_txtpassword");
        // The view-password toggle removes the masking on the first click and restores it on the
        // second.
        click(form, "register_btnViewPass");
        assertNull(password.getTransformationMethod());
        click(form, "register_btnViewPass");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(form, "term_title");
        settle();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        // The terms dialog shows the string_ingame_terms text as its message.
        assertEquals(activity.getString(id("string_ingame_terms")), shadowOf(terms).getMessage().toString());
        terms.dismiss();

        // register_btnLogin closes the dialog form and returns to the login screen.
        click(form, "register_btnLogin");
        settle();
        assertFalse(form.getDecorView().isShown()); // the form's dialog closed, the login screen beneath
        // Not a task root: the form replaces the login screen, on the back stack.
        shadowOf(activity).setIsTaskRoot(false);
        click(screen, "login_btnRegister");
        settle();
        // The form now fills the activity's window in place of the login screen, which added one
        // back-stack entry.
        assertNull(find(screen, "login_btnLogin"));
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        // The login view replaces the form again in the same window.
        click(screen, "register_btnLogin");
        settle();
        assertNotNull(find(screen, "login_btnLogin"));
        assertNull(find(screen, "register_btnRegister"));
    }
}
