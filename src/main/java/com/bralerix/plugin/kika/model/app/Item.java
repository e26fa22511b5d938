package com.bralerix.plugin.kika.model.app;

/**
 * A theme of the catalog.
 */
public class Item {
    public String name;
    public String pkgName;
}
