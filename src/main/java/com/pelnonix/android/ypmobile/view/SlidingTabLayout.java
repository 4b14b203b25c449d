/*
 * Builds one child view per adapter page inside an inner strip. It keeps three things in step with
 * the pager: the drawn indicator, the horizontal scroll position and each tab's selected state.
 * setViewPager clears the strip, moves the internal listener from the old pager to the new one and
 * builds the tabs from the adapter count; nothing else builds them. InternalViewPagerListener
 * handles every pager event for the strip and the scroll first, then forwards it to the outside
 * listener. The strip keeps only the position and offset it was last given and works out the
 * indicator's place and colour when it draws.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs over a ViewPager, one per page, with a coloured indicator under the selected tab
 * that follows the pager while it is dragged. Tapping a tab shows its page. Tabs are plain titles
 * unless setCustomTabView gives a layout, which is inflated per page and handed to a
 * CustomTabConfigure to fill in. Set the tab look before setViewPager, which builds the tabs.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colours of the indicator under a tab and of the divider after it.
     */
    public interface TabColorizer {
        /**
         * Called while drawing with a tab index. During a drag it is also asked for the next tab,
         * so the indicator can blend towards that colour.
         */
        int getIndicatorColor(int position);

        /**
         * Asked for every tab except the last, for the divider at that tab's right edge.
         */
        int getDividerColor(int position);
    }

    /**
     * Fills in one custom tab view once it is built.
     */
    public interface CustomTabConfigure {
        /**
         * Called after the tab has its title, click listener, selected state and place in the
         * strip.
         */
        void configureTabData(View tabView, int position);
    }

    /**
     * In dp, the width of the previous tab left visible to the left of the tab scrolled to. At
     * density 2, 24 dp is 48 px.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    /**
     * TITLE_OFFSET_DIPS in whole pixels, fixed at construction from the display density.
     */
    private final int mTitleOffset;

    /**
     * A value of 0 means every tab is the default bold, all-caps TextView.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    /**
     * Read only for custom layouts; default tabs always get the page title.
     */
    private boolean mShowTitle;
    private CustomTabConfigure mCustomTabConfigure;
    private boolean mDistributeEvenly;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * Kept so that setViewPager can detach it from the previous pager; otherwise the old pager
     * would keep moving this strip.
     */
    private InternalViewPagerListener mInternalPageListener;

    private final TabStrip mTabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width when its tabs are fewer than the screen holds.
        setFillViewport(true);
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new TabStrip(context);
        // The strip is the only child, because a HorizontalScrollView holds just one.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Tabs are inflated from layoutResId. With showTitle, the page title goes into the TextView
     * textViewId (0 for none); configure is then called for each tab.
     */
    public void setCustomTabView(int layoutResId, int textViewId, boolean showTitle, CustomTabConfigure configure) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
        mShowTitle = showTitle;
        mCustomTabConfigure = configure;
    }

    /**
     * Told about the pager's page changes after the tabs have followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so a repeat call or a null pager leaves no stale tabs.
        mTabStrip.removeAllViews();
        if (mViewPager != null && mInternalPageListener != null) {
            mViewPager.removeOnPageChangeListener(mInternalPageListener);
            mInternalPageListener = null;
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            mInternalPageListener = new InternalViewPagerListener();
            viewPager.addOnPageChangeListener(mInternalPageListener);
            // Tabs are built here once per call, from the adapter's count at that moment.
            populateTabStrip();
        }
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        // This gives 16 dp on each side, so density 1.5 gives 24 px.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        // With no adapter the strip stays empty, and onDraw draws no indicator.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView = null;
            if (mTabViewLayoutId != 0) {
                // The view is inflated against the strip without being attached, so it gets
                // LinearLayout params from the layout's own width and height.
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                if (mTabViewTextViewId != 0) {
                    tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
                }
            } else {
                tabView = createDefaultTabView(getContext());
                tabTitleView = (TextView) tabView;
            }

            if (mDistributeEvenly) {
                // With zero width and equal weights, the tabs share the strip's width evenly: four
                // tabs in a 1080 px strip get 270 px each.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                }
                lp.width = 0;
                lp.weight = 1;
                tabView.setLayoutParams(lp);
            }

            // Default tabs always show the title. Custom tabs show it only when showTitle is set
            // and a title view was found.
            if (tabTitleView != null && (mShowTitle || mTabViewLayoutId == 0)) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }

            // The loop index is copied to a final local so that each click listener captures its
            // own tab's index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
            // Only the tab that is current at build time is marked here; onPageSelected updates
            // the marks after that.
            if (i == mViewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
            if (mCustomTabConfigure != null) {
                // This runs last, so the configurator sees the finished tab and may override
                // anything set above.
                mCustomTabConfigure.configureTabData(tabView, i);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // Brings the current page's tab into line each time the view is attached.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = mTabStrip.getChildCount();
        // When there are no tabs, or the index is outside them, the scroll is left unchanged.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // positionOffset is in pixels: the part of this tab's width already dragged past.
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // A tab other than the first keeps a little of the previous tab in view.
            if (tabIndex > 0 || positionOffset > 0) {
                // For example, tab 2 with its left edge at 300 px, no drag offset and a 48 px
                // offset scrolls to 252 px, while tab 0 with no drag scrolls to its left edge.
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Set by onPageScrollStateChanged. It starts at 0, which equals SCROLL_STATE_IDLE.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            // The fraction moves the indicator between this tab and the next one while the finger
            // drags.
            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // Converts the pager's fraction into pixels of this tab: 0.25 of a 200 px tab scrolls
            // 50 px further.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored so that onPageSelected can tell a drag from a jump.
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A tap or a programmatic change moves the indicator at once; a drag has already
            // moved it through onPageScrolled.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Every tab's state is reset here, so only the new page's tab stays selected.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * The tabs' row, which draws the bottom border, the selected tab's indicator and the dividers
     * between tabs.
     */
    private static class TabStrip extends LinearLayout {

        /**
         * With zero thickness, the bottom border has no height.
         */
        private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 0;
        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
        private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;
        private static final int DEFAULT_DIVIDER_COLOR = 0x20000000;
        /**
         * The share of the strip's height each divider takes, centred vertically. At a height of
         * 48 px a divider runs 24 px, from y 12 to y 36.
         */
        private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
        private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;

        private final int mBottomBorderThickness;
        private final Paint mBottomBorderPaint;
        private final int mSelectedIndicatorThickness;
        private final Paint mSelectedIndicatorPaint;
        private final Paint mDividerPaint;

        /**
         * The index and fraction last given to onViewPagerPageChanged; only onDraw reads them.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        private TabColorizer mCustomTabColorizer;

        TabStrip(Context context) {
            super(context);
            // A ViewGroup skips onDraw by default. This call lets the indicator, border and
            // dividers draw.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;

            mBottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
            mBottomBorderPaint = new Paint();
            mBottomBorderPaint.setColor(DEFAULT_DIVIDER_COLOR);

            mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
            mSelectedIndicatorPaint = new Paint();

            mDividerPaint = new Paint();
            mDividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density));
        }

        void setCustomTabColorizer(TabColorizer customTabColorizer) {
            mCustomTabColorizer = customTabColorizer;
            // Redraws so that new colours appear without waiting for the next page change.
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        private int indicatorColor(int position) {
            return mCustomTabColorizer != null ? mCustomTabColorizer.getIndicatorColor(position)
                    : DEFAULT_SELECTED_INDICATOR_COLOR;
        }

        private int dividerColor(int position) {
            return mCustomTabColorizer != null ? mCustomTabColorizer.getDividerColor(position)
                    : DEFAULT_DIVIDER_COLOR;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();
            final int dividerHeightPx = (int) (DEFAULT_DIVIDER_HEIGHT * height);

            // A position past the last tab draws no indicator and does not throw.
            if (childCount > 0 && mSelectedPosition < childCount) {
                View selectedTitle = getChildAt(mSelectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = indicatorColor(mSelectedPosition);

                // While dragging, the indicator slides and blends towards the next tab.
                if (mSelectionOffset > 0f && mSelectedPosition < (childCount - 1)) {
                    int nextColor = indicatorColor(mSelectedPosition + 1);
                    if (color != nextColor) {
                        // nextColor is weighted by the offset, so the colour shifts from this
                        // tab's colour to the next one's as the drag goes on.
                        color = blendColors(nextColor, color, mSelectionOffset);
                    }
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    // Both edges move linearly. At an offset of 0.5 between tabs spanning 0–200
                    // and 200–320, the indicator spans 100 to 260.
                    left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
                }

                mSelectedIndicatorPaint.setColor(color);
                canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height, mSelectedIndicatorPaint);
            }

            // The border spans the whole strip, under every tab, and is drawn after the indicator.
            canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);

            int separatorTop = (height - dividerHeightPx) / 2;
            // No divider follows the last tab, so n tabs give n - 1 dividers.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                mDividerPaint.setColor(dividerColor(i));
                canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, mDividerPaint);
            }
        }

        /**
         * Mixes two colours: a ratio of 1 gives color1, 0 gives color2.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            // Each channel is mixed on its own, and Color.rgb makes the result fully opaque. At a
            // ratio of 0.25, red values of 200 and 40 give 80.
            final float inverseRation = 1f - ratio;
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
