/*
 * Captures the current activity's window as a PNG in the public Pictures directory and returns the
 * URI that the media scanner reports. invoke accepts no arguments. On Android 6.0 (API 23) and
 * later, it first asks for external-storage read and write permissions and captures only once they
 * are granted; older versions capture at once. takeScreenshot renders the root view through its
 * drawing cache, writes the file, then has the media scanner index it. The result arrives later
 * through returnValues in the scan callback, and any failure along the way goes to raiseError
 * instead.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import android.Manifest;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.extension.v1.ActivityPermissionsHelper;
import com.torberex.gma.extension.v1.IPermissionsRequester;

import java.io.File;
import java.io.FileOutputStream;

public class TakeScreenshot extends AbstractFunctionCall {
    @Override
    public void invoke(final Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        if (args.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist only from API 23, so this requester sends a grant on to
            // the capture and turns a denial into this call's error.
            IPermissionsRequester permissionRequester = new IPermissionsRequester() {

                @Override
                public void onPermissionResult(final int requestCode, final String[] permissions,
                        final int[] grantResults) {
                    // Only logs; the outcome is handled by onPermissionGranted or
                    // onPermissionDenied.
                    Log.v("public void onPermissionResult(requestCode='", requestCode, "', permissions='", permissions,
                            "', grantResults='", grantResults, "')");
                }

                @Override
                public void onPermissionGranted(final int requestCode, final String... permissions) {
                    Log.v("public void onPermissionGranted(permissions='", permissions, "')");
                    takeScreenshot();
                }

                @Override
                public void onPermissionDenied(final int requestCode, final String... permissions) {
                    Log.v("public void onPermissionDenied(permissions='", permissions, "')");
                    TakeScreenshot.this.raiseError(
                            "Permission 'android.permission.WRITE_EXTERNAL_STORAGE, android.permission.READ_EXTERNAL_STORAGE' has been denied. Couldn't read or write to external storage");
                }
            };
            ActivityPermissionsHelper.askForPermissions(getCurrentActivity(), new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
                    permissionRequester);
        } else {
            takeScreenshot();
        }
    }

    private void takeScreenshot() {
        Log.v("private void takeScreenshot()");
        try {
            View v = getCurrentActivity().getWindow().getDecorView().getRootView();
            // The drawing cache must be enabled for getDrawingCache to return the rendered view.
            // The bitmap is built from it before disabling, because disabling releases the cache.
            v.setDrawingCacheEnabled(true);
            Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
            // The millisecond timestamp gives calls made at different times different file names.
            File screenshot = new File(Path.getPublicRootPath(Environment.DIRECTORY_PICTURES),
                    "SCREENSHOT" + System.currentTimeMillis() + ".png");
            try (FileOutputStream outputStream = new FileOutputStream(screenshot)) {
                // The quality value is ignored for PNG, which is lossless.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            }
            // Indexing makes the file visible to gallery apps. The value handed back is the URI
            // the scanner reports, which Android passes as null when the scan fails.
            MediaScannerConnection.scanFile(getCurrentActivity(), new String[] { screenshot.getAbsolutePath() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(final String path, final Uri uri) {
                            Log.v("public void onScanCompleted(path='", path, "', uri='", uri, "')");
                            returnValues(uri);
                        }
                    });
        } catch (Exception e) {
            // Any exception, including I/O failures while writing, is reported only by its
            // message, and no value is returned.
            raiseError(e.getMessage());
        }
    }
}
