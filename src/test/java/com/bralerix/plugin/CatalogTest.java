/*
 * Robolectric tests of the path the catalog takes into the splash screen. The first test starts
 * SplashActivity three times against the process-wide DataCenter: with no server on the catalog
 * URL, with a local HttpServer serving CATALOG, and after stopping that server. Each step depends
 * on the state the one before left. The second test calls DataManager's assignData by reflection
 * with 44 blank items and records what the recommend listener gets.
 */
package com.bralerix.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.bralerix.plugin.activities.SplashActivity;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.ui.data.DataManager;
import com.bralerix.plugin.ui.datalogic.OnPreviewModelChangeListener;
import com.bralerix.plugin.ui.datalogic.OnRecommendDataChangeListener;
import com.ikeyboard.theme.pinkcheetah.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * Three banner themes, one whose package is installed later so that it is dropped, and two
     * guess themes.
     */
    private static final String CATALOG = "{\"banner\": [{\"name\": \"B1\", \"pkgName\": \"b1\"}, {\"name\": \"B2\", \"pkgName\": \"b2\"},"
            + " {\"name\": \"B3\", \"pkgName\": \"installed\"}], \"guess\": [{\"name\": \"G1\", \"pkgName\": \"g1\"}, {\"name\": \"G2\", \"pkgName\": \"g2\"}]}";

    private static TextView startSplash() {
        return (TextView) Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.themes);
    }

    @Test
    public void listsCatalogThemesOnceServedAndKeepsThem() throws Exception {
        // No server: the failure is logged and nothing is listed.
        TextView themes = startSplash();
        // The request runs on its own thread, so this polls up to 100 times 50 ms, about 5 s, for
        // the failure log.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("DataCenter").isEmpty(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("DataCenter").size());
        // A failed request calls nothing back, so no names are appended.
        assertEquals("", themes.getText().toString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "installed";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        URI url = URI.create(RuntimeEnvironment.getApplication().getString(R.string.catalog_url));
        // Bound to the host, port and path of catalog_url so DataCenter's next request reaches it;
        // the earlier failure cleared mRequesting, so a new start requests again.
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = CATALOG.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            // A later start tries again: banner themes reversed, then guess themes, without the
            // installed one.
            themes = startSplash();
            for (int i = 0; i < 100 && themes.length() == 0; i++) {
                Thread.sleep(50);
                // Idling runs the main-thread post that stores the lists and notifies DataManager.
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("B2\nB1\nG1\nG2\n", themes.getText().toString());
        } finally {
            server.stop(0);
        }

        // Loaded once, the catalog is handed on at once.
        assertEquals("B2\nB1\nG1\nG2\n", startSplash().getText().toString());
    }

    @Test
    public void emojiCatalogWithoutRecommendFloorHandsOnItsLastFourItems() throws Exception {
        // The emoji edition splits one list; with 44 items the recommend floor is empty, so the
        // last four items are recommended.
        final List<Item> recommended = new ArrayList<>();
        DataManager.getInstance().init(new OnPreviewModelChangeListener() {
            @Override
            public void onPreviewItemLoadSuccess(List<Item> items) {
            }
        }, new OnRecommendDataChangeListener() {
            @Override
            public void onRecommendDataLoadSuccess(List<Item> items) {
                recommended.addAll(items);
            }
        });
        List<Item> all = new ArrayList<>();
        // Item has no equals, so the final assert checks that the very same last four objects
        // arrive, in order.
        for (int i = 0; i < 44; i++) {
            all.add(new Item());
        }
        // getDeclaredMethod plus setAccessible reaches assignData whatever its visibility.
        Method assignData = DataManager.class.getDeclaredMethod("assignData", List.class);
        assignData.setAccessible(true);
        assignData.invoke(DataManager.getInstance(), all);
        assertEquals(all.subList(40, 44), recommended);
    }
}
