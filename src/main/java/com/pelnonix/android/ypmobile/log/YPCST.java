/*
 * Builds analytics tracking events for page requests, page views, clicks, impressions, searches
 * and autosuggest, and runs each one in the background. Every public event method follows the same
 * path. It creates a YPCSTTask with a short event code and sets the visitor id, which is fixed
 * when the instance is built. It also sets a request id and, where the method does so, the
 * signed-in user's id and a new-visitor flag. It then copies event-specific fields from its
 * arguments or a Bundle, writes a logcat summary when the debug flag is on, and hands the task to
 * Tasks.execBG. The instance's request id is the state most methods share; setRequestId replaces
 * it for later events, and request also fires pageView with the same page.
 */
package com.pelnonix.android.ypmobile.log;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.ypmobile.data.AdMPL;
import com.pelnonix.android.ypmobile.data.AdPMP;
import com.pelnonix.android.ypmobile.data.AdPPC;
import com.pelnonix.android.ypmobile.data.AdSense;
import com.pelnonix.android.ypmobile.data.AddBusiness;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.data.MenuAttribution;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;

import java.util.UUID;

/**
 * The YPCST facade
 *
 */
public class YPCST {
	/**
	 * Passed to every YPCSTTask this instance creates.
	 */
	private final Context m_context;
	/**
	 * Read once from the stored unique app id when the instance is built, so later changes to that
	 * setting don't reach this instance.
	 */
	private final String m_visitorId;
	/**
	 * Default request id for events whose own data or Bundle does not supply one; replaced only
	 * through setRequestId.
	 */
	private String m_requestId;

	public YPCST(final Context context){
		m_context = context;
		m_visitorId = Data.appSettings().uniqueAppId().get();
		// A random UUID gives events a request id even if setRequestId is never called.
		m_requestId = UUID.randomUUID().toString();
	}

	public void setRequestId(final String requestId){
		// A null argument is ignored and the previous id is kept, so m_requestId never becomes
		// null.
		if (requestId != null){
			m_requestId = requestId;
		}
	}


	/**
	 * Request with no query parameters.
	 *
	 * @param page - the given page string.
	 */
	public void request(final String page){
		// request(page, Bundle) null-checks every read of params, so this sends a page request and
		// a page view carrying only the page and the shared ids.
		request(page, null);
	}

	/**
	 * Request with the query parameters contained in the given Bundle: page
	 * number, and sgt.
	 *
	 * @param page - the given page string.
	 * @param params - the optional query parameters.
	 */
	public void request(final String page, final Bundle params){

		YPCSTTask task = new YPCSTTask(m_context, "n");

		task.setVisitorId(m_visitorId);

		// The instance id is set first. The branch below keeps it when the Bundle has no
		// "requestId" key, or overrides it for this task only when the key is present. The debug
		// log and the following page view still use m_requestId.
		task.setRequestId(m_requestId);
		task.setPage(page);

		if (params != null && params.containsKey("requestId")) {
			task.setRequestId(params.getString("requestId"));
		}
		else {
			task.setRequestId(m_requestId);
		}

		// Bundle.getInt returns 0 for a missing key, and the check below drops zero or negative
		// page numbers, so only pages 1 and up are sent.
		if(params != null && params.containsKey("page_number")){
			final int pageNumber = params.getInt("page_number");

			if(pageNumber > 0){
				task.setPageNumber(pageNumber);
			}
		}

		User user = Data.appSession().getUser();
		// The registered-visitor field is set only when a user with a profile is in the session;
		// otherwise it is left unset.
		if(user != null && user.profile != null){
			task.setRegVisitor(user.profile.userId);
		}

		// Flags the task only when the stored start count is exactly 1; any other count leaves the
		// task's default.
		if (Data.appSettings().appStartCount().get() == 1) {
			task.setNewVisitor(true);
		}

		String sgt = null;
		if (params != null) {
			sgt = params.getString("sgt");
		}

		// Only a null sgt is skipped; an empty string is still passed to the task.
		if (sgt != null) {
			task.setSGT(sgt);
		}

		if (Data.debugSettings().ypcstLog().get()) {
			StringBuilder buf = new StringBuilder("PAGE REQUEST EVENT");
			buf.append("\n    rid: ").append(m_requestId);
			buf.append("\n    v: ").append(page);

			if (sgt != null) {
                buf.append("\n    sgt: ").append(sgt);
            }

			android.util.Log.d("YPCST", buf.toString());
		}

		// The task runs in the background, so this method returns before the event is sent; the
		// log above is written first.
		Tasks.execBG(task);

		// Every page request is followed by a page view for the same page; pageView never reads
		// params.
		pageView(page, params);
	}

	/**
	 * Page view event for the given page.
	 *
	 * @param page - the given page.
	 */
	public void pageView(final String page, final Bundle params){

		YPCSTTask task = new YPCSTTask(m_context, "p");

		task.setVisitorId(m_visitorId);

		// Always uses the instance request id, even when request() gave its own task a
		// Bundle-supplied id.
		task.setRequestId(m_requestId);
		task.setPage(page);

		User user = Data.appSession().getUser();
		if(user != null && user.profile != null){
			task.setRegVisitor(user.profile.userId);
		}


		if (Data.debugSettings().ypcstLog().get()) {
			StringBuilder buf = new StringBuilder("PAGE VIEW");
			buf.append("\n    rid: ").append(m_requestId);
			buf.append("\n    v: ").append(page);



			android.util.Log.d("YPCST", buf.toString());
		}

		Tasks.execBG(task);
	}

	/**
	 * Returns the click YPCSTTask with the given link type.
	 *
	 * @param view
	 *            the link type
	 *
	 * @return the YPCSTTask
	 */
	public YPCSTTask getAdClickYpcstTask(final String view, final Business business){
		// Builds the task without a request id and without dispatching it; callers set the id and
		// call Tasks.execBG. business and business.impression are dereferenced unchecked and must
		// be non-null.
		YPCSTTask task = new YPCSTTask(m_context, "c");

		task.setVisitorId(m_visitorId);
		task.setLinkType(view);

		// Each impression id is copied only when non-empty, so empty values leave the task's
		// fields unset.
		if (!TextUtils.isEmpty(business.impression.ypId)) {
			task.setYPId(business.impression.ypId);
		}

		if (!TextUtils.isEmpty(business.impression.listingId)) {
			task.setListingId(business.impression.listingId);
		}

		if (!TextUtils.isEmpty(business.impression.impressionId)) {
			task.setImpressionId(business.impression.impressionId);
		}

		task.setAid("ypmandroid");

		final User user = Data.appSession().getUser();
		if (user != null && user.profile != null) {
			task.setRegVisitor(user.profile.userId);
		}

		if (Data.appSettings().appStartCount().get() == 1) {
			task.setNewVisitor(true);
		}

		return task;
	}

	/**
	 * Print the YPCST task log information.
	 *
	 * @param requestId
	 *            the request id
	 * @param view
	 *            the link type
	 * @param business
	 *            the business
	 */
	public void printYpcstTaskLog(String requestId, String view, final Business business) {
		// Only writes the log; the task is not touched.
		if (Data.debugSettings().ypcstLog().get()) {
			StringBuilder buf = new StringBuilder("AD CLICK");
			buf.append("\n    rid: ").append(requestId);
			buf.append("\n    lt: ").append(view);
			buf.append("\n    ypid: ").append(business.impression.ypId);
			buf.append("\n    lid: ").append(business.impression.listingId);
			buf.append("\n    iid: ").append(business.impression.impressionId);

			android.util.Log.d("YPCST", buf.toString());
		}
	}

	/**
	 * SRP AD click
	 *
	 * @param view
	 *            the clicked view
	 * @param business
	 *            the business
	 */
	public void srpAdClick(final String view, final Business business){

		final YPCSTTask task = getAdClickYpcstTask(view, business);

		// The impression's own request id is preferred; the instance id is the fallback when it is
		// null or empty.
		if(!TextUtils.isEmpty(business.impression.requestId)){
			task.setRequestId(business.impression.requestId);
		} else {
			task.setRequestId(m_requestId);
		}

		task.setModule("116");

		// Logs the impression's request id, which is what the task carries unless that id was
		// empty.
		printYpcstTaskLog(business.impression.requestId, view, business);

		Tasks.execBG(task);
	}

	/**
	 * AD click
	 *
	 * @param view
	 *            the clicked view
	 * @param business
	 *            the business
	 */
	public void adClick(final String view, final Business business){

			final YPCSTTask task = getAdClickYpcstTask(view, business);

			// Unlike srpAdClick, this always uses the instance request id and ignores any id on
			// the impression.
			task.setRequestId(m_requestId);
			printYpcstTaskLog(m_requestId, view, business);
			Tasks.execBG(task);
	}

	public void ppcClick(final String view, final AdPPC business){

		// Built inline rather than through getAdClickYpcstTask.
		final YPCSTTask task = new YPCSTTask(m_context, "c");

		task.setVisitorId(m_visitorId);
		task.setLinkType(view);

		// There is no fallback here: when the impression's request id is empty, the task gets no
		// request id.
		if(!TextUtils.isEmpty(business.impression.requestId)){
			task.setRequestId(business.impression.requestId);
		}

		if(!TextUtils.isEmpty(business.impression.listingId)){
			task.setListingId(business.impression.listingId);
			// The listing id is used for both the listing id and the YP id.
			task.setYPId(business.impression.listingId);
		}

		// Set unconditionally, so an empty or null impression id is passed through.
		task.setImpressionId(business.impression.impressionId);

		task.setAid("ypmandroid");
		task.setModule("116");

		final User user = Data.appSession().getUser();
		if(user != null && user.profile != null){
			task.setRegVisitor(user.profile.userId);
		}

		if (Data.appSettings().appStartCount().get() == 1) {
			task.setNewVisitor(true);
		}

		if (Data.debugSettings().ypcstLog().get()) {
			StringBuilder buf = new StringBuilder("AD CLICK");
			// The log prints m_requestId, which can differ from the impression request id set on
			// the task.
			buf.append("\n    rid: ").append(m_requestId);
			buf.append("\n    lt: ").append(view);
			buf.append("\n    lid: ").append(business.impression.listingId);

			android.util.Log.d("YPCST", buf.toString());
		}

		Tasks.execBG(task);
	}

	public void adSenseClick(final String view, AdSense data){

		final YPCSTTask task = new YPCSTTask(m_context, "c");

		task.setVisitorId(m_visitorId);
		task.setLinkType(view);

		// As in ppcClick, an empty impression request id leaves the task without one.
		if (!TextUtils.isEmpty(data.impression.requestId)) {
			task.setRequestId(data.impression.requestId);
		}

		task.setImpressionId(data.impression.impressionId);
		task.setAid("ypmandroid");
		task.setModule("116");
		
		final User user = Data.appSession().getUser();
		if(user != null && user.profile != null){
			task.setRegVisitor(user.profile.userId);
		}

		if (Data.appSettings().appStartCount().get() == 1) {
			task.setNewVisitor(true);
		}

		if (Data.debugSettings().ypcstLog().get()) {
			StringBuilder buf = new StringBuilder("AD CLICK");
			buf.append("\n    rid: ").append(m_requestId);
			buf.append("\n    lt: ").append(view);
			// The listing id appears only in the log; this task never receives it.
			buf.append("\n    lid: ").append(data.impression.listingId);

			android.util.Log.d("YPCST", buf.toString());
		}

		Tasks.execBG(task);
	}

	public void pmpClick(final String view, final String linkId, final AdPMP business){

		final YPCSTTask task = new YPCSTTask(m_context, "c");

		task.setVisitorId(m_visitorId);
		task.setLinkType(view);

		if(!TextUtils.isEmpty(business.impression.requestId)){
			task.setRequestId(business.impression.requestId);
		}

		// The campaign id, link id and each extension id below are copied only when non-empty.
		if(!TextUtils.isEmpty(business.campaignId)){
			task.setCampaignId(business.campaignId);
		}

		task.setImpressionId(business.impression.impressionId);
		task.setType("pmp");
		task.setAid("ypmandroid");
		task.setModule("116");

		if(!TextUtils.isEmpty(linkId)){
			task.setLinkId(linkId);
		}

		if(!TextUtils.isEmpty(business.addressExtensionId)){
			task.setAddressExtensionId(business.addressExtensionId);
		}

		if(!TextUtils.isEmpty(business.phoneExtensionId)){
			task.setPhoneExtensionId(business.phoneExtensionId);
		}

		if(!TextUtils.isEmpty(business.displayImageExtensionId)){
			// The display image extension id is sent through the logo extension setter.
			task.setLogoExtensionId(business.displayImageExtensionId);
		}

		User user = Data.appSession().getUser();
		if(user != null && user.profile != null){
			task.setRegVisitor(user.profile.userId);

		}

		if (Data.appSettings().appStartCount().get() == 1) {
			task.setNewVisitor(true);
		}

		if (Data.debugSettings().ypcstLog().get()) {
			StringBuilder buf = new StringBuilder("AD CLICK");
			buf.append("\n    rid: ").append(m_requestId);
			buf.append("\n    lt: ").append(view);
			buf.append("\n    lid: ").append(business.impression.listingId);

			android.util.Log.d("YPCST", buf.toString());
		}

		Tasks.execBG(task);
	}

	public void linkClick(final String view){

		// Link clicks carry only the shared ids, the link type and the user flags; there is no
		// business data.
		final YPCSTTask task = new YPCSTTask(m_context, "lc");

		task.setVisitorId(m_visitorId);
		task.setRequestId(m_requestId);
		task.setLinkType(view);

		User user = Data.appSession().getUser();
		if(user != null && user.profile != null){
			task.setRegVisitor(user.profile.userId);
		}

		if (Data.appSettings().appStartCount().get() == 1) {
			task.setNewVisitor(true);
		}

		if (Data.debugSettings().ypcstLog().get()) {
			StringBuilder buf = new StringBuilder("LINK CLICK");
			buf.append("\n    rid: ").append(m_requestId);
			buf.append("\n    lt: ").append(view);


			android.util.Log.d("YPCST", buf.toString());
		}

		Tasks.execBG(task);
	}


	/**
	 * SRP Ads search event
	 *
	 * @param data
	 *            the sense data
	 * @param params
	 *            the bundle params
	 */
	public void adSenseSearchEvent(AdSense data, Bundle params){

		final YPCSTTask task = new YPCSTTask(m_context, "s");

		task.setVisitorId(m_visitorId);
		task.setRequestId(m_requestId);

		// params is dereferenced here without a null check, so a null Bundle fails before the
		// later null checks are reached.
		String page = params.getString("pageId");
		if(!TextUtils.isEmpty(page)){
			task.setPage(page);
		}

		task.setSearchTerm(data.googleQueryTerm);
		task.setImpressionId(data.impression.impressionId);

		if(params != null && params.containsKey("page_number")){
			final int pageNumber = params.getInt("page_number");

			if(pageNumber > 0){
				task.setPageNumber(pageNumber);
			}
		}

		// Collects the "sdir" value from city and state. With city "Austin" and state "TX" the
		// result is "Austin,TX"; with only the city it is "Austin,"; with only the state it is
		// "TX". When neither is present, sdir is not set.
		final StringBuilder builder = new StringBuilder();

		if(params != null && params.containsKey("city")){
			final String city = params.getString("city");
			if(!TextUtils.isEmpty(city)){
				task.setParam("city", city);
				builder.append(city).append(",");
			}
		}

		if(params != null && params.containsKey("state")){
			final String state = params.getString("state");
			if(!TextUtils.isEmpty(state)){
				task.setParam("state", state);
				builder.append(state);
			}
		}

		if(!TextUtils.isEmpty(builder.toString())){
			task.setParam("sdir", builder.toString());
		}

		if(params != null && params.containsKey("zip")){
			final String zipCode = params.getString("zip");
			if(!TextUtils.isEmpty(zipCode)){
				task.setParam("zip", zipCode);
			}
		}

		if(params != null && params.containsKey("sgt")){
			final String sgt = params.getString("sgt");
			if(!TextUtils.isEmpty(sgt)){
				task.setParam("sgt", sgt);
			}
		}
		// Fixed values sent with every AdSense search event; the query term is sent both as the
		// search term and as "sct".
		task.setItemId("android-adsense");
		task.setParam("tos", "google-adsense");
		task.setParam("sct", data.googleQueryTerm);
		task.setParam("cstm", "1");
		task.setParam("tol", "1");
		task.setParam("poi", "1");
		task.setParam("cp", "19");
		task.setType("googleadunit");
		
		// The module is set only when the Bundle holds a non-null "moi".
		final String moi = params.getString("moi");
		if(moi != null){
			task.setModule(moi);
		}

		Tasks.execBG(task);
	}


	/**
	 * Handles a group of businesses in a impression.
	 *
	 * @param businesses
	 *            an array of the businesses.
	 * @param params
	 *            the YPCST parameters
	 */
	public void impression(final Business businesses[], final Bundle params){

		// This variant does not null-check its arguments. businesses and each element's impression
		// must be non-null, and params is dereferenced further down.
		final YPCSTTask task = new YPCSTTask(m_context, "i");

		task.setVisitorId(m_visitorId);
		task.setRequestId(m_requestId);

		User user = Data.appSession().getUser();
		if(user != null && user.profile != null){
			task.setRegVisitor(user.profile.userId);
		}

		if (Data.appSettings().appStartCount().get() == 1) {
			task.setNewVisitor(true);
		}

		if(params != null && params.containsKey("page_number")){
			final int pageNumber = params.getInt("page_number");

			if(pageNumber > 0){
				task.setPageNumber(pageNumber);
			}
		}

		final StringBuilder sb = new StringBuilder();
		
		// listing position has to leave space if there's an ad data
		boolean needToLeaveSpace = false;
		// Builds the position list. An ad entry (PMP, PPC, MPL, AdSense, or a GasStation whose
		// isGasStation is false) always gets position 1. Each ad sets the flag, and from then on
		// listings use their zero-based index instead of index + 1. The flag never resets. For
		// example, [listing, AdPPC, listing, listing] gives "1_1_2_3", and four plain listings
		// give "1_2_3_4".
		for(int i = 0, length = businesses.length; i < length; i++){
			if(i > 0){
				sb.append("_");
			}

			if (businesses[i] instanceof AdPMP || 
					businesses[i] instanceof AdPPC || 
					businesses[i] instanceof AdMPL ||
					businesses[i] instanceof AdSense || 
					(businesses[i] instanceof GasStation && !((GasStation) businesses[i]).isGasStation)) {
				needToLeaveSpace = true;
				sb.append(1);
			} else 	if (needToLeaveSpace){
				sb.append(i);
			} else {
				sb.append(i + 1);
			}
		}

		final String position = sb.toString();
		task.setPosition(position);

		/*
		 * YPID:<YPID0>_<YPID1>_<YPID2>_...
		 */
		sb.setLength(0);
		// The separator is appended before the skip, so skipped PMP, AddBusiness and AdSense
		// entries leave empty slots. For example, [A, AdPMP, B] gives "A__B", which keeps slots
		// aligned with positions.
		for(int i = 0, length = businesses.length; i < length; i++){
			if(i > 0){
				sb.append("_");
			}
			
			if (businesses[i] instanceof AdPMP || businesses[i] instanceof AddBusiness || businesses[i] instanceof AdSense) {
				continue;
			}

			sb.append(businesses[i].impression.ypId);
		}

		final String ypIdStr = sb.toString();
		task.setYPId(ypIdStr);

		/*
		 * LID:<LID0>_<LID1>_<LID2>_...
		 */
		sb.setLength(0);
		// Uses the same skip-after-separator order as the YP id loop, so the listing id slots line
		// up with the positions and YP ids.
		for(int i = 0, length = businesses.length; i < length; i++){
			if(i > 0){
				sb.append("_");
			}

			if (businesses[i] instanceof AdPMP || businesses[i] instanceof AddBusiness || businesses[i] instanceof AdSense) {
				continue;
			}

			sb.append(businesses[i].impression.listingId);
		}

		final String listingIdStr = sb.toString();
		task.setListingId(listingIdStr);

		/*
		 * SRID:<SRID>_<SRID>_<SRID>_...
		 */
		sb.setLength(0);
		// The skip comes before the separator here, so skipped AddBusiness and AdSense entries
		// leave no slot. A leading skip still produces a leading "_": [AdSense, X] gives "_X". PMP
		// entries are not skipped in this loop.
		for(int i = 0, length = businesses.length; i < length; i++){
			
			if (businesses[i] instanceof AddBusiness || businesses[i] instanceof AdSense) {
				continue;
			}
			if(i > 0){
				sb.append("_");
			}
			sb.append(businesses[i].impression.srId);
		}

		final String sridStr = sb.toString();
		task.setSearchRequestId(sridStr);


		/*
		 * IID:<IID>_<IID>_<IID>_...
		 */
		sb.setLength(0);
		// Follows the same skip-then-separator order as the search request id loop.
		for(int i = 0, length = businesses.length; i < length; i++){
			if (businesses[i] instanceof AddBusiness || businesses[i] instanceof AdSense) {
				continue;
			}
			if(i > 0){
				sb.append("_");
			}
			sb.append(businesses[i].impression.impressionId);
		}

		final String iidStr = sb.toString();
		task.setImpressionId(iidStr);

		/*
		 * T:<T>_<T>_<T>_...
		 */
		sb.setLength(0);
		// The separator comes before the continue, so [AdPMP, AdSense, listing] gives
		// "pmp__listing".
		for(int i = 0, length = businesses.length; i < length; i++){
			if(i > 0){
				sb.append("_");
			}
			if (businesses[i] instanceof AdPMP) {
				sb.append("pmp");
			} else if(businesses[i] instanceof AdPPC) {
				sb.append("ppc");
			} else if (businesses[i] instanceof AddBusiness || businesses[i] instanceof AdSense) {
				continue;
			} else {
				sb.append("listing");
			}
		}

		String typeStr = sb.toString();
		task.setType(typeStr);
		sb.setLength(0);

		// params is read without a null check. A "t" value in the Bundle replaces the computed
		// type string, and the log shows the replacement.
		if(params.containsKey("t")){
			typeStr = params.getString("t");
			task.setType(typeStr);
		}

		final String moi = params.getString("moi");
		if(moi != null){
			task.setModule(moi);
		}
		
		final String presentationFeatures = params.getString("pf");
		if (presentationFeatures != null) {
			task.setPresentationFeatures(presentationFeatures);
		}

		if (Data.debugSettings().ypcstLog().get()) {
			StringBuilder buf = new StringBuilder("IMPRESSION");
			buf.append("\n    rid: ").append(m_requestId);
			buf.append("\n    poi: ").append(position);
			buf.append("\n    ypid: ").append(ypIdStr);
			buf.append("\n    lid: ").append(listingIdStr);
			buf.append("\n    srid: ").append(sridStr);
			buf.append("\n    iid: ").append(iidStr);
			buf.append("\n    t: ").append(typeStr);
			// getInt logs 0 when "page_number" is absent.
			buf.append("\n    pn:").append(params.getInt("page_number"));

			if (moi != null) {
				buf.append("\n    moi: ").append(moi);
			}
			if (presentationFeatures != null) {
				buf.append("\n    pf: ").append(presentationFeatures);
			}

			android.util.Log.d("YPCST", buf.toString());
		}

		Tasks.execBG(task);
	}
	

	/**
	 * Coupon impressions treat every entry as a listing. updatedData and each element's impression
	 * must be non-null, while params may be null because each read of it is checked.
	 */
	public void impression(final BusinessCoupon[] updatedData, final Bundle params) {
		final YPCSTTask task = new YPCSTTask(m_context, "i");

		task.setVisitorId(m_visitorId);
		task.setRequestId(m_requestId);

		User user = Data.appSession().getUser();
		if(user != null && user.profile != null){
			task.setRegVisitor(user.profile.userId);
		}

		if (Data.appSettings().appStartCount().get() == 1) {
			task.setNewVisitor(true);
		}

		if(params != null && params.containsKey("page_number")){
			final int pageNumber = params.getInt("page_number");

			if(pageNumber > 0){
				task.setPageNumber(pageNumber);
			}
		}

		final StringBuilder sb = new StringBuilder();

		int length = updatedData.length;
		// Positions are simply 1 to n; an array of three gives "1_2_3".
		for(int i = 0; i < length; i++){
			if(i > 0){
				sb.append("_");
			}
			sb.append(i + 1);
		}

		final String position = sb.toString();
		task.setPosition(position);

		/*
		 * YPID:<YPID0>_<YPID1>_<YPID2>_...
		 */
		sb.setLength(0);
		for(int i = 0, len = updatedData.length; i < len; i++){
			if(i > 0){
				sb.append("_");
			}

			sb.append(updatedData[i].impression.ypId);
		}

		final String ypIdStr = sb.toString();
		task.setYPId(ypIdStr);

		/*
		 * LID:<LID0>_<LID1>_<LID2>_...
		 */
		sb.setLength(0);
		for(int i = 0, len = updatedData.length; i < len; i++){
			if(i > 0){
				sb.append("_");
			}

			sb.append(updatedData[i].impression.listingId);
		}

		final String listingIdStr = sb.toString();
		task.setListingId(listingIdStr);

		/*
		 * SRID:<SRID>_<SRID>_<SRID>_...
		 */
		sb.setLength(0);
		for(int i = 0, len = updatedData.length; i < len; i++){
			if(i > 0){
				sb.append("_");
			}
			sb.append(updatedData[i].impression.srId);
		}

		final String sridStr = sb.toString();
		task.setSearchRequestId(sridStr);


		/*
		 * IID:<IID>_<IID>_<IID>_...
		 */
		sb.setLength(0);
		for(int i = 0, len = updatedData.length; i < len; i++){
			if(i > 0){
				sb.append("_");
			}
			sb.append(updatedData[i].impression.impressionId);
		}

		final String iidStr = sb.toString();
		task.setImpressionId(iidStr);

		/*
		 * T:<T>_<T>_<T>_...
		 */
		sb.setLength(0);
		// Every entry is typed "listing" unless the Bundle's "t" overrides it below.
		for(int i = 0, len = updatedData.length; i < len; i++){
			if(i > 0){
				sb.append("_");
			}
			sb.append("listing");
		}

		String typeStr = sb.toString();
		task.setType(typeStr);
		sb.setLength(0);

		if(params != null && params.containsKey("t")){
			typeStr = params.getString("t");
			task.setType(typeStr);
		}
		
		if(params != null && params.getString("moi") != null){
			task.setModule(params.getString("moi"));
		}
		
		if(params != null && params.getString("pf") != null){
			task.setPresentationFeatures(params.getString("pf"));
		}

		if (Data.debugSettings().ypcstLog().get()) {
			StringBuilder buf = new StringBuilder("IMPRESSION");
			buf.append("\n    rid: ").append(m_requestId);
			buf.append("\n    poi: ").append(position);
			buf.append("\n    ypid: ").append(ypIdStr);
			buf.append("\n    lid: ").append(listingIdStr);
			buf.append("\n    srid: ").append(sridStr);
			buf.append("\n    iid: ").append(iidStr);
			buf.append("\n    t: ").append(typeStr);

			android.util.Log.d("YPCST", buf.toString());
		}

		Tasks.execBG(task);
	}

	public void impression(final MenuAttribution menuAttribution, final Bundle params) {

		// Every event-specific field comes from params, which must be non-null because it is read
		// without a check.
		final YPCSTTask task = new YPCSTTask(m_context, "i");

		task.setVisitorId(m_visitorId);
		task.setRequestId(m_requestId);

		User user = Data.appSession().getUser();
		if (user != null && user.profile != null) {
			task.setRegVisitor(user.profile.userId);
		}

		if (Data.appSettings().appStartCount().get() == 1) {
			task.setNewVisitor(true);
		}

		// Each field is set only when its Bundle value is non-null; the log prints null for any
		// that are absent.
		final String iid = params.getString("iid");
		if (iid != null) {
			task.setImpressionId(iid);
		}

		final String itid = params.getString("itid");
		if (itid != null) {
			task.setItemId(itid);
		}

		final String type = params.getString("t");
		if (type != null) {
			task.setType(type);
		}

		final String cp = params.getString("cp");
		if (cp != null) {
			task.setCP(cp);
		}

		if (Data.debugSettings().ypcstLog().get()) {
			StringBuilder buf = new StringBuilder("IMPRESSION");
			buf.append("\n    rid: ").append(m_requestId);
			buf.append("\n    iid: ").append(iid);
			buf.append("\n    t: ").append(type);
			buf.append("\n    itid: ").append(itid);
			buf.append("\n    cp: ").append(cp);

			android.util.Log.d("YPCST", buf.toString());
		}

		Tasks.execBG(task);
	}
	/* User Autosuggest */
	public void autosuggest(final String autosuggestType, final String autosuggestValue) {
		// Sends the autosuggest type and value as given, with no empty or null check.
		final YPCSTTask task = new YPCSTTask(m_context, "ua");

		task.setVisitorId(m_visitorId);
		task.setRequestId(m_requestId);
		task.setAutosuggestType(autosuggestType);
		task.setAutosuggestValue(autosuggestValue);
		// The user is fetched from the session separately for the check and for the id.
		if (Data.appSession().getUser() != null && Data.appSession().getUser().profile != null){
			task.setRegVisitor(Data.appSession().getUser().profile.userId);
		}
		 
		if (Data.appSettings().appStartCount().get() == 1) {
			task.setNewVisitor(true);
		}

		if (Data.debugSettings().ypcstLog().get()) {
			StringBuilder buf = new StringBuilder("AUTOSUGGEST");
			buf.append("\n    rid: ").append(m_requestId);
			buf.append("\n    t: ").append(autosuggestType);
			buf.append("\n    value: ").append(autosuggestValue);

			android.util.Log.d("YPCST", buf.toString());
		}

		// As with the other events, logging happens first and the task is then run in the
		// background.
		Tasks.execBG(task);

	} 
}
