/*
 * Builds analytics parameter Bundles for a business detail page and sends them on two channels,
 * ADMS and YPCST, through Log's page-view, click and impression calls. A single lazily created
 * instance holds the ADMS page name from setBppPageName. getADMSBundle copies that name into every
 * click bundle it builds, and logPageView uses it as pageName, so the name should be set before
 * logging. Most click methods follow one path: an ADMS bundle keyed by a link id gets click
 * events, a heading code and the city/state and ypId from logGeoYPID, and is sent. Then a YPCST
 * bundle with the same link id, sometimes carrying the Business parcelable, is sent. logPageView
 * instead collects comma-terminated feature tags for both channels.
 */
package com.pelnonix.android.ypmobile.log;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnonix.android.libhelper.facebook.FacebookHelper;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessSearchResult;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class BPPLogging {

	/**
	 * Created on the first getInstance call and returned by every later call, so the page name and
	 * flags below are shared by all callers.
	 */
	private static BPPLogging loggingInstance;

	/**
	 * Null until setBppPageName is called; written into prop8/eVar8 of every getADMSBundle result
	 * and used as pageName for page views and the Uber click.
	 */
	private String mAdmsBppPageName;
	/**
	 * Read only by the favorite case of logClick: when true, clicking a business already in MyBook
	 * logs link 516 with event56, otherwise that click sends nothing.
	 */
	private boolean mOrganizingMyBook;
	/**
	 * When true, logPageView adds the check-in tag on both channels, whatever the business holds.
	 */
	private boolean mCheckInButtonShown;

	public static BPPLogging getInstance() {
		if (loggingInstance == null) {
			loggingInstance = new BPPLogging();
		}

		return loggingInstance;
	}

	private BPPLogging() {
	}

	public void setBppPageName(String pageName) {
		mAdmsBppPageName = pageName;
	}

	/**
	 * Prefers the business's own heading code and falls back to the impression's; nothing is sent
	 * for a null business or when both codes are empty.
	 */
	public void logFacebookEvent(Context context, Business business) {
		if (business != null) {
			String headingCode = null;

			if (!TextUtils.isEmpty(business.headingCode)) {
				headingCode = business.headingCode;
			} else if (business.impression != null) {
				headingCode = business.impression.headingCode;
			}

			if (!TextUtils.isEmpty(headingCode)) {
				FacebookHelper.getInstance(context).facebookEventLog(context, "MIP_Views", headingCode);
			}
		}
	}

	/**
	 * Fixed page name and page id; no business data is attached on either channel.
	 */
	public void logGasPageView(Context context) {
		// ADMS
		Bundle admsParam = new Bundle();
		admsParam.putString("pageName", "MIP_gas_detail");
		Log.admsPageView(context, admsParam);

		// YPCST
		Bundle ypcstParam = new Bundle();
		ypcstParam.putString("pageId", "646");
		Log.ypcstPageView(context, ypcstParam);
	}

	/**
	 * Requires a non-null business with non-null impression and description, which are
	 * dereferenced without checks. Each tag ends in a comma, so a business with a menu and photos
	 * gives prop60 "menu,photo,". The ADMS and YPCST spellings of a tag can differ, as in
	 * service_menu and service-menu.
	 */
	public void logPageView(Context context, Business business) {
		// ADMS
		Bundle admsParam = new Bundle();
		admsParam.putString("pageName", mAdmsBppPageName);
		admsParam.putString("events", "event5");
		// Writes prop56 and prop75; logGeoYPID dereferences business.impression.
		logGeoYPID(admsParam, business);
		String headingCode = business.impression.headingCode;

		if (headingCode != null) {
			admsParam.putString("prop62", headingCode);
		}

		String listingType = business.listingType;

		// Any non-null listing type other than "free", compared case-insensitively, is recorded as
		// advertiser; a null type leaves prop61 unset.
		if (listingType != null) {
			if (listingType.equalsIgnoreCase("free")) {
				admsParam.putString("prop61", "free");
			} else {
				admsParam.putString("prop61", "advertiser");
			}
		}

		// ADMS additional events (tags)
		StringBuilder admsAdditionalEvents = new StringBuilder();

		// YPCST - pf property
		StringBuilder ypcstPfProp = new StringBuilder();

		// Include Menu
		if (UIUtil.hasRestaurantMenu(business)) {
			// Menu, services and products are exclusive: only the first match in this else-if
			// chain is tagged, so a business with both a menu and services gets only "menu,".
			admsAdditionalEvents.append("menu,");
			ypcstPfProp.append("menu,");
		}
		// Include Service Menu
		else if (UIUtil.hasServices(business)) {
			admsAdditionalEvents.append("service_menu,");
			ypcstPfProp.append("service-menu,");
		}
		// Include Product Menu
		else if (UIUtil.hasProducts(business)) {
			admsAdditionalEvents.append("product_menu,");
			ypcstPfProp.append("product-menu,");
		}

		// Include TripAdvisor
		boolean hasTripAdvisor = false;
		// A TripAdvisor block with rating 0 or less is not tagged and does not suppress the BBB
		// tag below.
		if (business.tripAdvisor != null && business.tripAdvisor.rating > 0) {
			hasTripAdvisor = true;
			admsAdditionalEvents.append("tripadvisor,");
			ypcstPfProp.append("tripadvisor,");
		}

		// Include BBB - do not log if we're already logging TripAdvisor
		if (!hasTripAdvisor && (business.features != null && business.features.bbb_grade != null)) {
			// ADMS gets grade and accreditation, YPCST only "bbb,". For example, accreditation
			// first value "1" and grade first value "A" give "bbb-accredited-A,"; any other
			// accreditation value gives "bbb-A,".
			StringBuilder bbbEvent = new StringBuilder("bbb-");
			if (business.features.bbb_accreditation != null
					&& UIUtil.getFirstValue(business.features.bbb_accreditation).equals("1")) {
				bbbEvent.append("accredited-");
			}
			bbbEvent.append(UIUtil.getFirstValue(business.features.bbb_grade)).append(",");
			admsAdditionalEvents.append(bbbEvent.toString());
			ypcstPfProp.append("bbb,");
		}

		// Include Reservation
		if (business.features != null && business.features.actions.reservations) {
			// features.actions is dereferenced whenever features is non-null; the source code is
			// embedded in the tag, so a source code "abc" gives "reservation-abc," on ADMS and
			// "booktable-abc," on YPCST.
			admsAdditionalEvents.append("reservation-").append(business.features.actions.sourceCode).append(",");
			ypcstPfProp.append("booktable-").append(business.features.actions.sourceCode).append(",");
		}

		// Include OrderOnline
		if (business.features != null && business.features.actions.orderOnline) {
			admsAdditionalEvents.append("grubhub-").append(business.features.actions.sourceCode).append(",");
			ypcstPfProp.append("grub_hub-").append(business.features.actions.sourceCode).append(",");
		}

		// Include Scheduling
		if (business.features != null && business.features.actions.hasScheduling) {
			admsAdditionalEvents.append("scheduling-").append(business.features.actions.sourceCode).append(",");
			ypcstPfProp.append("scheduling-").append(business.features.actions.sourceCode).append(",");
		}

		// Include Showtimes
		if (business.features != null) {
			// Showtimes are tagged on ADMS only, with the ticketing variant chosen when
			// isMovieTicketing is set.
			if (business.features.actions.hasMovieTimes) {
				if (business.features.actions.isMovieTicketing) {
					admsAdditionalEvents.append("showtimes-tickets-").append(business.features.actions.sourceCode).append(",");
				} else {
					admsAdditionalEvents.append("showtimes-").append(business.features.actions.sourceCode).append(",");
				}
			}
		}

		// The Uber tag distinguishes whether the Uber app is installed; this is ADMS only.
		if (BPPUtil.showUber(business,context)) {
			if (AppUtil.isUberAppAvailable(context)) {
				admsAdditionalEvents.append("uber-withapp,");
			} else {
				admsAdditionalEvents.append("uber,");
			}
		}

		// Include Coupons
		if (business.coupons != null && business.coupons.length > 0) {
			admsAdditionalEvents.append("coupon,");
			ypcstPfProp.append("coupon,");
		}

		// Include Photos
		if (business.photosDisplayAllowed) {
			admsAdditionalEvents.append("photo,");
			ypcstPfProp.append("photo-gallery,");
		}

		// Include Video
		if (business.videoId != null) {
			admsAdditionalEvents.append("video,");
			ypcstPfProp.append("video,");
		}

		// Include 360
		if (business.yp360Id != null) {
			admsAdditionalEvents.append("yp360,");
		}

		// Include Rating
		if (business.rateable && business.ratingCount > 0) {
			admsAdditionalEvents.append("ratings,");
			ypcstPfProp.append("reviews,");
		}

		// Include Email Business
		if (business.description.email != null) {
			// Email and website are YPCST-only tags.
			ypcstPfProp.append("email-business,");
		}

		// Include Visit Website
		if (business.description.website != null) {
			ypcstPfProp.append("visit-website,");
		}

		// Include Phone
		if (business.phone != null) {
			admsAdditionalEvents.append("phone,");
		}

		// Include Profile Photo
		if (business.mediaData != null
				&& (business.mediaData.mdPhotos != null && business.mediaData.mdPhotos.length > 0 && "profile"
						.equals(business.mediaData.mdPhotos[0].tags))) {
			// A profile photo counts only when the first media photo's tags equal "profile"; later
			// photos are not checked.
			admsAdditionalEvents.append("profile-photo,");
		}

		// Include Cover Photo
		if (business.coverPhoto != null
				&& (business.coverPhoto.mdPhotos != null && business.coverPhoto.mdPhotos.length > 0)) {
			admsAdditionalEvents.append("cover-photo,");
		}

		// Include in-ContextCheckIn
		if (mCheckInButtonShown) {
			admsAdditionalEvents.append("yp_event_check-in,");
			ypcstPfProp.append("ypEventCheck-in,");
		}

		// Include CTA
		if (business.features != null && business.features.business_cta != null) {
			admsAdditionalEvents.append("mip_cta_link,");
		}

		// Include CustomLink
		if (business.customLabel != null && business.customLink != null) {
			admsAdditionalEvents.append("custom-link,");
			// The custom label is also sent on its own as prop23, and only when both the label and
			// the link are non-null.
			admsParam.putString("prop23", business.customLabel);
			ypcstPfProp.append("custom-link,");
		}

		// Include FeaturedReviews
		if (business.highlightedReviews != null && business.highlightedReviews.length > 0
				&& business.highlightedReviews[0] != null) {
			admsAdditionalEvents.append("featured-review,");
			ypcstPfProp.append("featured-review,");
		}

		// Include additionalEvents in ADMS
		admsParam.putString("prop60", admsAdditionalEvents.toString());

		// Log ADMS
		Log.admsPageView(context, admsParam);

		// YPCST
		Bundle ypcstParam = new Bundle();
		// The YPCST page view is sent first, and the same bundle is then reused. As a result, the
		// impression below also carries pageId 120.
		ypcstParam.putString("pageId", "120");
		Log.ypcstPageView(context, ypcstParam);

		// YPCST - impression
		ypcstParam.putString("moi", "8");
		ypcstParam.putString("pf", ypcstPfProp.toString());
		ypcstParam.putParcelable("business", business);
		Log.ypcstImpression(context, ypcstParam);
	}

	/**
	 * Maps a clicked view id to a link id, and each matched case fills both bundles. An unmatched
	 * id leaves both null, so nothing is sent. After the switch, click events, the heading code,
	 * geo properties and the business parcelable are added by shared rules. logGeoYPID runs for
	 * every matched id, so business and its impression must then be non-null.
	 */
	public void logClick(Context context, int resId, Business business) {
		Bundle admsParam = null;
		Bundle ypcstParam = null;
		// Whether the click events of the business are set as ADMS "events"
		boolean addClickEvents = false;

		switch (resId) {
		case R.id.toolbar_search_icon:
		case R.id.toolbar_search_field:
			admsParam = getADMSBundle("101");
			ypcstParam = getYPCSTBundle("101");
			break;
		case R.id.bpp_claim_this_business_layout:
			admsParam = getADMSBundle("2055");
			ypcstParam = getYPCSTBundle("2055");
			break;
		case R.id.bpp_more_info:
			admsParam = getADMSBundle("1952");
			ypcstParam = getYPCSTBundle("1952");
			addClickEvents = true;
			break;
		case R.id.bpp_custom_link:
			admsParam = getADMSBundle("18");
			// The custom link's label goes into prop23 alongside the link id.
			admsParam.putString("prop23", business.customLabel);
			ypcstParam = getYPCSTBundle("18");
			break;
		case R.id.bpp_mybook_favorite:
			// A business already in MyBook logs 516 with event56 only while organizing; otherwise
			// both bundles stay null. A business not yet in MyBook logs 471 with click events.
			if (business.inMyBook) {
				if (mOrganizingMyBook) {
					admsParam = getADMSBundle("516");
					admsParam.putString("events", "event56");
					ypcstParam = getYPCSTBundle("516");
				}
			} else {
				admsParam = getADMSBundle("471");
				ypcstParam = getYPCSTBundle("471");
				ypcstParam.putParcelable("business", business);
				addClickEvents = true;
			}
			break;
		case R.id.bpp_call_button_layout:
		case R.id.bpp_call_map:
			admsParam = getADMSBundle("82");
			ypcstParam = getYPCSTBundle("82");
			addClickEvents = true;
			break;
		case R.id.bpp_directions_button_layout:
		case R.id.bpp_directions_map:
			admsParam = getADMSBundle("14");
			ypcstParam = getYPCSTBundle("14");
			addClickEvents = true;
			break;
		case R.id.bpp_view_menu:
		case R.id.bpp_view_services:
		case R.id.bpp_view_products:
			String pageId = null;
			// The page id is chosen from the business's content, not from which of the three views
			// was tapped. A business with a restaurant menu logs 1614 even when the services view
			// is clicked, and 1614 is also the fallback.
			if (UIUtil.hasRestaurantMenu(business)) {
				pageId = "1614";
			} else if (UIUtil.hasServices(business)) {
				pageId = "2099";
			} else if (UIUtil.hasProducts(business)) {
				pageId = "2010";
			} else {
				pageId = "1614";
			}
			admsParam = getADMSBundle(pageId);
			if (business.hasNote) {
				// prop60 here marks only whether a note exists, unlike its tag list in
				// logPageView.
				admsParam.putString("prop60", "note");
			}
			ypcstParam = getYPCSTBundle(pageId);
			ypcstParam.putParcelable("business", business);
			addClickEvents = true;
			break;
		case R.id.bpp_btn_photo_viewall:
			admsParam = getADMSBundle("1194");
			admsParam.putString("prop26", "mip_gallery_header");
			ypcstParam = getYPCSTBundle("1194");
			break;
		case R.id.bpp_business_card_gallery_count:
			admsParam = getADMSBundle("1194");
			admsParam.putString("prop26", "top");
			ypcstParam = getYPCSTBundle("1194");
			break;
		case R.id.business_mip_checkin:
			admsParam = getADMSBundle("2439");
			ypcstParam = getYPCSTBundle("2439");
			break;
		case R.id.business_mip_reviews_view_all_top:
			admsParam = getADMSBundle("22");
			admsParam.putString("prop26", "reviews_header");
			ypcstParam = getYPCSTBundle("22");
			addClickEvents = true;
			break;
		case R.id.business_mip_btn_review_viewall:
			admsParam = getADMSBundle("22");
			admsParam.putString("prop26", "bottom");
			ypcstParam = getYPCSTBundle("22");
			addClickEvents = true;
			break;
		case R.id.bpp_coupon_view_all_top:
			admsParam = getADMSBundle("2479");
			ypcstParam = getYPCSTBundle("2479");
			break;
		case R.id.bpp_coupon_list_item:
			admsParam = getADMSBundle("4");
			ypcstParam = getYPCSTBundle("4");
			break;
		case R.id.review_tab_tripadvisor:
			admsParam = getADMSBundle("2397");
			ypcstParam = getYPCSTBundle("2397");
			break;
		case R.id.review_tab_yp:
			admsParam = getADMSBundle("69");
			ypcstParam = getYPCSTBundle("69");
			break;
		case R.id.bpp_ta_see_more_reviews:
			admsParam = getADMSBundle("2398");
			ypcstParam = getYPCSTBundle("2398");
			break;
		case R.id.griditem_photo_cover:
			admsParam = getADMSBundle("2223");
			ypcstParam = getYPCSTBundle("2223");
			addClickEvents = true;
			break;
		case R.id.griditem_photo_profile:
			admsParam = getADMSBundle("2224");
			ypcstParam = getYPCSTBundle("2224");
			addClickEvents = true;
			break;
		case R.id.griditem_photo_360:
			admsParam = getADMSBundle("1335");
			ypcstParam = getYPCSTBundle("1335");
			addClickEvents = true;
			break;
		case R.id.griditem_photo_video:
			admsParam = getADMSBundle("40");
			ypcstParam = getYPCSTBundle("40");
			addClickEvents = true;
			break;
		case R.id.griditem_photo:
			admsParam = getADMSBundle("1499");
			ypcstParam = getYPCSTBundle("1499");
			addClickEvents = true;
			break;
		case R.id.bpp_gallery_view_all_overlay:
			admsParam = getADMSBundle("1194");
			admsParam.putString("prop26", "photos_section");
			ypcstParam = getYPCSTBundle("1194");
			break;
		case R.id.bpp_gallery_add_photo:
			admsParam = getADMSBundle("1783");
			ypcstParam = getYPCSTBundle("1783");
			break;
		case R.id.bpp_manage_business_profile:
			admsParam = getADMSBundle("2468");
			ypcstParam = getYPCSTBundle("2468");
			break;
		case R.id.rating_star1:
		case R.id.rating_star2:
		case R.id.rating_star3:
		case R.id.rating_star4:
		case R.id.rating_star5:
			admsParam = getADMSBundle("23");
			ypcstParam = getYPCSTBundle("23");
			break;
		case R.id.bpp_suggest_an_edit:
			admsParam = getADMSBundle("181");
			ypcstParam = getYPCSTBundle("181");
			break;
		case R.id.bpp_website_button_layout:
			admsParam = getADMSBundle("6");
			ypcstParam = getYPCSTBundle("6");
			break;
		case R.id.bpp_hours_chevron:
		case R.id.bpp_hours_layout:
			admsParam = getADMSBundle("123");
			ypcstParam = getYPCSTBundle("123");
			break;
		case R.id.bpp_yext:
			admsParam = getADMSBundle("54");
			ypcstParam = getYPCSTBundle("54");
			break;
		case R.id.bpp_notes:
			if (business.hasNote) {
				admsParam = getADMSBundle("512");
				ypcstParam = getYPCSTBundle("512");
			} else {
				admsParam = getADMSBundle("511");
				ypcstParam = getYPCSTBundle("511");
			}
			break;
		case R.id.bpp_report_as_open:
			admsParam = getADMSBundle("97");
			ypcstParam = getYPCSTBundle("97");
			addClickEvents = true;
			break;
		case R.id.business_mip_btn_view_similar_businesses:
			admsParam = getADMSBundle("393");
			ypcstParam = getYPCSTBundle("393");
			break;
		case R.id.bpp_cta_action_layout:
			admsParam = getADMSBundle("607");
			// Events are set here and survive because addClickEvents stays false, so the shared
			// step below does not overwrite them.
			if (business != null) {
				admsParam.putString("events", LogUtil.getClickEvents(business));
			}
			ypcstParam = getYPCSTBundle("607");
			break;
		case R.id.bpp_order_online:
			admsParam = getADMSBundle("523");
			// Order online, book a table and appointments share link 523 and are told apart by
			// prop66; each also fires its own Localytics event.
			if (business.features != null && business.features.actions.sourceCode != null) {
				admsParam.putString("prop11", business.features.actions.sourceCode);
			}
			admsParam.putString("prop66", "orderonline");
			ypcstParam = getYPCSTBundle("523");
			LocalyticsLogging.getInstance().eventOrderOnline(business);
			addClickEvents = true;
			break;
		case R.id.bpp_book_a_table:
			admsParam = getADMSBundle("523");
			if (business.features != null && business.features.actions.sourceCode != null) {
				admsParam.putString("prop11", business.features.actions.sourceCode);
			}
			admsParam.putString("prop66", "booktable");
			ypcstParam = getYPCSTBundle("523");
			LocalyticsLogging.getInstance().eventBookATable(business);
			addClickEvents = true;
			break;
		case R.id.bpp_book_appointment:
			admsParam = getADMSBundle("523");
			admsParam.putString("prop66", "scheduling");
			if (business.features != null && business.features.actions.sourceCode != null) {
				admsParam.putString("prop11", business.features.actions.sourceCode);
			}
			ypcstParam = getYPCSTBundle("523");
			LocalyticsLogging.getInstance().eventMakeAppointment(business);
			addClickEvents = true;
			break;
		case R.id.bpp_show_times:
			// False only for ticketing; the flag then picks 1268 versus 1267 for both channels and
			// the prop66 value.
			boolean showTimesClick = true;
			if (business.features != null && business.features.actions.isMovieTicketing) {
				// is showtime+tickets
				admsParam = getADMSBundle("1268");
				showTimesClick = false;
			} else {
				// is showtime only
				admsParam = getADMSBundle("1267");
			}
			if (!showTimesClick) {
				admsParam.putString("prop66", "showtime-tickets");
			} else {
				admsParam.putString("prop66", "showtimes");
			}
			ypcstParam = getYPCSTBundle(showTimesClick ? "1267" : "1268");
			if (business.features != null && business.features.actions.isMovieTicketing) {
				LocalyticsLogging.getInstance().eventBuyMovieTickets(business);
			} else {
				LocalyticsLogging.getInstance().eventViewShowTimes(business);
			}
			addClickEvents = true;
			break;
		case R.id.bpp_uber:
			admsParam = getADMSBundle("2217");
			// Unlike other clicks, the Uber click also sets pageName, besides prop8/eVar8 from
			// getADMSBundle.
			admsParam.putString("pageName", mAdmsBppPageName);
			ypcstParam = getYPCSTBundle("2217");
			addClickEvents = true;
			break;
		default:
			break;
		}

		// Add-photo clicks get no events or prop65. If getClickEvents returns "e1", a call click
		// yields "e1,event20". A favorite click builds "e1,event52" but applies it only for link
		// 471, so the 516 click keeps its "event56".
		if (business != null && admsParam != null && resId != R.id.bpp_gallery_add_photo) {
			StringBuilder additionalEvents = new StringBuilder();
			additionalEvents.append(LogUtil.getClickEvents(business));
			if (resId == R.id.bpp_mybook_favorite) {
				additionalEvents.append(",event52");
			}
			if (resId == R.id.bpp_call_button_layout || resId == R.id.bpp_call_map) {
				additionalEvents.append(",event20");
			}
			if (resId == R.id.bpp_directions_button_layout || resId == R.id.bpp_directions_map) {
				additionalEvents.append(",event13");
			}
			if (addClickEvents) {
				// Only cases that set addClickEvents get the built list; events placed by a case
				// itself stay otherwise.
				admsParam.putString("events", additionalEvents.toString());
			}

			// Include heading code for ADMS property 65
			if (business.impression != null && business.impression.headingCode != null) {
				admsParam.putString("prop65", business.impression.headingCode);
			}
		}

		// logGeoYPID dereferences business and its impression, so matched cases need a non-null
		// business here.
		if (admsParam != null) {
			// prop 56/75
			logGeoYPID(admsParam, business);

			// log ADMS
			Log.admsClick(context, admsParam);
		}

		// The listed ids send their YPCST click without the business parcelable; cases that
		// attached it themselves keep it regardless.
		if (business != null && ypcstParam != null && resId != R.id.rating_star1 && resId != R.id.rating_star2
				&& resId != R.id.rating_star3 && resId != R.id.rating_star4 && resId != R.id.rating_star5
				&& resId != R.id.bpp_gallery_add_photo && resId != R.id.bpp_hours_chevron
				&& resId != R.id.bpp_hours_layout && resId != R.id.bpp_more_info && resId != R.id.bpp_suggest_an_edit
				&& resId != R.id.business_mip_btn_view_similar_businesses) {
			ypcstParam.putParcelable("business", business);
		}

		if (ypcstParam != null) {
			Log.ypcstClick(context, ypcstParam);
		}
	}

	public void logMapClick(Context context, Business item) {
		// ADMS
		Bundle admsParam = getADMSBundle("13");

		// The events, prop65 and the geo/ID properties are skipped for a null item.
		if (item != null && admsParam != null) {
			admsParam.putString("events", LogUtil.getClickEvents(item));

			// item.impression must be non-null whenever item is.
			if (item.impression.headingCode != null) {
				admsParam.putString("prop65", item.impression.headingCode);
			}
		}

		if (item != null) {
			// With a null item the ADMS click carries only the link id and page name.
			logGeoYPID(admsParam, item);
		}
		Log.admsClick(context, admsParam);

		// YPCST
		Bundle ypcstParam = getYPCSTBundle("13");
		if (item != null) {
			ypcstParam.putParcelable("business", item);
		}
		Log.ypcstClick(context, ypcstParam);
	}

	/**
	 * The ADMS bundle is built directly with prop27, not through getADMSBundle, so it carries no
	 * prop6/eVar6 or page name; the business must be non-null for logGeoYPID.
	 */
	public void logFeaturedReviewMoreClick(Context context, Business reviewResult) {
		// ADMS
		Bundle admsParam = new Bundle();
		admsParam.putString("prop27", "289");
		logGeoYPID(admsParam, reviewResult);
		Log.admsClick(context, admsParam);

		// YPCST
		Bundle ypcstParam = getYPCSTBundle("289");
		Log.ypcstClick(context, ypcstParam);
	}

	/**
	 * Events and prop65 come from the current business, while geo properties come from the
	 * selected one. The YPCST click carries the current business, and both businesses must be
	 * non-null.
	 */
	public void logMoreLikeThis(Context context, Business businessCurrent, Business businessSelected) {
		// ADMS
		String resId = "1600";

		if (businessCurrent.externalUrl != null) {
			// A current business with an external URL logs 1601 instead of 1600, on both channels.
			resId = "1601";
		}

		Bundle admsParam = getADMSBundle(resId);

		if (admsParam != null) {
			admsParam.putString("events", LogUtil.getClickEvents(businessCurrent));

			if (businessCurrent.impression.headingCode != null) {
				admsParam.putString("prop65", businessCurrent.impression.headingCode);
			}

			// A nonzero closed value on the selected business gives "more_like_this", and zero
			// gives "also_viewed".
			admsParam.putString("prop26", businessSelected.closed != 0 ? "more_like_this" : "also_viewed");
		}

		logGeoYPID(admsParam, businessSelected);
		Log.admsClick(context, admsParam);

		// YPCST
		Bundle ypcstParam = getYPCSTBundle(resId);
		ypcstParam.putParcelable("business", businessCurrent);
		Log.ypcstClick(context, ypcstParam);
	}

	/**
	 * Only a YPCST impression of the listed businesses is sent; a null or empty result sends
	 * nothing.
	 */
	public void logAlsoClickedMoreLikeThis(Context context, BusinessSearchResult searchResult, boolean fromSRP) {
		if (searchResult == null || searchResult.businesses == null || searchResult.businesses.length == 0) {
			return;
		}

		// YPCST
		Bundle ypcstParam = new Bundle();
		// moi 115 marks a list shown from the search results page, 58 otherwise.
		ypcstParam.putString("moi", fromSRP ? "115" : "58");
		LogUtil.logBusinessSRPYpcstImpression(ypcstParam, searchResult.businesses);
		Log.ypcstImpression(context, ypcstParam);
	}

	public void logMyBookCollectionClose(Context context, int addedToMyBook, Business current) {
		// ADMS
		Bundle admsParam = getADMSBundle("517");
		// prop65 comes from LogUtil.getCategoryCode rather than the impression heading code used
		// elsewhere; current must be non-null for logGeoYPID.
		admsParam.putString("prop65", LogUtil.getCategoryCode(current));
		logGeoYPID(admsParam, current);
		Log.admsClick(context, admsParam);

		// A removal (0) sends a second click (1774 with event57) on each channel after the 517
		// click.
		if (addedToMyBook == 0) {
			// Reassigning admsParam gives the second click a fresh bundle, so nothing from the 517
			// click carries over.
			admsParam = getADMSBundle("1774");
			admsParam.putString("prop65", LogUtil.getCategoryCode(current));
			admsParam.putString("events", "event57");
			logGeoYPID(admsParam, current);
			Log.admsClick(context, admsParam);
		}

		// YPCST
		Bundle ypcstParam = getYPCSTBundle("517");
		Log.ypcstClick(context, ypcstParam);

		if (addedToMyBook == 0) {
			ypcstParam = getYPCSTBundle("1774");
			ypcstParam.putParcelable("business", current);
			Log.ypcstClick(context, ypcstParam);
		}
	}

	/**
	 * A null business still sends both clicks, carrying only the link id and page name.
	 */
	public void logSMSShare(Context context, Business business) {
		// ADMS
		Bundle admsParam = getADMSBundle("510");
		if (business != null) {
			admsParam.putString("events", LogUtil.getClickEvents(business));
			logGeoYPID(admsParam, business);
		}

		Log.admsClick(context, admsParam);

		// YPCST
		Bundle ypcstParam = getYPCSTBundle("510");
		if (business != null) {
			ypcstParam.putParcelable("business", business);
		}
		Log.ypcstClick(context, ypcstParam);
	}

	/**
	 * Business is required by logGeoYPID; the YPCST click carries only the link id.
	 */
	public void logAddPhotoClick(Context context, Business business) {
		// ADMS
		Bundle admsParam = getADMSBundle("1783");
		logGeoYPID(admsParam, business);
		Log.admsClick(context, admsParam);

		// YPCST
		Bundle ypcstParam = getYPCSTBundle("1783");
		Log.ypcstClick(context, ypcstParam);
	}

	/**
	 * logGeoYPID runs only when impression is non-null, which avoids its dereference of
	 * business.impression.
	 */
	public void logUpdateBusinessInfoClick(Context context, Business business) {
		// ADMS
		Bundle admsParam = getADMSBundle("181");
		if (business != null) {
			if (business.impression != null && business.impression.headingCode != null) {
				admsParam.putString("prop65", business.impression.headingCode);
			}
			if (business.impression != null) {
				logGeoYPID(admsParam, business);
			}
		}

		Log.admsClick(context, admsParam);

		// YPCST
		Bundle ypcstParam = getYPCSTBundle("181");
		if (business != null) {
			ypcstParam.putParcelable("business", business);
		}
		Log.ypcstClick(context, ypcstParam);
	}

	/**
	 * Picks 512 when the business already has a note and 511 otherwise, matching the bpp_notes
	 * case of logClick; business must be non-null.
	 */
	public void logAddNoteClick(Context context, Business business) {
		// ADMS
		String resId = "511";

		if (business.hasNote) {
			resId = "512";
		}

		Bundle admsParam = getADMSBundle(resId);
		admsParam.putString("events", LogUtil.getClickEvents(business));

		logGeoYPID(admsParam, business);
		Log.admsClick(context, admsParam);

		// YPCST
		Bundle ypcstParam = getYPCSTBundle(resId);
		ypcstParam.putParcelable("business", business);
		Log.ypcstClick(context, ypcstParam);
	}

	/**
	 * Same shape as the other simple clicks: a non-null business is required for geo, and YPCST
	 * gets only the link id.
	 */
	public void logOrganizeButtonClick(Context context, Business business) {
		// ADMS
		Bundle admsParam = getADMSBundle("513");
		logGeoYPID(admsParam, business);
		Log.admsClick(context, admsParam);

		// YPCST
		Bundle ypcstParam = getYPCSTBundle("513");
		Log.ypcstClick(context, ypcstParam);
	}

	public void logWriteReviewClick(Context context, Business business) {
		// ADMS
		Bundle admsParam = getADMSBundle("23");
		logGeoYPID(admsParam, business);
		Log.admsClick(context, admsParam);

		// YPCST
		Bundle ypcstParam = getYPCSTBundle("23");
		Log.ypcstClick(context, ypcstParam);
	}

	/**
	 * Events and geo are skipped for a null business, but both clicks are still sent.
	 */
	public void logAddToAddressBookClick(Context context, Business business) {
		// ADMS
		Bundle admsParam = getADMSBundle("87");
		if (business != null) {
			admsParam.putString("events", LogUtil.getClickEvents(business));
			logGeoYPID(admsParam, business);
		}
		Log.admsClick(context, admsParam);

		// YPCST
		Bundle ypcstParam = getYPCSTBundle("87");
		Log.ypcstClick(context, ypcstParam);
	}

	/**
	 * A non-null business is required by logGeoYPID; YPCST receives only the link id.
	 */
	public void logOkButtonClick(Context context, Business business) {
		// ADMS
		Bundle admsParam = getADMSBundle("391");
		logGeoYPID(admsParam, business);
		Log.admsClick(context, admsParam);

		// YPCST
		Bundle ypcstParam = getYPCSTBundle("391");
		Log.ypcstClick(context, ypcstParam);
	}

	public void logCancelButtonClick(Context context, Business business) {
		// ADMS
		Bundle admsParam = getADMSBundle("265");
		logGeoYPID(admsParam, business);
		Log.admsClick(context, admsParam);

		// YPCST
		Bundle ypcstParam = getYPCSTBundle("265");
		Log.ypcstClick(context, ypcstParam);
	}

	/**
	 * Joins city and state as the geo id. For example, "Springfield" and "IL" give "Springfield,
	 * IL", a null city with "IL" gives ", IL", and both null give an empty string. Both business
	 * and business.impression must be non-null.
	 */
	private void logGeoYPID(Bundle admsParam, Business business) {
		StringBuilder geoId = new StringBuilder();
		if (business.city != null) {
			geoId.append(business.city);
		}
		if (business.state != null) {
			geoId.append(", ").append(business.state);
		}
		admsParam.putString("prop56", geoId.toString());
		admsParam.putString("prop75", business.impression.ypId);
	}

	/**
	 * Returns a new bundle each call, with the link id in prop6/eVar6 and the current page name in
	 * prop8/eVar8, which is null until setBppPageName is called.
	 */
	private Bundle getADMSBundle(String linkId) {
		// Common properties and evars
		Bundle b = new Bundle();
		b.putString("prop6", linkId);
		b.putString("eVar6", linkId);
		b.putString("prop8", mAdmsBppPageName);
		b.putString("eVar8", mAdmsBppPageName);
		return b;
	}

	/**
	 * The YPCST link id travels as linkType; callers add the business themselves.
	 */
	private Bundle getYPCSTBundle(String linkId) {
		Bundle b = new Bundle();
		b.putString("linkType", linkId);
		return b;
	}

}
