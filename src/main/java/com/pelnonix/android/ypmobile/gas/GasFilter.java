/*
 * Value object for one filter chip, holding a title, an icon resource id, a key and a select index
 * that starts at 0. FilterAdapter reads key and select to detect changes and uses select to pick a
 * logo.
 */
package com.pelnonix.android.ypmobile.gas;

public class GasFilter {
    private String key;
    private String title;
    private int icon;
    private int select;

    public GasFilter(String title, int icon, String key) {
        this.title = title;
        this.icon = icon;
        this.key = key;
        this.select = 0;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public void setSelect(int index) {
        select = index;
    }

    public int getSelect() {
        return select;
    }
}
