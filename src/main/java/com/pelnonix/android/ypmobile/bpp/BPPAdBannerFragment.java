/*
 * Hosts one Ad Manager banner inside a fragment. onCreateView inflates the layout, binds the
 * PublisherAdView and has setupAdSenseContent build the request and start loading. The resume,
 * pause and destroy callbacks then act on that same view, so they depend on onCreateView having
 * run first. A failed load collapses the banner.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.androidtablet.ypmobile.R;

public class BPPAdBannerFragment extends Fragment {

    private View mView;
    /**
     * Set in onCreateView and used by every lifecycle override. Each new inflation replaces it,
     * and the previous instance is destroyed first.
     */
    private PublisherAdView mPublisherAdView;


    public BPPAdBannerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment BPPAdBannerFragment.
     */
    public static BPPAdBannerFragment newInstance() {
        BPPAdBannerFragment fragment = new BPPAdBannerFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPublisherAdView.resume();
    }

    @Override
    public void onPause() {
        // The ad view is paused before super.onPause, the reverse of onResume, which resumes it
        // after super.onResume.
        mPublisherAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the ad view when the fragment itself is destroyed, not just when its view goes
        // away.
        mPublisherAdView.destroy();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_bpp_adbanner, container, false);

        // If the view is re-created for the same fragment instance, the ad view from the earlier
        // inflation is destroyed before the new one takes its place.
        if (mPublisherAdView != null) {
            mPublisherAdView.destroy();
        }
        mPublisherAdView = mView.findViewById(R.id.publisherAdView);
        setupAdSenseContent();
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupAdSenseContent() {

        Bundle revData = new Bundle();
        // rdp is 1 when the user has not allowed personal info to be shared under CCPA and 0 when
        // they have. It is attached to the request as AdMob network extras.
        revData.putInt("rdp", Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get() ? 0 : 1);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, revData)
                .build();
        mPublisherAdView.loadAd(adRequest);

        // The same flag is stored as gad_rdp in the activity's private preferences. commit writes
        // it synchronously on the calling thread.
        SharedPreferences preferences = getActivity().getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("gad_rdp", Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get() ? 0 : 1);
        editor.commit();

        mPublisherAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On any load failure the banner is set to GONE, so it takes no space in the
                // layout.
                mPublisherAdView.setVisibility(View.GONE);
            }

        });
    }

}
