/*
 * Keeps the user's recent searches as an in-memory list backed by SharedPreferences. The single
 * instance loads the list when it is created. Every mutating method edits mHistory and then calls
 * updatePreference, which Java-serializes the whole list, Base64-encodes it and stores it as a
 * string under "searchHistory". getSearchHistory reverses that encoding and also replaces the
 * in-memory list with the result.
 */
package com.pelnonix.android.ypmobile.util;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.SearchHistory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SearchHistoryStorageUtil {
    /**
     * The instance is created eagerly when the class initializes, so Data.appSettings() must be
     * usable by then.
     */
    private static final SearchHistoryStorageUtil mInstance = new SearchHistoryStorageUtil();
    private List<SearchHistory> mHistory;
    /**
     * Instance field initializers run before the constructor body, so mPrefs is already set when
     * the constructor calls getSearchHistory.
     */
    private SharedPreferences mPrefs = Data.appSettings().getPref();

    public static SearchHistoryStorageUtil getInstance() {
        return mInstance;
    }


    private SearchHistoryStorageUtil() {
        mHistory = getSearchHistory();
    }


    /**
     * On IOException the stack trace is printed and the stored string is left unchanged. apply()
     * writes to storage asynchronously.
     */
    private void updatePreference() {
        SharedPreferences.Editor editPrefs = mPrefs.edit();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final ObjectOutputStream oos;
        byte[] recordData;
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(mHistory);
            recordData = bos.toByteArray();
            oos.close();
            bos.close();

            bos = new ByteArrayOutputStream();
            Base64OutputStream b64os = new Base64OutputStream(bos, Base64.DEFAULT);
            b64os.write(recordData);
            b64os.close();
            bos.close();

            // Base64 output is ASCII, so converting it with the default charset keeps it intact.
            editPrefs.putString("searchHistory", new String(bos.toByteArray()));
            editPrefs.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<SearchHistory> getSearchHistory() {
        byte[] recordData;
        String streamEntry;
        List<SearchHistory> history = new ArrayList<>();
        // A missing key yields an empty string, and therefore an empty list.
        streamEntry = mPrefs.getString("searchHistory", "");
        recordData = streamEntry.getBytes();
        if (recordData.length == 0) {
            mHistory = history;
            return history;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(recordData);
        Base64InputStream b64is = new Base64InputStream(bis, Base64.DEFAULT);
        ObjectInputStream ois;
        try {
            ois = new ObjectInputStream(b64is);
            Object record = ois.readObject();
            // Any read failure leaves history as the fresh empty list, so unreadable stored data
            // resets the history instead of throwing.
            history = (List<SearchHistory>) record;
        } catch (EOFException exception) {
            // ignore
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        mHistory = history;
        return mHistory;
    }

    /**
     * Blank terms are ignored, and a null what throws NullPointerException. Otherwise an older
     * duplicate is removed, the list is capped at 10 by dropping its last (oldest) entry, and the
     * new entry goes to the front. For example, with 10 distinct entries, index 9 is dropped and
     * the list stays at 10.
     */
    public void addBusinessHistory(String what, String ypid, Location location, boolean isMenuSearch) {
        if (!TextUtils.isEmpty(what.trim())) {
            SearchHistoryStorageUtil.getInstance().removeDuplicateSearchTerm(what, ypid);
            if (mHistory.size() >= 10) {
                mHistory.remove(mHistory.size() - 1);
            }

            SearchHistory bh = new SearchHistory();
            bh.searchTerm = what;
            bh.ypID = ypid;
            bh.location = location;
            bh.isMenuSearch = isMenuSearch;
            mHistory.add(0, bh);
            updatePreference();
        }
    }

    public void removeBusinessHistory(String what, String ypid, Location location) {
        final SearchHistory searchHistory = new SearchHistory();
        searchHistory.searchTerm = what;
        searchHistory.ypID = ypid;
        searchHistory.location = location;

        // Matching uses only the search term, ignoring case, and removes every matching entry.
        mHistory.removeIf(searchHistory1 -> searchHistory.searchTerm.equalsIgnoreCase(searchHistory1.searchTerm));
        updatePreference();
    }

    public void removeBusinessHistory(SearchHistory selectedHistory) {
        // List.remove removes the first element equal to selectedHistory under
        // SearchHistory.equals.
        mHistory.remove(selectedHistory);
        updatePreference();
    }

    private void removeDuplicateSearchTerm(String what, String ypId) {
        for (int i = 0; i < mHistory.size(); i++) {
            // Unlike removeBusinessHistory, this comparison is case-sensitive. An entry with no
            // ypID matches any ypId.
            if (mHistory.get(i).searchTerm.equals(what)) {
                if ((mHistory.get(i).ypID == null) || (mHistory.get(i).ypID.equals(ypId))) {
                    mHistory.remove(i);
                    // Only the first match is removed. Breaking here also avoids skipping the
                    // element that shifts into index i.
                    break;
                }
            }
        }
    }

    public void clearAllHistory() {
        mHistory.clear();
        updatePreference();
    }
}
