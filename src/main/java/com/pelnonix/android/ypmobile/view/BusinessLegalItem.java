/*
 * Shows a notice that a category search found nothing and that the listed results come from
 * related categories, naming the keywords and the session's current location.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.androidtablet.ypmobile.R;

public class BusinessLegalItem extends FrameLayout {

    public BusinessLegalItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.listitem_legal, this);
    }

    public void setData(String keywords) {
        Location location = Data.appSession().getLocation();
        // The keywords are HTML-encoded, so any markup in them shows as plain text inside the bold
        // tags. A null keywords value shows as the text null, and a missing location leaves the
        // place name empty.
        Spanned message = Html.fromHtml(String.format("Your search for businesses associated to the" +
                " <b>%s</b> category in <b>%s</b> returned no results. The search results listed below" +
                " originate from related categories.", TextUtils.htmlEncode(String.valueOf(keywords)),
                location != null ? location.fullName : ""));
        TextView messageTextView = findViewById(R.id.business_legal_messsage);

        messageTextView.setText(message);
    }
}
