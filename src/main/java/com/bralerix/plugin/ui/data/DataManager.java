/*
 * Hands the item lists from DataCenter to the preview and recommend listeners that a screen binds
 * through init. onRequestSuccess picks a path by build flag. The emoji build splits one combined
 * list in assignData, and the theme build sends the banner list reversed to the preview listener
 * and the guess list unchanged to the recommend listener. Both paths first drop items whose
 * package is already installed. The shared instance holds a single pair of listeners, so a later
 * init replaces the earlier pair and clear detaches both.
 */
package com.bralerix.plugin.ui.data;

import com.kika.thememodule.utils.PackageUtils;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.managers.App;
import com.bralerix.plugin.managers.DataCenter;
import com.bralerix.plugin.ui.datalogic.OnPreviewModelChangeListener;
import com.bralerix.plugin.ui.datalogic.OnRecommendDataChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * 用与分发数据，界面可以绑定listener获取数据
 */

public class DataManager {

    private OnPreviewModelChangeListener onPreviewModelChangeListener;//绑定listener
    private OnRecommendDataChangeListener onRecommendModelChangeListener;
    private static boolean mInited = false;

    public void init(OnPreviewModelChangeListener p, OnRecommendDataChangeListener r) {
        onPreviewModelChangeListener = p;
        onRecommendModelChangeListener = r;
        // mInited is static and stays true after clear.
        mInited = true;
    }

    private DataManager() {
    }


    public static DataManager getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * The holder class creates the instance on the first getInstance call, with thread safety from
     * JVM class initialisation.
     */
    private static final class HOLDER {
        private static DataManager INSTANCE = new DataManager();
    }

    /**
     * 用与监听网络请求成功的返回状态
     */
    public void onRequestSuccess() {
        // Any NullPointerException raised on either path is swallowed, and the callback simply
        // delivers nothing.
        try {
            //如果是emoji版
            if (BuildConfig.EMOJI) {
                // interceptRemove returns null for a null or empty input, so the null check below
                // is needed.
                List<Item> all = interceptRemove(DataCenter.getInstance().getAllData());
                if (all != null && !all.isEmpty()) {
                    assignData(all);//分发数据
                }
            } else {
                //否则就是theme版
                List<Item> baseTheme = interceptRemove(DataCenter.getInstance().getAllBannerThemeData());
                List<Item> guessLikeTheme = interceptRemove(DataCenter.getInstance().getAllGuessThemeData());
                if (baseTheme != null && !baseTheme.isEmpty()) {
                    try {
                        // The banner items are copied before reversing, so the list from
                        // DataCenter keeps its order.
                        List<Item> base = new ArrayList<>();
                        base.addAll(baseTheme);
                        Collections.reverse(base);
                        //将数据传递到界面
                        if (onPreviewModelChangeListener != null) {
                            onPreviewModelChangeListener.onPreviewItemLoadSuccess(base);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Recommend data is sent only when the filtered list is non-empty and a listener
                // is bound.
                if (guessLikeTheme != null && !guessLikeTheme.isEmpty() && onRecommendModelChangeListener != null) {
                    onRecommendModelChangeListener.onRecommendDataLoadSuccess(guessLikeTheme);
                }
            }
        } catch (NullPointerException e) {

        }
    }

    /**
     * 分发数据
     */
    private void assignData(List<Item> item) {
        //如果item合集的数量 < 4 那么previewOffset就会 == item集合的数量
        int previewOffset = item.size() < 4 ? item.size() : 4;
        //如果集合的数量 - offset 后小于了 40, 那么previewline == item.size -offset
        int previewLine = item.size() - previewOffset < 40 ? item.size() - previewOffset : 40;
        //否则 就有推荐的楼层,recommendLine = 集合的总数 - offset - previewLine
        int recommendLine = item.size() - previewOffset - previewLine > 0 ? item.size() - previewOffset - previewLine : 0;

        // With 10 items, offset is 4, previewLine is 6 and recommendLine is 0. Preview gets items
        // 0–5 reversed, and the else branch gives recommend the last 4 items.
        if (previewLine > 0) {
            List<Item> preview = new ArrayList<>();
            preview.addAll(item.subList(0, previewLine));
            Collections.reverse(preview);
            if (onPreviewModelChangeListener != null) {
                onPreviewModelChangeListener.onPreviewItemLoadSuccess(preview);
            }
        }

        if (recommendLine > 0) {
            List<Item> recommend = new ArrayList<>();
            //如果previewLine 小于 0则起始index为0
            int start = previewLine < 0 ? 0 : previewLine;
            recommend.addAll(item.subList(start, item.size()));
            if (onRecommendModelChangeListener != null) {
                onRecommendModelChangeListener.onRecommendDataLoadSuccess(recommend);
            }
        } else {
            //如果没有推荐
            int start = item.size() - previewOffset;//将需要的数据直接读取出来
            int end = item.size();//终点为 总数 (subList 不含 end)
            if (start >= 0 && end >= 0 && end > start) {
                // This is a subList view backed by the list, not a copy.
                List<Item> recommend = item.subList(start, end);
                if (onRecommendModelChangeListener != null) {
                    onRecommendModelChangeListener.onRecommendDataLoadSuccess(recommend);
                }
            }
        }
    }

    /**
     * 拦截掉 已经装过的皮肤
     */
    private List<Item> interceptRemove(List<Item> list) {
        // Items are removed from the passed list itself, not from a copy.
        if (list == null || list.isEmpty()) {
            return null;
        }
        //新建一个迭代器
        ListIterator<Item> iter = list.listIterator();
        while (iter.hasNext()) {
            Item next = iter.next();
            // Null elements are skipped here, so they stay in the list.
            if (next != null) {
                // 过滤
                if (interceptInstallPackageName(next)) {
                    // 移除
                    iter.remove();
                }
            }
        }

        return list;
    }

    /**
     * 判断当前包是否安装过
     */
    private boolean interceptInstallPackageName(Item item) {
        if (item != null) {
            // Returns true when the package is installed, which causes the item to be removed.
            return PackageUtils.isPackageInstalled(App.getContext(), item.pkgName);
        }

        // true:过滤掉这个item
        return true;
    }

    public void clear() {
        onRecommendModelChangeListener = null;
        onPreviewModelChangeListener = null;
    }
}
