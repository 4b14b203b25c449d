/*
 * Draws a fuel price as a row of four image views: three digit images followed by a fraction mark,
 * using one of four image sets chosen by a rank value. The constructor chains the views left to
 * right through their ids. setPrice and setRank each store their value and redraw all four images
 * through updateImages only when that value changes.
 */
package com.pelnonix.android.ypmobile.gas;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class GasPriceView extends RelativeLayout {
    /**
     * Price in whole cents as computed by setPrice; together with m_rank it is the state
     * updateImages redraws from, and both start at 0.
     */
    private int m_cents;
    private ImageView m_hundredthsView;
    private ImageView m_onesView;
    private int m_rank;
    private ImageView m_tenthsView;
    private ImageView m_thousandthsView;

    public GasPriceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Rule 10 is RelativeLayout.ALIGN_PARENT_TOP and 9 is ALIGN_PARENT_LEFT, which anchor the
        // first digit at the top-left corner.
        LayoutParams onesParams = (LayoutParams) generateDefaultLayoutParams();
        onesParams.addRule(10);
        onesParams.addRule(9);
        this.m_onesView = new ImageView(context);
        this.m_onesView.setLayoutParams(onesParams);
        // Each later view is placed RIGHT_OF (rule 1) the previous view's id, so changing an id
        // here breaks the placement of the view that follows it.
        this.m_onesView.setId(R.id.gas_price_view_dollar);
        addView(this.m_onesView);
        LayoutParams tenthsParams = (LayoutParams) generateDefaultLayoutParams();
        // A 1 dp gap, converted to pixels by ViewUtil.convertDp, separates each image from the one
        // to its left.
        tenthsParams.leftMargin = ViewUtil.convertDp(1, context);
        tenthsParams.addRule(10);
        tenthsParams.addRule(1, R.id.gas_price_view_dollar);
        this.m_tenthsView = new ImageView(context);
        this.m_tenthsView.setLayoutParams(tenthsParams);
        this.m_tenthsView.setId(R.id.gas_price_view_tenth_cents);
        addView(this.m_tenthsView);
        LayoutParams hundredthsParams = (LayoutParams) generateDefaultLayoutParams();
        hundredthsParams.leftMargin = ViewUtil.convertDp(1, context);
        hundredthsParams.addRule(10);
        hundredthsParams.addRule(1, R.id.gas_price_view_tenth_cents);
        this.m_hundredthsView = new ImageView(context);
        this.m_hundredthsView.setLayoutParams(hundredthsParams);
        this.m_hundredthsView.setId(R.id.gas_price_view_hundredths_cents);
        addView(this.m_hundredthsView);
        LayoutParams thousandthsParams = (LayoutParams) generateDefaultLayoutParams();
        thousandthsParams.leftMargin = ViewUtil.convertDp(1, context);
        thousandthsParams.addRule(10);
        thousandthsParams.addRule(1, R.id.gas_price_view_hundredths_cents);
        this.m_thousandthsView = new ImageView(context);
        this.m_thousandthsView.setLayoutParams(thousandthsParams);
        this.m_thousandthsView.setId(R.id.gas_price_view_thousandths_fraction);
        addView(this.m_thousandthsView);
    }

    /**
     * Redraws with the stored cents only when the rank changes; updateImages uses the rank to pick
     * the image set.
     */
    public void setRank(int rank) {
        if (this.m_rank != rank) {
            this.m_rank = rank;
            updateImages(rank, this.m_cents);
        }
    }

    public void setPrice(double d) {
        // The price is rounded to thousandths, then the division truncates rather than rounds, so
        // 3.459 becomes 345 cents.
        int cents = (int) (Math.round(d * 1000.0d) / 10);
        // Skips the redraw when the truncated cents equal the stored value, e.g. 3.451 and 3.459
        // both give 345.
        if (this.m_cents != cents) {
            this.m_cents = cents;
            updateImages(this.m_rank, cents);
        }
    }

    /**
     * Splits cents into three digits, so 345 gives 3, 4 and 5. Each % 10 keeps the table index
     * within 0 to 9, so for 10 dollars or more only the last dollar digit is shown: 1234 cents
     * draws 2, 3 and 4.
     */
    private void updateImages(int rank, int cents) {
        int[] digits;
        int ones = (cents / 100) % 10;
        int tenths = (cents / 10) % 10;
        int hundredths = cents % 10;
        // Rank 1 selects NUM_GOOD, 2 selects NUM_BEST and 3 selects NUM_FAV; any other value,
        // including the initial 0, uses the plain NUM set.
        if (rank == 1) {
            digits = NUM_GOOD;
        } else if (rank == 2) {
            digits = NUM_BEST;
        } else if (rank != 3) {
            digits = NUM;
        } else {
            digits = NUM_FAV;
        }
        this.m_onesView.setImageResource(digits[ones]);
        this.m_tenthsView.setImageResource(digits[tenths]);
        this.m_hundredthsView.setImageResource(digits[hundredths]);
        // Index 10 is each set's fraction image, drawn after the digits whatever the price.
        this.m_thousandthsView.setImageResource(digits[10]);
    }

    /**
     * Each set holds 11 ids: the digits 0 to 9 at their own index, then the fraction image at
     * index 10, which updateImages relies on.
     */
    private static final int[] NUM_BEST = {R.drawable.num_best_0, R.drawable.num_best_1, R.drawable.num_best_2, R.drawable.num_best_3, R.drawable.num_best_4, R.drawable.num_best_5, R.drawable.num_best_6, R.drawable.num_best_7, R.drawable.num_best_8, R.drawable.num_best_9, R.drawable.num_best_fract};
    private static final int[] NUM_FAV = {R.drawable.num_fav_0, R.drawable.num_fav_1, R.drawable.num_fav_2, R.drawable.num_fav_3, R.drawable.num_fav_4, R.drawable.num_fav_5, R.drawable.num_fav_6, R.drawable.num_fav_7, R.drawable.num_fav_8, R.drawable.num_fav_9, R.drawable.num_fav_fract};
    private static final int[] NUM_GOOD = {R.drawable.num_good_0, R.drawable.num_good_1, R.drawable.num_good_2, R.drawable.num_good_3, R.drawable.num_good_4, R.drawable.num_good_5, R.drawable.num_good_6, R.drawable.num_good_7, R.drawable.num_good_8, R.drawable.num_good_9, R.drawable.num_good_fract};
    private static final int[] NUM = {R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3, R.drawable.num_4, R.drawable.num_5, R.drawable.num_6, R.drawable.num_7, R.drawable.num_8, R.drawable.num_9, R.drawable.num_fract};
}
