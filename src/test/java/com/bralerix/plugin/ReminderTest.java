/*
 * Robolectric tests of the reminder notification that SplashActivity schedules through
 * ActiveNotificationService. The first test follows the whole path. The splash start sets the
 * alarm. The service, started from that alarm's PendingIntent, posts one notification and stops
 * itself. No new alarm is set once the notification was shown. Its tap opens SplashActivity in a
 * new task, and cancel(true) removes it. The second test registers a receiver for the show-check
 * broadcast that puts canceled=true into the result extras. It then checks that the service posts
 * nothing and leaves the shown flag false.
 */
package com.bralerix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bralerix.plugin.activities.SplashActivity;
import com.bralerix.plugin.services.ActiveNotificationService;
import com.ikeyboard.theme.pinkcheetah.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AlarmManager mAlarmManager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
    private final ShadowAlarmManager mAlarms = shadowOf(mAlarmManager);
    private final ShadowNotificationManager mNotifications = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Creates and starts the service with the given intent, then idles the main looper so work it
     * posted has run before the asserts.
     */
    private ServiceController<ActiveNotificationService> start(Intent intent) {
        ServiceController<ActiveNotificationService> service = Robolectric.buildService(ActiveNotificationService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void splashSchedulesReminderThatShowsOnceAndOpensSplash() {
        long now = System.currentTimeMillis();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // Five hours is 18,000,000 ms; the minute of tolerance covers the time between now and the
        // scheduling.
        assertTrue(Math.abs(alarm.triggerAtTime - now - 5 * 3600 * 1000L) < 60 * 1000L);
        Intent announced = shadowOf(mApp).getBroadcastIntents().get(0);
        assertEquals("kika.theme.active_notification.cancel", announced.getAction());
        assertEquals(mApp.getPackageName(), announced.getStringExtra("source"));

        // Replays the intent the alarm would deliver, starting the service as the alarm would.
        ServiceController<ActiveNotificationService> service = start(shadowOf(alarm.operation).getSavedIntent());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(1, mNotifications.getAllNotifications().size());
        Notification notification = mNotifications.getAllNotifications().get(0);
        assertEquals(mApp.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals(mApp.getString(R.string.active_notification_content_theme), shadowOf(notification).getContentText());

        // Once shown, it is not scheduled again.
        mAlarmManager.cancel(alarm.operation);
        ActiveNotificationService.trySchedule();
        assertEquals(null, mAlarms.getNextScheduledAlarm());

        // The notification's content intent is replayed as a service start; the service then opens
        // SplashActivity with FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
        // started from outside an activity.
        start(shadowOf(notification.contentIntent).getSavedIntent());
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActiveNotificationService.cancel(true);
        assertTrue(mNotifications.getAllNotifications().isEmpty());
    }

    @Test
    public void receiverCanVetoTheReminder() {
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getResultExtras(true) creates the result bundle if none exists, so the canceled
                // flag can always be set.
                getResultExtras(true).putBoolean("canceled", true);
            }
        }, new IntentFilter("kika.theme.active_notification.show_check"));
        ActiveNotificationService.trySchedule();

        ServiceController<ActiveNotificationService> service = start(shadowOf(mAlarms.getNextScheduledAlarm().operation).getSavedIntent());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(mNotifications.getAllNotifications().isEmpty());
        // A vetoed reminder is neither shown nor recorded as shown.
        assertFalse(ActiveNotificationService.getSp().getBoolean("shown", false));
    }
}
