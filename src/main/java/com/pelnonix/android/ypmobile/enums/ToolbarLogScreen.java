/*
 * Screen identifiers for toolbar logging, each mapped to a screen-name string that toString
 * returns in place of the constant name.
 */
package com.pelnonix.android.ypmobile.enums;

public enum ToolbarLogScreen {

    /**
     * Many constants carry an empty screen name, so toString gives an empty string for them and
     * cannot tell those screens apart. Only the constant itself does.
     */
    MENULOGGING(""), HOMELOGGING(""), COUPON_SRP_RESULTS("search_results_deals"), SRP_RESULTS("search_results"), GAS_SRP_RESULTS(
            "search_results_gas"), MIPLOGGING(""), MYBOOKLOGGING(""), MYHISTORYLOGGING(""), SEARCHLOGGING(""), EDITPROFILELOGGING(
            ""), MIPMAPLOGGING(""), OOBELOGGING(""), JOIN_YP_LOGGING("sign_up"),SIGN_IN_LOGGING("sign_in"), MORE_NEARBY(
            "more_nearby"), EDIT_HOME_CATEGORY("edit_home_category"), PHOTO_UPLOAD_ACTIVITY_SCREEN(
            ""), PROFILE_PHOTO_DETAIL("account_profile_photo_detail"), PROFILE_REVIEW_DETAIL(
            "account_profile_review_detail"), PROFILE_EDIT("account_profile_edit"), PROFILE(
            ""), RESTAURANT_WIZARD("restaurant_wizard"), MENU_WIZARD(
            "menu_wizard"), SEARCH_INTERFACE("search_interface"), MIP_BUSINESS_DETAIL(
            "MIP_business_detail"), MIP_BUSINESS_DETAIL_MORE(
            "MIP_business_detail_more"), MIP_BUSINESS_MAP(
            "MIP_business_detail_map"), MIP_BUSINESS_MENU(
            "MIP_menu"), MIP_PHOTO_VIDEO_GALLERY("MIP_photo_video_gallery"), MIP_WRITE_REVIEWS(
            "MIP_write_reviews"), MIP_READ_REVIEWS("MIP_read_reviews"), MIP_COUPON_DETAIL(
            "MIP_coupon_detail"), MIP_GAS_DETAIL("MIP_gas_detail"), MIP_GAS_MAP(
            "MIP_gas_detail_map"), MIP_SHOWTIMES(
            "MIP_showtimes"), MYBOOK_SHARED_COLLECTIONS(
            "mybook_shared_collection"), PTA_DASHBOARD("off_canvas_menu"), SETTINGS("settings"), NOTIFICATIONS(
            "new_notification_page"), PROFILELOGGING(""), FAVORITES("favorites");

    private String screenName;

    ToolbarLogScreen(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Replaces the enum's default string, so concatenating or logging a constant yields its screen
     * name. For example, SRP_RESULTS prints as search_results and MENULOGGING prints as nothing.
     */
    @Override
    public String toString() {
        return screenName;
    }
}
