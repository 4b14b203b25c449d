/*
 * Validates form field text by an integer type id taken from FormEditTextType, maps a failed field
 * to a localized error message, and builds comma-joined lists of error items. validateform and
 * getErrorString take the same type id and value, so a caller checks a value first and then asks
 * for the message that fits it. appendError and replaceLastCommaWithAnd work together to turn item
 * names into text such as " a, b, and c".
 */
package com.pelnonix.android.ypmobile.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelnonix.android.ypmobile.enums.FormEditTextType;
import com.pelnonix.androidtablet.ypmobile.R;

public class FormUtils {

    /**
     * Type ids are compared one at a time. The empty checks use TextUtils.isEmpty, which treats
     * null as empty, but the zip and password branches call value.length() and so need a non-null
     * value.
     */
    public static boolean validateform(int type, String value) {
        //perform standard validations
        if (type == FormEditTextType.DEFAULT.getId()) {
            // Common validation.  Just see if it's empty.
            return !TextUtils.isEmpty(value);
        } else if (type == FormEditTextType.FIRST_NAME.getId()) {
            //first name validation
            return !TextUtils.isEmpty(value);
        } else if (type == FormEditTextType.LAST_NAME.getId()) {
            //last name validation
            return !TextUtils.isEmpty(value);
        } else if (type == FormEditTextType.EMAIL.getId()) {
            //email address validation
            return (UIUtil.isEMailValid(value));
        } else if (type == FormEditTextType.ZIP_CODE.getId()) {
            // zip code validation
            return !((value.length() != 5) || (!value.matches("[0-9]+")));
        } else if (type == FormEditTextType.PASSWORD.getId() ||
                type == FormEditTextType.PASSWORD_NEW.getId() ||
                type == FormEditTextType.PASSWORD_CURRENT.getId()) {
            //password  validation - must be at least 6 characters
            return (!(value.length() < 6));
        }

        // Types not listed above fall back to the same non-empty check as DEFAULT.
        return !TextUtils.isEmpty(value);
    }

    public static String getErrorString(Context context, int type, String value) {

        // Only the name, email, zip and password types have messages; the email, zip and three
        // password types pick the "missing" text when the value is empty and the "invalid" text
        // otherwise, so a password "abc" gets the invalid message.
        if (type == FormEditTextType.FIRST_NAME.getId()) {
            //first name validation
            return context.getResources().getString(R.string.error_missing_first_name);
        } else if (type == FormEditTextType.LAST_NAME.getId()) {
            //last name validation
            return context.getResources().getString(R.string.error_missing_last_name);
        } else if (type == FormEditTextType.EMAIL.getId()) {
            //email address validation
            return (TextUtils.isEmpty(value) ? context.getResources().getString(R.string.error_missing_email) : context.getResources().getString(R.string.error_invalid_email));
        } else if (type == FormEditTextType.ZIP_CODE.getId()) {
            // zip code validation
            return (TextUtils.isEmpty(value) ? context.getResources().getString(R.string.error_missing_zipcode) : context.getResources().getString(R.string.error_invalid_zipcode));
        } else if (type == FormEditTextType.PASSWORD.getId()) {
            //password  validation - must be at least 6 characters
            return (TextUtils.isEmpty(value) ? context.getResources().getString(R.string.error_missing_password) : context.getResources().getString(R.string.error_invalid_password));
        } else if (type == FormEditTextType.PASSWORD_NEW.getId()) {
            //password  validation - must be at least 6 characters
            return (TextUtils.isEmpty(value) ? context.getResources().getString(R.string.error_missing_new_password) : context.getResources().getString(R.string.error_invalid_new_password));
        } else if (type == FormEditTextType.PASSWORD_CURRENT.getId()) {
            //password  validation - must be at least 6 characters
            return (TextUtils.isEmpty(value) ? context.getResources().getString(R.string.error_missing_current_password) : context.getResources().getString(R.string.error_invalid_current_password));
        }
        // DEFAULT and unknown types give an empty string, not null.
        return "";
    }

    /**
     * The first addition is preceded by a single space and each later one by ", ", so appending
     * "a", "b", "c" to an empty builder gives " a, b, c". The builder passed in is changed and
     * returned.
     */
    public static StringBuilder appendError(StringBuilder error, String addition){
        if (TextUtils.isEmpty(error.toString())){
            error.append(" ");
            error.append(addition);
        }
        else{
            error.append(", ");
            error.append(addition);
        }
        return error;
    }

    /**
     * length is the number of items: above 2 the last comma becomes ", and" (" a, b, c" becomes "
     * a, b, and c"), otherwise " and" (" a, b" becomes " a and b").
     */
    public static String replaceLastCommaWithAnd(String str,int length) {
        String result="";
        if(length>2){
            result=FormUtils.replaceLast(str, ",", ", and");
        }
        else{
            result=FormUtils.replaceLast(str, ",", " and");
        }
        return result;
    }

    /**
     * The regex argument is found as plain text with lastIndexOf, not matched as a pattern. Only
     * its last occurrence is replaced, and text that does not contain it comes back unchanged.
     */
    public static String replaceLast(String text, String regex, String replacement) {


        String result=text;
        int pos=text.lastIndexOf(regex);
        if(pos!=-1){
            result=text.substring(0, pos)+replacement+text.substring(pos+regex.length());
        }
        return ""+result;
    }
}
