/*
 * Captures one photo through an external camera app and hands back its MediaStore content URI.
 * invoke takes no arguments and, on Android 6.0 and later, first asks for storage and camera
 * permissions. takePhoto then reserves a timestamped file in the public Pictures folder and
 * launches the capture intent aimed at it. onActivityResult checks that the file was written, has
 * the media scanner index it and returns the scanned URI. mPhotoFile links the launch to the
 * result and is kept in the instance state.
 */
package com.torberex.gma.client.controllers.functioncalls.mobile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.ListHelper;
import com.torberex.gma.core.helpers.UriHelper;
import com.torberex.gma.extension.v1.ActivityPermissionsHelper;
import com.torberex.gma.extension.v1.IPermissionsRequester;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TakePhoto extends AbstractFunctionCall {

    /**
     * Together with the prefix these build names of the form JPEG_GMA_<yyyyMMdd_HHmmss>.jpg, with
     * the time formatted in the device's default locale.
     */
    private static final String PHOTO_FILE_EXTENSION = "jpg";
    private static final String PHOTO_FILE_NAME_PREFIX = "JPEG";

    private static final String PHOTO_PATH = "PHOTO_PATH";

    /**
     * Output file the camera app writes to. It is set in takePhoto and read when the result
     * arrives, so it must survive recreation of the activity.
     */
    private File mPhotoFile;

    /**
     * @throws RuntimeException arguments number != '0'.
     * @param args No Argument
     */
    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");

        // Any argument is rejected before permissions are requested or the camera is touched.
        if (args.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }

        // Runtime permissions exist only from API 23. On older releases they are granted at
        // install time, so the capture starts directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityPermissionsHelper.askForPermissions(getCurrentActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new IPermissionsRequester() {
                    @Override
                    public void onPermissionResult(final int requestCode, final String[] permissions,  final int[] grantResults) {
                        Log.v("public void onPermissionResult(requestCode='", requestCode, "', permissions='", permissions, "', grantResults='", grantResults, "')");
                    }

                    @Override
                    public void onPermissionGranted(final int requestCode, final String... permissions) {
                        Log.v("public void onPermissionGranted(permissions='", permissions, "')");
                        takePhoto();
                    }

                    @Override
                    public void onPermissionDenied(final int requestCode, final String... permissions) {
                        Log.v("public void onPermissionDenied(permissions='", permissions, "')");
                        // Denial ends the call with an error naming the refused permissions, and
                        // no capture is attempted.
                        raiseError("Permissions '" + ListHelper.formatToString(permissions) + "' has been denied.");
                    }
                }
            );
        } else {
            takePhoto();
        }
    }

    private void takePhoto() {
        Log.v("private void takePhoto()");

        // From API 21 the camera2 CameraManager counts cameras, and before that the legacy Camera
        // class does. A count of zero ends the call with an error.
        int cameraCount =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? getNumberOfCamerasApi21(getCurrentActivity())
                : Camera.getNumberOfCameras();
        if (cameraCount > 0) {
            final String photoName = PHOTO_FILE_NAME_PREFIX + "_GMA_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "." + PHOTO_FILE_EXTENSION;
            final File photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            // exists() short-circuits, so mkdirs runs only when the folder is missing. If both
            // return false, the folder cannot be used.
            if (photoDir.exists() || photoDir.mkdirs()) {
                mPhotoFile = new File(photoDir, photoName);
                // Content URI from the FileProvider registered under the package name plus
                // .provider. Its configured paths must cover the Pictures folder.
                Uri photoUri = FileProvider.getUriForFile(getCurrentActivity(), getCurrentActivity().getPackageName() + ".provider", mPhotoFile);

                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera app writes the full image to this URI, so the
                // result intent's data is not read and the file itself is checked later.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                // The camera app needs write access to the URI to store the image there.
                ActivityHelper.grantUriPermissionOnIntent(getCurrentActivity(), intent, photoUri);

                // resolveActivity returns null when no installed app handles the capture action.
                if (intent.resolveActivity(getCurrentActivity().getPackageManager()) != null) {
                    startActivityForResult(intent);
                } else {
                    raiseError("No activity resolved for photo capture");
                }
            } else {
                raiseError("Failed to create directory " + photoDir.getAbsolutePath());
            }
        } else {
            raiseError("No camera available");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int getNumberOfCamerasApi21(final Context context) {
        final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            return cameraManager.getCameraIdList().length;
        } catch (CameraAccessException e) {
            Log.e(e);
        }
        return 0;
    }

    @Override
    public void onActivityResult(final int resultCode, final Intent data) {
        Log.v("public void onActivityResult(resultCode='", resultCode, "', data='", data, "')");

        if (resultCode == Activity.RESULT_OK) {
            // The file is checked because the image went to EXTRA_OUTPUT. mPhotoFile is null if no
            // capture was prepared and nothing was restored.
            if (mPhotoFile != null && mPhotoFile.exists()) {
                // Scanning adds the file to the MediaStore and delivers its content URI later in
                // onScanCompleted, where the call finishes.
                MediaScannerConnection.scanFile(
                    getCurrentActivity(),
                    new String[]{
                        mPhotoFile.getAbsolutePath()
                    },
                    null, new OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.v("public void onScanCompleted(path='", path, "', uri='", uri, "')");
                            Log.v("public void onScanCompleted(path='", path, "', uri='", uri, "')");
                            if (uri == null) {
                                raiseError("Taken photo couldn't be scanned: " + path);
                                return;
                            }

                            String extension = UriHelper.getExtension(getCurrentActivity(), uri);
                            String fileName = UriHelper.getFileName(getCurrentActivity(), uri);

                            // Produces <uri>?name=<fileName>&ext=<extension>, so callers get the
                            // display name and extension along with the URI.
                            Uri result = uri.buildUpon()
                                .appendQueryParameter("name", fileName)
                                .appendQueryParameter("ext", extension)
                                .build();

                            returnValues(result);
                        }
                    }
                );
            } else {
                raiseError("Taken photo doesn't exists");
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d("[CLIENT][CONTROLLER] Activity canceled");
            // Cancelling is not an error; the call returns a single null value.
            returnValues(new Object[]{ null });

        } else {
            raiseError("Activity doesn't succeeded, code: " + resultCode);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        Log.v("public void onSaveInstanceState(state='", state, "')");
        if(mPhotoFile != null) {
            state.putString(PHOTO_PATH, mPhotoFile.getAbsolutePath());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        Log.v("public void onRestoreInstanceState(state='", state, "')");
        if(state.containsKey(PHOTO_PATH)) {
            mPhotoFile = new File(state.getString(PHOTO_PATH));
        }
    }
}
