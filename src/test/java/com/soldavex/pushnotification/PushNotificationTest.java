/*
 * Robolectric tests of push delivery: push broadcasts a GCM receive intent, checks that
 * GcmIntentService was started, runs that service's onHandleIntent on a worker thread and returns
 * what the NotificationManager holds. A type "1" message must open the launcher activity of the
 * game, a type "2" message a store page for its packageName, and "send_error" or
 * "deleted_messages" message types must post nothing. opened checks each notification's
 * PendingIntent flags and channel before returning the intent it carries.
 */
package com.soldavex.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.soldavex.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** GCM's broadcast of a message with these extras (key, value, ...); returns what was posted. */
    private List<Notification> push(String... extras) throws Exception {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Extras come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
        // extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) gcm.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(gcm);
        // Idling the main looper runs the receiver, which is what starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // create() attaches the service to the application before its handler runs; the handler
        // runs on its own thread, as an IntentService's would.
        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(started));
        worker.start();
        // The service's own work loop sleeps 5 x 5 s: wake each sleep as it starts.
        while (worker.isAlive()) {
            // Only a thread in TIMED_WAITING is interrupted, so work between sleeps runs
            // undisturbed.
            if (worker.getState() == Thread.State.TIMED_WAITING) worker.interrupt();
            Thread.sleep(5);
        }
        // All notifications posted in this test, so the second push in
        // sendErrorAndDeletedPostNothing is checked together with the first.
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static Intent opened(Notification n) {
        // Android 12+ refuses a PendingIntent without FLAG_IMMUTABLE/MUTABLE for targetSdk 31+.
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        // Android 8+ drops a notification that has no channel.
        assertNotNull(((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotificationChannel(n.getChannelId()));
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void gameEventOpensTheGame() throws Exception {
        ComponentName game = new ComponentName(app, GameActivity.class);
        // Registers GameActivity with a MAIN/LAUNCHER filter, so a launcher lookup for this
        // package finds the activity the notification is expected to open.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);

        List<Notification> posted = push("type", "1", "title", "Event", "message", "Double gold today");
        assertEquals(1, posted.size());
        assertEquals("Event", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double gold today", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(game, opened(posted.get(0)).getComponent());
    }

    @Test
    public void newGameOpensItsStorePage() throws Exception {
        List<Notification> posted = push("type", "2", "title", "New", "message", "Try it", "packageName", "com.x.game");
        assertEquals(1, posted.size());
        assertEquals("New", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try it", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Intent.ACTION_VIEW, opened(posted.get(0)).getAction());
        assertEquals("market://details?id=com.x.game", opened(posted.get(0)).getDataString());
    }

    @Test
    public void sendErrorAndDeletedPostNothing() throws Exception {
        // The message_type extra alone decides: even with full type, title and message extras,
        // nothing is posted.
        assertTrue(push("message_type", "send_error", "type", "1", "title", "T", "message", "M").isEmpty());
        assertTrue(push("message_type", "deleted_messages", "type", "2", "packageName", "com.x.game").isEmpty());
    }
}
