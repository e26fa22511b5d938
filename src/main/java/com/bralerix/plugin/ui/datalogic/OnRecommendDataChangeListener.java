/*
 * Listener that DataManager.init accepts; CatalogTest collects the Items it receives as
 * recommendations.
 */
package com.bralerix.plugin.ui.datalogic;

import com.bralerix.plugin.kika.model.app.Item;

import java.util.List;

public interface OnRecommendDataChangeListener {
    void onRecommendDataLoadSuccess(List<Item> items);
}
