// A stand-in for Google Play services' GCM client, which no registry serves here; only the members GcmIntentService calls.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/** Tells the kind of a received GCM intent, as the real client does. */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** The intent's "message_type" extra; a regular message has none and is MESSAGE_TYPE_MESSAGE. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
