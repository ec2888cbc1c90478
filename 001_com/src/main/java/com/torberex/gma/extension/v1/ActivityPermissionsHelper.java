package com.torberex.gma.extension.v1;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to handle asking runtime permission at the activity level (independant of fragments)
 */

public class ActivityPermissionsHelper {

    /**
     * Ask for permissions at the activity level
     * @param activity activity to ask permission for
     * @param permissions the permissions to ask
     * @param permissionsRequester the class which will be called after the permission request
     */
    public static void askForPermissions(Activity activity, String[] permissions, IPermissionsRequester permissionsRequester) {
        // Every call through this overload uses request code 100, so callers cannot tell their
        // results apart by code.
        askForPermissions(activity, permissions, 100 , permissionsRequester);
    }

    /**
     * Ask for permissions at the activity level
     * @param activity activity to ask permission for
     * @param permissions the permissions to ask
     * @param requestCode the code to use (see docs)
     * @param permissionsRequester the class which will be called after the permission request
     */
    public static void askForPermissions(Activity activity, String[] permissions, int requestCode, IPermissionsRequester permissionsRequester) {

        // This check runs before any permission is checked, so a non-implementing activity gets no
        // callbacks at all.
        if (!(activity instanceof IRequestPermissionsHelper)) {
            // we get an activity without the permission helper ? Really ?
            throw new UnsupportedOperationException("Activity should implement the interface IRequestPermissionsHelper");
        }


        final IRequestPermissionsHelper requestPermissionHelper = (IRequestPermissionsHelper) activity;
        List<String> permissionsNotGiven = new ArrayList<>();
        List<String> permissionsAlreadyGiven = new ArrayList<>();
        // An empty array leads to neither a callback nor a request.
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                permissionsNotGiven.add(perm);
            } else {
                permissionsAlreadyGiven.add(perm);
            }
        }
        // permissions already granted: tell the requester.
        if (permissionsAlreadyGiven.size() > 0) {
            // Granted permissions are reported synchronously, before any dialog, with an empty
            // grantResults array rather than one entry per permission.
            permissionsRequester.onPermissionResult(requestCode, permissionsAlreadyGiven.toArray(new String[permissionsAlreadyGiven.size()]), new int[0]);
            permissionsRequester.onPermissionGranted(requestCode, permissionsAlreadyGiven.toArray(new String[permissionsAlreadyGiven.size()]));
        }
        // permissions we need to ask
        if (permissionsNotGiven.size() > 0) {
            // Each missing permission is registered with the helper before the single batched
            // system request. Both branches register it the same way.
            for (String perm : permissionsNotGiven) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                    requestPermissionHelper.requestPermission(permissionsRequester, perm);
                } else {
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
                    requestPermissionHelper.requestPermission(permissionsRequester, perm);
                }
            }
            // we have to ask for the permissions
            String []permissionsToAsk = permissionsNotGiven.toArray(new String[permissionsNotGiven.size()]);
            // A single system request covers all missing permissions under the one requestCode.
            ActivityCompat.requestPermissions(activity, permissionsToAsk, requestCode);
        }
    }

    /**
     * Ask for permissions at the activity level
     * @param activity activity to ask permission for
     * @param permission the permissions to ask
     * @param permissionsRequester the class which will be called after the permission request
     */
    public static void askForPermission(Activity activity, String permission, IPermissionsRequester permissionsRequester) {
        askForPermission(activity, permission, 100, permissionsRequester);
    }

    /**
     * Ask for permissions at the activity level
     * @param activity activity to ask permission for
     * @param permission the permissions to ask
     * @param permissionsRequester the class which will be called after the permission request
     */
    public static void askForPermission(Activity activity, String permission, int requestCode, IPermissionsRequester permissionsRequester) {
        // As in the batch version, the activity must implement IRequestPermissionsHelper.
        if (!(activity instanceof IRequestPermissionsHelper)) {
            // we get an activity without the permission helper ? Really ?
            throw new UnsupportedOperationException("Activity should implement the interface IRequestPermissionsHelper");
        }

        final IRequestPermissionsHelper requestPermissionHelper = (IRequestPermissionsHelper) activity;

        // Not granted: the helper is registered before the request. Granted: the result is
        // delivered synchronously with an empty int array, then onPermissionGranted is called with
        // the single permission string.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                requestPermissionHelper.requestPermission(permissionsRequester, permission);
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            } else {
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                requestPermissionHelper.requestPermission(permissionsRequester, permission);
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        } else {
            permissionsRequester.onPermissionResult(requestCode, new String[] {permission}, new int[0]);
            permissionsRequester.onPermissionGranted(requestCode, permission);
        }
    }
}
