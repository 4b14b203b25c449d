package com.pelnonix.android.ypmobile.search;

/**
 * A dialog's title and message, posted by a view model for its screen to show.
 */
public class ViewModelMessage {

    private final String title;
    private final String message;

    public ViewModelMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
