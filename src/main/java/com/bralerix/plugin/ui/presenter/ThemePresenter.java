/*
 * Connects a screen to the shared DataManager: it binds the two listeners, then asks DataCenter to
 * request data. unbind detaches them again.
 */
package com.bralerix.plugin.ui.presenter;

import com.bralerix.plugin.managers.DataCenter;
import com.bralerix.plugin.ui.data.DataManager;
import com.bralerix.plugin.ui.datalogic.OnPreviewModelChangeListener;
import com.bralerix.plugin.ui.datalogic.OnRecommendDataChangeListener;

/**
 * 请求数据 并 分发
 * 用与控制DataCenter取到的数据并将取到的数据分发到界面，和 listener回调的数据可以直接比对
 */
public class ThemePresenter {


    private DataManager mDataManager;//分发器

    public ThemePresenter(OnPreviewModelChangeListener p, OnRecommendDataChangeListener r) {
        mDataManager = DataManager.getInstance();
        // Listeners are bound before the request starts, so they are in place when data is
        // dispatched.
        mDataManager.init(p, r);//绑定listener

        DataCenter.getInstance().requestWithCheck();//启动
    }

    public void unbind() {
        mDataManager = null;
        // This clears the listeners on the shared singleton, so any other presenter bound to it
        // also loses its callbacks.
        DataManager.getInstance().clear();
    }

}
