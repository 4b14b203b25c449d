package com.pelnonix.android.libhelper.google;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles location, contact, camera and storage permissions.
 *
 */
public class AndroidPermissionManager
{
    public static IAndroidPermissionListener permissionListener;
    public static boolean isPermissionDialogInForeground;

    /**
     * This method adds the given permissionName to the list if it is not granted yet
     *
     * @param permissions       This is list of permissions
     * @param permissionName    permission name
     * @param activity          Current Activity instance
     * @return true if the permission is granted or a rationale should be shown, otherwise false
     */
    private static boolean addPermission(List<String> permissions, String permissionName, Activity activity)
    {
        // Only permissions not yet granted go into the list. True means granted or a rationale
        // should be shown; false means denied with no rationale to show.
        if (activity.checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(permissionName);
            if (!activity.shouldShowRequestPermissionRationale(permissionName))
                return false;
        }
        return true;

    }

    /**
     * This method checks whether Location permission is granted or not
     *
     * @param context
     *
     * @return true     location permission is granted otherwise false
     */
    public static boolean isLocationPermissionGranted(Context context)
    {
        // Below API 23 permissions are granted at install time, and checkSelfPermission is not
        // available there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        // Both fine and coarse location must be granted; one alone gives false.
        return (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * This method requests the location permission if it is not granted yet
     *
     * @param activity      current activity object
     *
     * @return true     location permission is granted, false permission is not give and is request to grant permission.
     */
    public static boolean isLocationPermissionEnabled(Activity activity)
    {
        // Stored before the version check, so this runs on every API level. It throws
        // ClassCastException unless the activity implements IAndroidPermissionListener.
        permissionListener = (IAndroidPermissionListener)activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Only one permission dialog at a time across all activities, since the flag is
            // static. While it is set, every request method returns false without asking.
            if (!isPermissionDialogInForeground)
            {
                final List<String> permissionsList = new ArrayList<String>();
                addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION, activity);
                addPermission(permissionsList, android.Manifest.permission.ACCESS_COARSE_LOCATION, activity);

                // Only missing permissions are requested. If fine is granted but coarse is not,
                // only coarse is asked for.
                if (permissionsList.size() > 0)
                {
                    // Set before the dialog opens so a second call made while it is showing does
                    // not open another.
                    isPermissionDialogInForeground = true;
                    // The answer arrives in the activity's onRequestPermissionsResult with request
                    // code 4.
                    activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 4);
                    return false;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * This method requests the contact permission if it is not granted yet
     *
     * @param activity  current activity object
     *
     * @return true     contact permission is granted, false permission is not give and is request to grant permission.
     */
    public static boolean isContactPermissionEnabled(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!isPermissionDialogInForeground)
            {
                final List<String> permissionsList = new ArrayList<String>();
                // Only WRITE_CONTACTS is checked and requested here; read access is not asked for
                // separately.
                addPermission(permissionsList, android.Manifest.permission.WRITE_CONTACTS, activity);

                if (permissionsList.size() > 0)
                {
                    isPermissionDialogInForeground = true;
                    // The answer arrives in onRequestPermissionsResult with request code 3.
                    activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 3);
                    return false;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * This method requests the camera permission if it is not granted yet
     *
     * @param activity  current activity object
     *
     * @return true     camera permission is granted, false permission is not give and is request to grant permission.
     */
    public static boolean isCameraPermissionEnabled(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!isPermissionDialogInForeground)
            {
                final List<String> permissionsList = new ArrayList<String>();
                addPermission(permissionsList, android.Manifest.permission.CAMERA, activity);
                // Storage write access is requested with the camera. If the camera is already
                // granted, only storage is asked for.
                addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, activity);

                if (permissionsList.size() > 0)
                {
                    isPermissionDialogInForeground = true;
                    // The answer arrives in onRequestPermissionsResult with request code 1.
                    activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 1);
                    return false;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * This method requests the external storage permissions if they are not granted yet
     *
     * @param activity  current activity object
     *
     * @return true     storage permission is granted, false permission is not give and is request to grant permission.
     */
    public static boolean isReadExternalStorageEnabled(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!isPermissionDialogInForeground)
            {
                final List<String> permissionsList = new ArrayList<String>();
                addPermission(permissionsList, android.Manifest.permission.READ_EXTERNAL_STORAGE, activity);
                addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, activity);

                if (permissionsList.size() > 0)
                {
                    isPermissionDialogInForeground = true;
                    // The answer arrives in onRequestPermissionsResult with request code 5.
                    activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 5);
                    return false;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }
}
