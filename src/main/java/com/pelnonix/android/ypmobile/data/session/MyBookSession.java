/*
 * Holds the state of the user's saved-business book: businesses, coupons, categories, notes,
 * questions, paging flags, totals, sort settings and per-tab counts. Setters for the arrays fire a
 * session-change event named after the field, so listeners can refresh, while the paging, total
 * and sort setters change state silently. deleteCoupon edits the coupon list held by
 * Data.myBookSession(), lowers the coupon total and clears the inMyBook flag in the shared
 * CouponList. marshall and unmarshall turn the state into a keyed DataBlobStream and back, and
 * CREATOR rebuilds an instance from a Parcel through the inherited readFromParcel.
 */
package com.pelnonix.android.ypmobile.data.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.FavoriteCategory;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.MyBookQuestion;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.util.BitmapCache;
import com.pelnonix.android.ypmobile.util.CouponList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MyBookSession extends Session {

    /**
     * Maps a tab name to its count; it is saved as a name array plus one "tabCount"+name int per
     * entry, and is null when nothing was restored.
     */
    private Map<String, Integer> tabInfo;

    private MyBookQuestion[] onboardQuestions;
    private MyBookQuestion[] questions;

    private Business[] businesses;
    private Business[] coupons;

    private FavoriteCategory[] collections;
    private FavoriteCategory[] organize;
    private Business[] notes;

    // Business properties
    private int currentPage;
    private boolean hasNextPage;
    private boolean hasCategoryNextPage;

    /**
     * These totals are kept apart from the array lengths; setCouponsTotalCount and deleteCoupon
     * are what change the coupon total.
     */
    private int totalBusinessesCount;
    private int totalCouponsCount;

    private Location addLocation;

    /**
     * These defaults hold until setSorting or setOrder is called or a restored blob replaces them.
     */
    private String sort = "name";
    private String order = "asc";

    private BitmapCache bitmapCache;

    public FavoriteCategory[] getCollections() {
        return collections;
    }

    public void setCollections(FavoriteCategory[] collections) {
        this.collections = collections;
        fireSessionChange("collections");
    }

    public Business[] getBusinesses() {
        return businesses;
    }

    public void setBusinesses(Business[] businesses) {
        this.businesses = businesses;
        fireSessionChange("businesses");
    }

    public Business[] getCoupons() {
        return coupons;
    }

    public void setCoupons(Business[] coupons) {
        this.coupons = coupons;
        fireSessionChange("coupons");
    }

    public FavoriteCategory[] getOrganize() {
        return organize;
    }

    public void setOrganize(FavoriteCategory[] organize) {
        this.organize = organize;
        fireSessionChange("organize");
    }

    /**
     * Removes every entry whose first coupon id equals couponId, ignoring case, from the coupon
     * list of Data.myBookSession(), which need not be this instance. That list must be set, and
     * every business in it must have at least one coupon, or the loop throws.
     */
    public void deleteCoupon(String couponId) {
        Business[] myCoupons = Data.myBookSession().getCoupons();
        ArrayList<Business> businessList = new ArrayList<Business>();

        for (Business business1 : myCoupons) {
            businessList.add(business1);
        }

        // After a removal, i steps back so the element that slid into slot i is checked too; for
        // [A, B, C] with A and B matching, A goes at i=0, i returns to 0, and B is then removed
        // before C is checked.
        for (int i = 0; i < businessList.size(); i++) {
            if (businessList.get(i).coupons[0].id.equalsIgnoreCase(couponId)) {
                businessList.remove(i);
                i--;
            }
        }

        Business[] myBusinessArray = new Business[businessList.size()];

        for (int i = 0; i < businessList.size(); i++) {
            myBusinessArray[i] = businessList.get(i);
        }


        // The total drops by exactly one per call, however many entries matched, and never goes
        // below zero.
        int couponTotalCount = Data.myBookSession().getTotalCouponsCount();
        if (couponTotalCount > 0)
            Data.myBookSession().setCouponsTotalCount(--couponTotalCount);

        // This is set after the count so listeners of the "coupons" event read the lowered total.
        Data.myBookSession().setCoupons(myBusinessArray);


        // Every BusinessCoupon in the shared CouponList with the same id, ignoring case, is marked
        // as not in the book.
        BusinessCoupon[] businessCoupons = CouponList.getInstance().mBusinessCoupons;

        if (businessCoupons != null && businessCoupons.length > 0) {
            for (BusinessCoupon businessCoupon : businessCoupons) {
                if (businessCoupon.id.equalsIgnoreCase(couponId)) {
                    businessCoupon.inMyBook = false;
                }
            }
        }


    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public boolean getHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public boolean getHasCategoryNextPage() {
        return hasCategoryNextPage;
    }

    public void setHasCategoryNextPage(boolean hasCategoryNextPage) {
        this.hasCategoryNextPage = hasCategoryNextPage;
    }

    public int getTotalBusinessesCount() {
        return totalBusinessesCount;
    }

    public void setBusinessesTotalCount(int totalBusinessesCount) {
        this.totalBusinessesCount = totalBusinessesCount;
    }

    public void setCouponsTotalCount(int totalCouponsCount) {
        this.totalCouponsCount = totalCouponsCount;
    }

    public int getTotalCouponsCount() {
        return totalCouponsCount;
    }

    public void setSorting(String sortBy) {
        this.sort = sortBy;
    }

    public String getSorting() {
        return this.sort;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getOrder() {
        return this.order;
    }

    /**
     * Resets the content, paging and totals without firing change events; collections, sort, order
     * and bitmapCache keep their values.
     */
    public void clear() {
        tabInfo = null;

        onboardQuestions = null;
        businesses = null;
        questions = null;
        coupons = null;
        organize = null;
        notes = null;

        currentPage = 0;
        hasNextPage = false;
        hasCategoryNextPage = false;

        totalBusinessesCount = 0;
        totalCouponsCount = 0;

        addLocation = null;
    }

    @Override
    public byte[] marshall() {
        DataBlobStream dataBlobStream = new DataBlobStream();
        dataBlobStream.write("onboardQuestions", onboardQuestions);
        dataBlobStream.write("collections", collections);
        dataBlobStream.write("businesses", businesses);
        dataBlobStream.write("questions", questions);
        dataBlobStream.write("coupons", coupons);
        dataBlobStream.write("organize", organize);
        dataBlobStream.write("notes", notes);

        dataBlobStream.write("currentPage", currentPage);
        dataBlobStream.write("hasNextPage", hasNextPage);
        dataBlobStream.write("hasCategoryNextPage", hasCategoryNextPage);

        dataBlobStream.write("totalBusinessesCount", totalBusinessesCount);
        dataBlobStream.write("totalCouponsCount", totalCouponsCount);

        dataBlobStream.write("addLocation", addLocation);

        dataBlobStream.write("bitmapCache", bitmapCache);

        dataBlobStream.write("sorting", sort);
        dataBlobStream.write("order", order);

        // Only a non-empty map is written; for {"saved": 3} the blob gets tabNames ["saved"] and
        // an int 3 under "tabCountsaved".
        if (tabInfo != null && !tabInfo.isEmpty()) {

            Set<String> keys = tabInfo.keySet();
            int size = keys.size();

            String[] tabNames = new String[size];
            keys.toArray(tabNames);

            dataBlobStream.write("tabNames", tabNames);

            for (int counter = 0; counter < size; counter++) {
                String tabName = tabNames[counter];
                dataBlobStream.write("tabCount" + tabName, tabInfo.get(tabName).intValue());
            }
        }

        return dataBlobStream.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        // Reads back every key marshall writes, each into the matching field.
        DataBlobStream dataBlobStream = new DataBlobStream(data);

        onboardQuestions = dataBlobStream.readDataBlobArray("onboardQuestions", MyBookQuestion.class);
        collections = dataBlobStream.readDataBlobArray("collections", FavoriteCategory.class);
        businesses = dataBlobStream.readDataBlobArray("businesses", Business.class);
        questions = dataBlobStream.readDataBlobArray("questions", MyBookQuestion.class);
        coupons = dataBlobStream.readDataBlobArray("coupons", Business.class);
        organize = dataBlobStream.readDataBlobArray("organize", FavoriteCategory.class);
        notes = dataBlobStream.readDataBlobArray("notes", Business.class);


        currentPage = dataBlobStream.readInt("currentPage");
        hasNextPage = dataBlobStream.readBoolean("hasNextPage");
        hasCategoryNextPage = dataBlobStream.readBoolean("hasCategoryNextPage");

        totalBusinessesCount = dataBlobStream.readInt("totalBusinessesCount");
        totalCouponsCount = dataBlobStream.readInt("totalCouponsCount");

        addLocation = dataBlobStream.readDataBlob("addLocation", Location.class);

        bitmapCache = dataBlobStream.readDataBlob("bitmapCache", BitmapCache.class);

        sort = dataBlobStream.readString("sorting");
        order = dataBlobStream.readString("order");

        // With no "tabNames" key, tabInfo is left as it was instead of being reset.
        if (dataBlobStream.has("tabNames")) {
            tabInfo = new HashMap<String, Integer>();

            String[] tabNames = dataBlobStream.readStringArray("tabNames");

            for (String tabName : tabNames) {
                tabInfo.put(tabName, dataBlobStream.readInt("tabCount" + tabName));
            }
        }
    }

    /**
     * Builds a new session and fills it through the inherited readFromParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<MyBookSession>() {
        @Override
        public MyBookSession createFromParcel(Parcel source) {
            MyBookSession session = new MyBookSession();
            session.readFromParcel(source);
            return session;
        }

        @Override
        public MyBookSession[] newArray(int size) {
            return new MyBookSession[size];
        }
    };
}
