/*
 * Builds the intent for UserProfileActivity, tagging it "public" or "private" under the
 * "profileType" key, with an optional profile object, user id and tab index. A later profile
 * setter overwrites the type, but flags added by setProfilePrivate stay, because addFlags only
 * adds bits.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.me.UserProfileActivity;

public class ProfileIntent extends Intent {
    public ProfileIntent(Context packageContext) {
        super(packageContext, UserProfileActivity.class);
    }

    public void setProfilePublic() {
        setProfileType("public");
    }

    /**
     * Writes the same type as the no-argument overload and also attaches the profile under
     * "profile".
     */
    public void setProfilePublic(UserProfile profile) {
        setProfileType("public");
        setUserProfile(profile);
    }

    public void setProfilePrivate() {
        setProfileType("private");
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
        addFlags(FLAG_ACTIVITY_SINGLE_TOP);
    }

    private void setProfileType(String type1) {
        putExtra("profileType", type1);
    }

    public void setSelectedTab(int selectedTab) {
        putExtra("selectedTab", selectedTab);
    }

    private void setUserProfile(UserProfile profile) {
        putExtra("profile", profile);
    }

    public void setUserId(String userId) {
        putExtra("userId", userId);
    }
}
