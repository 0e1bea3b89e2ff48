package com.soldavex.pushnotification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM's com.google.android.c2dm.intent.RECEIVE broadcast and hands it, extras and
 * action unchanged, to {@link GcmIntentService} while holding a wake lock. The service releases
 * the lock with {@link #completeWakefulIntent(Intent)} when it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly target GcmIntentService in this app.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
