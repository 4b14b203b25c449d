/*
 * Asks the user to confirm signing out and, on Yes, clears the session. Unlike the sibling dialogs
 * it extends DialogFragment directly and reports no result: No only dismisses, while Yes runs
 * signOut. signOut logs out of linked Facebook and Google sessions, removes all web cookies, sends
 * a null user id to the analytics logger and sets the session user to null.
 */
package com.pelnonix.android.ypmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.pelnonix.android.libhelper.facebook.FacebookHelper;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.ypmobile.YPActivity;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.log.LogClickListener;

public class SignOutConfirmationDialog
    extends DialogFragment
{
    public static SignOutConfirmationDialog newInstance()
    {
        return new SignOutConfirmationDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Are you sure you want to sign out?");
        builder.setNegativeButton("No",
                LogClickListener.get(new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dismiss();
                        }
                    }))
                .setPositiveButton("Yes",
                LogClickListener.get(new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            signOut();
                        }
                    }));

        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * Does nothing when the session has no user, so no toast appears if nobody is signed in.
     */
    private void signOut()
    {
        User user = Data.appSession().getUser();

        if (user != null)
        {
            if (user.isSignedInToFB(getActivity()))
            {
                // disconnect from Facebook
                FacebookHelper.getInstance(getActivity()).logOutOfFacebook();
                // The access token is dropped after the Facebook logout, so later code finds no
                // token on this user.
                user.accessToken = null;
            }

            // Casting getActivity() to YPActivity means this dialog must be hosted by a
            // YPActivity, or the cast throws when a Google user signs out.
            if (user.isSignedInToGoogle(getActivity()))
            {
                ((YPActivity)getActivity()).getGoogleHelper().logoutFromGoogle(getActivity());
            }

            // CookieSyncManager.getInstance throws unless createInstance has been called first, so
            // both calls come in this order before the cookies are removed.
            CookieSyncManager.createInstance(getActivity());
            CookieSyncManager.getInstance().sync();
            CookieManager.getInstance().removeAllCookie();

            LocalyticsLogging.getInstance().sendYPUserId(null, 0, null);
            Data.appSession().setUser(null);
            Toast.makeText(getActivity(), "You are signed out.", Toast.LENGTH_SHORT).show();
        }
    }
}
