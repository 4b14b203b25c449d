/*
 * Shows one row for organizing favorite categories: a title with a count in brackets, a check
 * state, and a text made from the title for when the category is missing. The constructor inflates
 * the layout and pads it. setText then fills the title, count and missing text, and setChecked
 * switches the check state, which isChecked reads back. setCount keeps the shown count and the
 * count stored as the count view's tag together, and getCurrentCount reads that tag.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

/**
 * A view container representing a list item used when organizing favorite categories.
 * It contains a title text, an item count, a checkbox image and an empty category string.
 */
public class FavoriteOrganizeListItem extends FrameLayout {

    private boolean isChecked;

    /**
     * Height-to-width ratio above which setText treats the screen as tall and gives the title a
     * narrower maximum width.
     */
    private static double SCREEN_SIZE_STABLE_RATIO = 1.8;

    public FavoriteOrganizeListItem(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.listitem_favorite_organize, this);
        final int convertDpPadding = ViewUtil.convertDp(4, context);
        setPadding(convertDpPadding, convertDpPadding, convertDpPadding, convertDpPadding);

        /** adjust margins of child text views on this view. */
        ViewUtil.adjustTextViewMargins(this);
    }

    private TextView getText() {
        return (TextView) findViewById(R.id.mybook_organize_text);
    }

    private TextView getCount() {
        return (TextView) findViewById(R.id.mybook_organize_count);
    }

    private TextView getTextMissing() {
        return (TextView) findViewById(R.id.mybook_organize_text_missing);
    }

    private ImageView getCheckedOverlay() {
        return (ImageView) findViewById(R.id.mybook_organize_checked);
    }

    public void setText(String newText, int count) {
        getText().setText(newText);

        // Limit the title width to a share of the screen width, narrower on tall screens.
        if((double)Resources.getSystem().getDisplayMetrics().heightPixels/Resources.getSystem().getDisplayMetrics().widthPixels > SCREEN_SIZE_STABLE_RATIO) {
            // The cast to double keeps the division from being cut to an integer. A 1080x2340
            // screen gives about 2.17, which is above 1.8, so the maximum width is 1080 * 0.57 =
            // 615 px. The metrics are for the whole display, not for this view.
            getText().setMaxWidth((int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.57));
        } else {
            // A 1200x1920 screen gives 1.6, so the maximum width is 1200 * 0.62 = 744 px.
            getText().setMaxWidth((int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.62));
        }

        // Setting the count here also sets the tag, so getCurrentCount works after setText.
        setCount(count);
        // The missing-category text is derived from the same title through
        // UIUtil.formatMyBookCategoryMissingText.
        getTextMissing().setText(UIUtil.formatMyBookCategoryMissingText(newText));
    }

    public void setCount(int count) {
        // 5 shows "(5)", 0 shows "(0)", and any negative count clears the text.
        getCount().setText(count >= 0 ? "(" + count + ")" : null);
        // The tag is clamped at zero, so -1 shows no text but getCurrentCount returns 0. The tag
        // is stored as a boxed Integer.
        getCount().setTag(count>0 ? count : 0);
    }

    /**
     * Updates the checkbox image according to if it is checked.
     */
    public void setChecked(boolean checked) {
        // The check state changes four things together: the marker icon, a bold title, a bold
        // count and the checkbox background. The unchecked branch restores each one.
        if (checked) {
            ((ImageView) findViewById(R.id.mybook_organized_marked)).setImageResource(R.drawable.ic_favorites_organize_marked);
            ((TextView) findViewById(R.id.mybook_organize_text)).setTypeface(null, Typeface.BOLD);
            ((TextView) findViewById(R.id.mybook_organize_count)).setTypeface(null, Typeface.BOLD);
            findViewById(R.id.mybook_organize_checkbox).setBackgroundResource(R.drawable.bg_mybook_organize_checked);
        } else {
            ((ImageView) findViewById(R.id.mybook_organized_marked)).setImageResource(R.drawable.ic_favorites_organize);
            ((TextView) findViewById(R.id.mybook_organize_text)).setTypeface(null, Typeface.NORMAL);
            ((TextView) findViewById(R.id.mybook_organize_count)).setTypeface(null, Typeface.NORMAL);
            findViewById(R.id.mybook_organize_checkbox).setBackgroundResource(R.drawable.bg_mybook_organize_unchecked);
        }
        // The flag is kept in a field instead of being read back from the views. It stays false
        // until the first call.
        isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public int getCurrentCount() {
        // Unboxes the Integer tag that setCount writes.
        return (int) getCount().getTag();
    }

    /**
     * Hides or shows the Count item count.
     */
    public void setCountVisibility(boolean show){
        // GONE takes the count out of the layout, so it uses no space.
        getCount().setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
