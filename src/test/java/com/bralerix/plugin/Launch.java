package com.bralerix.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.bralerix.plugin.activities.SplashActivity;
import com.ikeyboard.theme.pinkcheetah.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does and prints what the splash screen shows. Not a test: run it with
 * mvn -q test -Dtest=Launch, the catalog stand-in serving.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView themes = (TextView) activity.findViewById(R.id.themes);
        for (int i = 0; i < 50 && themes.length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(((TextView) activity.findViewById(R.id.description)).getText());
        System.out.println("[" + ((TextView) activity.findViewById(R.id.install)).getText() + "]");
        System.out.println(themes.getText());
    }
}
