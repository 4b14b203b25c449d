/*
 * Keeps one process-wide PhotoList, created when getInstance first loads the holder class, whose
 * public images list is shared by every caller.
 */
package com.pelnonix.android.ypmobile.util;

import com.pelnonix.android.ypmobile.data.Image;

import java.util.ArrayList;

public final class PhotoList {
    
    private static class PhotoListHolder {
        private static final PhotoList INSTANCE = new PhotoList();
    }
    public ArrayList<Image> images;

    private PhotoList() {
    }
    
    public static PhotoList getInstance() {
        return PhotoListHolder.INSTANCE;
    }
}
