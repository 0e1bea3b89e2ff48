/*
 * Sets up the sign-in screen: it records itself as SoldaVex's context, shows the shared container
 * layout with its footer hidden, and adds LoginFragment on a fresh start.
 */
package com.soldavex.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.soldavex.manager.SoldaVex;
import com.soldavex.ui.Fragments.LoginFragment;
import com.soldavex.util.SdkUtils;

/**
 * Sign-in screen: hosts LoginFragment; the other forms open from it.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SoldaVex.getInstance().setContext(this);
        setContentView(SdkUtils.getResourceId(this, "layout_ingame_container_main_fragment"));
        findViewById(SdkUtils.getResourceId(this, "id_common_footer")).setVisibility(View.GONE);
        // After a configuration change the fragment manager restores the existing LoginFragment,
        // so adding one only when there is no saved state avoids two stacked forms.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(SdkUtils.getResourceId(this, "id_fragment_container"), new LoginFragment())
                    .commit();
        }
    }
}
