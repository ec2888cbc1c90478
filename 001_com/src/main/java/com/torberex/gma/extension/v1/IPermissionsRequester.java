package com.torberex.gma.extension.v1;

/**
 * Told the outcome of a permissions request made through ActivityPermissionsHelper.
 */
public interface IPermissionsRequester {

    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void onPermissionGranted(int requestCode, String... permissions);

    void onPermissionDenied(int requestCode, String... permissions);
}
