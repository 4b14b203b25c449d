/*
 * Maps sign-in page ids to logging bundles and holds a shared sign-up page name. Both switch
 * methods cover the same five ids, and the ADMS bundles all use the page sign_in. Codes match
 * across the two methods for every id except the log-in-now button. SignUpTailoredPageName keeps
 * one lazily created instance whose page name any caller can set and read.
 */
package com.pelnonix.android.ypmobile.log;

import android.os.Bundle;

import com.pelnonix.androidtablet.ypmobile.R;

public class SignInSignUpLogging {

    /**
     * Unknown ids drop the pre-built bundle and return null.
     */
    public static Bundle logYPCSTClick(int id, Bundle bundle) {

        Bundle bundle_out = new Bundle();
        switch (id) {
            case R.id.sign_in_login_now_btn:  // sign_in_login_now_btn in sign in page
                bundle_out.putString("linkType", "164");
                break;
            case R.id.sign_in_join_yp_text:  // sign_in_join_yp_text in sign in page
                bundle_out.putString("linkType", "165");
                break;
            case R.id.sign_in_fb_btn:  // sign_in_fb_btn in sign in page
                bundle_out.putString("linkType", "1500");
                break;

            case R.id.sign_in_google_btn:  // sign_in_google_btn in sign in page
                bundle_out.putString("linkType", "526");
                break;
            case R.id.sign_in_forgot_password_text:  // Forgot password in sign in page
                bundle_out.putString("linkType", "1501");
                break;

            default:
                bundle_out = null;

        }
        return bundle_out;
    }

    public static Bundle logADMSClick(int id, Bundle bundle) {

        Bundle bundle_out = new Bundle();
        switch (id) {
            case R.id.sign_in_login_now_btn:  // sign_in_login_now_btn in sign in page
                // The log-in-now button uses prop6 1096 here but linkType 164 in logYPCSTClick;
                // every other id uses one code in both methods.
                bundle_out.putString("prop6", "1096");
                bundle_out.putString("eVar6", "1096");
                bundle_out.putString("prop8", "sign_in");
                bundle_out.putString("eVar8", "sign_in");
                break;

            case R.id.sign_in_fb_btn:  // sign_in_fb_btn in sign in page
                bundle_out.putString("prop6", "1500");
                bundle_out.putString("eVar6", "1500");
                bundle_out.putString("prop8", "sign_in");
                bundle_out.putString("eVar8", "sign_in");
                break;

            case R.id.sign_in_google_btn:  // sign_in_google_btn in sign in page
                bundle_out.putString("prop6", "526");
                bundle_out.putString("eVar6", "526");
                bundle_out.putString("prop8", "sign_in");
                bundle_out.putString("eVar8", "sign_in");
                break;

            case R.id.sign_in_forgot_password_text:  // sign_in_forgot_password_text in sign in page
                bundle_out.putString("prop6", "1501");
                bundle_out.putString("eVar6", "1501");
                bundle_out.putString("prop8", "sign_in");
                bundle_out.putString("eVar8", "sign_in");
                break;

            case R.id.sign_in_join_yp_text: // sign_in_join_yp_text in sign in page
                bundle_out.putString("prop6", "165");
                bundle_out.putString("eVar6", "165");
                bundle_out.putString("prop8", "sign_in");
                bundle_out.putString("eVar8", "sign_in");
                break;

            default:
                bundle_out = null;
        }
        return bundle_out;

    }

    /**
     * getInstance creates the instance on its first call and returns that same instance
     * afterwards.
     */
    public static class SignUpTailoredPageName {
        private static SignUpTailoredPageName INSTANCE;
        /**
         * Starts as an empty string and holds the last value passed to setPageName, including
         * null, for every caller of getInstance.
         */
        private String pageName = "";

        public static SignUpTailoredPageName getInstance() {
            if (INSTANCE == null) {
                INSTANCE = new SignUpTailoredPageName();
            }
            return INSTANCE;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }

        public String getPageName() {
            return pageName;
        }
    }
}
