/*
 * Posts a one-time reminder notification about five hours after scheduling, unless it has already
 * been shown. trySchedule arms an alarm that starts this service with the show action and also
 * sends a cancel broadcast tagged with this package name. When the alarm fires, the service sends
 * an ordered show_check broadcast, so other receivers can veto by putting "canceled" into the
 * result extras. If nobody vetoes, it records the shown flag and time in private preferences and
 * posts the notification. Tapping the notification comes back here with the click action, which
 * opens SplashActivity; cancel removes both the pending alarm and the posted notification.
 */
package com.bralerix.plugin.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.common.track.Tracker;
import com.ikeyboard.theme.pinkcheetah.R;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.activities.SplashActivity;
import com.bralerix.plugin.managers.App;

public class ActiveNotificationService extends Service {

    /**
     * Binding is not supported; the service is only driven through started intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the intent is null, as on a sticky restart, neither branch runs.
        if (intent != null) {
            if ("kika.theme.active_notification.show".equals(intent.getAction())) {
                // Because this is an ordered broadcast, this receiver runs last, after every other
                // show_check receiver. The result starts as RESULT_OK with no extras.
                sendOrderedBroadcast(new Intent("kika.theme.active_notification.show_check"), null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Passing false means no Bundle is created. A null result means no
                        // receiver set extras, which counts as not canceled.
                        Bundle extras = getResultExtras(false);
                        if (extras == null || !extras.getBoolean("canceled", false)) {
                            Tracker.onEvent(context, "ActiveNotificationService", "show");
                            // Setting "shown" makes later trySchedule calls do nothing.
                            getSp().edit()
                                    .putBoolean("shown", true)
                                    .putLong("shown.time", System.currentTimeMillis())
                                    .apply();
                            show();
                        }

                        // The service stops in both the vetoed and the shown case.
                        stopSelf();
                    }
                }, null, Activity.RESULT_OK, null, null);
            } else if ("kika.theme.active_notification.click".equals(intent.getAction())) {
                Tracker.onEvent(this, "ActiveNotificationService", "click");
                Intent startIntent = new Intent(this, SplashActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startIntent);
                stopSelf();
            }
        }
        return START_STICKY;
    }

    private void show() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(R.string.app_name));
        if (BuildConfig.THEME) {
            builder.setContentText(getString(R.string.active_notification_content_theme));
        } else {
            builder.setContentText(getString(R.string.active_notification_content_emoji));
        }
        builder.setSmallIcon(net.afpro.lockerbase.R.drawable.ic_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), net.afpro.lockerbase.R.drawable.ic_icon));
        // The tap is routed back into this service, and the action string tells the click apart
        // from the show request.
        Intent intent = new Intent(this, ActiveNotificationService.class);
        intent.setAction("kika.theme.active_notification.click");
        // Request code 0 is also used by getSchedule, but the actions differ, so the two
        // PendingIntents stay distinct.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        builder.setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The id is the hash of the class name; cancel uses the same id to remove this
        // notification.
        notificationManager.notify(ActiveNotificationService.class.getName().hashCode(), builder.build());
    }

    /**
     * When startIfNeed is true, FLAG_CANCEL_CURRENT replaces any existing PendingIntent with a
     * fresh one. When it is false, FLAG_NO_CREATE returns null if none exists, which lets the
     * caller test whether an alarm is pending.
     */
    private static PendingIntent getSchedule(boolean startIfNeed) {
        Intent intent = new Intent(App.getContext(), ActiveNotificationService.class);
        intent.setAction("kika.theme.active_notification.show");
        return PendingIntent.getService(App.getContext(), 0, intent, startIfNeed ? PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_NO_CREATE);
    }

    public static void trySchedule() {
        // Until the notification has been shown, each call cancels the previous PendingIntent and
        // restarts the countdown.
        if (!getSp().getBoolean("shown", false)) {
            PendingIntent pendingIntent = getSchedule(true);

            AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
            // The delay is 300 * 60 * 1000 = 18,000,000 ms, or 5 hours. RTC does not wake a
            // sleeping device, so the alarm fires at the next wake after that.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 300 * 60 * 1000L, pendingIntent);

            Intent intent = new Intent("kika.theme.active_notification.cancel");
            intent.putExtra("source", App.getContext().getPackageName());
            App.getContext().sendBroadcast(intent);
        }
    }

    /**
     * A pending alarm is cancelled and marked shown. If updateSpIfNeed is true, the notification
     * is marked shown even when no alarm was pending. Any posted notification is removed in every
     * case.
     */
    public static void cancel(boolean updateSpIfNeed) {
        PendingIntent pendingIntent = getSchedule(false);
        if (pendingIntent != null) {
            pendingIntent.cancel();
        }

        if (pendingIntent != null || updateSpIfNeed) {
            getSp().edit().putBoolean("shown", true).apply();
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(App.getContext());
        notificationManager.cancel(ActiveNotificationService.class.getName().hashCode());
    }

    public static SharedPreferences getSp() {
        // The preferences file is named by TAG and holds "shown" and "shown.time".
        return App.getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    private static final String TAG = "active_notification_service";
}
