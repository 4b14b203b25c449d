/*
 * Fills one row of gas price details for one fuel grade at a station: the grade name, update time,
 * price source, price and a rating label. setData hides the whole row when the station has no
 * price for the grade. Otherwise it fills each child view and compares the price with the
 * ranking's best and good cutoffs to pick a rank, a colour and a label. removeBottomDivider lets a
 * caller hide the row's divider while keeping its space.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.ypmobile.data.GasPricesRanking;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.gas.GasPriceView;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class GasMIPListItem extends RelativeLayout {
    public GasMIPListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        inflate(context, R.layout.listitem_gas_mip, this);
    }

    /**
     * Method to set the data depending on the grade, station object and the geo pricing object
     * @param rankingObj
     * @param station
     * @param grade
     */
    public void setData(GasPricesRanking rankingObj, GasStation station, String grade) {
        //Don't render if the gas price for that grade is 0.
        double priceForGrade = station.getPrice(grade);
        // A price of zero means there is no price for this grade. The row is hidden with GONE and
        // none of the child views are filled.
        if(priceForGrade == 0.0) {
            setVisibility(View.GONE);
            return;
        }

        TextView gradeText = (TextView) findViewById(R.id.mip_gas_grade);
        gradeText.setText(UIUtil.capitalize(grade));

        String gradeUpdatedText = UIUtil.formatGasUpdated(station, grade, true);
        TextView gradeUpdatedTextView = (TextView) findViewById(R.id.mip_gas_updatetime);
        gradeUpdatedTextView.setText(gradeUpdatedText);

        String dataSource = station.getPriceSource(grade);
        // A null, empty or UserSubmitted source shows as "YP user" and OPIS shows as "data feed".
        // Both checks ignore case, and any other source string is shown unchanged.
        if(TextUtils.isEmpty(dataSource) || dataSource.equalsIgnoreCase("UserSubmitted")) {
            dataSource="YP user";
        } else if(dataSource.equalsIgnoreCase("OPIS")) {
            dataSource="data feed";
        }

        TextView priceSrcView = (TextView) findViewById(R.id.mip_gas_data_feed);
        // Only a source mapped to "data feed" gets the feed icon. Every other source, including
        // ones left unmapped, gets the user-report icon on the left.
        priceSrcView.setCompoundDrawablesWithIntrinsicBounds((dataSource.equals("data feed"))?R.drawable.ic_data_feed:R.drawable.ic_user_report,
                0,
                0,
                0);
        priceSrcView.setText(dataSource);

        GasPriceView priceView = (GasPriceView) findViewById(R.id.mip_gas_price);
        priceView.setPrice(station.getPrice(grade));

        TextView gasPrice = (TextView) findViewById(R.id.mip_gas_price_tag);
        //Update the price, depending on the ranking.
        if(priceForGrade <= rankingObj.getBestCutoff(grade)) {
            // The best cutoff is checked first, then the good one. With a best cutoff of 3.10 and
            // a good cutoff of 3.40, a price of 3.05 gets rank 2 and the great label, 3.25 gets
            // rank 1 and the good label, and 3.60 gets rank 0.
            priceView.setRank(2);
            gasPrice.setTextColor(0xFF689F38);
            gasPrice.setText(getResources().getString(R.string.bpp_gas_great_price));
        } else if(priceForGrade <= rankingObj.getGoodCutoff(grade)) {
            priceView.setRank(1);
            gasPrice.setTextColor(0xFFFFBC00);
            gasPrice.setText(getResources().getString(R.string.bpp_gas_good_price));
        }
        else {
            // Rank 0 only sets a grey colour and leaves the label's text as it is.
            priceView.setRank(0);
            gasPrice.setTextColor(0xFFAAAAAA);
        }

        String transitionName = grade;
        // The grade is used as the transition name, so each grade's price view in the list has a
        // different name for shared-element transitions.
        priceView.setTransitionName(transitionName);
    }

    public void removeBottomDivider() {
        // INVISIBLE hides the divider but keeps its space in the layout.
        findViewById(R.id.mip_gas_divider).setVisibility(View.INVISIBLE);
    }
}
