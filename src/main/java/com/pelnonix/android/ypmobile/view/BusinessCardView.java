/*
 * Card that shows one business's name and address and, when enabled, a row of call, directions and
 * website buttons. setData fills the views and decides which buttons appear and which background
 * each one gets. It also attaches the click listeners, so taps only reach onClick after setData
 * has stored the business and page name. onClick starts the matching intent and sends the click
 * through logClickEvents to both logging calls, and for calls and directions also to Firebase
 * analytics. A tap on the name area opens the business page at once, or, after
 * canShowWarningDialog(true), first asks the user to confirm.
 */
package com.pelnonix.android.ypmobile.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.android.libhelper.firebaseanalytics.FirebaseAnalyticsHelper;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.intent.DirectionsIntent;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class BusinessCardView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private Business business;
    private String mPageName;
    /**
     * Set only by canShowWarningDialog. It is separate from setData's canShowWarningDlg argument,
     * which controls only the contact buttons.
     */
    private boolean mShowWarningDialog;

    public BusinessCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray a = context.obtainStyledAttributes(attributeSet,
                com.pelnonix.android.ypmobile.R.styleable.ViewPaddingBounds);
        // Defaults to true when the attribute is absent.
        boolean isAdListItem = a.getBoolean(com.pelnonix.android.ypmobile.R.styleable.ViewPaddingBounds_isAdListItem, true);
        a.recycle();
        init(context, isAdListItem);
    }

    private void init(Context context, boolean isAdListItem) {
        mContext = context;
        inflate(context, R.layout.view_business_card, this);
        if (isAdListItem) {
            ViewUtil.adjustTextViewMargins(this);
        }
    }

    /**
     * A non-null business with an empty name shows the not-found title, and the not-found message
     * as well when its address is also empty. With a name but no address, the address view keeps
     * the text it had before.
     */
    public void setData(final Business business, String pageName, boolean canShowWarningDlg) {
        String phone = null;
        String website = null;
        this.business = business;
        this.mPageName = pageName;
        TextView businessName = findViewById(R.id.business_name);
        TextView businessAddress = findViewById(R.id.business_address);
        LinearLayout contactButtonLayout = findViewById(R.id.business_contact_container);
        // For a null business the card shows not-found texts and hides the buttons. The click
        // listener is also cleared, so a tap on the card does nothing.
        if (business == null) {
            findViewById(R.id.business_name_address_container).setOnClickListener(null);
            businessName.setText(mContext.getResources().getString(R.string.business_not_found_title));
            businessName.setTextColor(mContext.getResources().getColor(R.color.common_hint_text_color));
            businessAddress.setText(mContext.getResources().getString(R.string.business_not_found_message));
            businessAddress.setTextColor(mContext.getResources().getColor(R.color.common_hint_text_color));
            hideContactButtons();
            return;
        }
        findViewById(R.id.business_name_address_container).setOnClickListener(this);
        if (!TextUtils.isEmpty(business.name)) {
            businessName.setText(business.name);
        } else {
            businessName.setText(mContext.getResources().getString(R.string.business_not_found_title));
            businessName.setTextColor(mContext.getResources().getColor(R.color.common_hint_text_color));
        }
        // The formatted address decides both the address line and whether the directions button is
        // shown.
        String addressString = UIUtil.formatBusinessAddress(business, true);
        if (!TextUtils.isEmpty(addressString)) {
            businessAddress.setText(addressString);
        } else if (TextUtils.isEmpty(business.name)) {
            businessAddress.setText(mContext.getResources().getString(R.string.business_not_found_message));
            businessAddress.setTextColor(mContext.getResources().getColor(R.color.common_hint_text_color));
        }
        // website stays null when description is null. That keeps the website button hidden, so
        // openWebPage is never reached for such a business.
        if (business.description != null) {
            website = business.description.website;
        }
        phone = business.phone;
        // When false, every contact button is hidden whatever data the business has.
        if (canShowWarningDlg) {
            Button phoneButton = findViewById(R.id.business_card_phone);
            Button directionsButton = findViewById(R.id.business_card_direction);
            Button websiteButton = findViewById(R.id.business_card_website);
            // If phone, address and website are all empty, the whole button row is hidden.
            // Otherwise each button shows only when its own value is present.
            if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(addressString) && TextUtils.isEmpty(website)) {
                hideContactButtons();
            } else {
                contactButtonLayout.setVisibility(VISIBLE);
                // Phone and directions start with a right-border background, and the last visible
                // button is later given the plain pressed-state background, so the row does not
                // end in a border. For example, with a phone and an address but no website, phone
                // keeps its right border and directions becomes plain.
                directionsButton.setBackground(mContext.getResources().getDrawable(R.drawable.bg_right_border_only));
                phoneButton.setBackground(mContext.getResources().getDrawable(R.drawable.bg_right_border_only));
                if (!TextUtils.isEmpty(phone)) {
                    phoneButton.setVisibility(VISIBLE);
                    // The label goes through UIUtil's strip, ten-digit and format steps in that
                    // order. The click handler dials the raw business.phone, not this text.
                    phone = UIUtil.stripPhoneNumber(phone);
                    phone = UIUtil.setPhoneNumberToTenDigits(phone);
                    phone = UIUtil.formatPhoneNumber(phone);
                    phoneButton.setText(phone);
                    phoneButton.setOnClickListener(this);
                } else {
                    phoneButton.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(addressString)) {
                    directionsButton.setVisibility(VISIBLE);
                    directionsButton.setText(mContext.getResources().getString(R.string.directions));
                    directionsButton.setOnClickListener(this);
                } else {
                    directionsButton.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(website)) {
                    websiteButton.setVisibility(VISIBLE);
                    websiteButton.setBackground(mContext.getResources().getDrawable(R.drawable.bg_white_with_pressed_state));
                    websiteButton.setText(mContext.getResources().getString(R.string.website));
                    websiteButton.setOnClickListener(this);
                } else {
                    websiteButton.setVisibility(GONE);
                    // With no website, directions is the last button when it is visible, and phone
                    // otherwise.
                    if (directionsButton.getVisibility() == VISIBLE) {
                        directionsButton.setBackground(mContext.getResources().getDrawable(R.drawable.bg_white_with_pressed_state));
                    } else if (phoneButton.getVisibility() == VISIBLE) {
                        phoneButton.setBackground(mContext.getResources().getDrawable(R.drawable.bg_white_with_pressed_state));
                    }
                }
            }
        } else {
            hideContactButtons();
        }
    }

    @Override
    public void onClick(View v) {
        // Every case uses the business stored by setData. The phone case checks business.phone
        // again before dialing.
        switch (v.getId()) {
            case R.id.business_card_direction:
                mContext.startActivity(new DirectionsIntent(mContext, business));
                logClickEvents(ON_GET_DIRECTIONS_EVENT);
                FirebaseAnalyticsHelper.getInstance(mContext).eventGetDirections(business, business.distance);
                break;
            case R.id.business_card_phone:
                if (!TextUtils.isEmpty(business.phone)) {
                    mContext.startActivity(AppUtil.getPhoneCallIntent(business.phone));
                    Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCalledBusiness, true, false);
                    logClickEvents(ON_CALL_EVENT);
                    FirebaseAnalyticsHelper.getInstance(mContext).eventCallBusiness(business, business.distance, "Click");
                }
                break;
            case R.id.business_name_address_container:
                // With the warning turned on, the business page opens only if the user picks the
                // dialog's negative button.
                if (mShowWarningDialog) {
                    showWarningDialog();
                } else {
                    openBusinessBPP(false);
                    logClickEvents(ON_BPP_EVENT);
                }
                break;
            case R.id.business_card_website:
                openWebPage();
                logClickEvents(ON_WEBSITE_EVENT);
                break;
        }
    }

    public void hideBottomBorder() {
        findViewById(R.id.business_end_divider).setVisibility(GONE);
    }

    private void hideContactButtons() {
        findViewById(R.id.business_contact_divider).setVisibility(GONE);
        findViewById(R.id.business_contact_container).setVisibility(GONE);
    }

    public void canShowWarningDialog(boolean enabled) {
        mShowWarningDialog = enabled;
    }

    /**
     * Reads business.description.website directly. It is reached only from the website button,
     * which setData shows only when that website is non-empty.
     */
    private void openWebPage() {
        WebViewIntent webIntent = new WebViewIntent(mContext);
        webIntent.setTitle(business.name);
        webIntent.setUrl(business.description.website);
        mContext.startActivity(webIntent);
    }

    /**
     * On the account_profile_review_detail page the business page is started for a result with
     * request code 1, which requires mContext to be an Activity. Every other page starts it
     * normally.
     */
    private void openBusinessBPP(boolean isFromDialog) {
        BPPIntent bppIntent = new BPPIntent(mContext, BPPUtil.getBPPActivity());
        bppIntent.setBusiness(business);
        if (mPageName != null && "account_profile_review_detail".equals(mPageName))
            ((Activity) mContext).startActivityForResult(bppIntent, 1);
        else
            mContext.startActivity(bppIntent);
    }

    /**
     * The positive button's listener is empty, so it only closes the dialog and the user stays
     * here. The negative button opens the business page and logs the same click as a direct tap.
     */
    private void showWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String message = mContext.getResources().getString(R.string.review_canceled);
        builder.setMessage(message);
        String positiveText = mContext.getResources().getString(R.string.keep_working);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        String negativeText = mContext.getResources().getString(R.string.lose_my_work);
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openBusinessBPP(true);
                logClickEvents(ON_BPP_EVENT);
            }
        });
        AlertDialog dialog = builder.create();
        // A tap outside the dialog does not close it, so the user has to pick a button or press
        // back.
        dialog.setCanceledOnTouchOutside(false);
        // Requested before show, because window features must be set before the dialog's content
        // is put in place.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Click kinds passed to logClickEvents; each one selects which link code is logged.
     */
    private static final int ON_BPP_EVENT = 0;
    private static final int ON_CALL_EVENT = 1;
    private static final int ON_GET_DIRECTIONS_EVENT = 2;
    private static final int ON_WEBSITE_EVENT = 3;

    /**
     * Builds two bundles for each click. The same link code goes into ypcst linkType and into ADMS
     * prop6 and eVar6, and the page name goes into prop8, eVar8 and pagename. A business-page tap
     * uses 1601 when the business has an external URL and 1600 otherwise, and in both cases adds
     * events from LogUtil. The ypcst bundle also carries the business as a parcelable.
     */
    private void logClickEvents(int clickType) {
        Bundle ypcstData = new Bundle();
        Bundle admsData = new Bundle();
        switch (clickType) {
            case ON_BPP_EVENT:
                ypcstData.putString("linkType", "1600");
                admsData.putString("prop6", "1600");
                admsData.putString("eVar6", "1600");
                if (!TextUtils.isEmpty(business.externalUrl)) {
                    ypcstData.putString("linkType", "1601");
                    admsData.putString("prop6", "1601");
                    admsData.putString("eVar6", "1601");
                    admsData.putString("events", LogUtil.getClickEvents(business));
                } else {
                    ypcstData.putString("linkType", "1600");
                    admsData.putString("prop6", "1600");
                    admsData.putString("eVar6", "1600");
                    admsData.putString("events", LogUtil.getClickEvents(business));
                }
                break;
            case ON_CALL_EVENT:
                ypcstData.putString("linkType", "82");
                admsData.putString("prop6", "82");
                admsData.putString("eVar6", "82");
                break;
            case ON_GET_DIRECTIONS_EVENT:
                ypcstData.putString("linkType", "14");
                admsData.putString("prop6", "14");
                admsData.putString("eVar6", "14");
                break;
            case ON_WEBSITE_EVENT:
                ypcstData.putString("linkType", "6");
                admsData.putString("prop6", "6");
                admsData.putString("eVar6", "6");
                break;
        }
        admsData.putString("prop8", mPageName);
        admsData.putString("eVar8", mPageName);
        admsData.putString("pagename", mPageName);
        Log.admsClick(mContext, admsData);
        ypcstData.putParcelable("business", business);
        Log.ypcstClick(mContext, ypcstData);
    }
}
