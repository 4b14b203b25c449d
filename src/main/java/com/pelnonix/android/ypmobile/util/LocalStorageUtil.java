/*
 * Keeps locally saved reviews, keyed by business id, and per-user counts of unverified photos for
 * each business in memory. Each map is mirrored into SharedPreferences as a Java-serialized,
 * Base64-encoded string, under the keys "review" and "photo". The singleton reads both maps once,
 * when it is built, and every write or delete changes the in-memory map first and then rewrites
 * that whole map through updatePreference. Reviews that are read back get a Business object
 * rebuilt from their flat fields by createBusinessObjects. No method is synchronized.
 */
package com.pelnonix.android.ypmobile.util;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessDescription;
import com.pelnonix.android.ypmobile.data.BusinessImpression;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalStorageUtil {

    /**
     * The preferences come from Data.userSettings() once, in the constructor, and the same object
     * stores both keys.
     */
    private SharedPreferences mPrefs;
    /**
     * Public and changed in place by the write and delete methods; a change made to it directly is
     * saved only when a later call runs updatePreference(true).
     */
    public HashMap<String, Review> mSavedReviewMap;
    /**
     * Maps a user id to an inner map from business id to photo count.
     */
    private HashMap<String, HashMap<String, Integer>> mSavedUnverifiedUserPhotoMap;


    /**
     * Created when the class loads, so the constructor and its preference reads run the first time
     * the class is used, and Data.userSettings() must already be available at that point.
     */
    private static final LocalStorageUtil mInstance = new LocalStorageUtil();

    public static LocalStorageUtil getInstance() {
        return mInstance;
    }

    private LocalStorageUtil() {
        // mPrefs must be assigned before the two reads below, because both read from it.
        mPrefs = Data.userSettings().getPref();
        mSavedReviewMap = readLocalReviews();
        mSavedUnverifiedUserPhotoMap = readUnverifiedUserPhotos();
    }

    public void writeReviewLocally(Review review, String bizYPId){
        // Replaces any earlier review for the same business id, then saves every review again.
        mSavedReviewMap.put(bizYPId, review);
        updatePreference(true);
    }

    /**
     * isWriteReview chooses both the map that is serialized and the preference key it is saved
     * under, and the full map is written each time. The objects are serialized to bytes first,
     * then Base64-encoded in a second stream, and apply() saves asynchronously. On an IOException
     * nothing is saved and the in-memory change remains.
     */
    private void updatePreference(boolean isWriteReview){
        SharedPreferences.Editor ed = mPrefs.edit();
        byte[] buffer;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            ObjectOutput oos = new ObjectOutputStream(baos);
            if(isWriteReview) {
                oos.writeObject(this.mSavedReviewMap);
            } else {
                oos.writeObject(this.mSavedUnverifiedUserPhotoMap);
            }

            buffer = baos.toByteArray();

            oos.close();
            baos.close();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Base64OutputStream b64os = new Base64OutputStream(out, Base64.DEFAULT);
            b64os.write(buffer);
            // b64os must be closed before out.toByteArray() so that the final encoded bytes are
            // flushed into out.
            b64os.close();
            out.close();
            if(isWriteReview) {
                ed.putString("review", new String(out.toByteArray()));
            } else {
                ed.putString("photo", new String(out.toByteArray()));
            }
            ed.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeUnverifiedUserPhotoInformation(String bizId, int photoCount) {
        // Needs a current user with a profile. The count replaces any earlier count for that
        // business; it is not added to it.
        String key = Data.appSession().getUser().profile.userId;
        HashMap<String, Integer> userPhotoMap = null;
        if(mSavedUnverifiedUserPhotoMap.containsKey(key)) {
            userPhotoMap = mSavedUnverifiedUserPhotoMap.get(key);
            userPhotoMap.put(bizId, photoCount);
        } else {
            userPhotoMap = new HashMap<>();
            userPhotoMap.put(bizId, photoCount);
        }

        // This put matters only for a newly created inner map, because an existing one was already
        // changed in place.
        mSavedUnverifiedUserPhotoMap.put(key, userPhotoMap);
        updatePreference(false);

    }

    private HashMap<String, Review> readLocalReviews(){
        // A missing key reads as "" and returns an empty map. A truncated value (EOFException) or
        // an unreadable one also leaves the empty map, so bad stored data reads as no reviews and
        // does not stop construction.
        String reviewBase64Str = mPrefs.getString("review", "");
        byte[] fileBytes = reviewBase64Str.getBytes();
        HashMap<String, Review> objMap = new HashMap<>();
        if (fileBytes.length == 0) {
            return objMap;
        }
        // Create a stream to read from the buffer
        ByteArrayInputStream bytes = new ByteArrayInputStream(fileBytes);
        // Create a stream to read and convert BASE64 data
        Base64InputStream base64InputStream = new Base64InputStream(bytes, Base64.DEFAULT);
        ObjectInput in = null;
        try {
            in = new ObjectInputStream(base64InputStream);
            objMap = (HashMap<String, Review>) in.readObject();
        } catch (EOFException e) {
            ;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Runs on every path past the empty check, including after a failed read, when the map is
        // empty.
        createBusinessObjects(objMap);
        return objMap;

    }

    private HashMap<String, HashMap<String, Integer>> readUnverifiedUserPhotos(){

        // Follows the same rules as readLocalReviews, but nothing is rebuilt afterwards.
        String photoBase64Str = mPrefs.getString("photo", "");
        byte[] fileBytes = photoBase64Str.getBytes();
        HashMap<String, HashMap<String, Integer>> objMap = new HashMap<String, HashMap<String, Integer>>();
        if (fileBytes.length != 0) {
            ByteArrayInputStream bytes = new ByteArrayInputStream(fileBytes);
            // Create a stream to read and convert BASE64 data
            Base64InputStream base64InputStream = new Base64InputStream(bytes, Base64.DEFAULT);
            ObjectInput in = null;
            try {
                in = new ObjectInputStream(base64InputStream);
                objMap = (HashMap<String, HashMap<String, Integer>>) in.readObject();
            } catch (EOFException e) {
                ;
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return objMap;
    }

    public void deleteLocalReview(String businessYpId){
        // Removing an id that is not present still rewrites the stored reviews.
        mSavedReviewMap.remove(businessYpId);
        updatePreference(true);
    }

    public boolean hasLocalReview(){
        // A map of null or empty both count as having no local reviews.
        return mSavedReviewMap != null && !mSavedReviewMap.isEmpty();
    }

    public boolean hasLocalReviewForThisBusiness(String businessYpId){
        return mSavedReviewMap.containsKey(businessYpId);
    }

    public int getNumLocalReviews(){
        if(mSavedReviewMap == null || mSavedReviewMap.isEmpty()){
            return 0;
        }
        else {
           return mSavedReviewMap.size();
        }
    }


    /**
     * Unverified user photo data
     */
    public void deleteUnverifiedUserPhoto(String businessId) {
        // Acts only for a present, unverified user who has an entry. Each call lowers that
        // business's count by one and removes the business when it reaches zero, so 2 becomes 1
        // and is kept, while 1 is removed. If the business is absent, the map is still rewritten.
        final User user = Data.appSession().getUser();
        if(user != null && !user.profile.verified) {
            String key = user.profile.userId;
            if (mSavedUnverifiedUserPhotoMap.containsKey(key)) {
                HashMap<String, Integer> userPhotoMap = mSavedUnverifiedUserPhotoMap.get(key);
                if (userPhotoMap.containsKey(businessId)) {
                    int photoCount = userPhotoMap.get(businessId);
                    photoCount--;
                    if(photoCount == 0) {
                        userPhotoMap.remove(businessId);
                    } else {
                        userPhotoMap.put(businessId, photoCount);
                    }
                }
                mSavedUnverifiedUserPhotoMap.put(key, userPhotoMap);
                updatePreference(false);
            }
        }
    }

    public void clearUnverifiedPhotoData() {
        // Unlike the other photo methods, this one needs a non-null user. It empties the user's
        // inner map but keeps the user's key.
        final User user = Data.appSession().getUser();
        if(mSavedUnverifiedUserPhotoMap.containsKey(user.profile.userId)) {
            HashMap<String, Integer> userPhotoMap = mSavedUnverifiedUserPhotoMap.get(user.profile.userId);
            userPhotoMap.clear();
            mSavedUnverifiedUserPhotoMap.put(user.profile.userId, userPhotoMap);
            updatePreference(false);
        }
    }

    public boolean hasUnverifiedUserPhotoForThisBusiness(String businessId) {
        // With no user the key stays null, and containsKey(null) matches only an entry stored
        // under a null user id.
        String key = null;
        final User user = Data.appSession().getUser();
        if(user != null) {
            key = user.profile.userId;
        }

        if(mSavedUnverifiedUserPhotoMap.containsKey(key)) {
            HashMap<String, Integer> userPhotoMap = mSavedUnverifiedUserPhotoMap.get(key);
            if (userPhotoMap != null) {
                // True only when the stored count is above zero.
                return userPhotoMap.containsKey(businessId) && userPhotoMap.get(businessId) > 0;
            }
        }
        return false;
    }

    /**
     * A review read back without a business gets one rebuilt from its flat copies of name, ids,
     * address, phone, distance and listing fields, and a description object is created only when a
     * website is stored. Reviews that already have a business are left untouched. The Review
     * objects are changed in place, so the map passed in ends up holding the rebuilt reviews.
     */
    private void createBusinessObjects(HashMap<String, Review> reviewHashMap) {
        List<Review> reviewList = new ArrayList<Review>(reviewHashMap.values());
        for(int i = 0; i < reviewList.size(); i++) {
            Review review = reviewList.get(i);
            if(review.business == null) {
                review.business = new Business();
                review.business.name = review.businessName;
                review.business.impression = new BusinessImpression();
                review.business.impression.ypId = review.businessYpId;
                review.business.impression.listingId = review.businessListingId;
                review.business.address = review.businessAddress;
                review.business.zip = review.businessZip;
                review.business.city = review.businessCity;
                review.business.state = review.businessState;
                review.business.phone = review.businessPhone;
                review.business.distance = review.distance;
                if(review.webSite != null) {
                    review.business.description = new BusinessDescription();
                    review.business.description.website = review.webSite;
                }
                review.business.externalUrl = review.externalUrl;
                review.business.tier = review.tier;
                review.business.listingType = review.listingType;
            }
        }
    }

}
