/*
 * Shows the install screen and lists theme names under it. onCreate wires the Install button,
 * schedules the reminder through ActiveNotificationService and creates a ThemePresenter with the
 * activity as both of its listeners. The presenter later calls back with item lists, and their
 * names are appended to the themes text. Install cancels the reminder, then either launches the
 * keyboard with this package's name or opens the keyboard's market page. The button's animation
 * runs only between onResume and onPause.
 */
package com.bralerix.plugin.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.services.ActiveNotificationService;
import com.bralerix.plugin.ui.datalogic.OnPreviewModelChangeListener;
import com.bralerix.plugin.ui.datalogic.OnRecommendDataChangeListener;
import com.bralerix.plugin.ui.presenter.ThemePresenter;
import com.bralerix.plugin.utils.UiUtils;
import com.bralerix.plugin.views.SplashInstallView;
import com.ikeyboard.theme.pinkcheetah.R;
import com.kika.thememodule.utils.PackageUtils;

import java.util.List;

/**
 * The launcher: the install screen, with the recommended themes listed below it.
 */
public class SplashActivity extends Activity implements OnPreviewModelChangeListener, OnRecommendDataChangeListener {

    private SplashInstallView mInstallView;
    private TextView mThemes;
    private ThemePresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mInstallView = (SplashInstallView) findViewById(R.id.splash_install);
        mThemes = (TextView) findViewById(R.id.themes);
        UiUtils.setBackgroundByGlide(this, R.drawable.splash_background, findViewById(android.R.id.content));
        mInstallView.setOnInstallListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                install();
            }
        });

        ActiveNotificationService.trySchedule();
        // Created after mThemes is assigned, since its callbacks append to mThemes and, once the
        // catalog is already loaded, can arrive without any waiting.
        mPresenter = new ThemePresenter(this, this);
    }

    /**
     * Hands this theme to the keyboard, or opens the keyboard's store page when it is missing.
     */
    private void install() {
        ActiveNotificationService.cancel(true);
        String keyboard = getString(R.string.keyboard_package);
        Intent intent;
        if (PackageUtils.isPackageInstalled(this, keyboard)) {
            intent = getPackageManager().getLaunchIntentForPackage(keyboard);
            intent.putExtra("theme_package", getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + keyboard));
        }
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInstallView.startAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInstallView.cancelAnimation();
    }

    @Override
    protected void onDestroy() {
        mPresenter.unbind();
        super.onDestroy();
    }

    @Override
    public void onPreviewItemLoadSuccess(List<Item> items) {
        showThemes(items);
    }

    @Override
    public void onRecommendDataLoadSuccess(List<Item> items) {
        showThemes(items);
    }

    /**
     * Appends without clearing, so names from both callbacks, and from repeated calls, pile up one
     * per line in arrival order.
     */
    private void showThemes(List<Item> items) {
        for (Item item : items) {
            mThemes.append(item.name + "\n");
        }
    }
}
