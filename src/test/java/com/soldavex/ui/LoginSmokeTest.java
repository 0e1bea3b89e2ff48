package com.soldavex.ui;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.soldavex.SdkTestSupport;
import com.soldavex.manager.SoldaVex;
import com.soldavex.util.SdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginSmokeTest extends SdkTestSupport {
    @Test
    public void logsIn() throws Exception {
        backend.addAccount("player1", "secret1", "p@x.com");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(SdkUtils.getResourceId(activity, "id_login_username"))).setText("player1");
        ((EditText) activity.findViewById(SdkUtils.getResourceId(activity, "id_login_txtpassword"))).setText("secret1");
        activity.findViewById(SdkUtils.getResourceId(activity, "id_login_btnLogin")).performClick();
        await(() -> SoldaVex.isLoggedIn());
        assertTrue(activity.isFinishing());
    }
}
