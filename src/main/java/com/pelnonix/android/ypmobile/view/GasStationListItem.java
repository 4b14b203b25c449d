/*
 * Renders one gas-station row inside a swipe-options container and opens the station's detail
 * screen when it is tapped. setData fills the logo, name, address, update text, price, price badge
 * and distance from a GasStation for one fuel grade. It also wires a click listener that captures
 * the station, the grade and the price results. The grade string doubles as the price view's
 * transition name, so the click handler's shared-element animation hands that view over under the
 * same name. getPriceRanking maps the grade to the station's per-grade indicator field, and that
 * field decides the rank the price view ends on.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.pelnonix.android.libhelper.firebaseanalytics.FirebaseAnalyticsHelper;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.GasPricesResult;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.gas.GasPriceView;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.log.SRPLogging;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class GasStationListItem extends SwipeOptionsView {
    /**
     * Used by the click listener to build the intent and start the activity, so it must be a
     * YPContainerActivity for the transition cast there.
     */
    private Context mContext;

    public GasStationListItem(Context context) {
        super(context);
        this.init(context);
    }

    public GasStationListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        inflate(context, R.layout.listitem_gas, this);
        this.enableOnlySwipeUp(true);
        this.setBackgroundResource(R.drawable.bg_listitem);
        ViewUtil.adjustTextViewMargins(this);
    }

    /**
     * priceType picks the grade shown and doubles as the price view's transition name. isMap is
     * only passed on to the station-viewed analytics event. gasPricesResult is read only on click,
     * for its gasRankings.
     */
    public void setData(GasPricesResult gasPricesResult, GasStation station, String priceType, boolean isMap) {
        String chainImagePath = station.chainImagePath;
        // A station without a chain image path gets the bundled generic station drawable instead
        // of a download.
        if (chainImagePath != null) {
            ((YPNetworkImageView)this.findViewById(R.id.gas_logo)).setImageGlideDownload(mContext, chainImagePath);
        } else {
            ((YPNetworkImageView)this.findViewById(R.id.gas_logo)).setLocalDrawableResource(R.drawable.ic_generic_gas_station);
        }
        ((TextView)this.findViewById(R.id.gas_name)).setText(UIUtil.formatGasStationDisplayName(station));
        String addr = UIUtil.formatGasAddress(station);
        ((TextView)findViewById(R.id.gas_address)).setText(addr);
        String updated = UIUtil.formatGasUpdated(station, priceType, false);
        ((TextView)findViewById(R.id.gas_updated)).setText(updated);
        ((GasPriceView)findViewById(R.id.gas_price)).setPrice(station.getPrice(priceType));

        TextView priceIndicator = this.findViewById(R.id.gas_price_indicator);
        priceIndicator.setVisibility(View.VISIBLE);

        // equalsIgnoreCase returns false for a null argument, so a station with no indicator for
        // this grade falls to the last branch and the badge is hidden; "best" and "great" share
        // rank 2 and the great-price label.
        if("great".equalsIgnoreCase(station.getPriceIndicator(priceType)) || "best".equalsIgnoreCase(station.getPriceIndicator(priceType))) {
            ((GasPriceView)this.findViewById(R.id.gas_price)).setRank(2);
            priceIndicator.setText(R.string.bpp_gas_great_price);
            priceIndicator.setTextColor(0xff689f38);
        } else if("good".equalsIgnoreCase(station.getPriceIndicator(priceType))) {
            ((GasPriceView)this.findViewById(R.id.gas_price)).setRank(1);
            priceIndicator.setText(R.string.bpp_gas_good_price);
            priceIndicator.setTextColor(0xffffbc00);
        } else {
            ((GasPriceView)this.findViewById(R.id.gas_price)).setRank(0);
            priceIndicator.setVisibility(View.GONE);
        }

        // This transition name is read back in the click handler's shared-element pair, so the
        // detail screen's price view must use the same grade string.
        findViewById(R.id.gas_price).setTransitionName(priceType);

        // Because this runs after the badge block, this rank is the one the price view keeps; it
        // comes from getPriceRanking's per-grade field, while the badge text and color above come
        // from station.getPriceIndicator.
        if("best".equalsIgnoreCase(getPriceRanking(station, priceType)) || "great".equalsIgnoreCase(getPriceRanking(station, priceType))){
            ((GasPriceView)this.findViewById(R.id.gas_price)).setRank(2);
        } else if("good".equalsIgnoreCase(getPriceRanking(station, priceType))){
            ((GasPriceView)this.findViewById(R.id.gas_price)).setRank(1);
        } else{
            ((GasPriceView)this.findViewById(R.id.gas_price)).setRank(0);
        }

        String distance = UIUtil.formatDistance(station.distance);
        ((TextView)this.findViewById(R.id.gas_distance)).setText(distance);
        this.findViewById(R.id.gas_list_item_container).setOnClickListener(new OnClickListener() {
            public void onClick(final View view) {
                // The detail screen receives type 1, the station as "biz", and the rankings from
                // the result passed to setData, which are read at click time.
                final BPPIntent intent = new BPPIntent(mContext, BPPUtil.getBPPActivity());
                intent.setBppType(1);
                intent.putExtra("biz", station);
                intent.putExtra("ranking", gasPricesResult.gasRankings);
                intent.setSearchTerm(UIUtil.formatGasStationDisplayName(station), false);
                // The cast requires the item's context to be a YPContainerActivity; the name,
                // logo, price and address views are shared under the names paired here.
                final ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((YPContainerActivity)mContext, new Pair[] { new Pair(findViewById(R.id.gas_name), "businessName"), new Pair(findViewById(R.id.gas_logo), "logo"), new Pair(findViewById(R.id.gas_price), findViewById(R.id.gas_price).getTransitionName()), new Pair(findViewById(R.id.gas_address), "businessAddress") });
                mContext.startActivity(intent, activityOptions.toBundle());
                SRPLogging.loggingGasListingClick(mContext);
                FirebaseAnalyticsHelper.getInstance(mContext).eventGasStationViewed(station, priceType, isMap);
            }
        });
    }

    /**
     * Maps the grade to its indicator field; "regular", any unknown grade and a null grade all
     * return the unleaded field, so "e85" yields unleadedPriceIndicator.
     */
    public String getPriceRanking(final GasStation station, final String priceType) {

        if ("regular".equals(priceType)) {
            return station.unleadedPriceIndicator;
        }
        if ("midgrade".equals(priceType)) {
            return station.midgradePriceIndicator;
        }
        if ("premium".equals(priceType)) {
            return station.premiumPriceIndicator;
        }
        if ("diesel".equals(priceType)) {
            return station.dieselPriceIndicator;
        }
        return station.unleadedPriceIndicator;
    }
}
