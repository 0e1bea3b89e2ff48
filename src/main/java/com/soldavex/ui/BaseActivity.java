package com.soldavex.ui;

import android.app.Activity;
import android.content.Intent;

import com.soldavex.social.ActivityResultHub;
import com.soldavex.util.SdkUtils;

/**
 * Base of the SDK's screens: the one resumed last shows the requests' answers, and activity
 * results go on to ActivityResultHub.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        SdkUtils.onActivityResumed(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultHub.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
