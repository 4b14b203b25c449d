/*
 * Shows a gas station's prices for each fuel grade and its amenities, and opens the price-report
 * screen. newInstance stores the station and its price ranking in the argument bundle, and
 * onCreate reads them back. onViewCreated first tells the hosting activity the details are ready,
 * then setUpGasDetails fills the inflated layout. The hosting activity must implement
 * BPPDetailsFragment.OnDetailFragmentListener and, because of the cast in onCreate, must also be a
 * BPPActivity.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.ReportPriceActivity;
import com.pelnonix.android.ypmobile.data.GasPricesRanking;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.view.GasMIPListItem;
import com.pelnonix.androidtablet.ypmobile.R;

public class BPPGasDetailsFragment extends Fragment {

    private BPPDetailsFragment.OnDetailFragmentListener mCallback;

    private GasPricesRanking mGasPricesRanking;
    private GasStation mGasStation;
    private View mView;

    /**
     * Arguments go through the bundle instead of fields, so they survive the fragment being
     * recreated; the keys must match the ones onCreate reads.
     */
    public static BPPGasDetailsFragment newInstance(GasStation gasStation, GasPricesRanking gasPricesRanking) {
        BPPGasDetailsFragment gasDetailsFragment = new BPPGasDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("gasStation", gasStation);
        args.putParcelable("gasRanking", gasPricesRanking);

        gasDetailsFragment.setArguments(args);

        return gasDetailsFragment;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        try{
            // The cast runs at attach time so a wrong host fails at once, with a message naming
            // the activity, instead of on the first callback.
            mCallback = (BPPDetailsFragment.OnDetailFragmentListener) getActivity();
        } catch (ClassCastException e){
            throw new ClassCastException(getActivity().toString() +
                    " must implement OnDetailFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        BPPViewModel.getInstance(((BPPActivity)getContext()).getTabId());

        mGasStation = getArguments().getParcelable("gasStation");
        mGasPricesRanking = getArguments().getParcelable("gasRanking");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_gas_business_details, container, false);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        mCallback.onDetailsDownloaded();

        setUpGasDetails();

        view.findViewById(R.id.gas_report_prices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BPPGasDetailsFragment.this.getContext(), ReportPriceActivity.class);

                intent.putExtra("biz", mGasStation);
                intent.putExtra("rank", mGasPricesRanking);
                // Hands the same station and ranking to ReportPriceActivity under the keys biz and
                // rank; request code 1 tags the result that comes back to this fragment.
                BPPGasDetailsFragment.this.startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Binds the four grade rows to the ranking and adds one text row per amenity, plus one for
     * 24-hour service. Hides the amenities section when there is nothing to list, and removes the
     * bottom divider from the last visible price row.
     */
    private void setUpGasDetails(){
        GasMIPListItem mip = (GasMIPListItem) mView.findViewById(R.id.gas_mip_regular);
        mip.setData(mGasPricesRanking, mGasStation, "regular");

        mip = (GasMIPListItem) mView.findViewById(R.id.gas_mip_midgrade);
        mip.setData(mGasPricesRanking, mGasStation, "midgrade");

        mip = (GasMIPListItem) mView.findViewById(R.id.gas_mip_premium);
        mip.setData(mGasPricesRanking, mGasStation, "premium");

        mip = (GasMIPListItem) mView.findViewById(R.id.gas_mip_diesel);
        mip.setData(mGasPricesRanking, mGasStation, "diesel");

        LinearLayout amenitiesLayout = (LinearLayout) mView.findViewById(R.id.gas_amenities_container);

        // A null features object or a null amenities array skips the loop; each amenity string
        // otherwise becomes a TextView with a matching left icon.
        if(mGasStation.features != null && mGasStation.features.amenities != null){
            for(int i = 0; i < mGasStation.features.amenities.length; i++){
                TextView amenitiy = new TextView(getContext());
                amenitiy.setText(mGasStation.features.amenities[i]);
                // addView has to come before getLayoutParams below: the LinearLayout assigns its
                // default LinearLayout.LayoutParams, which are MarginLayoutParams, and before that
                // call getLayoutParams returns null.
                amenitiesLayout.addView(amenitiy);
                amenitiy.setTextSize(12f);

                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) amenitiy.getLayoutParams();
                // A 0 from getAmenitiesDrawable leaves the row without an icon.
                amenitiy.setCompoundDrawablesWithIntrinsicBounds(getAmenitiesDrawable(mGasStation.features.amenities[i]), 0, 0, 0);
                amenitiy.setCompoundDrawablePadding(ViewUtil.convertDp(12, getActivity()));
                // Edits the params object the view already holds: 46 dp left, 16 dp right and 12
                // dp below, each converted by ViewUtil.convertDp.
                margins.setMargins(ViewUtil.convertDp(46, getActivity()), 0, ViewUtil.convertDp(16, getActivity()), ViewUtil.convertDp(12, getActivity()));
            }
        }
        if(mGasStation.open24Hours){
            TextView amenitiy = new TextView(getContext());
            amenitiy.setText(R.string.open24hours);
            amenitiesLayout.addView(amenitiy);
            amenitiy.setTextSize(12f);

            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) amenitiy.getLayoutParams();
            amenitiy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gas_amenities_24_hrs, 0, 0, 0);
            amenitiy.setCompoundDrawablePadding(ViewUtil.convertDp(12, getActivity()));
            margins.setMargins(ViewUtil.convertDp(46, getActivity()), 0, ViewUtil.convertDp(16, getActivity()), ViewUtil.convertDp(12, getActivity()));
        }

        // The section is hidden only when both sources are absent; a non-null but empty amenities
        // array keeps the container and divider showing with no rows.
        if((mGasStation.features == null || mGasStation.features.amenities == null) && !mGasStation.open24Hours){
            mView.findViewById(R.id.gas_amenities_container).setVisibility(View.GONE);
            mView.findViewById(R.id.bpp_gas_prices_divider).setVisibility(View.GONE);
        }

        // mip still holds the diesel row from the last setData call, so the search runs upward
        // from diesel to regular. For example, with diesel hidden and premium visible, premium
        // loses its bottom divider; if no row is visible, nothing changes.
        if(mip.getVisibility() == View.VISIBLE){
            mip.removeBottomDivider();
        } else{
            mip = (GasMIPListItem) mView.findViewById(R.id.gas_mip_premium);

            if(mip.getVisibility() == View.VISIBLE){
                mip.removeBottomDivider();
            } else{
                mip = (GasMIPListItem) mView.findViewById(R.id.gas_mip_midgrade);

                if(mip.getVisibility() == View.VISIBLE){
                    mip.removeBottomDivider();
                } else{
                    mip = (GasMIPListItem) mView.findViewById(R.id.gas_mip_regular);

                    if(mip.getVisibility() == View.VISIBLE){
                        mip.removeBottomDivider();
                    }
                }
            }
        }

        ViewUtil.adjustTextViewMargins(mView);
    }

    /**
     * Matches the name by case-sensitive substring test, and the first matching branch wins, so
     * "ATM and Store" gets the ATM icon. Returns 0 when nothing matches.
     */
    private int getAmenitiesDrawable(String amenity){
        int drawable = 0;

        if(amenity.contains("ATM")){
            drawable = R.drawable.ic_gas_amenities_atm;
        } else if(amenity.contains("Store")){
            drawable = R.drawable.ic_gas_amenities_store;
        } else if(amenity.contains("Eatery")){
            drawable = R.drawable.ic_gas_amenities_eatery;
        } else if(amenity.contains("Auto Repair")){
            drawable = R.drawable.ic_gas_amenities_repair;
        } else if(amenity.contains("Cash Discount")){
            drawable = R.drawable.ic_gas_amenities_cash_discount;
        } else if(amenity.contains("Car Wash")){
            drawable = R.drawable.ic_gas_amenities_carwash;
        } else if(amenity.contains("24 Hours")){
            drawable = R.drawable.ic_gas_amenities_24_hrs;
        } else if(amenity.contains("Emergency")){
            drawable = R.drawable.ic_gas_amenities_emergency;
        }


        return drawable;
    }
}
