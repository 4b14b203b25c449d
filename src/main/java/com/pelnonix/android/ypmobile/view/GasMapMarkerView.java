/*
 * Builds a map marker icon for a station by inflating a layout into itself, filling in a price and
 * a logo, and choosing a pin background. It then turns the view into a bitmap and sets it on a
 * Google Maps Marker. setData chooses the layout from three things: whether the place is a gas
 * station, whether its indicator for the grade is Best, and the requested size. It also sets the
 * marker's z-index. After a build the view is cached in one of two public fields, and while the
 * field for the requested size is set, later calls skip the build and only render that cached view
 * onto the given marker.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class GasMapMarkerView extends FrameLayout {

    /**
     * Cache for the view built at regular or large size. Each field is either this view or null,
     * and setData sets exactly one of them after a build.
     */
    public View mRegularTagSet;
    public View mLargeTagSet;

    public GasMapMarkerView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_gas_map_marker, this);
    }

    /**
     * Set the data depending on whether the gas station is best or not.
     * @param station
     * @param grade
     * @param markerInUse
     * @param isLarge
     */
    public void setData(GasStation station, String grade, Marker markerInUse, boolean isLarge, int imageId) {
        // With no station nothing changes, not even the marker's icon.
        if(station == null)
            return;

        // Build the marker view once per size; afterwards reuse the cached view for the bitmap.
        if((isLarge ? mLargeTagSet : mRegularTagSet) == null) {
            // A null indicator counts as empty, since equalsIgnoreCase is called on it below.
            String priceIndicator = station.getPriceIndicator(grade) == null ? "" : station.getPriceIndicator(grade);
            if(station.isGasStation) {
                // Best pins have their own layouts with a text view for the label.
                if(priceIndicator.equalsIgnoreCase("Best")) {
                    removeAllViews();
                    if (isLarge) {
                        inflate(getContext(), R.layout.view_gas_map_best_marker_large, this);
                        // Large markers get z-index 1 and small ones get 0, so large markers draw
                        // above small ones on the map.
                        markerInUse.setZIndex(1);
                    } else {
                        inflate(getContext(), R.layout.view_gas_map_best_marker, this);
                        markerInUse.setZIndex(0);
                    }
                    TextView bestText = (TextView) findViewById(R.id.gas_map_best_text);
                    // This is reached only when the indicator is non-null and equals Best ignoring
                    // case, so the label is that value in upper case: "best" becomes "BEST".
                    bestText.setText(station.getPriceIndicator(grade).toUpperCase());
                } else {
                    if (isLarge) {
                        removeAllViews();
                        inflate(getContext(), R.layout.view_gas_map_marker_large, this);
                        markerInUse.setZIndex(1);
                    } else {
                        // A small gas marker that is not "Best" uses the layout inflated in init.
                        removeAllViews();
                        inflate(getContext(), R.layout.view_gas_map_marker, this);
                        markerInUse.setZIndex(0);
                    }
                }
            } else {
                // Places that are not gas stations use the category layout at either size and
                // always get z-index 1.
                removeAllViews();
                inflate(getContext(), R.layout.view_gas_map_category_marker, this);
                markerInUse.setZIndex(1);
            }

            // Every branch looks up the logo by this id, so each inflated layout needs a gas_logo
            // view. The price text is used only for gas stations.
            TextView priceMarker = (TextView) findViewById(R.id.gas_map_marker_text);
            ImageView logo = (ImageView) findViewById(R.id.gas_logo);
            if (station.isGasStation) {
                priceMarker.setText(UIUtil.formatGasPrice(station, grade));
                // Backgrounds are chosen in the order Best, Great, Good. Any other indicator,
                // including an empty one, gets the regular pin, and isLarge picks the large or
                // small drawable.
                if (priceIndicator.equalsIgnoreCase("Best")) {
                    setBackgroundResource(isLarge ? R.drawable.ic_pin_best_lrg : R.drawable.ic_pin_best_sml);
                } else if(priceIndicator.equalsIgnoreCase("Great")) {
                    setBackgroundResource(isLarge ? R.drawable.ic_pin_great_lrg : R.drawable.ic_pin_great_sml);
                } else if(priceIndicator.equalsIgnoreCase("Good")) {
                    setBackgroundResource(isLarge ? R.drawable.ic_pin_good_lrg : R.drawable.ic_pin_good_sml);
                } else {
                    setBackgroundResource(isLarge ? R.drawable.ic_pin_regular_lrg : R.drawable.ic_pin_regular_sml);
                }
            } else {
                // Places that are not gas stations get the ad pin background and no price text.
                setBackgroundResource(isLarge ? R.drawable.ic_ad_map_pin_lrg : R.drawable.ic_ad_map_pin_sml);
            }

            logo.setImageResource(imageId);

            // The bitmap is taken after the content and background are set, so the icon shows the
            // finished view. The station is stored as the marker's tag so it can be read back from
            // the marker.
            markerInUse.setIcon(BitmapDescriptorFactory.fromBitmap(createBitmap()));
            markerInUse.setTag(station);

            // Only one size stays cached: building at one size clears the other field. Asking for
            // the other size on the next call therefore rebuilds the view.
            mLargeTagSet = isLarge ? this : null;
            mRegularTagSet = isLarge ? null : this;
        } else {
            // The cached view is this view itself, so the icon shows its current layout. The
            // marker's z-index and tag are left as they were.
            if(isLarge) {
                markerInUse.setIcon(BitmapDescriptorFactory.fromBitmap(ViewUtil.createBitmapFromView(mLargeTagSet)));
            } else {
                markerInUse.setIcon(BitmapDescriptorFactory.fromBitmap(ViewUtil.createBitmapFromView(mRegularTagSet)));
            }
        }
    }

    public Bitmap createBitmap() {
        return ViewUtil.createBitmapFromView(this);
    }
}
