/*
 * Handles incoming push intents on a worker thread. Each intent is sorted by message type: send
 * errors and server-side deletions are only logged, and regular messages become a system
 * notification. handlePushData parses the extras into a PushMessage and stores the notification
 * manager, message and default sound in fields that the two send methods then read. Game-event
 * notices open the app's own launch activity, while new-game notices open a store page for the
 * package the message names. The wake lock taken by GcmBroadcastReceiver is released at the end of
 * onHandleIntent whether or not the extras were empty.
 */
package com.soldavex.pushnotification;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.soldavex.util.SdkUtils;
import com.soldavex.model.PushMessage;

import java.util.Random;

/**
 * Runs as an IntentService, so onHandleIntent is called on a background thread, one intent at a
 * time.
 */
public class GcmIntentService extends IntentService {
    private static final String CHANNEL_ID = "soldavex_push";

    /**
     * These fields are filled by handlePushData before either send method runs, so the send
     * methods depend on that call order.
     */
    private Uri soundUri;
    private NotificationManager notificationManager;
    private PushMessage pushMessage;

    public GcmIntentService() {
        // The string passed to super names the service's worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // With an empty bundle no type is checked and nothing is posted, and control goes straight
        // to releasing the wake lock.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; any other message type
             * is ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e("GcmIntentService", "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.e("GcmIntentService", "Deleted messages on server: "
                        + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // This loop represents the service doing some work.
                for (int i = 0; i < 5; i++) {
                    Log.i("GcmIntentService", "Working... " + (i + 1) + "/5 @ "
                            + SystemClock.elapsedRealtime());
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
                Log.i("GcmIntentService",
                        "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                handlePushData(extras);
                Log.i("GcmIntentService", "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


	private void handlePushData(Bundle data) {
		// On Android 8 and later, creating the channel again with the same id leaves a single
		// channel, so calling this for every push is allowed.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8+ shows a notification only in a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game news", NotificationManager.IMPORTANCE_DEFAULT));
		// PushMessage reads the type, title, message, package name and subtitle out of the raw
		// extras.
		pushMessage = new PushMessage(data);

        // Notification sound
        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Log.i("GcmIntentService", "Push type ==" + pushMessage.getType());

		// Only these two types post a notification; a push of any other type is logged and then
		// dropped.
		if (pushMessage.getType() == PushMessage.TYPE_GAME_EVENT) {
			Log.i("GcmIntentService", "Push for game event");
			sendGameEventNotification(pushMessage.getTitle(), pushMessage.getMessage());
		} else if (pushMessage.getType() == PushMessage.TYPE_NEW_GAME) {
			Log.i("GcmIntentService", "Push for new game");
			sendNewGameNotification(pushMessage.getTitle(), pushMessage.getMessage(), pushMessage.getPackageName(), pushMessage.getSubtitle());
		}
	}

    private void sendGameEventNotification(String title, String msg) {
        String packageName = getApplicationContext().getPackageName();
        PackageManager pm = getApplicationContext().getPackageManager();
        // The launch intent's component gives the class of the app's entry activity, which is
        // loaded by name below to build an explicit intent.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        String className = intent.getComponent().getClassName();
        Bitmap icon = ((BitmapDrawable) SdkUtils.getAppIcon(getApplicationContext())).getBitmap();

        Random random = new Random();
        // nextInt(11) returns 0 to 10, so ids fall in 11 to 21; a repeated id replaces the earlier
        // notification that used it.
        int NOTIFICATION_ID = random.nextInt(11) + 11;

        try {
            // If the class cannot be loaded, the catch below prints the error and no notification
            // is posted.
            Class<?> clazz = Class.forName(className);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, clazz), PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    this, CHANNEL_ID)
                    .setSmallIcon(SdkUtils.getResId(getApplicationContext(), "drawable_ingame_push_new_event_icon"))
                    .setLargeIcon(icon)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setSound(soundUri)
                    .setContentText(msg);

            mBuilder.setContentIntent(contentIntent);
            notificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        } catch (ClassNotFoundException e) {
            System.out.println("sendNotification error:" + e.getMessage());
        }
    }

    private void sendNewGameNotification(String title, String msg, String packageName, String subtitle) {


        Random random = new Random();
        // Ids 0 to 9 never overlap the 11 to 21 range used for game events, so a new-game notice
        // never replaces a game-event notice.
        int NOTIFICATION_ID = random.nextInt(10);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), PendingIntent.FLAG_IMMUTABLE);

        Bitmap icon = ((BitmapDrawable) SdkUtils.getAppIcon(getApplicationContext())).getBitmap();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this, CHANNEL_ID)
                .setSmallIcon(SdkUtils.getResId(getApplicationContext(), "drawable_ingame_push_new_game_icon"))
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setSound(soundUri)
                .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
