/*
 * Holds a tour id and a list of panorama ids; getPanoramaIds returns the stored list, so callers
 * fill the tour through it.
 */
package com.rallerex.android.entity;

import java.util.ArrayList;
import java.util.List;

public class ESTour {
    private long tourId;
    private List<Long> panoramaIds = new ArrayList<Long>();

    public long getTourId() {
        return tourId;
    }
    public void setTourId(long tourId) {
        this.tourId = tourId;
    }
    public void setName(String name) {
        new String(name);
    }
	public List<Long> getPanoramaIds() {
		return panoramaIds;
	}
}
