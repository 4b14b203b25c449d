/*
 * Holds int identifiers for dimension resources, named for browser action menus, compat buttons
 * and notification layouts. Each field is a static final int set from a literal, so each is a
 * compile-time constant that the compiler copies into any class that reads it.
 */
package androidx.browser;

public final class R$dimen {
    /**
     * Two values named for the browser actions context menu: its maximum width and minimum
     * padding.
     */
    public static final int browser_actions_context_menu_max_width = 2131165276;
    public static final int browser_actions_context_menu_min_padding = 2131165277;
    /**
     * Button inset, padding and corner values, then the largest notification large icon.
     */
    public static final int compat_button_inset_horizontal_material = 2131165298;
    public static final int compat_button_inset_vertical_material = 2131165299;
    public static final int compat_button_padding_horizontal_material = 2131165300;
    public static final int compat_button_padding_vertical_material = 2131165301;
    public static final int compat_control_corner_material = 2131165302;
    public static final int compat_notification_large_icon_max_height = 2131165303;
    public static final int compat_notification_large_icon_max_width = 2131165304;
    /**
     * The remaining fields are named for notification icons, text sizes, margins and top padding.
     */
    public static final int notification_action_icon_size = 2131165588;
    public static final int notification_action_text_size = 2131165589;
    public static final int notification_big_circle_margin = 2131165590;
    public static final int notification_content_margin_start = 2131165591;
    public static final int notification_large_icon_height = 2131165592;
    public static final int notification_large_icon_width = 2131165593;
    public static final int notification_main_column_padding_top = 2131165594;
    public static final int notification_media_narrow_margin = 2131165595;
    public static final int notification_right_icon_size = 2131165596;
    public static final int notification_right_side_padding_top = 2131165597;
    public static final int notification_small_icon_background_padding = 2131165598;
    public static final int notification_small_icon_size_as_large = 2131165599;
    public static final int notification_subtext_size = 2131165600;
    public static final int notification_top_pad = 2131165601;
    public static final int notification_top_pad_large_text = 2131165602;
}
