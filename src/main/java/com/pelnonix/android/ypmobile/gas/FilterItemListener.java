package com.pelnonix.android.ypmobile.gas;

/**
 * Told which gas filter chip the user removed from the FilterAdapter.
 */
public interface FilterItemListener {

    void itemRemoved(GasFilter filter);

}
