// Stand-in for the Facebook SDK: com.facebook.share.widget.ShareDialog.
// Showing it opens FacebookActivity for a result; the result reaches the registered callback when
// the app passes it to its CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * Accepts link content alone, while the SDK also allows other content types when the device
     * can show them.
     */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        String postId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_POST_ID);
                        if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(new Sharer.Result(postId));
                        } else {
                            callback.onCancel();
                        }
                    }
                });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(mActivity, FacebookActivity.class).setAction(FacebookActivity.ACTION_SHARE);
        if (content.getContentUrl() != null) {
            intent.setData(content.getContentUrl());
        }
        mActivity.startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }
}
