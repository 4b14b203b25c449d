/*
 * Shows an extended details screen for the business passed as the "business" intent extra: slogan,
 * logo, banner, print ad, TripAdvisor awards, BBB grade, social links, email and rows of
 * description and feature text. onCreate reads the business, fills the views in setupContent, logs
 * the page view and then builds the toolbar. setupContent stores the Facebook and Twitter links in
 * fields that both the page view log and the click handler read, so it must run before them. One
 * onClick switch on view id handles every clickable view. It opens web views, the email app or
 * dialogs, and logs social and edit clicks to the Adobe props and the linkback logger.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessImpression;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.YPCST;
import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.UUID;

public class BPPMoreInfoActivity extends YPContainerActivity implements View.OnClickListener {

    /**
     * Sent as pageName on the page view and as prop8 and eVar8 on every click event logged here;
     * it is static, so all instances share it.
     */
    private   static String   admsPageName  = "MIP_business_detail_more"; // adms

    private Toolbar mToolbar;

    /**
     * Parceled business from the intent; when it is null, setupContent returns early and the
     * toolbar keeps the generic title.
     */
    private Business m_business;

    // linkback
    private YPCST m_ypcst = new YPCST(this);
    /**
     * A new random id is created in each logPageView call, which runs once per onCreate, and is
     * set on m_ypcst before the linkback request.
     */
    private String m_ypcstRequestId;

    /**
     * Set by setupContent from the last social network entry that contains "facebook."; read by
     * logPageView for prop60 and by onClick when the Facebook icon is tapped.
     */
    private String facebookLink;

    /**
     * Set the same way from the last entry that contains "twitter." and used in the same two
     * places as facebookLink.
     */
    private String twitterLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_details);
        // Read before any other step, because setupContent, logPageView and setUpToolbar all use
        // m_business.
        m_business = getIntent().getParcelableExtra("business");
        setupContent();
        // Must follow setupContent, because prop60 is built from facebookLink and twitterLink,
        // which are only set while the content is filled.
        logPageView();
        setUpToolbar();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a Localytics page view on every resume, unlike the Adobe page view, which is logged
        // once in onCreate.
        LocalyticsLogging.getInstance().eventPageView(getString(R.string.bpp_more_info_pagename));
        // Clears the toolbar's own title on each resume; the visible title comes from the custom
        // layout added in setUpToolbar.
        getActionBarToolbar().setTitle(null);
    }

    private void setUpToolbar() {
        mToolbar = getActionBarToolbar();
        // Inflated without a parent and attached to the toolbar only at the end of this method,
        // after its title is set.
        View layout = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);

        enableToolbarSearchBackButton(layout);
        resizeNavigationButton(layout.findViewById(R.id.nav_cancel));

        ((TextView)layout.findViewById(R.id.toolbar_center_title_item)).setEllipsize(TextUtils.TruncateAt.END);
        ((TextView)layout.findViewById(R.id.toolbar_center_title_item)).setSingleLine();
        // Sets a generic title first, then replaces it with the business name below when a
        // business exists.
        reformToolbarTitle(getString(R.string.business_details), layout, false);

        // Tags the toolbar with the screen enum under the toolbar_log_screen_enum key, for code
        // that reads that tag.
        mToolbar.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.MIP_BUSINESS_DETAIL_MORE);
        if (m_business != null) {
            reformToolbarTitle(m_business.name, layout, false);
        }
        mToolbar.addView(layout);
    }

    private void setupContent() {
        // With no business, every view keeps the visibility given in the layout file.
        if(m_business == null)
            return;

        // The suggest-edit entry is shown and clickable only for improvable businesses; its click
        // opens the update web page in onClick.
        if (m_business.improvable) {
            findViewById(R.id.more_info_edit_container).setVisibility(View.VISIBLE);
            findViewById(R.id.more_info_edit_container).setOnClickListener(this);
        } else {
            findViewById(R.id.more_info_edit_container).setVisibility(View.GONE);
        }

        // Holder for the description rows (payment, location, general info, languages, services)
        // added further down.
        LinearLayout moreinfo_container = (LinearLayout) findViewById(R.id.more_info_container);

        if (m_business.description != null && m_business.description.slogan != null) {
            ((TextView)findViewById(R.id.more_info_slogan)).setText(m_business.description.slogan);
            findViewById(R.id.more_info_slogan).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.more_info_slogan).setVisibility(View.GONE);
        }

        // The logo is loaded only when the first medium photo has a path; there is no else branch,
        // so otherwise the logo keeps its layout visibility.
        if (m_business.logos != null && m_business.logos.mdPhotos != null
            && m_business.logos.mdPhotos.length > 0 && m_business.logos.mdPhotos[0].fullImagePath != null) {
                // Use Glide to load the image
                ImageLoadingUtil.getInstance().setGlideImageLoading(getApplicationContext(),
                        m_business.logos.mdPhotos[0].fullImagePath,
                        (ImageView) findViewById(R.id.more_info_logo));
                findViewById(R.id.more_info_logo).setVisibility(View.VISIBLE);
        }

        ImageView bannerImageView = (ImageView)findViewById(R.id.more_info_banner_image);

        if (m_business.bannerImage != null) {
            // Use Glide to load the image
            ImageLoadingUtil.getInstance().setGlideImageLoading(getApplicationContext(), m_business.bannerImage, bannerImageView);
            bannerImageView.setVisibility(View.VISIBLE);
        } else {
            bannerImageView.setVisibility(View.GONE);
        }

        // The click appends printAd directly to the CDN base URL in onClick.
        if (m_business.printAd != null) {
            findViewById(R.id.more_info_print_ad).setVisibility(View.VISIBLE);
            findViewById(R.id.more_info_print_ad).setOnClickListener(this);
        }

        if (m_business.tripAdvisor != null) {
            // Indexes tripAdvAwards up to tripAdvAwardCount, so the count must not exceed the
            // array length. Awards are matched by substring against localized strings. The first
            // pass hides the award views it does not match, and later passes only show views.
            for (int i = 0; i < m_business.tripAdvisor.tripAdvAwardCount; i++) {
                // Example: two awards, the first holding the certificate text and the second the
                // traveller choice text. At i = 0 the certificate is shown and the green leaders
                // and traveller views are hidden; at i = 1 the traveller view is shown.
                if (m_business.tripAdvisor.tripAdvAwards[i].contains(getResources().getString(R.string.ta_certificate_of_excellence))) {
                    ((TextView) findViewById(R.id.business_details_certificate_of_excellence)).setText(m_business.tripAdvisor.tripAdvAwards[i]);
                    findViewById(R.id.business_details_certificate_of_excellence).setVisibility(View.VISIBLE);
                } else if (i == 0) {
                    findViewById(R.id.business_details_certificate_of_excellence).setVisibility(View.GONE);
                }

                if (m_business.tripAdvisor.tripAdvAwards[i].contains(getResources().getString(R.string.ta_greenleaders_gold_level))) {
                    ((TextView) findViewById(R.id.business_details_greenleaders_gold_level)).setText(m_business.tripAdvisor.tripAdvAwards[i]);
                    findViewById(R.id.business_details_greenleaders_gold_level).setVisibility(View.VISIBLE);
                } else if (i == 0) {
                    findViewById(R.id.business_details_greenleaders_gold_level).setVisibility(View.GONE);
                }

                if (m_business.tripAdvisor.tripAdvAwards[i].contains(getResources().getString(R.string.ta_traveller_choice_award))) {
                    ((TextView) findViewById(R.id.business_details_traveller_choice_award)).setText(m_business.tripAdvisor.tripAdvAwards[i]);
                    findViewById(R.id.business_details_traveller_choice_award).setVisibility(View.VISIBLE);
                } else if (i == 0) {
                    findViewById(R.id.business_details_traveller_choice_award).setVisibility(View.GONE);
                }

                // Runs inside the loop, so with an award count of zero the award container keeps
                // its layout visibility.
                findViewById(R.id.business_details_ta_award_container).setVisibility(View.VISIBLE);
            }
        }

        if (m_business.features != null && m_business.features.bbb_grade != null) {
            findViewById(R.id.more_info_bbb).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.more_info_bbb_link)).setText(UIUtil.getFirstValue(m_business.features.bbb_grade));
            findViewById(R.id.more_info_bbb_link).setVisibility(View.VISIBLE);

            // The accreditation logo needs a first value of exactly "1"; onClick repeats this test
            // to pick the dialog text.
            if (m_business.features.bbb_accreditation != null && UIUtil.getFirstValue(m_business.features.bbb_accreditation).equals("1"))
                findViewById(R.id.more_info_bbb_logo_img).setVisibility(View.VISIBLE);

            findViewById(R.id.more_info_bbb_question_img).setVisibility(View.VISIBLE);
            findViewById(R.id.more_info_bbb_question_img).setOnClickListener(this);
        }

        // Social links appear only for advertiser listings; listingType is dereferenced here, so
        // it must be non-null whenever social networks are present.
        if (m_business.features != null && m_business.features.social_networks != null && m_business.features.social_networks.length > 0 && m_business.listingType.equalsIgnoreCase("advertiser")) {
            LinearLayout socialContainer = (LinearLayout)findViewById(R.id.more_info_social_link_container);
            // One item view holds the Facebook and Twitter icons and up to three text links; it is
            // added to the container only if at least one entry was used.
            View socialItem = getLayoutInflater().inflate(R.layout.view_social_link_item, socialContainer, false);
            // Counts the generic links, capped at three to match the views social_link_1 to
            // social_link_3.
            int clickables = 0;
            int social_count = 0;

            for (int i = 0; i < m_business.features.social_networks.length; i++) {
                if (m_business.features.social_networks[i].contains("facebook.")) {
                    facebookLink = m_business.features.social_networks[i];
                    socialItem.findViewById(R.id.social_link_facebook).setVisibility(View.VISIBLE);
                    socialItem.findViewById(R.id.social_link_facebook).setOnClickListener(this);
                    social_count++;
                } else if (m_business.features.social_networks[i].contains("twitter.")) {
                    twitterLink = m_business.features.social_networks[i];
                    socialItem.findViewById(R.id.social_link_twitter).setVisibility(View.VISIBLE);
                    socialItem.findViewById(R.id.social_link_twitter).setOnClickListener(this);
                    social_count++;
                } else if (clickables < 3) {
                    clickables++;
                    setUpClickableTextView(i, clickables, socialItem);
                    social_count++;
                }
            }

            if (social_count > 0) {
                findViewById(R.id.more_info_social_title).setVisibility(View.VISIBLE);
                socialContainer.addView(socialItem);
                socialContainer.setVisibility(View.VISIBLE);
            }
        }

        if (m_business.description != null) {
            if (m_business.description.email != null) {
                findViewById(R.id.more_info_email_title).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.more_info_email_link)).setText(Html.fromHtml(String.format("<font color='blue'>Email %s</font>", m_business.name)));
                findViewById(R.id.more_info_email_link).setVisibility(View.VISIBLE);
                findViewById(R.id.more_info_email_link).setOnClickListener(this);
            }

            if (m_business.description.payment != null) {
                String paymentMethod = m_business.description.payment;
                // createFeatureDetail inflates a title and description row, which is appended to
                // the more-info container.
                moreinfo_container.addView(createFeatureDetail(moreinfo_container, "Payment method", paymentMethod));
            }

            if (m_business.description.locationDescription != null) {
                String locationDescription = m_business.description.locationDescription;
                moreinfo_container.addView(createFeatureDetail(moreinfo_container, "Location Description", locationDescription));
            }
            if (m_business.description.generalInfo != null) {
                String generalInfo = m_business.description.generalInfo;
                // The text passes through UIUtil.handleHtml, then Html.fromHtml, then toString, so
                // the row shows plain text with the markup turned into text.
                moreinfo_container.addView(createFeatureDetail(moreinfo_container, "General Info", Html.fromHtml(UIUtil.handleHtml(generalInfo)).toString()));
            }

            if (m_business.description.languagesSpoken != null) {
                String languagesSpoken = m_business.description.languagesSpoken;
                moreinfo_container.addView(createFeatureDetail(moreinfo_container, "Languages Spoken", Html.fromHtml(UIUtil.handleHtml(languagesSpoken)).toString()));
            }

            if (m_business.description != null && m_business.description.services != null) {
                String services = m_business.description.services;
                moreinfo_container.addView(createFeatureDetail(moreinfo_container, "Services", Html.fromHtml(UIUtil.handleHtml(services)).toString()));
            }

            if (m_business.description.amenities != null) {
                // Joins the amenities with ", " and then removes the trailing separator; for
                // example ["Wi-Fi", "Pool"] gives "Wi-Fi, Pool". The row uses the "Services"
                // header.
                StringBuilder services = new StringBuilder ();
                for (int i = 0; i < m_business.description.amenities.length; i++) {
                    services.append(m_business.description.amenities[i]);
                    services.append(", ");
                }
                // An empty amenities array leaves the builder at length 0, so no row is added.
                if (services.length() > 2) {
                    services.delete(services.length() - 2, services.length());
                    moreinfo_container.addView(createFeatureDetail(moreinfo_container, "Services", services.toString()));
                }
            }
        }

        if (m_business.features != null) {
            LinearLayout features_container = (LinearLayout)findViewById(R.id.business_details_features_container);
            boolean hasFeatures = false;

            // Business history is shown only for advertiser listings, and only its first entry is
            // used.
            if (m_business.features.business_history != null && m_business.features.business_history.length > 0 && m_business.listingType.equalsIgnoreCase("advertiser")) {
                features_container.addView(createFeatureDetail(features_container, "Business History", m_business.features.business_history[0]));
                hasFeatures = true;
            }

            if (m_business.features.alcohol != null) {
                // Each feature array is turned into one comma-separated string by
                // UIUtil.commaSeparate before the row is built.
                features_container.addView(createFeatureDetail(features_container, "Alcohol", UIUtil.commaSeparate(m_business.features.alcohol)));
                hasFeatures = true;
            }

            if (m_business.features.ambiance != null) {
                features_container.addView(createFeatureDetail(features_container, "Ambiance", UIUtil.commaSeparate(m_business.features.ambiance)));
                hasFeatures = true;
            }

            if (m_business.features.cuisine != null) {
                features_container.addView(createFeatureDetail(features_container, "Cuisine", UIUtil.commaSeparate(m_business.features.cuisine)));
                hasFeatures = true;
            }

            if (m_business.features.attire_type != null) {
                features_container.addView(createFeatureDetail(features_container, "Dress Code", UIUtil.commaSeparate(m_business.features.attire_type)));
                hasFeatures = true;
            }

            if (m_business.features.features != null) {
                features_container.addView(createFeatureDetail(features_container, "Features", UIUtil.commaSeparate(m_business.features.features)));
                hasFeatures = true;
            }

            if (m_business.features.food_service != null) {
                features_container.addView(createFeatureDetail(features_container, "Food Service", UIUtil.commaSeparate(m_business.features.food_service)));
                hasFeatures = true;
            }

            if (m_business.features.parking != null) {
                features_container.addView(createFeatureDetail(features_container, "Parking", UIUtil.commaSeparate(m_business.features.parking)));
                hasFeatures = true;
            }

            if (m_business.features.seating != null) {
                features_container.addView(createFeatureDetail(features_container, "Seating", UIUtil.commaSeparate(m_business.features.seating)));
                hasFeatures = true;
            }

            if (m_business.features.wheelchair_accessible != null) {
                features_container.addView(createFeatureDetail(features_container, "Wheelchair Accessible", UIUtil.commaSeparate(m_business.features.wheelchair_accessible)));
                hasFeatures = true;
            }

            // The features container becomes visible only if at least one feature row was added
            // above.
            if (hasFeatures) {
                features_container.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Resolves the view id by name at runtime, so clickables 1 to 3 map to social_link_1 to
     * social_link_3. A name with no matching id yields no view and is skipped by the null check.
     */
    private void setUpClickableTextView(int index, int clickables, View temp) {
        String socialLinkTextViewName = "social_link_" + clickables;
        TextView socialLink = (TextView)temp.findViewById(getResources().getIdentifier(socialLinkTextViewName, "id", getPackageName()));
        if (socialLink != null) {
            socialLink.setVisibility(View.VISIBLE);
            // The raw network entry becomes the link text; onClick later reads this text back as
            // the URL to open.
            socialLink.setText(m_business.features.social_networks[index]);
            socialLink.setOnClickListener(this);
        }
    }

    private View createFeatureDetail (ViewGroup parent, String header, String detail) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params; the
        // caller adds the row itself.
        View featureDetail = getLayoutInflater().inflate(R.layout.more_info_item_view, parent, false);
        ((TextView)featureDetail.findViewById(R.id.more_info_title)).setText(header);
        ((TextView)featureDetail.findViewById(R.id.more_info_description)).setText(detail);
        return featureDetail;
    }

    @Override
    public void onClick(View view) {
        // This is the listener for every view registered in setupContent; ids with no case are
        // ignored.
        switch (view.getId()) {
            case R.id.more_info_edit_container:
                if (m_business != null) {
                    WebViewIntent webViewIntent = new WebViewIntent(this);
                    String url;

                    webViewIntent.setTitle("Suggest an Edit");
                    // Fills the update URL with the host from the debug settings and the business
                    // ypId; the finish URL uses the same host, so the two stay consistent.
                    url = String.format(getString(R.string.update_business_url), Data.debugSettings().updateBusinessHost().get(), m_business.impression.ypId);
                    webViewIntent.setUrlInternal(true);
                    webViewIntent.setUrl(url);
                    webViewIntent.setFinishUrl(String.format(getString(R.string.update_business_complete_url), Data.debugSettings().updateBusinessHost().get()));
                    startActivity(webViewIntent);

                    loggingUpdateBusinessInfoClick();
                    // Records the completed user action right after the web view is started and
                    // the click is logged.
                    Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCompletedITL, true, false);
                }
                break;
            case R.id.more_info_email_link:
                try {
                    // If no app can handle the email intent, startActivity throws
                    // ActivityNotFoundException, and a "not available" dialog is shown instead.
                    startActivity(AppUtil.getEmailIntent(m_business.description.email, null, null 	));
                } catch (ActivityNotFoundException e) {
                    showMessageDialog(getString(R.string.feature_not_available_title), getString(R.string.feature_not_available_message));
                }
                break;
            case R.id.social_link_facebook:
                // Each link type code is passed both to the Adobe props and to the linkback log in
                // logSocialLinkClick.
                logSocialLinkClick("613");
                launchExtenalWebsite(facebookLink);
                break;
            case R.id.social_link_twitter:
                logSocialLinkClick("612");
                launchExtenalWebsite(twitterLink);
                break;
            case R.id.social_link_1:
            case R.id.social_link_2:
            case R.id.social_link_3:
                logSocialLinkClick("2464");
                // The URL is the view's text, which setUpClickableTextView set to the network
                // entry.
                launchExtenalWebsite(((TextView)view).getText().toString());
                break;
            case R.id.more_info_bbb_question_img:
                // Accredited businesses get a title and a full body; all others get only the
                // footer text with an empty title.
                if (m_business.features.bbb_accreditation != null && UIUtil.getFirstValue(m_business.features.bbb_accreditation).equals("1")) {
                    showMessageDialog(getString(R.string.bbb_accredited_businesses_msg_title), getString(R.string.bbb_accredited_businesses_msg_body) + "\n" + getString(R.string.bbb_accredited_businesses_msg_footer), "GOT IT!");
                } else {
                    showMessageDialog("", getString(R.string.bbb_accredited_businesses_msg_footer), "GOT IT!");
                }
                break;
            case R.id.more_info_print_ad:
                // The CDN base and printAd are joined without any separator being added.
                launchExtenalWebsite(Data.debugSettings().cdnUrl().get() + m_business.printAd);
                break;
        }
    }

    private void launchExtenalWebsite(String getUrl) {
        WebViewIntent webViewIntent;
        webViewIntent = new WebViewIntent(this);
        // Uses the business name as the web view title; every click that reaches this method comes
        // from a view that is only set up when m_business is non-null.
        webViewIntent.setTitle(m_business.name);
        webViewIntent.setUrl(getUrl);
        startActivity(webViewIntent);
    }

    /**
     * Logs one social click with the same link type code in prop6, eVar6 and the linkback bundle;
     * prop65 is added only when the impression has a heading code.
     */
    private void logSocialLinkClick(String linkType) {
        // Adobe
        Bundle data = new Bundle();
        data.putString("prop6", linkType);
        data.putString("eVar6", linkType);
        data.putString("prop8", admsPageName);
        data.putString("eVar8", admsPageName);

        if(m_business != null) {
            BusinessImpression impression = m_business.impression;

            if(impression != null) {
                String vertical = impression.headingCode;

                if(vertical != null)
                    data.putString("prop65", vertical);
            }
        }
        if(m_business != null) {
            // Adds the click events from LogUtil.getClickEvents for this business.
            data.putString("events", LogUtil.getClickEvents(m_business));
        }
        Log.admsClick(this, data);
        // End Adobe

        // linkback
        Bundle ypcstData = new Bundle();
        ypcstData.putString("linkType", linkType);
        if(m_business != null) {
            ypcstData.putParcelable("business", m_business);
        }
        Log.ypcstClick(this, ypcstData);
        // End linkback
    }

    /**
     * Follows the same steps as logSocialLinkClick but with a fixed link type code and no events
     * entry.
     */
    private void loggingUpdateBusinessInfoClick () {
        // Adobe
        Bundle data = new Bundle();
        data.putString("prop6", "181");
        data.putString("eVar6", "181");

        data.putString("prop8", admsPageName);
        data.putString("eVar8", admsPageName);

        if(m_business != null) {
            BusinessImpression impression = m_business.impression;
            if(impression != null) {
                String vertical = impression.headingCode;
                if(vertical != null)
                    data.putString("prop65", vertical);
            }
        }
        Log.admsClick(this, data);
        // End Adobe

        // linkback
        Bundle ypcstData = new Bundle();
        ypcstData.putString("linkType", "181");
        if(m_business != null) {
            ypcstData.putParcelable("business", m_business);
        }
        Log.ypcstClick(this, ypcstData);
        // End linkback
    }


    private void logPageView() {
        // Adobe
        Bundle data = new Bundle();
        data.putString("pageName", admsPageName);

        // Reads impression.headingCode without a null check on the impression, unlike the click
        // loggers.
        String prop62 = m_business.impression.headingCode;
        if(prop62 != null)
            data.putString("prop62", prop62);

        String prop61 = m_business.listingType;
        if(prop61 != null) {
            // Any listing type other than "free", in any letter case, is reported as "advertiser";
            // a null type omits prop61.
            if(prop61.equalsIgnoreCase("free")) {
                data.putString("prop61", "free");
            } else {
                data.putString("prop61", "advertiser");
            }
        }

        // Examples: both links give "facebook_page_link,twitter_page_link", Facebook alone gives
        // "facebook_page_link," with its trailing comma, and neither gives an empty string.
        StringBuilder prop60 = new StringBuilder();
        if (facebookLink != null) {
            prop60.append("facebook_page_link,");
        }
        if (twitterLink != null) {
            prop60.append("twitter_page_link");
        }
        data.putString("prop60", prop60.toString());

        Log.admsPageView(this, data);
        // End Adobe

        // linkback
        m_ypcstRequestId = UUID.randomUUID().toString();
        m_ypcst.setRequestId(m_ypcstRequestId);
        m_ypcst.request("737");
        // End linkback
    }
}
