package com.torberex.gma.extension.v1;

/**
 * Implemented by the activity that asks Android for permissions: it keeps the requester of each
 * permission and calls it back with the result.
 */
public interface IRequestPermissionsHelper {

    void requestPermission(IPermissionsRequester permissionsRequester, String permission);
}
