/*
 * One page of the welcome tour, showing a single image. instantiateWithArgs stores the item's
 * drawable ID in the arguments under "image_resource_id", onCreate reads it back, and onCreateView
 * inflates the page layout and sets that image. Because the ID travels in the arguments rather
 * than in a constructor, a fragment recreated by the system still shows the right image.
 */
package com.pelnonix.android.ypmobile.oobe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pelnonix.androidtablet.ypmobile.R;

public class OOBEViewPagerItemFragment extends Fragment {
    private int mImageResourceId;

    public static OOBEViewPagerItemFragment instantiateWithArgs(Context context, OOBEItem item) {
        // Fragment.instantiate builds the fragment through its no-argument constructor.
        OOBEViewPagerItemFragment fragment = (OOBEViewPagerItemFragment) Fragment
                .instantiate(context, OOBEViewPagerItemFragment.class.getName());

        Bundle args = new Bundle();
        args.putInt("image_resource_id", item.mImageResourceId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }

    private void initArguments() {
        Bundle arguments = getArguments();
        // Without arguments, mImageResourceId stays 0.
        if (arguments != null) {
            mImageResourceId = arguments.getInt("image_resource_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because the container adds the returned view itself.
        View view = inflater.inflate(R.layout.view_oobe_viewpager, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        initImage(view);
    }

    private void initImage(View view) {
        ((ImageView) view.findViewById(R.id.oobe_top_layer_background)).setImageResource(mImageResourceId);
    }
}
