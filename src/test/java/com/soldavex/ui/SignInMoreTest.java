/*
 * Drives LoginActivity under Robolectric to check three flows: the forgot-password form, the
 * captcha dialog that follows repeated failed logins, and the Facebook button. Each test builds
 * the activity with start(), finds views by name through SdkUtils.getResourceId with an "id_"
 * prefix, clicks them and drains the main looper so posted work runs before the next assertion.
 * Messages are read and dismissed one at a time through alert(). The shared backend object
 * supplies the accounts and the captcha text currently shown, and FacebookStandIn sets who the
 * Facebook step returns.
 */
package com.soldavex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookStandIn;
import com.soldavex.SdkTestSupport;
import com.soldavex.manager.SoldaVex;
import com.soldavex.session.SessionManager;
import com.soldavex.ui.Fragments.CaptchaFragment;
import com.soldavex.util.SdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Forgot password, captcha and Facebook login, from LoginActivity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInMoreTest extends SdkTestSupport {
    /**
     * Set by start(); view() resolves resource names against it, so every view helper needs
     * start() to have run first.
     */
    private LoginActivity activity;

    private View view(View root, String id) {
        // Names are passed without the prefix, so "login_btnLogin" becomes the resource named
        // id_login_btnLogin.
        return root.findViewById(SdkUtils.getResourceId(activity, "id_" + id));
    }

    private void type(View root, String id, String text) {
        ((EditText) view(root, id)).setText(text);
    }

    private void click(View root, String id) throws Exception {
        view(root, id).performClick();
        // Idling the main looper runs the work the click posted, so dialogs and fragment
        // transactions are in place when the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View start() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the decor view is returned.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return activity.getWindow().getDecorView();
    }

    /** Waits for an alert, reads it and clicks its OK, which frees the alert slot for the next one. */
    private String alert() throws Exception {
        // Requiring the alert's text view as well as isShowing means a latest dialog that is not
        // an alert does not end the wait.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "txt_alertDialog") != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) view(dialog.getWindow().getDecorView(), "txt_alertDialog")).getText().toString();
        // btn_alertDialog1 is the OK button; the text is read before the click, while the dialog
        // is still in front.
        view(dialog.getWindow().getDecorView(), "btn_alertDialog1").performClick();
        return text;
    }

    private View openForgotPassword() throws Exception {
        click(start(), "login_forgot_pass");
        // The forgot-password fragment is found under the empty tag, and its view holds the form
        // fields.
        return activity.getFragmentManager().findFragmentByTag("").getView();
    }

    private void login(View root, String user, String password) throws Exception {
        type(root, "login_username", user);
        type(root, "login_txtpassword", password);
        click(root, "login_btnLogin");
    }

    /** Three failed logins of the name, then a login that the backend answers with a captcha demand. */
    private CaptchaFragment captchaAfterFailures(String user) throws Exception {
        // The account exists with password right1, so each wrong1 attempt must come back as a
        // wrong-credentials alert, and the fourth attempt, with the right password, is the one
        // expected to raise the captcha.
        backend.addAccount(user, "right1", user + "@x.com");
        View root = start();
        for (int i = 0; i < 3; i++) {
            login(root, user, "wrong1");
            assertEquals("Wrong username or password.", alert());
        }
        login(root, user, "right1");
        // Passing null as the old fragment accepts any captcha fragment that is showing.
        return showingCaptcha(null);
    }

    /** Waits for a captcha dialog other than the given one, with its image in. */
    private CaptchaFragment showingCaptcha(CaptchaFragment old) throws Exception {
        await(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag("captcha");
            // The fragment must be a new instance, resumed and already holding an image, so a
            // replacement dialog is told apart from the one just answered.
            return f != null && f != old && f.isResumed() && ((CaptchaFragment) f).captchaImage.getDrawable() != null;
        });
        return (CaptchaFragment) activity.getFragmentManager().findFragmentByTag("captcha");
    }

    @Test
    public void forgotPasswordByMailAndBySms() throws Exception {
        // Mail recovery with the registered address succeeds, a different address is refused with
        // a mismatch alert, and the SMS tab then hands off to a messaging app.
        backend.addAccount("s2forgot", "pass1", "s2forgot@x.com");
        View form = openForgotPassword();
        type(form, "forget_txtUsername", "s2forgot");
        type(form, "forget_txtEmailPhone", "s2forgot@x.com");
        click(form, "forget_btnSubmit");
        assertEquals("A new password has been sent to s2forgot@x.com.", alert());

        // Only the address changes; the username stays s2forgot from the first submit.
        type(form, "forget_txtEmailPhone", "other@x.com");
        click(form, "forget_btnSubmit");
        assertEquals("The account and email do not match.", alert());

        click(form, "btn_tab_SMS");
        assertEquals(View.VISIBLE, view(form, "forgotlayoutSMS").getVisibility());
        click(form, "forget_btnSendSMS");
        // The SMS route starts an activity rather than contacting the backend; the intent carries
        // the number and a body ending with the typed username.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("8698", sms.getStringExtra("address"));
        assertEquals("INGAME MK s2forgot", sms.getStringExtra("sms_body"));
    }

    @Test
    public void forgotPasswordChecksItsFields() throws Exception {
        View form = openForgotPassword();
        // Clears earlier dialogs so the final assertNull shows that no submit got as far as
        // opening a dialog.
        ShadowDialog.reset();
        type(form, "forget_txtUsername", "s2nobody");
        click(form, "forget_btnSubmit");
        // With a username but an empty address, the form stops at a toast rather than an alert.
        assertEquals("Must complete information.", ShadowToast.getTextOfLatestToast());
        // blank fields come first, even with a malformed address
        type(form, "forget_txtUsername", "");
        type(form, "forget_txtEmailPhone", "bad@");
        click(form, "forget_btnSubmit");
        assertEquals("Must complete information.", ShadowToast.getTextOfLatestToast());
        type(form, "forget_txtUsername", "s2nobody");
        click(form, "forget_btnSubmit");
        // With both fields filled, the malformed address is now what gets reported.
        assertEquals("Email is invalid.", ShadowToast.getTextOfLatestToast());
        assertNull("nothing was sent", ShadowDialog.getLatestDialog());

        // The SMS send checks the username too: with it blank, a toast shows and no intent is
        // started.
        type(form, "forget_txtUsername", "");
        click(form, "btn_tab_SMS");
        click(form, "forget_btnSendSMS");
        assertEquals("Must complete information.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void captchaLetsTheLoginThroughOnlyWithTheRightCode() throws Exception {
        // The wrong code is picked to differ from the shown one: if the captcha reads AAAA, BBBB
        // is typed, otherwise AAAA.
        CaptchaFragment captcha = captchaAfterFailures("s2capta");
        View dialog = captcha.getView();
        String shown = backend.lastCaptcha();
        type(dialog, "capcha_txtInput", shown.equals("AAAA") ? "BBBB" : "AAAA");
        click(dialog, "capcha_btnOK");
        // A wrong answer is expected to replace the dialog with a new captcha fragment instead of
        // logging in.
        CaptchaFragment again = showingCaptcha(captcha);
        assertFalse(SoldaVex.isLoggedIn());

        // lastCaptcha() now holds the newer code shown in the replacement dialog.
        type(again.getView(), "capcha_txtInput", backend.lastCaptcha());
        click(again.getView(), "capcha_btnOK");
        await(() -> SoldaVex.isLoggedIn());
        assertEquals("s2capta", SessionManager.getInstance().getSession().getUsername());
        // A successful login closes LoginActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captchaDialogRefreshesChecksLengthAndCloses() throws Exception {
        CaptchaFragment captcha = captchaAfterFailures("s2captb");
        View dialog = captcha.getView();
        String first = backend.lastCaptcha();
        // The drawable reference is kept so the refresh is seen as the image object changing.
        Drawable image = captcha.captchaImage.getDrawable();
        click(dialog, "capcha_btnRefresh");
        await(() -> captcha.captchaImage.getDrawable() != image);
        // The refresh asks the backend for a new code, not only a new picture.
        assertNotEquals(first, backend.lastCaptcha());

        // Dropping the first character makes the code one short, which is answered with the
        // enter-correct-characters alert while the dialog stays added.
        type(dialog, "capcha_txtInput", backend.lastCaptcha().substring(1));
        click(dialog, "capcha_btnOK");
        assertEquals("Enter the correct characters in the image above", alert());
        assertTrue(captcha.isAdded());

        // Closing removes the fragment and leaves the user logged out.
        click(dialog, "captcha_btnClose");
        assertNull(activity.getFragmentManager().findFragmentByTag("captcha"));
        assertFalse(SoldaVex.isLoggedIn());
    }

    @Test
    public void facebookLoginSignsInTheFacebookUser() throws Exception {
        // The session name is the Facebook user's prefixed with fb, so s2fb42 signs in as
        // fbs2fb42.
        FacebookStandIn.setUser("s2fb42");
        click(start(), "login_btnFacebookLogin");
        await(() -> SoldaVex.isLoggedIn());
        assertEquals("fbs2fb42", SessionManager.getInstance().getSession().getUsername());
        assertFalse(SdkUtils.getSavedUsers().contains("fbs2fb42")); // no password to quick-login with
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledFacebookLoginOnlyTellsSo() throws Exception {
        // With no user set, the Facebook step is expected to end in the cancelled alert, and the
        // login screen stays open for another try.
        FacebookStandIn.setUser(null);
        click(start(), "login_btnFacebookLogin");
        assertEquals("Facebook login was cancelled.", alert());
        assertFalse(SoldaVex.isLoggedIn());
        assertFalse(activity.isFinishing());
    }
}
