/*
 * Lazily created singleton that fetches the catalog JSON over HTTP on a background thread and
 * turns its banner and guess arrays into Item lists. The parsed lists are added on the main thread
 * through mHandler, and only then are mLoaded set and DataManager notified, so readers of the
 * getters see complete data after onRequestSuccess. A failure is only logged and clears
 * mRequesting, so a later requestWithCheck starts over.
 */
package com.bralerix.plugin.managers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.ui.data.DataManager;
import com.ikeyboard.theme.pinkcheetah.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Loads the theme catalog (banner and guess themes) once and keeps it.
 */
public class DataCenter {

    private static final String TAG = "DataCenter";

    private final List<Item> mBannerThemeData = new ArrayList<>();
    private final List<Item> mGuessThemeData = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLoaded;
    /**
     * Volatile because the worker thread clears it on failure while requestWithCheck reads it.
     */
    private volatile boolean mRequesting;

    private DataCenter() {
    }

    public static DataCenter getInstance() {
        return HOLDER.INSTANCE;
    }

    private static final class HOLDER {
        private static DataCenter INSTANCE = new DataCenter();
    }

    /**
     * Hands loaded data on at once; otherwise starts a request, unless one is running.
     */
    public void requestWithCheck() {
        if (mLoaded) {
            DataManager.getInstance().onRequestSuccess();
        } else if (!mRequesting) {
            // Set before the thread starts, so a call made while the request is in flight neither
            // starts a second request nor gets a callback.
            mRequesting = true;
            final String url = App.getContext().getString(R.string.catalog_url);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject catalog = new JSONObject(read(url));
                        final List<Item> banner = parse(catalog.getJSONArray("banner"));
                        // getJSONArray throws when a key is missing, so a catalog lacking either
                        // array counts as a failed request and nothing is stored.
                        final List<Item> guess = parse(catalog.getJSONArray("guess"));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mBannerThemeData.addAll(banner);
                                mGuessThemeData.addAll(guess);
                                mLoaded = true;
                                mRequesting = false;
                                DataManager.getInstance().onRequestSuccess();
                            }
                        });
                    } catch (Exception e) {
                        mRequesting = false;
                        Log.e(TAG, "catalog request failed: " + url, e);
                    }
                }
            }).start();
        }
    }

    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            // The \\A delimiter makes the whole body a single token; an empty body makes next()
            // throw, which also counts as a failure.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }

    private static List<Item> parse(JSONArray array) throws Exception {
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Item item = new Item();
            item.name = object.getString("name");
            // One item without name or pkgName makes getString throw and fails the whole catalog.
            item.pkgName = object.getString("pkgName");
            items.add(item);
        }
        return items;
    }

    public List<Item> getAllData() {
        // A new list with banner items first, then guess items; the two getters below return the
        // live lists instead.
        List<Item> all = new ArrayList<>(mBannerThemeData);
        all.addAll(mGuessThemeData);
        return all;
    }

    public List<Item> getAllBannerThemeData() {
        return mBannerThemeData;
    }

    public List<Item> getAllGuessThemeData() {
        return mGuessThemeData;
    }
}
