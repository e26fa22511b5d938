/*
 * Walks the splash screen through one Robolectric run. It waits for the Glide-loaded preview and
 * background, then checks the description and icon. Next it checks that the finger animation
 * stands still while paused and that, once resumed, it makes the Install button ripple from the
 * finger. Last, it clicks Install twice: first with the keyboard absent, then with a launcher
 * activity registered for it.
 */
package com.bralerix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.plugin.activities.SplashActivity;
import com.bralerix.plugin.services.ActiveNotificationService;
import com.bralerix.plugin.views.RippleTextView;
import com.ikeyboard.theme.pinkcheetah.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashInstallTest {

    @Test
    public void splashShowsAnimatesAndInstalls() throws Exception {
        // Animation frames come only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        ImageView preview = (ImageView) activity.findViewById(R.id.keyboard_preview);
        View content = activity.findViewById(android.R.id.content);
        // Polls up to 100 times: the sleep lets Glide decode off the main thread, and idling 20 ms
        // delivers its results to the preview and the background.
        for (int i = 0; i < 100 && !(preview.getDrawable() instanceof RoundedBitmapDrawable && content.getBackground() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(320, ((RoundedBitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertTrue(((RoundedBitmapDrawable) preview.getDrawable()).getCornerRadius() > 0);
        assertTrue(content.getBackground() instanceof BitmapDrawable);
        assertEquals(activity.getString(R.string.splash_install_theme_description_theme_ikey),
                ((TextView) activity.findViewById(R.id.description)).getText().toString());
        // getCreatedFromResId tells which drawable resource the icon was loaded from.
        assertEquals(R.drawable.ic_logo_ikey, shadowOf(((ImageView) activity.findViewById(R.id.ic_icon)).getDrawable()).getCreatedFromResId());

        // Paused, the finger stands still; resumed, each repeat of its loop ripples the button from
        // the finger's position.
        RippleTextView install = (RippleTextView) activity.findViewById(R.id.install);
        View finger = activity.findViewById(R.id.finger);
        assertEquals(View.VISIBLE, finger.getVisibility());
        controller.pause();
        // Read after pause; with the animation cancelled, 300 ms of looper time must leave it
        // unchanged.
        float translation = finger.getTranslationX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(translation, finger.getTranslationX(), 0F);
        controller.resume();
        final List<float[]> circles = new ArrayList<>();
        // A Canvas that only records drawCircle calls, giving the ripple's centre and radius
        // instead of pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(install.getWidth(), install.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles.add(new float[]{cx, cy, radius});
            }
        };
        // Steps the clock 100 ms at a time, up to 2 s, drawing after each step until the first
        // ripple frame appears.
        for (int i = 0; i < 20 && circles.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            install.draw(canvas);
        }
        assertEquals(1, circles.size());
        // The centre is in the button's own coordinates: the finger's left and top edges relative
        // to the button's, so the ripple starts at the finger's top-left corner.
        assertEquals(finger.getLeft() - install.getLeft(), circles.get(0)[0], 0F);
        assertEquals(finger.getTop() - install.getTop(), circles.get(0)[1], 0F);
        // A drawn circle means the ripple is mid-animation, where the radius grows with the
        // progress.
        assertTrue(circles.get(0)[2] > 0);

        // Install without the keyboard opens its store page and ends the reminder.
        String keyboard = activity.getString(R.string.keyboard_package);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Taken before the click, which is what cancels this PendingIntent.
        PendingIntent reminder = shadowOf(alarmManager).getNextScheduledAlarm().operation;
        // Robolectric's package manager does not know the keyboard yet, so Install falls back to
        // the market intent.
        install.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + keyboard, store.getDataString());
        assertTrue(shadowOf(reminder).isCanceled());
        // cancel(true) also marks the reminder as shown in the service's preferences.
        assertTrue(ActiveNotificationService.getSp().getBoolean("shown", false));

        // With the keyboard installed, Install hands it this theme.
        ComponentName launcher = new ComponentName(keyboard, keyboard + ".Main");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        install.performClick();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, launch.getComponent());
        assertEquals(activity.getPackageName(), launch.getStringExtra("theme_package"));
    }
}
