/*
 * Builds a business listing record from one JSON object and converts it to and from a keyed byte
 * blob. parse reads the raw fields and hands nested objects to each type's own parse method. It
 * then applies ordered overrides that clear location, chain, URL, address and phone data according
 * to flags in the same JSON. The private helpers each read one nested path and mostly return null
 * when it is absent or empty. marshall and unmarshall mirror each other through DataBlobStream
 * string keys, CREATOR rebuilds an instance from a Parcel, and compareTo orders listings by
 * distance.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are public and mutable and nothing re-checks them after parse, so code that edits one
 * location field (latitude, longitude, distance, address, mappable) must keep the others in step
 * the way parse does.
 */
public class Business extends DataBlob implements Cloneable, Comparable<Business> {
   public String address;
   public BusinessAttribution attributions;
   public double averageRating;
   public String bannerImage;
   public int chainedNum;
   public String chainedValue;
   public String chainId;
   public String city;
   public String claimed;
   /**
    * Holds 0 or one of the business_closed_ind codes that parseIsClosed lets through; any other
    * input code is stored as 0.
    */
   public int closed;
   public FavoriteCategory[] collections;
   public boolean couponFlag;
   public BusinessCoupon[] coupons;
   public BusinessCoupon[] relatedCoupons;
   public MediaData coverPhoto;
   public Review currentReview;
   public String customLabel;
   public String customLink;
   public BusinessDescription description;
   public String[] displayCategories;
   public double distance;
   public String externalUrl;
   public BusinessEditorial editorial;
   public BusinessFeatures features;
   public boolean hasMenu;
   public boolean hasNote;
   public String headingCode;
   public String headingText;
   public String[] headings;
   public Review[] highlightedReviews;
   public BusinessHours hours;
   public BusinessImpression impression;
   public boolean improvable;
   public boolean inMyBook;
   public double latitude;
   /**
    * Set to "advertiser" or "free" when the JSON has is_paid; otherwise it is copied from
    * listing_type as is.
    */
   public String listingType;
   public MediaData logos;
   public double longitude;
   /**
    * Can be forced true by omit_address and later forced false by assumed_geo or the (-10, -10)
    * coordinate check in parse.
    */
   public boolean mappable;
   public MediaData mediaData;
   public Menu menu;
   public MenuAttribution menuAttribution;
   public String menuCategory;
   public String menuSnippet;
   public String name;
   public String nearbyCategory;
   public BusinessNote[] notes;
   public String openNow;
   public String open24Hours;
   public String phone;
   public BusinessPhoto[] photos;
   public boolean isPaid;
   /**
    * Filled as a side effect of parseMediaData, not by a direct assignment in parse.
    */
   public int media_total_count;
   public boolean photosDisplayAllowed;
   public boolean photosUploadAllowed;
   public String primaryCollection;
   public boolean rateable;
   public RatingAttribute[] businessRatingAttributes;
   public int ratingCount;
   public Review[] reviews;
   /**
    * The largest value in features.restaurant_price_range, or 0 when there is none.
    */
   public int restaurantPrice;
   public String state;
   public String theaterId;
   public int tier;
   public String videoImageUrl;
   public String videoId;
   public String yp360Id;
   public String zip;
   /**
    * Neither parse nor marshall/unmarshall touches this, so it only holds what callers assign at
    * run time.
    */
   public SpannableString span;
   public String printAd;
   public String[] alsoClicked;
   public int seniorityYears;
   public String yearEstablished;
   public String yextMessage;
   public String yextUrl;
   public boolean suppressUber;
   public boolean isPreferred;
   public boolean isReviewedByCurrentUser;
   /**
    * Built from the features review count and average rating, then replaced entirely when a
    * trip_advisor object is present.
    */
   public TripAdvisor tripAdvisor;

   /**
    * Every other field keeps its Java default (null, 0 or false) until parse or unmarshall fills
    * it.
    */
   public Business() {
      this.media_total_count = 0;
      this.span = null;
   }

   /**
    * Each parcelled Business is rebuilt by creating an empty instance and letting the inherited
    * readFromParcel fill it.
    */
   public static final Parcelable.Creator CREATOR = new Parcelable.Creator<Business>() {
      @Override
      public Business createFromParcel(Parcel source) {
         Business rv = new Business();
         rv.readFromParcel(source);
         return rv;
      }

      @Override
      public Business[] newArray(int size) {
         return new Business[size];
      }
   };

   /**
    * Field order matters here: raw values are read first, and the override blocks further down
    * (assumed_geo, sentinel coordinates, collapsed, use_external_url, omit_address, omit_phone,
    * personalization) may then overwrite them. Moving an assignment below an override changes the
    * result.
    */
   public static Business parse(JSONObject json) throws JSONException {
      // Coupons come from "coupons" when that key exists, even if it is not an array, and only
      // fall back to "serp_coupons" when it is absent entirely.
      final String jsonCouponsKey = !json.has("coupons") ? "serp_coupons" : "coupons";
      JSONArray couponsJson = json.optJSONArray(jsonCouponsKey);
      JSONObject featuresJson = json.optJSONObject("features");
      JSONObject personalizationJson = json.optJSONObject("personalization");
      JSONObject appearanceAttributesJson = json.optJSONObject("appearance_attributes");
      JSONObject descriptionJson = json.optJSONObject("description");
      JSONObject impressionDataJson = json.optJSONObject("impression_data");
      JSONObject hoursJson = json.optJSONObject("hours");

      Business business = new Business();
      business.address = JSONUtil.optString(json, "address");
      business.averageRating = json.optDouble("average_rating", 0.0D);
      business.chainedNum = json.optInt("collapsed_num");
      business.bannerImage = parseBannerImageUrl(json);
      business.chainedValue = JSONUtil.optString(json, "collapsed_value");
      business.chainId = JSONUtil.optString(json, "chain_id");
      business.city = JSONUtil.optString(json, "city");
      business.claimed = parseClaimed(json);
      business.closed = parseIsClosed(json);
      business.collections = parseCollections(json);
      // Matches "Y" or "y" only; any other value leaves couponFlag false.
      if ("Y".equalsIgnoreCase(JSONUtil.optString(json, "coupon_flag"))) {
         business.couponFlag = true;
      }

      if (json.has("current_user_review")) {
         business.currentReview = Review.parse(json.optJSONObject("current_user_review"));
      }

      // Label and link are read together from one custom_link object, and optString gives empty
      // strings for missing keys inside it.
      if (json.optJSONObject("custom_link") != null) {
         JSONObject customLinkJson = json.optJSONObject("custom_link");
         business.customLabel = customLinkJson.optString("label");
         business.customLink = customLinkJson.optString("link");
      }

      business.displayCategories = parseDisplayCategories(json);
      business.distance = json.optDouble("distance", 0.0D);
      business.editorial = parseEditorial(json);
      business.externalUrl = parseExternalUrl(json);
      // optString turns a boolean true into "true", so a JSON boolean or the string "TRUE" both
      // set hasMenu.
      if (json.optString("has_menu_text").equalsIgnoreCase("true")) {
         business.hasMenu = true;
      }

      business.headingText = json.optString("heading_text");
      // improvable is the inverse of itl_block, so it is true when itl_block is missing.
      business.improvable = !json.optBoolean("itl_block", false);
      business.latitude = json.optDouble("latitude", 0.0D);
      // The presence of is_paid wins over listing_type. For example, {"is_paid": false,
      // "listing_type": "x"} yields "free".
      if (json.has("is_paid")) {
         business.listingType = json.optBoolean("is_paid") ? "advertiser" : "free";
      } else {
         business.listingType = json.optString("listing_type");
      }

      business.longitude = json.optDouble("longitude", 0.0D);
      business.printAd = JSONUtil.optString(json, "print_ad");
      business.mappable = json.optBoolean("mappable", false);
      // An omit_address of "N" or "false" forces mappable true even when the mappable key was
      // false. The assumed_geo and coordinate checks below can still turn it back off.
      String omitAddress = json.optString("omit_address");
      if ("N".equalsIgnoreCase(omitAddress)) {
         business.mappable = true;
      } else if ("false".equalsIgnoreCase(omitAddress)) {
         business.mappable = true;
      }

      business.menuCategory = JSONUtil.optString(json, "menu_cat");
      business.mediaData = parseMediaData(business, json);
      business.name = JSONUtil.optString(json, "name");
      business.nearbyCategory = JSONUtil.optString(json, "nearby_category");
      business.phone = JSONUtil.optString(json, "phone");
      business.photos = parsePhotos(json);
      business.photosDisplayAllowed = parsePhotosDisplayAllowed(json);
      business.photosUploadAllowed = parsePhotosUploadAllowed(json);
      business.primaryCollection = JSONUtil.optString(json, "primary_collection");
      String rateable = json.optString("rateable");
      // Accepts "true" or "1" in any case; optString also turns a JSON boolean true or a number 1
      // into a matching string.
      business.rateable = "true".equalsIgnoreCase(rateable) || "1".equalsIgnoreCase(rateable);
      if (json.has("rating_attributes")) {
         business.businessRatingAttributes = parseRatingAttributes(json.optJSONArray("rating_attributes"));
      }

      business.ratingCount = json.optInt("rating_count");
      JSONArray ratingsJson = json.optJSONArray("ratings");
      if (ratingsJson != null) {
         business.reviews = Review.parseArray(ratingsJson);
      }

      JSONArray highlightedRatingsJson = json.optJSONArray("highlighted_ratings");
      if (highlightedRatingsJson != null) {
         business.highlightedReviews = Review.parseArray(highlightedRatingsJson);
      }

      // Menu snippet and price come only from nested paths (features and search_snippet); both
      // helpers yield 0 or null when those paths are absent.
      business.restaurantPrice = parseRestaurantPrice(json);
      business.menuSnippet = parseMenuSnippet(json);
      business.state = JSONUtil.optString(json, "state");
      business.theaterId = parseTheaterId(json);
      business.tier = json.optInt("tier");
      business.videoImageUrl = parseVideoImageUrl(json);
      business.videoId = parseVideoId(json);
      business.yp360Id = JSONUtil.optString(json, "tour_id");
      // An empty tour_id counts as no tour.
      if (null != business.yp360Id && business.yp360Id.isEmpty()) {
         business.yp360Id = null;
      }

      business.zip = JSONUtil.optString(json, "zip");
      business.isPaid = json.optBoolean("is_paid", false);
      // Menu and menu attribution are parsed only when has_menu_text set hasMenu, so a menus
      // object without that flag is ignored.
      if (business.hasMenu) {
         business.menuAttribution = parseMenuAttribution(json);
         business.menu = parseMenu(json);
      }

      // An assumed geo of "y" wipes every location field so the listing is not placed on a map or
      // shown with a distance. A personalization distance further down can still set distance
      // again.
      String assumedGeo = JSONUtil.optString(json, "assumed_geo");
      if ("y".equalsIgnoreCase(assumedGeo)) {
         business.address = null;
         business.distance = 0.0D;
         business.mappable = false;
         business.latitude = 0.0D;
         business.longitude = 0.0D;
      }

      // Coordinates within 1e-4 of (-10, -10) get the same clearing as assumed_geo. For example,
      // latitude -10.00005 and longitude -9.99999 are both close enough, so the address and
      // position are dropped.
      if (Math.abs(business.latitude + 10.0D) < 1.0E-4D && Math.abs(business.longitude + 10.0D) < 1.0E-4D) {
         business.address = null;
         business.distance = 0.0D;
         business.mappable = false;
         business.latitude = 0.0D;
         business.longitude = 0.0D;
      }

      // Chain data survives only when collapsed reads as true; otherwise collapsed_num and
      // collapsed_value are discarded.
      if (!json.optBoolean("collapsed")) {
         business.chainedNum = 0;
         business.chainedValue = null;
      }

      // externalUrl is kept only when use_external_url is true, so an external_url object alone is
      // not enough.
      if (!json.optBoolean("use_external_url")) {
         business.externalUrl = null;
      }

      // This is the boolean reading of omit_address, separate from the "N"/"false" string check
      // above. A value of true clears the address but leaves the coordinates and mappable as they
      // are.
      if (json.optBoolean("omit_address")) {
         business.address = null;
      }

      if (json.optBoolean("omit_phone")) {
         business.phone = null;
      }

      // The JSON objects for coupons, features, description and the rest were looked up at the top
      // of parse; they are only turned into model objects here.
      if (couponsJson != null) {
         business.coupons = BusinessCoupon.parseArray(couponsJson);
      }

      if (featuresJson != null) {
         business.features = BusinessFeatures.parse(featuresJson);
      }

      // appearance_attributes is preferred; when it is absent, the features object is parsed as
      // attributions instead, and with neither present attributions stays null.
      if (appearanceAttributesJson != null) {
         business.attributions = BusinessAttribution.parse(appearanceAttributesJson);
      } else if (featuresJson != null) {
         business.attributions = BusinessAttribution.parse(featuresJson);
      }

      // Description and impression always get an object. Without their own nested key, they are
      // parsed from the top-level JSON itself.
      if (descriptionJson != null) {
         business.description = BusinessDescription.parse(descriptionJson);
      } else {
         business.description = BusinessDescription.parse(json);
      }

      if (impressionDataJson != null) {
         business.impression = BusinessImpression.parse(impressionDataJson);
      } else {
         business.impression = BusinessImpression.parse(json);
      }

      if (hoursJson != null) {
         business.hours = BusinessHours.parse(hoursJson);
      }

      business.openNow = json.optString("open_now");
      business.open24Hours = json.optString("open24_hours");
      business.seniorityYears = json.optInt("seniority_years", 0);
      business.yearEstablished = json.optString("year_established");
      // Personalization drives inMyBook and the notes. hasNote is true when either the has_note
      // flag is set or at least one note exists.
      if (personalizationJson != null) {
         business.inMyBook = personalizationJson.optBoolean("in_my_book");
         boolean hasNote = personalizationJson.optBoolean("has_note");
         JSONArray notesJson = personalizationJson.optJSONArray("notes");
         business.hasNote = hasNote || (notesJson != null && notesJson.length() > 0);
         if (notesJson != null) {
            business.notes = BusinessNote.parseArray(notesJson);
         }

         // A non-zero personalized distance replaces the top-level one. Because this runs after
         // the assumed_geo and coordinate checks, it can restore a distance those checks set to 0.
         double personalizedDistance = personalizationJson.optDouble("distance", 0.0D);
         if (personalizedDistance != 0.0D) {
            business.distance = personalizedDistance;
         }
      }

      business.alsoClicked = parseAlsoClicked(json);
      business.headings = parseHeadings(json);

      // A special_offer entry that is not valid JSON throws inside parseYextObject; it is caught
      // here, so yextMessage and yextUrl stay null while the rest of parse goes on.
      try {
         JSONObject yextJson = parseYextObject(json);
         if (yextJson != null) {
            business.yextMessage = JSONUtil.optString(yextJson, "message");
            business.yextUrl = JSONUtil.optString(yextJson, "url");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      business.suppressUber = json.optBoolean("suppress_uber");
      JSONObject tierFieldsJson = json.optJSONObject("tier_fields");
      if (tierFieldsJson != null) {
         business.isPreferred = tierFieldsJson.optBoolean("preferred");
      }

      // Both TripAdvisor values start at 0 and each is parsed in its own try, so a bad review
      // count does not stop the rating being read.
      int tripAdvisorReviewCount = 0;
      double tripAdvisorAvgRating = 0.0D;

      try {
         if (business.features != null && business.features.tripAdvisor_review_count != null
                 && business.features.tripAdvisor_review_count.length > 0) {
            // Only the first array entry is used, trimmed, so " 12 " gives 12.
            tripAdvisorReviewCount = Integer.parseInt(business.features.tripAdvisor_review_count[0].trim());
         }
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }

      try {
         if (business.features != null && business.features.tripAdvisor_avg_rating != null
                 && business.features.tripAdvisor_avg_rating.length > 0) {
            tripAdvisorAvgRating = Double.parseDouble(business.features.tripAdvisor_avg_rating[0].trim());
         }
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }

      // A TripAdvisor object is made only when one value is positive. For example, a count of 12
      // with no rating gives reviewCount 12 and rating 0.0.
      if (tripAdvisorReviewCount > 0 || tripAdvisorAvgRating > 0.0D) {
         business.tripAdvisor = new TripAdvisor();
         business.tripAdvisor.rating = tripAdvisorAvgRating;
         business.tripAdvisor.reviewCount = tripAdvisorReviewCount;
      }

      // A trip_advisor object overrides the values derived from features, whether or not they were
      // set.
      JSONObject tripAdvisorJson = json.optJSONObject("trip_advisor");
      if (tripAdvisorJson != null) {
         business.tripAdvisor = TripAdvisor.parse(tripAdvisorJson);
      }

      business.headingCode = json.optString("heading_code");

      try {
         // getBoolean is strict where the optBoolean calls above are lenient, so only a boolean or
         // a "true"/"false" string sets this flag.
         business.isReviewedByCurrentUser = json.getBoolean("is_reviewed_by_current_user");
      } catch (JSONException e) {
         // missing or non-boolean value leaves the flag false
      }

      return business;
   }

   /**
    * Returns one Business per array entry, in the same order and with the same length as the
    * input.
    */
   public static Business[] parseArray(JSONArray json) throws JSONException {
      Business[] rv = new Business[json.length()];

      for (int i = 0; i < json.length(); ++i) {
         rv[i] = parse(json.optJSONObject(i));
      }

      return rv;
   }

   /**
    * Reads graphic.image, or returns null when there is no graphic object.
    */
   private static String parseBannerImageUrl(JSONObject json) {
      JSONObject graphicJson = json.optJSONObject("graphic");
      return graphicJson != null ? JSONUtil.optString(graphicJson, "image") : null;
   }

   /**
    * Returns null rather than an empty array for both a missing and an empty display_categories,
    * so callers need only a null check.
    */
   private static String[] parseDisplayCategories(JSONObject json) {
      JSONArray displayCategoriesJson = json.optJSONArray("display_categories");
      if (displayCategoriesJson != null && displayCategoriesJson.length() != 0) {
         String[] displayCategories = new String[displayCategoriesJson.length()];

         for (int i = 0; i < displayCategoriesJson.length(); ++i) {
            displayCategories[i] = displayCategoriesJson.optString(i);
         }

         return displayCategories;
      } else {
         return null;
      }
   }

   /**
    * Takes the first entry of features.claimed as a string, or returns null when features or the
    * array is missing or empty.
    */
   private static String parseClaimed(JSONObject json) {
      JSONArray featureJson;
      JSONObject features = json.optJSONObject("features");
      if (features != null) {
         featureJson = features.optJSONArray("claimed");
         if (featureJson != null && featureJson.length() > 0) {
            return featureJson.optString(0);
         }
      }

      return null;
   }

   /**
    * Passes through only the codes 1, 2, 3, 4, 6, 7, 8, 12 and 13 and maps everything else to 0.
    * For example, 7 stays 7, while 5 or a missing value gives 0.
    */
   private static int parseIsClosed(JSONObject json) {
      int rv = json.optInt("business_closed_ind");
      return rv != 1 && rv != 2 && rv != 3 && rv != 4 && rv != 6 && rv != 7 && rv != 8 && rv != 12 && rv != 13 ? 0 : rv;
   }

   /**
    * Returns null when there is no editorial object, so BusinessEditorial.parse never gets a null
    * argument from here.
    */
   private static BusinessEditorial parseEditorial(JSONObject json) {
      JSONObject editorialJson = json.optJSONObject("editorial");
      return editorialJson == null ? null : BusinessEditorial.parse(editorialJson);
   }

   /**
    * Collections live under personalization.collections; a missing level at either step gives
    * null.
    */
   private static FavoriteCategory[] parseCollections(JSONObject json) {
      JSONObject personalizedJson = json.optJSONObject("personalization");
      if (personalizedJson == null) {
         return null;
      } else {
         JSONArray collectionsJson = personalizedJson.optJSONArray("collections");
         return collectionsJson == null ? null : FavoriteCategory.parseArray(collectionsJson);
      }
   }

   /**
    * Lower-case keys are checked after capitalised ones, so they win when both appear. For
    * example, {"Name":"A","name":"b"} gives name "b". An empty array returns null.
    */
   private static RatingAttribute[] parseRatingAttributes(JSONArray attributes) {
      if (attributes.length() > 0) {
         RatingAttribute[] ratingAttributes = new RatingAttribute[attributes.length()];

         for (int i = 0; i < attributes.length(); i++) {
            JSONObject attributeJson = attributes.optJSONObject(i);
            RatingAttribute ratingAttribute = new RatingAttribute();
            if (attributeJson.has("Name")) {
               ratingAttribute.name = attributeJson.optString("Name");
            }

            if (attributeJson.has("name")) {
               ratingAttribute.name = attributeJson.optString("name");
            }

            if (attributeJson.has("Id")) {
               ratingAttribute.id = attributeJson.optInt("Id");
            }

            if (attributeJson.has("id")) {
               ratingAttribute.id = attributeJson.optInt("id");
            }

            ratingAttributes[i] = ratingAttribute;
         }

         return ratingAttributes;
      }

      return null;
   }

   /**
    * Reads only the url inside the external_url object; parse later discards it unless
    * use_external_url is true.
    */
   private static String parseExternalUrl(JSONObject json) {
      JSONObject externalUrlJson = json.optJSONObject("external_url");
      return externalUrlJson == null ? null : JSONUtil.optString(externalUrlJson, "url");
   }

   /**
    * Returns features.tms_source_id[0] as a string, and null when that entry is JSON null, so a
    * null id is never turned into text.
    */
   private static String parseTheaterId(JSONObject json) {
      JSONObject featureJson = json.optJSONObject("features");
      if (featureJson == null) {
         return null;
      }

      JSONArray idArray = featureJson.optJSONArray("tms_source_id");
      if (idArray != null && idArray.length() != 0 && !idArray.isNull(0)) {
         return idArray.optString(0);
      } else {
         return null;
      }
   }

   /**
    * When a video_ad object exists it is the only source, and an empty image_url becomes null.
    * Otherwise the first media item's video_image_path is used, falling back to its
    * video_thumbnail_path.
    */
   private static String parseVideoImageUrl(JSONObject json) {
      JSONObject videoAdJson = json.optJSONObject("video_ad");
      if (videoAdJson != null) {
         String image_url = JSONUtil.optString(videoAdJson, "image_url");
         if (image_url != null && image_url.isEmpty()) {
            image_url = null;
         }
         return image_url;
      } else {
         String videoImagePath = parseData(json, "video_image_path");
         return null != videoImagePath ? videoImagePath : parseData(json, "video_thumbnail_path");
      }
   }

   /**
    * Like the image URL, the id comes from video_ad when present, and otherwise from the id of the
    * first media data item.
    */
   private static String parseVideoId(JSONObject json) {
      JSONObject videoAdJson = json.optJSONObject("video_ad");
      return videoAdJson != null ? JSONUtil.optString(videoAdJson, "video_id") : parseData(json, "id");
   }

   /**
    * Looks only at media.data[0]; later items and non-object first entries are never consulted.
    */
   private static String parseData(JSONObject json, String name) {
      JSONObject mediaJson = json.optJSONObject("media");
      if (mediaJson != null) {
         JSONArray dataArray = mediaJson.optJSONArray("data");
         if (dataArray != null && dataArray.length() > 0) {
            JSONObject firstItem = dataArray.optJSONObject(0);
            if (firstItem != null) {
               return JSONUtil.optString(firstItem, name);
            }
         }
      }

      return null;
   }

   /**
    * Starts from 0, so negative prices never raise the result, and a missing features object or
    * price array also gives 0.
    */
   private static int parseRestaurantPrice(JSONObject json) {
      int maxPrice = 0;
      try {
         JSONObject featureJson = json.optJSONObject("features");
         if (featureJson == null) {
            return 0;
         } else {
            JSONArray priceJson = featureJson.optJSONArray("restaurant_price_range");
            if (priceJson == null) {
               return 0;
            } else {
               // For example, ["1", "3", "x", "4"] reaches 3, then "x" throws
               // NumberFormatException and the catch returns 3 without reading "4".
               for (int i = 0; i < priceJson.length(); ++i) {
                  int price = Integer.parseInt(priceJson.getString(i));
                  if (maxPrice < price) {
                     maxPrice = price;
                  }
               }

               return maxPrice;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         // keep the highest price read before the bad entry
         return maxPrice;
      }
   }

   /**
    * Joins every menu_text entry into one line, splitting each on '|' and putting " | " between
    * the kept columns of all entries.
    */
   private static String parseMenuSnippet(JSONObject json) {
      JSONObject searchSnippetJson = json.optJSONObject("search_snippet");
      if (searchSnippetJson == null) {
         return null;
      } else {
         JSONArray menuSnippetJson = searchSnippetJson.optJSONArray("menu_text");
         if (menuSnippetJson != null && menuSnippetJson.length() != 0) {
            StringBuilder menuSnippetBuilder = new StringBuilder();
            int j = menuSnippetJson.length();

            for (int i = 0; i < j; ++i) {
               String menuItem = menuSnippetJson.optString(i);
               // split drops trailing empty strings and only a column that is exactly one space is
               // skipped. For example, "Pizza| |12.99" then "Salad" gives "Pizza | 12.99 | Salad",
               // while "a||b" keeps the empty middle column as "a |  | b".
               String[] cols = menuItem.split("\\|");

               for (int k = 0; k < cols.length; ++k) {
                  if (!cols[k].equals(" ")) {
                     if (menuSnippetBuilder.length() > 0) {
                        menuSnippetBuilder.append(" | ");
                     }

                     menuSnippetBuilder.append(cols[k].trim());
                  }
               }
            }

            return menuSnippetBuilder.toString();
         } else {
            return null;
         }
      }
   }

   /**
    * Any failure in Menu.parse is swallowed and reported as no menu.
    */
   private static Menu parseMenu(JSONObject json) {
      try {
         JSONObject menuJson = json.optJSONObject("menus");
         return menuJson == null ? null : Menu.parse(menuJson);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Each menu_attribution entry is a JSON document stored as a string, so the first entry is
    * parsed again with new JSONObject. An empty array, an empty string or bad JSON all end as
    * null.
    */
   private static MenuAttribution parseMenuAttribution(JSONObject json) {
      try {
         JSONObject featuresJson = json.optJSONObject("features");
         if (featuresJson == null) {
            return null;
         } else {
            JSONArray menuAttributionJson = featuresJson.optJSONArray("menu_attribution");
            if (menuAttributionJson == null) {
               return null;
            } else {
               String attribution = menuAttributionJson.getString(0);
               return attribution != null && attribution.length() != 0
                       ? MenuAttribution.parse(new JSONObject(attribution))
                       : null;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Besides returning the parsed media.data, this writes media_total_count, coverPhoto and logos
    * straight onto the business passed in. coverPhoto and logos are only assigned when their keys
    * exist.
    */
   private static MediaData parseMediaData(Business rv, JSONObject json) {
      JSONObject mediaJson = json.optJSONObject("media");
      if (mediaJson != null) {
         rv.media_total_count = mediaJson.optInt("total_count");
         if (mediaJson.has("covers")) {
            rv.coverPhoto = parseMediaByType(mediaJson, "covers");
         }

         if (mediaJson.has("logos")) {
            rv.logos = parseMediaByType(mediaJson, "logos");
         }

         return parseMediaByType(mediaJson, "data");
      } else {
         return null;
      }
   }

   /**
    * A missing, non-array or empty list under the given key gives null instead of an empty
    * MediaData.
    */
   private static MediaData parseMediaByType(JSONObject mediaJson, String type) {
      JSONArray mediaJsonArr = mediaJson.optJSONArray(type);
      return mediaJsonArr != null && mediaJsonArr.length() > 0 ? new MediaData(mediaJsonArr) : null;
   }

   /**
    * Photos come from img_paths; a missing or empty array gives null.
    */
   private static BusinessPhoto[] parsePhotos(JSONObject json) {
      JSONArray photosJson = json.optJSONArray("img_paths");
      return photosJson != null && photosJson.length() != 0 ? BusinessPhoto.parseJSONArray(photosJson) : null;
   }

   /**
    * If getString fails midway, the catch returns the array anyway, so entries from the failing
    * index onward stay null.
    */
   private static String[] parseAlsoClicked(JSONObject json) {
      JSONArray alsoClicked = json.optJSONArray("syn_also_clicked");
      if (alsoClicked != null && alsoClicked.length() != 0) {
         String[] alsoClickedArray = new String[alsoClicked.length()];

         try {
            for (int i = 0; i < alsoClickedArray.length; ++i) {
               alsoClickedArray[i] = alsoClicked.getString(i);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         return alsoClickedArray;
      } else {
         return null;
      }
   }

   /**
    * Follows the same pattern as parseAlsoClicked: null for missing or empty, and entries after a
    * read failure stay null.
    */
   private static String[] parseHeadings(JSONObject json) {
      JSONArray headings = json.optJSONArray("headings");
      if (headings != null && headings.length() != 0) {
         String[] headingsArray = new String[headings.length()];

         try {
            for (int i = 0; i < headingsArray.length; ++i) {
               headingsArray[i] = headings.getString(i);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         return headingsArray;
      } else {
         return null;
      }
   }

   /**
    * The first special_offer entry holds JSON text that is parsed into an object. A parse error is
    * thrown to the caller, which catches it.
    */
   private static JSONObject parseYextObject(JSONObject json) throws Exception {
      JSONObject features = json.optJSONObject("features");
      if (features == null) {
         return null;
      } else {
         JSONArray specialOffers = features.optJSONArray("special_offer");
         if (specialOffers != null && specialOffers.length() != 0) {
            String offer = specialOffers.optString(0);
            return offer == null ? null : new JSONObject(offer);
         } else {
            return null;
         }
      }
   }

   /**
    * Display is refused only when some opt_out_ind entry reads "4"; optString turns a numeric 4
    * into "4", so both forms match.
    */
   private static boolean parsePhotosDisplayAllowed(JSONObject json) {
      JSONArray optOutInds = json.optJSONArray("opt_out_ind");
      if (optOutInds == null) {
         return true;
      } else {
         int len = optOutInds.length();

         for (int i = 0; i < len; ++i) {
            if ("4".equals(optOutInds.optString(i))) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Upload is refused for "3" as well as "4", so ["3"] still allows display but not upload.
    */
   private static boolean parsePhotosUploadAllowed(JSONObject json) {
      JSONArray optOutInds = json.optJSONArray("opt_out_ind");
      if (optOutInds == null) {
         return true;
      } else {
         int len = optOutInds.length();

         for (int i = 0; i < len; ++i) {
            String optOutInd = optOutInds.optString(i);
            if ("3".equals(optOutInd) || "4".equals(optOutInd)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Each value is written under a string key that unmarshall must read with exactly the same key.
    * Several keys differ from the field names (media, mediaCount, ratings, highlightedRatings,
    * suppress_uber, is_reviewed_by_current_user), so renaming a field does not need a key change,
    * but changing a key on one side breaks the round trip.
    */
   public byte[] marshall() {
      DataBlobStream rv = new DataBlobStream();
      rv.write("address", this.address);
      rv.write("attributions", this.attributions);
      rv.write("averageRating", this.averageRating);
      rv.write("bannerImage", this.bannerImage);
      rv.write("chainedNum", this.chainedNum);
      rv.write("chainedValue", this.chainedValue);
      rv.write("chainId", this.chainId);
      rv.write("city", this.city);
      rv.write("claimed", this.claimed);
      rv.write("closed", this.closed);
      rv.write("collections", this.collections);
      rv.write("couponFlag", this.couponFlag);
      rv.write("coupons", this.coupons);
      rv.write("relatedCoupons", this.relatedCoupons);
      rv.write("coverPhoto", this.coverPhoto);
      rv.write("currentReview", this.currentReview);
      rv.write("customLabel", this.customLabel);
      rv.write("customLink", this.customLink);
      rv.write("description", this.description);
      rv.write("displayCategories", this.displayCategories);
      rv.write("distance", this.distance);
      rv.write("externalUrl", this.externalUrl);
      rv.write("editorial", this.editorial);
      rv.write("features", this.features);
      rv.write("hasMenu", this.hasMenu);
      rv.write("hasNote", this.hasNote);
      rv.write("headingText", this.headingText);
      rv.write("hours", this.hours);
      rv.write("impression", this.impression);
      rv.write("improvable", this.improvable);
      rv.write("inMyBook", this.inMyBook);
      rv.write("latitude", this.latitude);
      rv.write("listingType", this.listingType);
      rv.write("logos", this.logos);
      rv.write("longitude", this.longitude);
      rv.write("mappable", this.mappable);
      rv.write("menuSnippet", this.menuSnippet);
      rv.write("menu", this.menu);
      rv.write("menuAttribution", this.menuAttribution);
      rv.write("menuCategory", this.menuCategory);
      rv.write("name", this.name);
      rv.write("nearbyCategory", this.nearbyCategory);
      rv.write("notes", this.notes);
      rv.write("phone", this.phone);
      rv.write("photos", this.photos);
      rv.write("media", this.mediaData);
      rv.write("mediaCount", this.media_total_count);
      rv.write("photosDisplayAllowed", this.photosDisplayAllowed);
      rv.write("photosUploadAllowed", this.photosUploadAllowed);
      rv.write("primaryCollection", this.primaryCollection);
      rv.write("rateable", this.rateable);
      rv.write("ratingCount", this.ratingCount);
      rv.write("ratings", this.reviews);
      rv.write("highlightedRatings", this.highlightedReviews);
      rv.write("businessRatingAttributes", this.businessRatingAttributes);
      rv.write("restaurantPrice", this.restaurantPrice);
      rv.write("state", this.state);
      rv.write("theaterId", this.theaterId);
      rv.write("tier", this.tier);
      rv.write("videoImageUrl", this.videoImageUrl);
      rv.write("videoId", this.videoId);
      rv.write("yp360Id", this.yp360Id);
      rv.write("zip", this.zip);
      rv.write("openNow", this.openNow);
      rv.write("open24Hours", this.open24Hours);
      rv.write("headingCode", this.headingCode);
      rv.write("isPaid", this.isPaid);
      rv.write("printAd", this.printAd);
      rv.write("seniorityYears", this.seniorityYears);
      rv.write("yearEstablished", this.yearEstablished);
      rv.write("alsoClicked", this.alsoClicked);
      rv.write("headings", this.headings);
      rv.write("yextMessage", this.yextMessage);
      rv.write("yextUrl", this.yextUrl);
      rv.write("suppress_uber", this.suppressUber);
      rv.write("is_reviewed_by_current_user", this.isReviewedByCurrentUser);
      rv.write("tripAdvisor", this.tripAdvisor);
      return rv.marshall();
   }

   /**
    * Reads every value marshall writes, each with its matching key and type; a new field has to be
    * added to both methods or it will not survive a round trip.
    */
   public void unmarshall(byte[] data) {
      DataBlobStream rv = new DataBlobStream(data);
      this.address = rv.readString("address");
      this.attributions = rv.readDataBlob("attributions", BusinessAttribution.class);
      this.averageRating = rv.readDouble("averageRating");
      this.bannerImage = rv.readString("bannerImage");
      this.chainedNum = rv.readInt("chainedNum");
      this.chainedValue = rv.readString("chainedValue");
      this.chainId = rv.readString("chainId");
      this.city = rv.readString("city");
      this.claimed = rv.readString("claimed");
      this.closed = rv.readInt("closed");
      this.collections = rv.readDataBlobArray("collections", FavoriteCategory.class);
      this.businessRatingAttributes = rv.readDataBlobArray("businessRatingAttributes",
              RatingAttribute.class);
      this.couponFlag = rv.readBoolean("couponFlag");
      this.coupons = rv.readDataBlobArray("coupons", BusinessCoupon.class);
      this.relatedCoupons = rv.readDataBlobArray("relatedCoupons", BusinessCoupon.class);
      this.coverPhoto = rv.readDataBlob("coverPhoto", MediaData.class);
      this.currentReview = rv.readDataBlob("currentReview", Review.class);
      this.customLabel = rv.readString("customLabel");
      this.customLink = rv.readString("customLink");
      this.description = rv.readDataBlob("description", BusinessDescription.class);
      this.displayCategories = rv.readStringArray("displayCategories");
      this.distance = rv.readDouble("distance");
      this.externalUrl = rv.readString("externalUrl");
      this.editorial = rv.readDataBlob("editorial", BusinessEditorial.class);
      this.features = rv.readDataBlob("features", BusinessFeatures.class);
      this.hasMenu = rv.readBoolean("hasMenu");
      this.hasNote = rv.readBoolean("hasNote");
      this.headingText = rv.readString("headingText");
      this.hours = rv.readDataBlob("hours", BusinessHours.class);
      this.impression = rv.readDataBlob("impression", BusinessImpression.class);
      this.improvable = rv.readBoolean("improvable");
      this.inMyBook = rv.readBoolean("inMyBook");
      this.latitude = rv.readDouble("latitude");
      this.listingType = rv.readString("listingType");
      this.logos = rv.readDataBlob("logos", MediaData.class);
      this.longitude = rv.readDouble("longitude");
      this.mappable = rv.readBoolean("mappable");
      this.menuSnippet = rv.readString("menuSnippet");
      this.menu = rv.readDataBlob("menu", Menu.class);
      this.menuAttribution = rv.readDataBlob("menuAttribution", MenuAttribution.class);
      this.menuCategory = rv.readString("menuCategory");
      this.name = rv.readString("name");
      this.nearbyCategory =  rv.readString("nearbyCategory");
      this.notes = rv.readDataBlobArray("notes", BusinessNote.class);
      this.phone = rv.readString("phone");
      this.photos = rv.readDataBlobArray("photos", BusinessPhoto.class);
      this.mediaData = rv.readDataBlob("media", MediaData.class);
      this.media_total_count = rv.readInt("mediaCount");
      this.photosDisplayAllowed = rv.readBoolean("photosDisplayAllowed");
      this.photosUploadAllowed = rv.readBoolean("photosUploadAllowed");
      this.primaryCollection = rv.readString("primaryCollection");
      this.rateable = rv.readBoolean("rateable");
      this.ratingCount = rv.readInt("ratingCount");
      this.reviews = rv.readDataBlobArray("ratings", Review.class);
      this.highlightedReviews = rv.readDataBlobArray("highlightedRatings", Review.class);
      this.restaurantPrice = rv.readInt("restaurantPrice");
      this.state = rv.readString("state");
      this.theaterId = rv.readString("theaterId");
      this.tier = rv.readInt("tier");
      this.videoImageUrl = rv.readString("videoImageUrl");
      this.videoId = rv.readString("videoId");
      this.yp360Id = rv.readString("yp360Id");
      this.zip = rv.readString("zip");
      this.openNow = rv.readString("openNow");
      this.open24Hours = rv.readString("open24Hours");
      this.headingCode = rv.readString("headingCode");
      this.isPaid = rv.readBoolean("isPaid");
      this.printAd = rv.readString("printAd");
      this.seniorityYears = rv.readInt("seniorityYears");
      this.yearEstablished = rv.readString("yearEstablished");
      this.alsoClicked = rv.readStringArray("alsoClicked");
      this.headings = rv.readStringArray("headings");
      this.yextMessage = rv.readString("yextMessage");
      this.yextUrl = rv.readString("yextUrl");
      this.suppressUber = rv.readBoolean("suppress_uber");
      this.isReviewedByCurrentUser = rv.readBoolean("is_reviewed_by_current_user");
      this.tripAdvisor = rv.readDataBlob("tripAdvisor", TripAdvisor.class);
   }

   /**
    * Double.compare also gives a total order for odd values: -0.0 sorts before 0.0, and NaN sorts
    * after every number.
    */
   public int compareTo(Business obj) {
      // Listings are ordered by distance, nearest first, including fractional differences.
      return Double.compare(this.distance, obj.distance);
   }

   /**
    * Widens clone to public so code outside the class can copy a Business; the copy is whatever
    * the superclass clone produces.
    */
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
