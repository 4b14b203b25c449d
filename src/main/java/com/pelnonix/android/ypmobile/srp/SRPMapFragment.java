/*
 * Shows search results as pins on a Google map, paired with a swipeable card pager beneath it, and
 * keeps the selected pin and the visible card in sync. Once the map is ready, onUpdateMapView
 * rebuilds a window of pins around the selected list position and then rebuilds the pager to
 * match. mMarkersHash maps each pin to its card index and lastSelectedMarker records the current
 * pin, so taps and swipes can enlarge the new pin and shrink the old one. When the user pans far
 * enough from where the results were framed, a redo-search button appears that searches again at
 * the map centre.
 */
package com.pelnonix.android.ypmobile.srp;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.libhelper.google.AndroidPermissionManager;
import com.pelnonix.android.libhelper.google.IAndroidPermissionListener;
import com.pelnonix.android.libhelper.google.IGoogleLocationListener;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPActivity;
import com.pelnonix.android.ypmobile.data.AdMPL;
import com.pelnonix.android.ypmobile.data.AdPMP;
import com.pelnonix.android.ypmobile.data.AdPPC;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.GasPricesRanking;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.gas.GasLogoHelper;
import com.pelnonix.android.ypmobile.gas.GasSrpFooter;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.log.SRPLogging;
import com.pelnonix.android.ypmobile.util.AnimationUtils;
import com.pelnonix.android.ypmobile.util.GoogleUtil;
import com.pelnonix.android.ypmobile.view.GasMapMarkerView;
import com.pelnonix.android.ypmobile.view.WrapContentViewPager;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SRPMapFragment extends Fragment implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback, GoogleMap.OnCameraChangeListener, IGoogleLocationListener, IAndroidPermissionListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Card pager under the map; its page indexes match the values stored in mMarkersHash.
     */
    private WrapContentViewPager mViewPager;
    /**
     * Shared search state read from the fragment arguments: list items, search parameters and the
     * index of the first visible business.
     */
    private SRPViewModel mSrpViewModel;
    /**
     * Card index of the pin drawn as selected during the last marker rebuild, applied by
     * setupViewPager. A rebuild that selects no pin leaves the previous value in place.
     */
    private int mViewPagerInitialPosition;
    /**
     * Status passed in from outside through downloadStatus and handed to the empty-results card
     * adapter. It has to be set before onUpdateMapView runs to affect that card.
     */
    private int mDownloadStatus;
    /**
     * Null until onMapReady; onUpdateMapView, clearMap, centerToMyLocation and the permission and
     * location callbacks dereference it without a check.
     */
    private GoogleMap mGoogleMap;
    /**
     * Pin icons for unpaid businesses, loaded in onViewCreated only when Play Services is
     * available.
     */
    private BitmapDescriptor mSmallMarkerIcon;
    private BitmapDescriptor mLargeMarkerIcon;
    /**
     * Pin currently drawn large; selectMarker compares against it to skip repeat selections and to
     * shrink it when another pin is chosen.
     */
    private Marker lastSelectedMarker;
    /**
     * Maps each pin on the map to the index of its card in the pager, counting only items that
     * received a pin.
     */
    private HashMap<Marker, Integer> mMarkersHash;
    /**
     * Businesses and gas stations that received pins during the last rebuild, in pin order;
     * setupViewPager turns them into cards.
     */
    private ArrayList<Business> mBusinesses;
    private ArrayList<GasStation> mGasStations;
    /**
     * Visible map bounds recorded the first time the camera settles after a rebuild. While it is
     * null the redo-search check does nothing.
     */
    private LatLngBounds m_cameraStartPos;

    private static final String SRP_VIEW_MODEL = "srp_view_model";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Builds the fragment with the view model stored as a parcelable argument, so the fragment can
     * restore it from its arguments in onCreate.
     */
    public static SRPMapFragment newInstance(SRPViewModel srpViewModel) {
        SRPMapFragment fragment = new SRPMapFragment();
        Bundle args = new Bundle();
        args.putParcelable(SRP_VIEW_MODEL, srpViewModel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the view model back from the arguments; if the key is absent, mSrpViewModel stays null
     * and later calls that use it fail.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(SRP_VIEW_MODEL)) {
            mSrpViewModel = getArguments().getParcelable(SRP_VIEW_MODEL);
        }
        mMarkersHash = new HashMap<>();
    }

    /**
     * Inflates the layout and requests the embedded map asynchronously. The map itself comes later
     * through onMapReady, so nothing here may use mGoogleMap.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_srp_map, container, false);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.google_map);
        mapFragment.getMapAsync(this);

        final View.OnClickListener logClickListener = LogClickListener.get(this);
        // Wraps this fragment's onClick in the logging listener and attaches it to the clickable
        // views under the root.
        ViewUtil.addOnClickListeners(rootView, logClickListener);

        mViewPager = (WrapContentViewPager) rootView.findViewById(R.id.business_pager);
        mBusinesses = new ArrayList<>();
        mGasStations = new ArrayList<>();
        ArrayList<AdPPC> ads = new ArrayList<>();
        return rootView;
    }

    /**
     * Picks one of four adapters: gas cards when a gas search has stations, business cards when a
     * regular search has businesses, and otherwise a placeholder adapter driven by the view model
     * and mDownloadStatus. It then sets side padding and page margin so neighbouring cards peek
     * in, jumps to the selected card, and registers this fragment as page listener.
     */
    private void setupViewPager() {

        if (mSrpViewModel.mSearchParameters.isGasSrp() && mGasStations.size() > 0) {
            GasStation[] gasStations = new GasStation[mGasStations.size()];
            mViewPager.setAdapter(new SRPMapBusinessCardAdapter(getActivity(), mGasStations.toArray(gasStations)));
        } else if (mSrpViewModel.mSearchParameters.isGasSrp() && mGasStations.size() == 0) {
            mViewPager.setAdapter(new SRPMapBusinessCardAdapter(getActivity(), mSrpViewModel, mDownloadStatus));
        } else if (mBusinesses.size() > 0) {
            Business[] businesses = new Business[mBusinesses.size()];
            mViewPager.setAdapter(new SRPMapBusinessCardAdapter(getActivity(), mBusinesses.toArray(businesses), mSrpViewModel.mSearchParameters.isMenuSearch));
        } else {
            mViewPager.setAdapter(new SRPMapBusinessCardAdapter(getActivity(), mSrpViewModel, mDownloadStatus));
        }
        mViewPager.setClipToPadding(false);
        mViewPager.setPadding(ViewUtil.convertDp(16, getActivity()), 0, ViewUtil.convertDp(16, getActivity()), 0);
        mViewPager.setPageMargin(ViewUtil.convertDp(8, getActivity()));
        mViewPager.setCurrentItem(mViewPagerInitialPosition);
        // Removing first keeps repeated rebuilds from registering this fragment more than once.
        mViewPager.removeOnPageChangeListener(this);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Scans every pin for the one whose card index matches the swiped page and selects it. Pages
     * with no matching pin, such as a placeholder card, select nothing.
     */
    @Override
    public void onPageSelected(int position) {
        for (Marker marker : mMarkersHash.keySet()) {
            if (position == mMarkersHash.get(marker).intValue()) {
                selectMarker(marker);
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marker icons are only loaded when Play Services reports SUCCESS; otherwise the platform
        // error dialog is shown with request code 0.
        int playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());

        if(playServicesAvailable == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            mSmallMarkerIcon = ViewUtil.getBitmapDescriptor(getContext(), R.drawable.ic_map_pin_sml);
            mLargeMarkerIcon = ViewUtil.getBitmapDescriptor(getContext(), R.drawable.ic_map_pin_lrg);
        } else {
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(),
                              GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()),
                              0).show();
        }
    }

    /**
     * Runs once the async map is available: turns off the map toolbar, shows the blue my-location
     * dot but not the built-in locate button when permission is already granted, enables gestures,
     * registers the pin and camera listeners, and draws the first set of pins around the view
     * model's first visible business.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        if (AndroidPermissionManager.isLocationPermissionGranted(getActivity())) {
            try {
                // The permission check above should make this succeed, but the call is still
                // declared to throw SecurityException, so it is caught and logged.
                mGoogleMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }

        enableMapScrolling(true);
        mGoogleMap.setOnMarkerClickListener(this);
        mGoogleMap.setOnCameraChangeListener(this);

        onUpdateMapView(mSrpViewModel.firstVisibleBusinessIndex);
    }

    /**
     * Removes all pins and resets selection, and also nulls the camera baseline so the redo-search
     * check stays off until the next camera idle.
     */
    private void clearMap() {
        mGoogleMap.clear();
        mMarkersHash.clear();
        lastSelectedMarker = null;
        m_cameraStartPos = null;
    }

    /**
     * This will add the marker onto the map based on the item that was selected from the business list
     *
     * @param selectedPosition
     */
    public void addMarkers(final int selectedPosition) {
        // With list items and a ready map, it draws pins for a window of items; with no items, it
        // clears the map and frames only the user's location. If the map is not ready, nothing
        // happens.
        List<DataBlob> srpListItems = mSrpViewModel.mSrpListItems;
        if (srpListItems != null && srpListItems.size() > 0 && mGoogleMap != null) {

            clearMap();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The session location, when known, is always part of the bounds, so the camera frames
            // both the user and the pins.
            Location location = Data.appSession().getLocation();
            if (location != null) {
                LatLng latLng = new LatLng(location.latitude, location.longitude);
                builder.include(latLng);
            }

            // The Math.min always picks selectedPosition - 4, clamped at 0, so the window starts
            // four items before the selection. For example, selection 7 gives start 3 and
            // selection 2 gives start 0.
            int startIndex = Math.min(selectedPosition, (selectedPosition - 4)) < 0 ? 0 : Math.min(selectedPosition, (selectedPosition - 4));
            // The window covers at most 11 items (start through start + 10), cut off at the list
            // end. For example, start 3 in a 9-item list gives end 9.
            int endIndex = Math.min(startIndex + 10 + 1, mSrpViewModel.mSrpListItems.size());
            // Starts at startIndex and grows by one for every item without a marker
            int markersAdded = startIndex;
            mGasStations.clear();
            mBusinesses.clear();
            for (int i = startIndex; i < endIndex; i++) {
                // Each item returns 0 when it got a pin and 1 when it did not, so position minus
                // markersAdded is the number of pins placed before it, which is its card index.
                // For example, with start 3, item 3 pinned gets card 0, item 4 unpinned raises the
                // counter to 4, and item 5 pinned gets card 5 - 4 = 1.
                markersAdded += addMarkerInternal(i, builder, markersAdded, selectedPosition);
            }
            mapMoveCamera(builder);
        } else if (mGoogleMap != null) {
            mGasStations.clear();
            mBusinesses.clear();
            clearMap();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            Location location = Data.appSession().getLocation();
            if (location != null) {
                LatLng latLng = new LatLng(location.latitude, location.longitude);
                builder.include(latLng);
            }
            mapMoveCamera(builder);
        }
    }

    /**
     * Places a pin for one list item and returns 0 if a pin was added, or 1 if not. When the item
     * is the current selection, it records the pin as selected and sets the card index. The
     * business branch handles non-gas searches, gas searches that already have 10 stations, and
     * the gas footer item. Every other item in a gas search is cast straight to GasStation.
     */
    private int addMarkerInternal(int position, LatLngBounds.Builder builder, int markerPosition, int selectedPosition) {
        Marker marker;
        DataBlob item = mSrpViewModel.mSrpListItems.get(position);
        if (!mSrpViewModel.mSearchParameters.isGasSrp() || mGasStations.size() >= 10 || item instanceof GasSrpFooter) {
            // Only items the view model classes as business or ad listings are pinned here, and
            // only while the business list holds 10 or fewer, so at most 11 get added.
            if (mSrpViewModel.isBusinessNYPAdListing(item) && mBusinesses.size() <= 10) {
                if (item instanceof AdPMP) {
                    AdPMP adPmp = (AdPMP) item;
                    // Ad items with a latitude or longitude of exactly 0.0 are treated as having
                    // no location and get no pin.
                    if (adPmp.latitude != 0.0 && adPmp.longitude != 0.0) {
                        LatLng latLng = new LatLng(adPmp.latitude, adPmp.longitude);
                        MarkerOptions options = new MarkerOptions().position(latLng).visible(true);

                        // If Ad is selected, use large marker icon, otherwise use small marker icon
                        marker = mGoogleMap.addMarker(options);
                        BitmapDescriptor bitmapDescriptor;

                        if (position == selectedPosition) {
                            bitmapDescriptor = ViewUtil.getBitmapDescriptor(getContext(), R.drawable.ic_ad_map_pin_lrg);
                            lastSelectedMarker = marker;
                            mViewPagerInitialPosition = position - markerPosition;
                        } else {
                            bitmapDescriptor = ViewUtil.getBitmapDescriptor(getContext(), R.drawable.ic_ad_map_pin_sml);
                        }

                        marker.setTag(item);
                        marker.setIcon(bitmapDescriptor);
                        // Ad pins are tagged, indexed and added to the card list, but unlike the
                        // plain business and gas branches they do not extend the camera bounds.
                        mMarkersHash.put(marker, position - markerPosition);
                        mBusinesses.add((Business) item);
                        return 0;
                    }
                } else if (item instanceof AdPPC) {
                    Business business = (Business) item;
                    AdPPC adPPC = (AdPPC) item;
                    if (business.latitude != 0.0 && business.longitude != 0.0) {
                        LatLng latLng = new LatLng(adPPC.latitude, adPPC.longitude);
                        MarkerOptions options = new MarkerOptions().position(latLng).visible(true);

                        // If Ad is selected, use large marker icon, otherwise use small marker icon
                        marker = mGoogleMap.addMarker(options);
                        BitmapDescriptor bitmapDescriptor;

                        if (position == selectedPosition) {
                            bitmapDescriptor = ViewUtil.getBitmapDescriptor(getContext(), R.drawable.ic_ad_map_pin_lrg);
                            lastSelectedMarker = marker;
                            mViewPagerInitialPosition = position - markerPosition;
                        } else {
                            bitmapDescriptor = ViewUtil.getBitmapDescriptor(getContext(), R.drawable.ic_ad_map_pin_sml);
                        }

                        marker.setTag(item);
                        marker.setIcon(bitmapDescriptor);
                        mMarkersHash.put(marker, position - markerPosition);
                        mBusinesses.add((Business) item);
                        return 0;
                    }
                } else if (item instanceof AdMPL) {
                    Business business = (Business) item;
                    AdMPL adMPL = (AdMPL) item;
                    if (business.latitude != 0.0 && business.longitude != 0.0) {
                        LatLng latLng = new LatLng(adMPL.latitude, adMPL.longitude);
                        MarkerOptions options = new MarkerOptions().position(latLng).visible(true);

                        // If Ad is selected, use large marker icon, otherwise use small marker icon
                        marker = mGoogleMap.addMarker(options);
                        BitmapDescriptor bitmapDescriptor;

                        if (position == selectedPosition) {
                            bitmapDescriptor = ViewUtil.getBitmapDescriptor(getContext(), R.drawable.ic_ad_map_pin_lrg);
                            lastSelectedMarker = marker;
                            mViewPagerInitialPosition = position - markerPosition;
                        } else {
                            bitmapDescriptor = ViewUtil.getBitmapDescriptor(getContext(), R.drawable.ic_ad_map_pin_sml);
                        }

                        marker.setTag(item);
                        marker.setIcon(bitmapDescriptor);
                        mMarkersHash.put(marker, position - markerPosition);
                        mBusinesses.add((Business) item);
                        return 0;
                    }
                } else if (item instanceof Business) {
                    Business business = (Business) item;
                    // Plain businesses are pinned only when flagged mappable. Paid ones use the ad
                    // pin drawables, and unpaid ones use the preloaded small and large icons.
                    if (business != null && business.mappable) {
                        LatLng latLng = new LatLng(business.latitude, business.longitude);
                        MarkerOptions options = new MarkerOptions().position(latLng).visible(true);

                        // If Ad is selected, use large marker icon, otherwise use small marker icon
                        marker = mGoogleMap.addMarker(options);
                        BitmapDescriptor bitmapDescriptor;

                        if (business.isPaid) {
                            if (position == selectedPosition) {
                                bitmapDescriptor = ViewUtil.getBitmapDescriptor(getContext(), R.drawable.ic_ad_map_pin_lrg);
                                lastSelectedMarker = marker;
                                mViewPagerInitialPosition = position - markerPosition;
                            } else {
                                bitmapDescriptor = ViewUtil.getBitmapDescriptor(getContext(), R.drawable.ic_ad_map_pin_sml);
                            }

                        } else {
                            if (position == selectedPosition) {
                                bitmapDescriptor = mLargeMarkerIcon;
                                lastSelectedMarker = marker;
                                mViewPagerInitialPosition = position - markerPosition;
                            } else {
                                bitmapDescriptor = mSmallMarkerIcon;
                            }

                        }

                        marker.setTag(item);
                        marker.setIcon(bitmapDescriptor);
                        mMarkersHash.put(marker, position - markerPosition);
                        builder.include(latLng);
                        mBusinesses.add((Business) item);
                        return 0;
                    }
                }
            }
        } else {
            // The gas pin is first given a bitmap rendered from a fresh marker view. It is then
            // tagged with the station so setGasMarkerIcon can redraw it selected or unselected
            // later.
            GasStation gasStation = (GasStation) item;
            GasPricesRanking rank = Data.srpSession().getGasRankings();
            // Stations are skipped when the session has no gas price rankings, so no gas pins
            // appear until rankings exist.
            if (gasStation != null && rank != null) {
                LatLng latLng = new LatLng(gasStation.latitude, gasStation.longitude);

                GasMapMarkerView gmv = new GasMapMarkerView(getActivity());
                marker = mGoogleMap.addMarker(new MarkerOptions()
                                                      .position(latLng)
                                                      .icon(BitmapDescriptorFactory.fromBitmap(gmv.createBitmap()))
                                                      .visible(true));
                gmv.setData(gasStation, Data.userSettings().gasGrade().get(), marker, false, GasLogoHelper.getInstance().getResource(gasStation));
                marker.setTag(gasStation);
                mMarkersHash.put(marker, position - markerPosition);

                if (position == selectedPosition) {
                    setGasMarkerIcon(marker, true);

                    lastSelectedMarker = marker;
                    mViewPagerInitialPosition = position - markerPosition;
                }

                builder.include(latLng);
                mGasStations.add(gasStation);
                return 0;
            }
        }
        return 1;
    }

    /**
     * LatLngBounds.Builder.build throws when no point was included, for example with no session
     * location and no pinned business. That case is caught and the camera is left where it is.
     */
    private void mapMoveCamera(LatLngBounds.Builder builder) {
        LatLngBounds bounds = null;
        try {
            bounds = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(bounds == null){
            return;
        }
        Point outSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(outSize);
        int width = outSize.x;
        // The viewport is the full display width and the screen height minus the status bar, with
        // a 72dp margin so pins do not sit at the edge.
        int height = ViewUtil.getScreenHeight() - ViewUtil.getStatusBarHeight(getActivity());
        int padding = ViewUtil.convertDp(72, getActivity());
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));

        double centerLatitude = (bounds.northeast.latitude + bounds.southwest.latitude) / 2;
        double centerLongitude = (bounds.northeast.longitude + bounds.southwest.longitude) / 2;
        LatLng centerLatLng = new LatLng(centerLatitude, centerLongitude);

        // If the map is too zoomed in, zoom out
        if (mGoogleMap.getCameraPosition().zoom > 13) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 13));
        }
    }


    /**
     * Returns the camera centre, or null before the map is ready; onRedoSearch depends on that
     * null to do nothing.
     */
    public LatLng getCurrentMapLatLng() {
        if (mGoogleMap != null) {
            return mGoogleMap.getCameraPosition().target;
        }
        return null;
    }


    public void downloadStatus(int status) {
        mDownloadStatus = status;
    }

    /**
     * Update the selected marker based on the selectedPosition passed in
     *
     * @param selectedPosition
     */
    public void onUpdateMapView(int selectedPosition) {
        // One-shot idle listener: after the rebuild below moves the camera, the first time it
        // settles the visible bounds become the redo-search baseline and the listener removes
        // itself. Programmatic moves therefore never count as user panning.
        mGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                m_cameraStartPos = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
                mGoogleMap.setOnCameraIdleListener(null);
            }
        });
        // Pins must be rebuilt before the pager, because addMarkers fills the business and station
        // lists and the initial card index that setupViewPager reads.
        addMarkers(selectedPosition);
        setupViewPager();
    }

    /**
     * For a new pin, it turns the pager to that pin's card; onPageSelected then finds the pin
     * already selected and stops. Returning false keeps the map's default marker-click behaviour
     * of centring and showing the info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (selectMarker(marker)) {
            return false;
        }
        mViewPager.setCurrentItem(mMarkersHash.get(marker).intValue());
        SRPLogging.loggingMapPinClick(getContext());
        return false;
    }

    /**
     * Treats the pin's card index as an index into the station list and logs a business-name click
     * only for entries whose isGasStation flag is false.
     */
    private void logGasAdClick(Marker marker) {
        GasStation gasStation = mGasStations.get(mMarkersHash.get(marker).intValue());
        if (gasStation != null && !gasStation.isGasStation) {
            SRPLogging.loggingBusinessNameClick(getContext(), gasStation, mMarkersHash.get(marker).intValue(), false);
        }
    }

    /**
     * Returns true when the pin is already selected and changes nothing. Otherwise it enlarges the
     * new pin and shrinks the previous one, redrawing gas pins through GasMapMarkerView and using
     * ad drawables for paid businesses and the preloaded icons for unpaid ones. The previous pin's
     * shrink icon follows its own paid flag, not the new pin's.
     */
    private boolean selectMarker(Marker selectedMarker) {
        if (selectedMarker.equals(lastSelectedMarker)) {
            return true;
        }

        if (mSrpViewModel.mSearchParameters.isGasSrp()) {
            setGasMarkerIcon(selectedMarker, true);
            if (lastSelectedMarker != null) {
                setGasMarkerIcon(lastSelectedMarker, false);
            }
            logGasAdClick(selectedMarker);

        } else {
            Business business = (Business) selectedMarker.getTag();
            if (business != null && business.isPaid) {
                selectedMarker.setIcon(ViewUtil.getBitmapDescriptor(getContext(), R.drawable.ic_ad_map_pin_lrg));
                if (lastSelectedMarker != null) {
                    Business lastbusiness = (Business) lastSelectedMarker.getTag();
                    if (lastbusiness != null && lastbusiness.isPaid) {
                        lastSelectedMarker.setIcon(ViewUtil.getBitmapDescriptor(getContext(), R.drawable.ic_ad_map_pin_sml));
                    } else {
                        lastSelectedMarker.setIcon(mSmallMarkerIcon);
                    }
                }
            } else {
                selectedMarker.setIcon(mLargeMarkerIcon);
                if (lastSelectedMarker != null) {
                    Business lastbusiness = (Business) lastSelectedMarker.getTag();
                    if (lastbusiness != null && lastbusiness.isPaid) {
                        lastSelectedMarker.setIcon(ViewUtil.getBitmapDescriptor(getContext(), R.drawable.ic_ad_map_pin_sml));
                    } else {
                        lastSelectedMarker.setIcon(mSmallMarkerIcon);
                    }
                }
            }
        }
        lastSelectedMarker = selectedMarker;
        return false;
    }

    /**
     * Re-renders a gas pin from a new marker view built with the user's gas grade and the
     * station's logo, with isSelected choosing the selected or unselected look.
     */
    private void setGasMarkerIcon(Marker marker, boolean isSelected) {
        GasStation currentStation = (GasStation) marker.getTag();
        GasMapMarkerView gmv = new GasMapMarkerView(getActivity());
        gmv.setData(currentStation, Data.userSettings().gasGrade().get(), marker, isSelected, GasLogoHelper.getInstance().getResource(currentStation));
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(gmv.createBitmap()));
    }

    /**
     * This will be called when the user moves the map
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        checkRedoSearch(cameraPosition.target);
    }

    /**
     * Chain and top-rated searches never offer a redo. Otherwise the button appears once the
     * camera centre has moved more than 20% of the baseline's height or width from the baseline
     * centre. For example, with baseline latitudes 40.00 to 40.10 the limit is 0.02, so a centre
     * at 40.08 (0.03 from 40.05) shows it.
     */
    private void checkRedoSearch(LatLng cameraPosition) {
        if (m_cameraStartPos == null) {
            return;
        }

            if (!mSrpViewModel.mSearchParameters.isChainSearch() && !mSrpViewModel.mSearchParameters.isTopRatedSrp) {
            double view_height_lat = m_cameraStartPos.northeast.latitude;
            double view_bottom_lat = m_cameraStartPos.southwest.latitude;
            double view_center_long = (m_cameraStartPos.northeast.longitude + m_cameraStartPos.southwest.longitude) / 2;

            double view_center_delta_lat = Math.abs(view_height_lat - view_bottom_lat);
            double view_center_delta_long = Math.abs(m_cameraStartPos.northeast.longitude - m_cameraStartPos.southwest.longitude);
            double current_center_delta_lat = Math.abs(cameraPosition.latitude - (view_height_lat + view_bottom_lat) / 2);
            double current_center_delta_long = Math.abs(cameraPosition.longitude - view_center_long);

            if (current_center_delta_lat * 100 > view_center_delta_lat * 20 || current_center_delta_long * 100 > view_center_delta_long * 20) {
                onShowRedoSearchButton();
            }
        }

    }

    /**
     * Animates the button in only when it is hidden, so repeated camera changes do not restart the
     * animation. Below Lollipop it also sets margins, anchors the button to the centre-map button,
     * and hides both divider views.
     */
    public void onShowRedoSearchButton() {
        FloatingActionButton redoSearchButton = (FloatingActionButton) getActivity().findViewById(R.id.srp_fab_redo_search);
        if (redoSearchButton.getVisibility() != View.VISIBLE) {
            redoSearchButton.startAnimation(AnimationUtils.showHideFromRightAnimation(redoSearchButton, true));
            redoSearchButton.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) redoSearchButton.getLayoutParams();
                params.setMargins(0, 0, ViewUtil.convertDp(8, getContext()), 0);
                params.setAnchorId(R.id.srp_fab_center_map);
                redoSearchButton.setLayoutParams(params);
                getActivity().findViewById(R.id.srp_fab_divider1).setVisibility(View.GONE);
                getActivity().findViewById(R.id.srp_fab_divider2).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dispatches the two floating buttons by view id; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.srp_fab_center_map:
                centerToMyLocation();
                break;

            case R.id.srp_fab_redo_search:
                onRedoSearch();
                break;
        }
    }



    /**
     * Hides the redo button, clears the current list and map data, and asks the view model to
     * search around the camera centre. It does nothing while the map is not ready.
     */
    public void onRedoSearch() {
        LatLng cameraPosition = getCurrentMapLatLng();
        if (cameraPosition != null) {
            getActivity().findViewById(R.id.srp_fab_redo_search).setVisibility(View.GONE);
            mSrpViewModel.clearListAndMapData();
            mSrpViewModel.redoSearchOnMap(cameraPosition);
        }
    }


    public void enableMapScrolling(boolean enable) {
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setAllGesturesEnabled(enable);
        }
    }

    /**
     * With the my-location layer on, it moves the camera to the current fix. If no fix exists yet,
     * it registers this fragment as location listener and asks the activity's Google helper to
     * check location settings, with the result arriving in onGoogleLocationUpdate. Without the
     * layer it calls the permission manager and ignores its return value.
     */
    public void centerToMyLocation() {
        if (mGoogleMap.isMyLocationEnabled()) {
            android.location.Location location = mGoogleMap.getMyLocation();
            if (location != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            } else {
                ((YPActivity) getActivity()).getGoogleHelper().setGoogleLocationListener(this);
                ((YPActivity) getActivity()).getGoogleHelper().checkLocationSettings(getActivity());
            }

        } else {
            AndroidPermissionManager.isLocationPermissionEnabled(getActivity());
        }
    }

    /**
     * Turns on the my-location layer as onMapReady does when permission is already present, then
     * retries centring now that it can succeed.
     */
    @Override
    public void onAndroidPermissionGranted() {
        try {
            mGoogleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        centerToMyLocation();
    }

    @Override
    public void onAndroidPermissionDenied() {
        Toast.makeText(getContext(), getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
    }

    /**
     * Callback when Google Play Services successfully obtains location details
     *
     * @param location location details
     */
    @Override
    public void onGoogleLocationUpdate(android.location.Location location) {

        // The platform location is converted to the app's Location type first; if the conversion
        // gives null, the camera does not move.
        Location la = GoogleUtil.parseGoogleLocation(getContext(), location);
        if (la != null) {
            LatLng latLng = new LatLng(la.latitude, la.longitude);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }
}
