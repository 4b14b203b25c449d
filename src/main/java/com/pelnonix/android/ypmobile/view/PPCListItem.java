/*
 * Renders one pay-per-click ad row from an AdPPC where a tap anywhere on the row calls the
 * business and records it. setData always uses the default thumbnail, hides the claimed badge and
 * saved marker, and shows the phone number normalized on a button. The row's click handler dials
 * only when telephony is available, but the call-tracking upload, user action, SRP log and
 * Firebase event are sent on every tap.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.libhelper.firebaseanalytics.FirebaseAnalyticsHelper;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.AdPPC;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.log.SRPLogging;
import com.pelnonix.android.ypmobile.srp.SRPViewImpl;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class PPCListItem extends RelativeLayout {

    private Context mContext;
    private SRPViewImpl mViewImpl;

    public PPCListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Each row keeps its own SRPViewImpl, used only for the call-tracking upload in the click
        // handler.
        mViewImpl = new SRPViewImpl(mContext);
        inflate(mContext, R.layout.listitem_ppc, this);
        setBackgroundResource(R.drawable.bg_listitem);
        ViewUtil.adjustTextViewMargins(PPCListItem.this);
    }

    /**
     * ad and position are final because the row's click listener captures them; position is passed
     * on to the SRP click log.
     */
    public void setData(final AdPPC ad, final int position) {

        // Photo
        YPNetworkImageView ppcPhoto = (YPNetworkImageView) findViewById(R.id.ppc_photo);
        PhotoUtil.setDefaultBizThumbnail(mContext, ad.name, ppcPhoto);

        // Name
        TextView ppcName = (TextView) findViewById(R.id.ppc_name);
        ppcName.setText(ad.name);

        // Tagline
        TextView ppcTagline = (TextView) findViewById(R.id.ppc_tagline);
        Spanned spanned = Html.fromHtml(String.format("%s<br>%s", ad.description1, ad.description2));
        ppcTagline.setText(spanned);

        findViewById(R.id.ppc_badge_claimed).setVisibility(GONE);

        // Saved
        findViewById(R.id.ppc_saved).setVisibility(GONE);

        // Phone
        Button phone = (ButtonDrawableAligned) findViewById(R.id.ppc_phone);
        // Strips the number, brings it to ten digits, then formats it; the dial intent below uses
        // the raw ad.phone.
        phone.setText(UIUtil.formatPhoneNumber(UIUtil.setPhoneNumberToTenDigits(UIUtil.stripPhoneNumber(ad.phone))));
        phone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_mip_call, 0, 0, 0);
        phone.setCompoundDrawablePadding(ViewUtil.convertDp(8, getContext()));

        findViewById(R.id.ppc_list_item_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Call Business
                if (AppUtil.isTelephonyServiceEnabled(mContext.getApplicationContext())) {
                    mContext.startActivity(AppUtil.getPhoneCallIntent(ad.phone));
                }

                mViewImpl.runTaskUploadCallTracking(ad);

                // Add user action
                Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCalledBusiness, true, false);

                SRPLogging.loggingPPCBusinessClick(mContext, ad, position);
                FirebaseAnalyticsHelper.getInstance(mContext).eventCallBusiness(ad, ((Business) ad).distance, "Click");
            }
        });

    }

}
