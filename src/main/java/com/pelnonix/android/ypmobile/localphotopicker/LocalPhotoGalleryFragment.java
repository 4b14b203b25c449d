/*
 * Shows local images in a grid RecyclerView so the host activity can pick from them. onAttach
 * keeps the activity as the adapter's listener, and onCreateView works out the column count and
 * cell size from the screen width. onViewCreated reads the image list and the profile-picture flag
 * from the arguments and builds the adapter with them. The update and selection methods then
 * forward to that adapter, so they can only be called after onViewCreated has run.
 */
package com.pelnonix.android.ypmobile.localphotopicker;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.adapters.GalleryRecyclerViewAdapter;
import com.pelnonix.android.ypmobile.data.LocalImage;
import com.pelnonix.android.ypmobile.fragments.YPFragment;
import com.pelnonix.android.ypmobile.listeners.GalleryAdapterListener;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;

public class LocalPhotoGalleryFragment extends YPFragment {

    private int m_imgSize;
    private int m_columns;
    private GalleryAdapterListener mActivityAdapterInterface;
    private ArrayList<LocalImage> localImageList = new ArrayList<>();
    private GalleryRecyclerViewAdapter m_recyclerViewAdapter;
    private boolean mIsProfilePicture;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement GalleryAdapterListener; otherwise attaching fails with a
            // ClassCastException that names the activity.
            mActivityAdapterInterface = (GalleryAdapterListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ActivityAdapterInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_photo_gallery, container, false);
        // Must run here, because onViewCreated reads m_columns and m_imgSize when it builds the
        // grid.
        calculateLayout();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.toolbar_actionbar).setVisibility(View.GONE);

        // Without arguments, the list stays empty and single selection stays off.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("local_image_list")) {
            localImageList = bundle.getParcelableArrayList("local_image_list");
        }
        if (bundle != null && bundle.containsKey("profile_picture")) {
            mIsProfilePicture = bundle.getBoolean("profile_picture", false);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), m_columns);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.gallery_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        GalleryRecyclerViewAdapter.Builder builder = new GalleryRecyclerViewAdapter.Builder(getActivity());
        builder.withEachImageSize(m_imgSize);
        builder.withTotalImages(localImageList.size());
        builder.withLocalImages(localImageList);
        m_recyclerViewAdapter = builder.build();
        m_recyclerViewAdapter.setAdapterListener(mActivityAdapterInterface);
        // A profile picture allows only one image to be selected.
        m_recyclerViewAdapter.setSingleImageSelection(mIsProfilePicture);
        recyclerView.setAdapter(m_recyclerViewAdapter);
    }

    /**
     * Fits as many maximum-size cells as the width minus the padding allows, then splits the
     * leftover width evenly among them. Example: a 1080 px width with 60 px padding and a 360 px
     * maximum leaves 1020 px. That gives 2 columns with 300 px left over, so each cell grows by
     * 150 px to 510 px.
     */
    private void calculateLayout() {

        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int padding = ViewUtil.convertDp(20, getActivity());
        int imgMaxSize = ViewUtil.convertDp(120, getActivity());
        int colWidthTotal = screenWidth - padding;
        int PREFERRED_COLUMNS = colWidthTotal / imgMaxSize;
        int remainingSpace = colWidthTotal % imgMaxSize;
        int imageEnlargement = remainingSpace / PREFERRED_COLUMNS;
        m_imgSize = imgMaxSize + imageEnlargement;

        m_columns = PREFERRED_COLUMNS;
    }

    /**
     * Gives the adapter the new list and count, then redraws every item rather than only the
     * changed ones.
     */
    public void updateGallery(ArrayList<LocalImage> localImageList) {
        this.localImageList = localImageList;
        m_recyclerViewAdapter.setUpdatedLocalImages(localImageList);
        m_recyclerViewAdapter.setUpdatedImagesCount(localImageList.size());
        m_recyclerViewAdapter.notifyDataSetChanged();
    }

    public void updateSelectedImageCount(int selectedImageCount) {
        m_recyclerViewAdapter.setSelectedLocalImagesCount(selectedImageCount);
    }

    public void setSingleSelection(boolean singleSelection) {
        m_recyclerViewAdapter.setSingleImageSelection(singleSelection);
    }
}
