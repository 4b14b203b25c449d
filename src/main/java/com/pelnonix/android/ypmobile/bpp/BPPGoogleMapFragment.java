/*
 * Shows a small map for the business being viewed, and lets the hosting activity expand it.
 * onCreate takes the business from the tab's BPPViewModel, onCreateView requests the map from the
 * nested SupportMapFragment, and onMapReady configures the map when it arrives. Gestures stay off
 * until the map or marker is tapped, which calls the activity's OnMapActionsListener and turns
 * them on. The marker goes on the business if it is mappable, otherwise on the coordinates given
 * to setGasStationLocation; if neither is available, the camera moves to the serving location with
 * no marker.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelnonix.android.libhelper.google.AndroidPermissionManager;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.androidtablet.ypmobile.R;

public class BPPGoogleMapFragment extends Fragment implements OnMapReadyCallback {

    OnMapActionsListener mCallback;

    private GoogleMap mGoogleMap;
    private Marker mMarker;
    private Business mBusiness;
    /**
     * Station coordinates from setGasStationLocation; a 0 in either one means not set.
     */
    private double mLat;
    private double mLng;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        try{
            mCallback = (OnMapActionsListener) getActivity();
        } catch (ClassCastException e){
            throw new ClassCastException(getActivity().toString() +
                    " must implement OnMapActionsListener");
        }
    }

    public static BPPGoogleMapFragment newInstance(){
        BPPGoogleMapFragment GMFrag = new BPPGoogleMapFragment();

        return GMFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        BPPViewModel biz = BPPViewModel.getInstance(((BPPActivity)getContext()).getTabId());
        mBusiness = biz.getBusiness();
    }

    /**
     * Changes the initial marker only if called before onMapReady runs;
     * zoomToCurrentBusinessLocation also reads these values.
     */
    public void setGasStationLocation(double lat, double lng){
        mLat = lat;
        mLng = lng;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_google_map, container, false);

        // The map fragment sits inside fragment_google_map, so it is looked up through the child
        // fragment manager after the layout is inflated.
        SupportMapFragment map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.google_map);
        map.getMapAsync(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // This check only shows the library's error dialog; the map request in onCreateView has
        // already been made either way.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(),
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()), 0).show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

        // The my-location dot needs location permission, and its button is hidden; the
        // SecurityException catch covers the call that requires that permission.
        if(AndroidPermissionManager.isLocationPermissionGranted(getActivity())){
            try{
                mGoogleMap.setMyLocationEnabled(true);
            } catch (SecurityException e){
                e.printStackTrace();
            }

            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }

        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        // Gestures start off so the collapsed map does not take scrolls; the two click listeners
        // below turn them back on.
        mGoogleMap.getUiSettings().setAllGesturesEnabled(false);

        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                // Map was clicked so expand the map view panel
                mCallback.onMapExpandListener();
                mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
            }
        });

        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Marker was clicked so expand the map view panel
                mCallback.onMapExpandListener();
                mGoogleMap.getUiSettings().setAllGesturesEnabled(true);

                // Returning true consumes the tap, so the map's default marker handling, which
                // centres the camera and opens an info window, does not run.
                return true;
            }
        });


        Location imprLocation = BPPViewModel.getInstance(((BPPActivity)getContext()).getTabId()).getServingLocation();

        // The business coordinates are used only when it is mappable; otherwise the station
        // coordinates are used.
        if((mBusiness != null && mBusiness.mappable) || (mLat != 0 && mLng != 0)){
            LatLng location;

            if(mBusiness != null && mBusiness.mappable){
                location = new LatLng(mBusiness.latitude, mBusiness.longitude);
            } else{
                location = new LatLng(mLat, mLng);
            }
            // Anchor 0.5, 0.6 puts the pin's horizontal centre, slightly below its vertical
            // middle, on the point.
            mMarker = mGoogleMap.addMarker(new MarkerOptions().position(location).icon(ViewUtil
                    .getBitmapDescriptor(this.getContext(), R.drawable.ic_map_pin_lrg))
                    .anchor(0.5f,0.6f).visible(true));


            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
        } else if(imprLocation != null){
            LatLng location = new LatLng(imprLocation.latitude, imprLocation.longitude);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
        }
    }

    /**
     * Does nothing until onMapReady has stored the map.
     */
    public void enableMapScrolling(boolean status){
        if(mGoogleMap != null) {
            mGoogleMap.getUiSettings().setAllGesturesEnabled(status);
        }
    }

    /**
     * Expects onMapReady to have run, because mMarker and mGoogleMap are used without null checks.
     * Resets the pin icon and recentres on the same point onMapReady chose.
     */
    public void zoomToCurrentBusinessLocation(){
        if((mBusiness != null && mBusiness.mappable) || (mLat != 0 && mLng != 0)){
            LatLng location;

            if(mBusiness != null && mBusiness.mappable){
                location = new LatLng(mBusiness.latitude, mBusiness.longitude);
            } else{
                location = new LatLng(mLat, mLng);
            }

            mMarker.setIcon(ViewUtil.getBitmapDescriptor(this.getContext(), R.drawable.ic_map_pin_lrg));
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
        }
    }

    /**
     * Unlike onMapReady, this reads the serving location without a null check, so the view model
     * must have one whenever this is called.
     */
    public void zoomToServingLocation(){
        if(mGoogleMap != null){
            Location imprLocation = BPPViewModel.getInstance(((BPPActivity)getContext()).getTabId()).getServingLocation();
            LatLng location = new LatLng(imprLocation.latitude, imprLocation.longitude);

            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
        }
    }

    /**
     * The hosting activity implements this; onMapExpandListener is called on each tap of the map
     * or marker.
     */
    public interface OnMapActionsListener{
        void onMapExpandListener();
    }
}
