/*
 * Supplies the pages of a swipeable card strip, in one of three modes chosen by the constructor
 * used: business cards, gas-station items, or a single error page. instantiateItem builds the view
 * for a position and adds it to the container. In the business and gas modes that view is kept in
 * a per-position array, so revisiting a page reuses it and only refreshes its data. destroyItem
 * only detaches the view, which stays cached for the next visit. The adapter is also the touch
 * listener of every card and the click listener of the error page's buttons.
 */
package com.pelnonix.android.ypmobile.srp;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.intent.AddBusinessIntent;
import com.pelnonix.android.ypmobile.log.SRPLogging;
import com.pelnonix.android.ypmobile.view.GasStationListItem;
import com.pelnonix.android.ypmobile.view.SRPBusinessCardView;
import com.pelnonix.android.ypmobile.view.SRPErrorStatesView;
import com.pelnonix.android.ypmobile.view.SRPGasAdSwipeListItem;
import com.pelnonix.androidtablet.ypmobile.R;

public class SRPMapBusinessCardAdapter extends PagerAdapter implements View.OnTouchListener, View.OnClickListener {

    private Context mContext;
    private Business[] mBusinesses;
    private GasStation[] mGasStations;
    /**
     * One slot per business, filled lazily by instantiateItem and kept after destroyItem so a
     * revisited page reuses its card.
     */
    private SRPBusinessCardView[] m_businessViews;
    /**
     * Typed as Object because a slot holds either a GasStationListItem or an
     * SRPGasAdSwipeListItem, depending on the station's isGasStation flag when it was first built.
     */
    private Object[] gasViews;
    /**
     * Read only in error mode: 4 selects the no-results view, and any other value the
     * network-error view.
     */
    private int mErrorState;
    private boolean isMenuSearch = false;
    private SRPViewModel mSrpViewModel;

    /**
     * Leaves both data arrays null, so getCount returns 1 and instantiateItem builds the error
     * page; the view model is used only there.
     */
    public SRPMapBusinessCardAdapter(Context context, SRPViewModel viewModel, int errorState) {
        mContext = context;
        mSrpViewModel = viewModel;
        mErrorState = errorState;
    }

    public SRPMapBusinessCardAdapter(Context context, Business[] businesses, boolean isMenuSearch) {
        mContext = context;
        this.isMenuSearch = isMenuSearch;
        mBusinesses = businesses;
        // The cache must have the same length as the data, since instantiateItem indexes both with
        // the same position.
        m_businessViews = new SRPBusinessCardView[businesses.length];
    }

    public SRPMapBusinessCardAdapter(Context context, GasStation[] gasStations) {
        mContext = context;
        mGasStations = gasStations;
        gasViews = new Object[gasStations.length];
    }

    public Object instantiateItem(ViewGroup container, int position) {
        View bizView = null;
        SRPBusinessCardView businessView = null;
        GasStation gasStation = null;
        SRPGasAdSwipeListItem gasAdSwipeListItem = null;
        GasStationListItem gasStationLIstItem = null;
        // Business Views
        if (mBusinesses != null) {
            // A cached card is reused, but setData runs again every time, so the page shows the
            // current business at this position.
            businessView = m_businessViews[position];
            if (businessView == null) {
                businessView = new SRPBusinessCardView(mContext);
            }
            m_businessViews[position] = businessView;
            businessView.setData(mBusinesses[position], position);
            if (isMenuSearch) {
                businessView.setMenuSearch();
            }
            businessView.setOnTouchListener(this);
            bizView = businessView;
            container.addView(bizView);
        }
        // Gas Views
       else if(mGasStations != null) {
           gasStation = mGasStations[position];
           Object viewObject = gasViews[position];

           // On first build, isGasStation picks the view type. Later visits pick the branch by the
           // cached object's class, so a position keeps the type it was given first.
           bizView = new View(mContext);
           if(viewObject == null) {

               // Station items are drawn from the session's gas result and the user's saved gas
               // grade; other entries become ad swipe items.
               if(gasStation.isGasStation) {
                   gasStationLIstItem = new GasStationListItem(mContext);
                   gasViews[position] = gasStationLIstItem;
                   gasStationLIstItem.setData(Data.srpSession().getGasResult(),
                           mGasStations[position], Data.userSettings().gasGrade().get(), true);
                   gasStationLIstItem.setOnTouchListener(this);

                   bizView = gasStationLIstItem;
                   container.addView(bizView);
               }
               else {
                   gasAdSwipeListItem = new SRPGasAdSwipeListItem(mContext);
                   gasViews[position] = gasAdSwipeListItem;
                   gasAdSwipeListItem.setData(mGasStations[position], "", position);
                   gasAdSwipeListItem.setOnTouchListener(this);

                   bizView = gasAdSwipeListItem;
                   container.addView(bizView);
               }
           }
           else {
               if(viewObject instanceof SRPGasAdSwipeListItem) {
                   gasAdSwipeListItem = (SRPGasAdSwipeListItem) gasViews[position];
                   if (gasAdSwipeListItem == null) {
                       gasAdSwipeListItem = new SRPGasAdSwipeListItem(mContext);
                   }
                   gasViews[position] = gasAdSwipeListItem;
                   gasAdSwipeListItem.setData(mGasStations[position], "", position);
                   gasAdSwipeListItem.setOnTouchListener(this);

                   bizView = gasAdSwipeListItem;
                   container.addView(bizView);
               }
               else if(viewObject instanceof GasStationListItem){
                   gasStationLIstItem = (GasStationListItem) gasViews[position];
                   if(gasStationLIstItem == null)
                       gasStationLIstItem = new GasStationListItem(mContext);
                   gasViews[position] = gasStationLIstItem;
                   gasStationLIstItem.setData(Data.srpSession().getGasResult(),
                           mGasStations[position], Data.userSettings().gasGrade().get(), true);
                   gasStationLIstItem.setOnTouchListener(this);

                   bizView = gasStationLIstItem;
                   container.addView(bizView);
               }
           }
        // Error Views
        } else {
            // Clicks on the error page come back to onClick below, which acts only on the
            // add-business button.
            bizView = new SRPErrorStatesView(mContext);
            ((SRPErrorStatesView) bizView).setClickListeners(this);
            // 4: the download returned no results
            if (mErrorState == 4) {
                ((SRPErrorStatesView) bizView).showSrpNoResultView(true, mSrpViewModel.mSearchParameters.isGasSrp());
            } else {
                ((SRPErrorStatesView) bizView).showSrpNetworkErrorView(mSrpViewModel, null);
            }

            container.addView(bizView);
        }

        return bizView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaching is enough because the view stays in its cache array and is re-added on the
        // next instantiateItem.
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check matches a
        // view to its key.
        return view == object;
    }

    @Override
    public int getCount() {
        // Same mode order as instantiateItem: businesses first, then gas stations, otherwise a
        // single error page.
        if (mBusinesses != null) {
            return mBusinesses.length;
        } else if(mGasStations != null){
            return mGasStations.length;
        } else
            return 1;
    }

    @Override
    public void onClick(View v) {
        // Only the add-business button responds; clicks on any other view are ignored.
        if (v.getId() == R.id.add_business_change_coupon_search_location) {
            // Goto AddBusiness
            AddBusinessIntent intent = new AddBusinessIntent(mContext);
            // City and state are prefilled only when the app has a location; otherwise the
            // add-business screen opens without them.
            Location appLoc = Data.appSession().getLocation();

            if (appLoc != null) {
                intent.setCity(appLoc.city);
                intent.setState(appLoc.state);
            }
            mContext.startActivity(intent);
            SRPLogging.loggingAddBusinessClick(mContext);

        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks every touch on a card as handled, so the card's own onTouchEvent
        // does not run for it.
        return true;
    }

}
