/*
 * Shows the detail card for one business listing and wires up its secondary actions, such as menu,
 * reservations, online ordering, showtimes, appointments, notes and a ride estimate. On creation
 * it runs a loader that fills a per-tab BPPViewModel with the business, unless the view model
 * still holds one after a configuration change. When the load finishes it notifies the host,
 * starts more background downloads through BPPBgNetworkCalls and builds the card from the view
 * model. Those background calls report back through onDownloadSuccessful with an integer type,
 * which is switched to a UI update on the main thread. All clicks go to one onClick that switches
 * on the view id, starts the matching screen and then logs the click. The host must implement
 * OnDetailFragmentListener and be a BPPActivity, because both are cast directly.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.model.LatLng;
import com.pelnonix.android.libhelper.firebaseanalytics.FirebaseAnalyticsHelper;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessNote;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Hours;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.Uber;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.intent.BPPMoreInfoIntent;
import com.pelnonix.android.ypmobile.intent.MenuIntent;
import com.pelnonix.android.ypmobile.intent.NotesIntent;
import com.pelnonix.android.ypmobile.intent.ShowtimesIntent;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.log.BPPLogging;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.android.ypmobile.view.BPPSecondaryActionItem;
import com.pelnonix.androidtablet.ypmobile.R;

/**
 * Fragment showing the business card details and its secondary actions
 */
public class BPPDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener,
        BPPDownloadListener {

    /**
     * Set in onAttach; onClickAddToMyBook passes it to the analytics helper.
     */
    private Context mContext;

    /**
     * The same id is used to init and to destroy the loader. Destroying it after a finished load
     * means a later initLoader builds a fresh loader instead of reusing the finished one.
     */
    private static final int LOADER_ID_BUSINESS = 1;

    /**
     * Callbacks into the hosting activity. onAttach casts the activity to this type and throws if
     * it does not implement it.
     */
    public interface OnDetailFragmentListener {
        void onDetailsDownloaded();

        void onMapZoomToServingLocation();

        boolean showHideMyBookViewOnMap(boolean show);

        void showMapInExpandState();
    }

    private View mView;

    /**
     * Toggle state for the hours section, read in onClick. setUpBusinessCardDetails sets it to 2
     * when it shows formatted hours, a tap flips it to 1 while detail rows are shown, and another
     * tap sets it back to 2. While it is still 0, neither switch case matches and a tap does
     * nothing.
     */
    private int mHoursCollapsed;

    private OnDetailFragmentListener mCallback;

    /**
     * Runs the secondary downloads (extra details, notes, add and remove from my book) and reports
     * results back through this fragment as its BPPDownloadListener.
     */
    private BPPBgNetworkCalls mBgNetworkCalls;
    /**
     * Per-tab shared state keyed by the activity's tab id, so it outlives fragment recreation. The
     * loader writes the business here, and every method of this fragment reads the business, ride
     * data and network error flag from here.
     */
    private BPPViewModel mBppViewModel;

    /**
     * The argument keys must match the keys read back in onCreate, which forwards them to the
     * loader.
     */
    public static BPPDetailsFragment newInstance(String listingId, boolean downloadRequired, boolean isYpId,
            String listingType) {
        BPPDetailsFragment f = new BPPDetailsFragment();

        Bundle args = new Bundle();
        args.putString("listingId", listingId);
        args.putBoolean("downloadRequired", downloadRequired);
        args.putBoolean("isYpId", isYpId);
        args.putString("listingType", listingType);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must implement OnDetailFragmentListener. The cast failure is rethrown with the
        // activity named in the message.
        try {
            mCallback = (OnDetailFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnDetailFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBgNetworkCalls = new BPPBgNetworkCalls(getContext(), this);
        // The host context must be a BPPActivity, whose tab id selects which view model instance
        // this fragment shares.
        mBppViewModel = BPPViewModel.getInstance(((BPPActivity) getContext()).getTabId());

        // Load the business unless it survived a configuration change
         if (savedInstanceState == null ||
               mBppViewModel.getBusiness() == null) {
            // Copies the four factory arguments into a fresh bundle for the loader.
            Bundle args = new Bundle();
            args.putString("listingId", getArguments().getString("listingId"));
            args.putBoolean("downloadRequired", getArguments().getBoolean("downloadRequired"));
            args.putBoolean("isYpId", getArguments().getBoolean("isYpId"));
            args.putString("listingType", getArguments().getString("listingType"));

            // forceLoad is required here because the loader's onStartLoading only delivers a
            // cached business and loads on a content change. Without forceLoad, an empty view
            // model would never trigger loadInBackground.
            getLoaderManager().initLoader(LOADER_ID_BUSINESS, args, BPPDetailsFragment.this)
                    .forceLoad();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Kept in mView, because every later lookup goes through this root.
        mView = inflater.inflate(R.layout.fragment_business_details, container, false);
        return mView;
    }

   @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
       // After a configuration change with the business still in the view model, the card is
       // rebuilt from memory with no new download.
       if (savedInstanceState != null &&
               mBppViewModel.getBusiness() != null) {
           // On configuration changes
           setUpBusinessCardDetails(mBppViewModel.getBusiness());
            onDownloadSuccessful(1);
            // Replays the ride price update from the cached ride data when the ride item applies
            // to this business.
            if(BPPUtil.showUber(mBppViewModel.getBusiness(), getContext())){
                onDownloadSuccessful(2);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Bundle args holds the four listing keys copied in onCreate.
        return new BusinessDetailsLoader(getContext(), args);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The host is told first, so it learns the download ended even when it failed.
        mCallback.onDetailsDownloaded();

        // On a network error the method returns before the card is filled and before the loader is
        // destroyed.
        if (mBppViewModel.isNetworkError()) return;

        // The flag tells the background calls whether to fetch a ride estimate as well as the
        // other details.
        boolean downloadUber = BPPUtil.showUber(mBppViewModel.getBusiness(), getContext());
        mBgNetworkCalls.downloadAdditionalDetails(downloadUber);

        // The data argument is not read; the card is built from the view model, which is also what
        // loadInBackground returns.
        setUpBusinessCardDetails(mBppViewModel.getBusiness());

        // Drops the finished loader so its result is not kept and delivered again to this fragment
        // on a later start.
        getLoaderManager().destroyLoader(LOADER_ID_BUSINESS);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Only a true argument triggers a notes download; false leaves everything as it is.
     */
    public void updateMyBookIconAndNotes(boolean myBookAdded) {
        if (myBookAdded) {
            mBgNetworkCalls.downloadNotes();
        }
    }

    /**
     * Unconditional notes download. Case 7 of onDownloadSuccessful redraws the notes item from the
     * view model's business.
     */
    public void refreshNotes(){
        mBgNetworkCalls.downloadNotes();
    }

    /**
     * Needs mView from onCreateView. Each secondary item is explicitly made visible or GONE from
     * the business data, and each shown item gets this fragment as its click listener so that
     * onClick handles it.
     */
    private void setUpBusinessCardDetails(Business b) {
        mView.findViewById(R.id.business_details_fragment).setVisibility(View.VISIBLE);
        ImageView hoursImage = mView.findViewById(R.id.bpp_hours_image);
        View hours = mView.findViewById(R.id.business_mip_hours);
        TextView hoursTypes = mView.findViewById(R.id.business_mip_hours_types);
        ImageView chevron = mView.findViewById(R.id.bpp_hours_chevron);

        Business business = b;
        String[] formattedHours = null;
        // formatOpHours gives a pair: element 0 goes into the day/type label and element 1 into
        // the hours text.
        if (business.hours != null && business.hours.today != null) {
            formattedHours = UIUtil.formatOpHours(business.hours.today);
        }

        // Full formatting path, used only when both parts of today's hours exist.
        if (formattedHours != null && formattedHours[0] != null && formattedHours[1] != null) {

            TextView openNow = mView.findViewById(R.id.business_mip_open);
            // An openNow of "true", in any case, shows the open indicator and any other non-empty
            // value shows the closed one. An empty or null value shows no indicator and sets
            // dp-based margins on the two hours texts instead.
            if(!TextUtils.isEmpty(business.openNow)){
                if("true".equalsIgnoreCase(business.openNow)){
                    openNow.setText("OPEN NOW");
                    openNow.setTextColor(0xFF25AF6B);
                    openNow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_open_indicator, 0, 0, 0);
                }else{
                    openNow.setText("CLOSED NOW");
                    openNow.setTextColor(0xFFE01A4F);
                    openNow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_closed_indicator, 0, 0, 0);
                }
                openNow.setVisibility(View.VISIBLE);
            }else {
                RelativeLayout.LayoutParams hoursTypesParams = (RelativeLayout.LayoutParams) hoursTypes.getLayoutParams();
                hoursTypesParams.setMargins(ViewUtil.convertDp(10, getContext()), ViewUtil.convertDp(16, getContext()), ViewUtil.convertDp(20, getContext()), ViewUtil.convertDp(12, getContext()));
                hoursTypes.setLayoutParams(hoursTypesParams);

                RelativeLayout.LayoutParams hoursParams = (RelativeLayout.LayoutParams) hours.getLayoutParams();
                hoursParams.setMargins(0, ViewUtil.convertDp(16, getContext()), ViewUtil.convertDp(14, getContext()), ViewUtil.convertDp(8, getContext()));
                hours.setLayoutParams(hoursParams);
            }

           // The collapsed view keeps only the first line of each part. Example: label
           // "Mon-Fri\nSat" with hours "9am-5pm\n10am-2pm" shows "Mon-Fri" and "9am-5pm". Only the
           // label's line count is checked.
           String [] temp = formattedHours[0].split("\n");
           String [] temp1 = formattedHours[1].split("\n");
           if(temp.length > 1){
               formattedHours[0] = temp[0];
               formattedHours[1] = temp1[0];
           }

            hoursTypes.setText(formattedHours[0]);
            ((TextView) hours).setText(formattedHours[1]);
            chevron.setVisibility(View.VISIBLE);
            // Either the chevron or the whole hours row (listener set below) toggles the detail
            // rows in onClick.
            chevron.setOnClickListener(this);
            mHoursCollapsed = 2; // collapsed
            hoursTypes.setVisibility(View.VISIBLE);
            hours.setVisibility(View.VISIBLE);
            hoursImage.setVisibility(View.VISIBLE);
        } else {
            // Fallback when today's hours could not be formatted. The day's text is shown only
            // when closed is 0; the chevron is not set up, so mHoursCollapsed stays unchanged.
            Spanned closedTodayHours = UIUtil.formatHoursToday(b);
            if (closedTodayHours != null && b.closed == 0) {
                ((TextView) hours).setText(closedTodayHours);
                RelativeLayout.LayoutParams hoursTypesParams = (RelativeLayout.LayoutParams) hoursTypes.getLayoutParams();
                hoursTypesParams.rightMargin = 0;
                hoursTypes.setVisibility(View.VISIBLE);
                hours.setVisibility(View.VISIBLE);
                hoursImage.setVisibility(View.VISIBLE);
            }
        }

        // If the hours text is still GONE after the two branches, the whole hours row is hidden.
        // Otherwise tapping anywhere in the row toggles it like the chevron.
        if (hours.getVisibility() == View.GONE) {
            mView.findViewById(R.id.bpp_hours_layout).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.bpp_hours_layout).setOnClickListener(this);
        }

        BPPSecondaryActionItem bppViewMenu = mView.findViewById(R.id.bpp_view_menu);
        BPPSecondaryActionItem bppViewProducts = mView.findViewById(R.id.bpp_view_products);
        BPPSecondaryActionItem bppViewServices = mView.findViewById(R.id.bpp_view_services);

        // menuCategory is compared with three distinct words, so at most one of the three items
        // appears. All three are hidden when there is no menu or closed is not 0.
        if (b.hasMenu && b.closed == 0) {
            if ("menu".equalsIgnoreCase(b.menuCategory)) {
                bppViewMenu.setDrawableAndTitle(R.drawable.ic_bpp_view_menu, "View Menu");
                bppViewMenu.setOnClickListener(this);
                bppViewMenu.setVisibility(View.VISIBLE);
            } else {
                bppViewMenu.setVisibility(View.GONE);
            }

            if ("products".equalsIgnoreCase(b.menuCategory)) {
                bppViewProducts.setDrawableAndTitle(R.drawable.ic_bpp_view_services, "View Products");
                bppViewProducts.setOnClickListener(this);
                bppViewProducts.setVisibility(View.VISIBLE);
            } else {
                bppViewProducts.setVisibility(View.GONE);
            }

            if ("services".equalsIgnoreCase(b.menuCategory)) {
                bppViewServices.setDrawableAndTitle(R.drawable.ic_bpp_view_services, "View Services");
                bppViewServices.setOnClickListener(this);
                bppViewServices.setVisibility(View.VISIBLE);
            } else {
                bppViewServices.setVisibility(View.GONE);
            }
        } else {
            bppViewMenu.setVisibility(View.GONE);
            bppViewProducts.setVisibility(View.GONE);
            bppViewServices.setVisibility(View.GONE);
        }

        BPPSecondaryActionItem bppBookATable = mView.findViewById(R.id.bpp_book_a_table);
        // Shown only when features exist and reservations are enabled. onClick opens
        // reservationURL in a web view.
        if (b.features != null && b.features.actions.reservations) {
            bppBookATable.setDrawableAndTitle(R.drawable.ic_bpp_book_a_table, "Book a Table");
            bppBookATable.setOnClickListener(this);

            bppBookATable.setVisibility(View.VISIBLE);
        } else {
            bppBookATable.setVisibility(View.GONE);
        }

        BPPSecondaryActionItem bppOrderOnline = mView.findViewById(R.id.bpp_order_online);
        if (b.features != null && b.features.actions.orderOnline) {
            bppOrderOnline.setDrawableAndTitle(R.drawable.ic_bpp_order_online, "Order Online");
            bppOrderOnline.setOnClickListener(this);

            bppOrderOnline.setVisibility(View.VISIBLE);
        } else {
            bppOrderOnline.setVisibility(View.GONE);
        }

        BPPSecondaryActionItem bppShowTime = mView.findViewById(R.id.bpp_show_times);
        // Ticketing plus movie times gives the "Showtimes & Tickets" title, and movie times alone
        // give "Show Times". onClick recomputes the ticketing flag for the showtimes screen.
        if ( b.features != null && b.features.actions.hasMovieTimes && b.features.actions.isMovieTicketing) {
            bppShowTime.setDrawableAndTitle(R.drawable.ic_bpp_showtimes_tickets, "Showtimes & Tickets");
            bppShowTime.setOnClickListener(this);

            bppShowTime.setVisibility(View.VISIBLE);
        }else if(b.features != null && b.features.actions.hasMovieTimes){
            bppShowTime.setDrawableAndTitle(R.drawable.ic_bpp_showtimes_tickets, "Show Times");
            bppShowTime.setOnClickListener(this);

            bppShowTime.setVisibility(View.VISIBLE);
        }else {
            bppShowTime.setVisibility(View.GONE);
        }

        BPPSecondaryActionItem bppMakeAppointment = mView.findViewById(R.id.bpp_book_appointment);
        if (b.features != null && b.features.actions.hasScheduling) {
            bppMakeAppointment.setDrawableAndTitle(R.drawable.ic_bpp_make_appointment, getString(R.string.book_appointment_one_line));
            bppMakeAppointment.setOnClickListener(this);

            bppMakeAppointment.setVisibility(View.VISIBLE);
        } else {
            bppMakeAppointment.setVisibility(View.GONE);
        }

        // Profile plus CTA
        LinearLayout profilePlusActionLayout = mView.findViewById(R.id.bpp_profile_plus_cta_layout);

        if (b.features != null && b.features.business_cta != null && b.features.business_cta.length > 0) {
            // Picks the first call-to-action whose ctaType equals "Mobile" (case-sensitive). A
            // position of -1 means none matched and the layout is hidden.
            int position = -1;
            for (int i = 0; i < b.features.business_cta.length; i++) {
                if (b.features.business_cta[i].ctaType.equals("Mobile")) {
                    position = i;
                    break;
                }
            }

            if (position > -1) {
                profilePlusActionLayout.setVisibility(View.VISIBLE);

                TextView ctaDescription = mView.findViewById(R.id.bpp_cta_description);
                ctaDescription.setText(b.features.business_cta[position].description);

                TextView actionLabel = mView.findViewById(R.id.bpp_cta_text);
                actionLabel.setText(b.features.business_cta[position].text);

                RelativeLayout ctaAction = mView.findViewById(R.id.bpp_cta_action_layout);

                // Integer math on 75 percent of the screen width: 1080 px gives 810 px.
                int minWidth = (ViewUtil.getScreenWidth() * 75) / 100;
                ctaAction.setMinimumWidth(minWidth);

                ctaAction.setOnClickListener(this);
                // The URL travels as the view tag and is read back in onClick for
                // bpp_cta_action_layout.
                ctaAction.setTag(b.features.business_cta[position].url);
            } else {
                profilePlusActionLayout.setVisibility(View.GONE);
            }
        } else {
            profilePlusActionLayout.setVisibility(View.GONE);
        }

        // custom action item
        BPPSecondaryActionItem customLink = mView.findViewById(R.id.bpp_custom_link);
        String customLabel = b.customLabel;
        String customLink1 = b.customLink;
        // Needs both a label and a link. The link is read again from the business in onClick.
        if (customLabel != null && customLink1 != null) {
            customLink.setDrawableAndTitle(R.drawable.ic_bpp_custom_link, customLabel);
            customLink.setOnClickListener(this);
        } else {
            customLink.setVisibility(View.GONE);
        }

        // The listener is set before checkAndShowNotes decides whether the item is visible.
        mView.findViewById(R.id.bpp_notes).setOnClickListener(this);

        checkAndShowNotes(b);

        if (BPPUtil.showMoreInfoActionButton(getContext())) {
            ((BPPSecondaryActionItem) mView.findViewById(R.id.bpp_more_info)).setDrawableAndTitle(
                    R.drawable.ic_bpp_more_info, "More Info");
            mView.findViewById(R.id.bpp_more_info).setOnClickListener(this);
        } else {
            mView.findViewById(R.id.bpp_more_info).setVisibility(View.GONE);
        }

        BPPSecondaryActionItem uberRides = mView.findViewById(R.id.bpp_uber);
        if (BPPUtil.showUber(b, getContext())) {
            // The title starts without a price. updateUberPriceEstimate replaces it once a price
            // estimate arrives.
            uberRides.setDrawableAndTitle(R.drawable.ic_bpp_uber_rides, "Ride there with Uber - ");
            uberRides.setOnClickListener(this);
            uberRides.setVisibility(View.VISIBLE);
            uberRides.showBottomBoarderLine();
        } else {
            uberRides.setVisibility(View.GONE);
        }

        BPPSecondaryActionItem yext = mView.findViewById(R.id.bpp_yext);
        // The message decides visibility and the URL decides clickability, so a message without a
        // URL shows as a non-clickable item.
        if (!TextUtils.isEmpty(b.yextMessage)) {
            yext.setDrawableAndTitle(R.drawable.ic_bpp_yext, b.yextMessage);
            if (!TextUtils.isEmpty(b.yextUrl)) {
                yext.setOnClickListener(this);
            } else {
                yext.setClickable(false);
            }

            yext.setVisibility(View.VISIBLE);
            yext.showBottomBoarderLine();
        } else {
            yext.setVisibility(View.GONE);
        }

        // Adjust margins
        ViewUtil.adjustTextViewMargins(mView);
    }

    /**
     * Used at card set-up and for download type 7. It shows the first note's text if any note
     * exists, a default prompt if the business is in my book, and otherwise hides the item.
     */
    private void checkAndShowNotes(Business b) {
        BusinessNote[] notes;
            notes = b.notes;
        // Profile plus notes
        BPPSecondaryActionItem notesText = mView.findViewById(R.id.bpp_notes);
        notesText.setVisibility(View.VISIBLE);

        if (notes != null && notes.length>0) {
            notesText.setDrawableAndTitleForNotes(R.drawable.ic_bpp_notes, notes[0].notes);
        } else if (b.inMyBook) {
            notesText.setDrawableAndTitle(
                    R.drawable.ic_bpp_notes, getString(R.string.default_notes_text));
        } else
            notesText.setVisibility(View.GONE);

    }

    private void zoomMapToServingLocation() {
        mCallback.onMapZoomToServingLocation();
    }

    /**
     * Replaces the ride title only when the view model has ride data with a non-null price
     * estimate; otherwise the initial title stays.
     */
    private void updateUberPriceEstimate() {
        BPPSecondaryActionItem uberRides = mView.findViewById(R.id.bpp_uber);
        if (mBppViewModel.getUber() != null) {
            String priceEstimate = mBppViewModel.getUber().priceEstimate;
            if (priceEstimate != null) {
                uberRides.setDrawableAndTitle(R.drawable.ic_bpp_uber_rides,
                        String.format(getString(R.string.ride_there_with_uber), priceEstimate));
            }
        }
    }

    private void handleMyBookAdd() {
        // The toast text is built from the business's collections after an add; this runs for
        // download type 5.
        CharSequence str = UIUtil.formatMybookAdded(mBppViewModel.getBusiness().collections);
        Toast.makeText(getContext(), str.toString(), Toast.LENGTH_LONG).show();

        updateMyBookIconAndNotes(false);
        mCallback.showHideMyBookViewOnMap(false);
    }

    private void handleMyBookRemoved() {
        // Runs for download type 6 and shows a toast built from the removed business.
        CharSequence str = UIUtil.formatMybookRemoved(mBppViewModel.getBusiness());
        Toast.makeText(getContext(), str.toString(), Toast.LENGTH_LONG).show();

        // update my book icon
        updateMyBookIconAndNotes(false);
        mCallback.showHideMyBookViewOnMap(false);
    }

    @Override
    public void onDownloadSuccessful(final int type) {
        // Results can arrive after the fragment is detached; without an activity there is nothing
        // to update, so the result is dropped.
        if (getActivity() == null)
            return;

        // Posted to the UI thread because the views below must not be touched from the thread that
        // reported the download. Types with no case are ignored.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                switch (type) {
                    case 5:
                        handleMyBookAdd();
                        break;
                    case 6:
                        handleMyBookRemoved();
                        break;
                    case 2:
                        updateUberPriceEstimate();
                        break;
                    case 8:
                        zoomMapToServingLocation();
                        break;
                    case 7:
                        checkAndShowNotes(mBppViewModel.getBusiness());
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The business is read from the view model at click time, not captured when the card was
        // built.
        Business business = mBppViewModel.getBusiness();

        switch (v.getId()) {
            case R.id.bpp_view_products:
            case R.id.bpp_view_services:
            case R.id.bpp_view_menu:
                MenuIntent menuIntent = new MenuIntent(getContext());
                menuIntent.setBusiness(business);
                startActivity(menuIntent);
                break;
            case R.id.bpp_book_a_table:
                WebViewIntent webViewIntent = new WebViewIntent(getContext());
                webViewIntent.setTitle(getString(R.string.book_table_one_line));
                webViewIntent.setUrl(business.features.actions.reservationURL);
                startActivity(webViewIntent);
                Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionBookedTable, true, false);
                break;
            // From state 2, it shows the full multi-line hours, points the chevron up and adds the
            // detail rows. From state 1, it trims back to first lines, points the chevron down and
            // removes the rows. States 1 and 2 are only set after set-up found today's hours.
            case R.id.bpp_hours_chevron:
            case R.id.bpp_hours_layout:
                View hours = mView.findViewById(R.id.business_mip_hours);
                TextView hoursTypes = mView.findViewById(R.id.business_mip_hours_types);
                ImageView hoursChevron = mView.findViewById(R.id.bpp_hours_chevron);
                switch (mHoursCollapsed) {
                    case 2:
                        mHoursCollapsed = 1;
                        String[] formattedHours = UIUtil.formatOpHours(business.hours.today);
                        if (formattedHours != null && formattedHours[0] != null && formattedHours[1] != null) {
                            hoursTypes.setText(formattedHours[0]);
                            ((TextView) hours).setText(formattedHours[1]);
                            hoursChevron.setImageResource(R.drawable.ic_bpp_hours_chevron_up);
                        }

                        showDetailHours();
                        break;
                    case 1:
                        mHoursCollapsed = 2;
                        String[] formattedHours2 = UIUtil.formatOpHours(business.hours.today);
                        if (formattedHours2 != null && formattedHours2[0] != null && formattedHours2[1] != null) {
                            // Same trimming as at set-up: "Mon-Fri\nSat" and "9am-5pm\n10am-2pm"
                            // collapse to "Mon-Fri" and "9am-5pm".
                            String [] temp1 = formattedHours2[0].split("\n");
                            String [] temp2 = formattedHours2[1].split("\n");

                            hoursTypes.setText(temp1[0]);
                            ((TextView) hours).setText(temp2[0]);

                            hoursChevron.setImageResource(R.drawable.ic_bpp_hours_chevron_down);
                        }

                        hideDetailHours();
                        break;
                }
                break;
            case R.id.bpp_book_appointment:
                final Business appointmentBusiness = business;
                WebViewIntent appointMentIntent = new WebViewIntent(getContext());
                appointMentIntent.setTitle(getString(R.string.book_appointment_one_line));
                appointMentIntent.setUrl(appointmentBusiness.features.actions.schedulingURL);
                startActivity(appointMentIntent);
                break;
            case R.id.bpp_order_online:
                WebViewIntent orderOnlineIntent = new WebViewIntent(getContext());
                orderOnlineIntent.setTitle(getString(R.string.order_online_one_line));
                orderOnlineIntent.setUrl(business.features.actions.orderOnlineURL);
                startActivity(orderOnlineIntent);
                break;
            case R.id.bpp_show_times:
                ShowtimesIntent showtimesIntent = new ShowtimesIntent(getContext());
                showtimesIntent.setBusiness(business);
                showtimesIntent.setTicketingEnabled(business.features != null &&
                        business.features.actions.isMovieTicketing);
                startActivity(showtimesIntent);
                break;
            case R.id.bpp_cta_action_layout:
                // Reads the URL set as the tag during set-up.
                String url = (String) v.getTag();
                WebViewIntent profilePlusWebViewIntentintent = new WebViewIntent(getContext());
                profilePlusWebViewIntentintent.setUrl(url);
                profilePlusWebViewIntentintent.setTitle(business.name);
                startActivity(profilePlusWebViewIntentintent);
                break;
            case R.id.bpp_custom_link:
                WebViewIntent customLinkIntent = new WebViewIntent(getContext());
                customLinkIntent.setUrl(business.customLink);
                customLinkIntent.setTitle(business.name);
                startActivity(customLinkIntent);
                break;
            case R.id.bpp_notes:
                NotesIntent notesIntent = new NotesIntent(getContext());
                notesIntent.setBusiness(business);
                notesIntent.setHasExisting(business.hasNote);

                // When a note exists, the first one is passed for editing. Otherwise the notes
                // screen opens with only the business and its hasNote flag.
                BusinessNote [] notes = business.notes;
                if(notes != null && notes.length>0) {
                    notesIntent.setEditing(notes[0]);
                }
                // Started from the activity with request code 5, so the result goes to the
                // activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(notesIntent, 5);
                break;
            case R.id.bpp_more_info:
                BPPMoreInfoIntent moreInfoIntent = new BPPMoreInfoIntent(getContext());
                moreInfoIntent.setBusiness(business);
                startActivity(moreInfoIntent);
                break;
            case R.id.bpp_uber:
                // Nothing happens without ride data in the view model.
                Uber uber = mBppViewModel.getUber();
                if (uber != null) {
                    // Joins the non-null parts with ", ". Example: "1 Main St", "Springfield",
                    // null state, zip "12345" gives "1 Main St, Springfield, 12345" before URL
                    // encoding.
                    StringBuilder builder = new StringBuilder();
                    if (business.address != null) {
                        builder.append(business.address);
                        builder.append(", ");
                    }
                    if (business.city != null) {
                        builder.append(business.city);
                        builder.append(", ");
                    }
                    if (business.state != null) {
                        builder.append(business.state);
                        builder.append(", ");
                    }
                    if (business.zip != null) {
                        builder.append(business.zip);
                    }

                    uber.address = Uri.encode(builder.toString());

                    // Tries the app intent first and falls back to the web intent when no activity
                    // handles it.
                    try {
                        startActivity(AppUtil.getUberIntent(getContext(), uber));
                    } catch (ActivityNotFoundException e) {
                        startActivity(AppUtil.getUberWebIntent(getContext(), uber));
                    }

                    final Location myLocation = Data.appSession().getLocation();

                    // Stays -1 in the log when no location is available.
                    double distanceMiles = -1;

                    // Measures from the session location when its source is 0, otherwise from the
                    // last device location if one exists.
                    if (myLocation != null && myLocation.source == 0) {
                        distanceMiles = UIUtil.calculateDistance(business,
                                new LatLng(myLocation.latitude, myLocation.longitude));
                    } else {
                        // Otherwise measure from the last device location
                        if (Data.appSession().getLastDeviceLocation() != null) {
                            final android.location.Location gpsLocation = Data.appSession().getLastDeviceLocation();
                            distanceMiles = UIUtil.calculateDistance(business,
                                    new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude()));
                        }
                    }

                    LocalyticsLogging.getInstance().eventUseUber(mBppViewModel.getBusiness(), distanceMiles, uber.priceEstimate);
                }
                break;
            case R.id.bpp_yext:
                WebViewIntent yextIntent = new WebViewIntent(getContext());
                yextIntent.setTitle(business.name);
                yextIntent.setUrl(business.yextUrl);
                startActivity(yextIntent);
                break;

            case R.id.bpp_address_layout:
                mCallback.showMapInExpandState();
                break;
        }

        // Runs after the switch for every clicked view, including ids with no case.
        BPPLogging.getInstance().logClick(getContext(),v.getId(), business);
    }

    /**
     * Rebuilds the detail rows from hours.details after removeAllViews, so repeated expands do not
     * duplicate rows. Without details, it falls back to hours formatted from the description.
     */
    private void showDetailHours() {
        Business b = mBppViewModel.getBusiness();
        if (b.hours != null && b.hours.details != null) {
            LinearLayout hoursDetails = mView.findViewById(R.id.business_details_op_hours_container);
            hoursDetails.removeAllViews();

            for (int i = 0, mi = b.hours.details.length; i < mi; i++) {
                View itemView = getActivity().getLayoutInflater().inflate(R.layout.view_hours_item, hoursDetails, false);

                Hours dh = b.hours.details[i];

                ((TextView) itemView.findViewById(R.id.hours_label)).setText(dh.label);
                // Each row shows formatted days and hours, or the free text with the label's right
                // margin cleared. A row with neither is skipped rather than added empty.
                if (dh.hours != null) {
                    String[] formattedHours = UIUtil.formatOpHours(dh.hours);
                    ((TextView) itemView.findViewById(R.id.hours_days)).setText(formattedHours != null ? formattedHours[0] : null);
                    ((TextView) itemView.findViewById(R.id.hours_hours)).setText(formattedHours != null ? formattedHours[1] : null);
                } else if (dh.text != null) {
                    View hours = itemView.findViewById(R.id.hours_days);
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) hours.getLayoutParams();
                    p.rightMargin = 0;

                    ((TextView) itemView.findViewById(R.id.hours_hours)).setText(dh.text);
                } else {
                    continue;
                }

                hoursDetails.addView(itemView);
            }
            hoursDetails.setVisibility(View.VISIBLE);
        } else {
            // The result may be a Spanned or a String, and the cast below keeps the spans when
            // present.
            Object opdisplay = UIUtil.formatOpHoursDisplay(b.description);
            if (opdisplay != null && !opdisplay.toString().isEmpty()) {
                View hours = mView.findViewById(R.id.business_details_op_hours);
                hours.setVisibility(View.VISIBLE);
                ((TextView) hours).setText((opdisplay instanceof Spanned ? (Spanned) opdisplay : (String) opdisplay));
            }
        }
    }

    /**
     * Removes the rows and hides both the detail list and the description-based hours text.
     */
    private void hideDetailHours() {
        LinearLayout hoursDetails = mView.findViewById(R.id.business_details_op_hours_container);
        hoursDetails.removeAllViews();
        hoursDetails.setVisibility(View.GONE);

        mView.findViewById(R.id.business_details_op_hours).setVisibility(View.GONE);
    }

    /**
     * Toggles my-book membership from the current inMyBook flag. Removal is logged through
     * logMyBookRemove and an add through the analytics helper. Any exception is printed rather
     * than thrown to the caller.
     */
    public void onClickAddToMyBook () {
        Business business = mBppViewModel.getBusiness();

        try {
            if (business.inMyBook) {
                mBgNetworkCalls.removeFromMybook();
                logMyBookRemove(business, "MIP_business_detail");
            } else {
                mBgNetworkCalls.addToMyBook();
                FirebaseAnalyticsHelper.getInstance(mContext).eventFavoriteBusiness(business);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void logMyBookRemove(Business business, String location) {
        // Two tracking bundles are sent with fixed keys and values; only the location and category
        // code vary with the call.
        Bundle trackingData = new Bundle();
        trackingData.putString("prop6", "1774");
        trackingData.putString("eVar6", "1774");
        trackingData.putString("prop8", location);
        trackingData.putString("eVar8", location);
        trackingData.putString("prop65", LogUtil.getCategoryCode(business));
        trackingData.putString("events", "event57");

        Log.admsClick(getActivity(), trackingData);

        Bundle trackingData1 = new Bundle();
        trackingData1.putString("linkType", "1774");
        trackingData1.putParcelable("business", business);
        Log.ypcstClick(getActivity(), trackingData1);
    }

    /**
     * get business details from the network
     */
    private static class BusinessDetailsLoader extends AsyncTaskLoader<Business> {
        /**
         * Copied from the loader bundle. A null bundle leaves the defaults: null strings and false
         * flags.
         */
        private String mListingId;
        private boolean mDownloadRequired;
        private boolean mIsYpId;
        private String mListingType;
        private Context mContext;

        /**
         * The context must be a BPPActivity, since every view model lookup casts it.
         */
        private BusinessDetailsLoader(Context context, Bundle args) {
            super(context);

            this.mContext = context;
            if (args != null) {
                mListingId = args.getString("listingId");
                mDownloadRequired = args.getBoolean("downloadRequired");
                mIsYpId = args.getBoolean("isYpId");
                mListingType = args.getString("listingType");
            }
        }

        @Override
        public void deliverResult(Business data) {
            // A reset loader drops results, and a stopped one discards them without caching.
            if (isReset()) {
                return;
            }

            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onStartLoading() {
            // Hands an already loaded business straight to the callbacks. A real load runs only
            // after a content change, which is why onCreate calls forceLoad.
            if (BPPViewModel.getInstance(((BPPActivity)mContext).getTabId()).getBusiness() != null) {
                deliverResult(BPPViewModel.getInstance(((BPPActivity)mContext).getTabId()).getBusiness());
            }

            if (takeContentChanged()) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Stopping cancels any running background load.
            cancelLoad();
        }

        @Override
        protected void onReset() {
            onStopLoading();
        }

        @Override
        public Business loadInBackground() {
            // When a download is required, the business is cleared before downloading, so a
            // download that does not store one returns null instead of a stale business. Otherwise
            // the stored business is returned with no network call.
            if (mDownloadRequired) {
                BPPViewModel.getInstance(((BPPActivity)mContext).getTabId()).setBusiness(null);
                BPPNetworkCalls.getInstance().downloadBusinessDetails(mContext, mListingId, mIsYpId, mListingType);
            }
            return BPPViewModel.getInstance(((BPPActivity)mContext).getTabId()).getBusiness();
        }
    }
}
