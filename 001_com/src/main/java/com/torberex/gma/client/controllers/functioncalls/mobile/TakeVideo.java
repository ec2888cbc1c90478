/*
 * Records one video through an external camera app and hands back its MediaStore content URI.
 * invoke accepts no arguments and, on Android 6.0 and later, first asks for storage and camera
 * permissions. takeVideo then picks a timestamped .mp4 file in the public Movies folder and
 * launches the capture intent pointed at it. onActivityResult confirms the file exists, has the
 * media scanner index it and returns the scanned URI with name and extension attached. mMovieFile
 * links the launch to the result and is saved and restored with the instance state.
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

public class TakeVideo extends AbstractFunctionCall {

    /**
     * File names take the form MP4_GMA_<yyyyMMdd_HHmmss>.mp4, with the time formatted in the
     * default locale.
     */
    private static final String MOVIE_FILE_EXTENSION = "mp4";
    private static final String MOVIE_FILE_NAME_PREFIX = "MP4";

    /**
     * Bundle key holding the absolute path of mMovieFile across recreation.
     */
    private static final String MOVIE_PATH = "MOVIE_PATH";

    /**
     * Set just before the capture is launched and read when its result returns. The activity may
     * be recreated in between, hence the saved state.
     */
    private File mMovieFile;

    /**
     * @throws RuntimeException arguments number != '0'
     * @param args No Argument
     */
    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");

        // Arguments are checked before any permission prompt.
        if (args.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }

        // Below API 23 permissions come with installation, so recording starts at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityPermissionsHelper.askForPermissions(
                getCurrentActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new IPermissionsRequester() {
                    @Override
                    public void onPermissionResult(final int requestCode, final String[] permissions, final int[] grantResults) {
                        Log.v("public void onPermissionResult(requestCode='", requestCode, "', permissions='", permissions, "', grantResults='", grantResults, "')");
                    }

                    @Override
                    public void onPermissionGranted(final int requestCode, final String... permissions) {
                        Log.v("public void onPermissionGranted(permissions='", permissions, "')");
                        takeVideo();
                    }

                    @Override
                    public void onPermissionDenied(final int requestCode, final String... permissions) {
                        Log.v("public void onPermissionDenied(permissions='", permissions, "')");
                        // Any refusal ends the call with an error listing the permissions.
                        raiseError("Permissions '" + ListHelper.formatToString(permissions) + "' has been denied.");
                    }
                }
            );
        } else {
            takeVideo();
        }
    }

    private void takeVideo() {
        Log.v("private void takeVideo()");

        // The camera2 CameraManager counts cameras from API 21, and the legacy Camera class does
        // before that. A count of zero stops the call.
        int cameraCount =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? getNumberOfCamerasApi21(getCurrentActivity())
                : Camera.getNumberOfCameras();
        if (cameraCount > 0) {
            final String movieName = MOVIE_FILE_NAME_PREFIX + "_GMA_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "." + MOVIE_FILE_EXTENSION;
            final File movieDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

            // mkdirs is tried only when the Movies folder does not exist yet; failure of both
            // checks is reported as an error.
            if (movieDir.exists() || movieDir.mkdirs()) {
                mMovieFile = new File(movieDir, movieName);
                // Content URI from the FileProvider registered under the package name plus
                // .provider. Its configured paths must cover the Movies folder, or getUriForFile
                // throws IllegalArgumentException.
                Uri movieUri = FileProvider.getUriForFile(getCurrentActivity(), getCurrentActivity().getPackageName() + ".provider", mMovieFile);

                final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // EXTRA_OUTPUT makes the recorder write to this URI, which is why the result is
                // later judged by the file and not by the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, movieUri);

                // Lets the recording app write through the content URI.
                ActivityHelper.grantUriPermissionOnIntent(getCurrentActivity(), intent, movieUri);

                // Guards against devices with no app for the video capture action.
                if (intent.resolveActivity(getCurrentActivity().getPackageManager()) != null) {
                    startActivityForResult(intent);
                } else {
                    raiseError("No activity resolved for video capture");
                }
            } else {
                raiseError("Failed to create directory " + movieDir.getAbsolutePath());
            }
        } else {
            raiseError("No camera available, cannot capture video");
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
            // mMovieFile is null when no capture was prepared and none was restored.
            if (mMovieFile != null && mMovieFile.exists()) {

                // The scan indexes the file in the MediaStore; its callback runs later and
                // completes the call.
                MediaScannerConnection.scanFile(
                    getCurrentActivity(),
                    new String[]{
                        mMovieFile.getAbsolutePath()
                    },
                    null, new OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.v("public void onScanCompleted(path='", path, "', uri='", uri, "')");
                            // A null URI means the file was not indexed.
                            if (uri == null) {
                                raiseError("Taken video couldn't be scanned: " + path);
                                return;
                            }

                            String extension = UriHelper.getExtension(getCurrentActivity(), uri);
                            String fileName = UriHelper.getFileName(getCurrentActivity(), uri);

                            // Builds <uri>?name=<fileName>&ext=<extension>, so callers receive the
                            // display name and extension with the URI.
                            Uri result = uri.buildUpon()
                                .appendQueryParameter("name", fileName)
                                .appendQueryParameter("ext", extension)
                                .build();

                            returnValues(result);
                        }
                    }
                );
            } else {
                raiseError("Taken video doesn't exists");
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d("[CLIENT][CONTROLLER] Activity canceled");
            // A cancelled recording returns one null value instead of an error.
            returnValues(new Object[]{null});

        } else {
            // Other result codes fail with the code in the message.
            raiseError("Activity doesn't succeeded, code: " + resultCode);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        Log.v("public void onSaveInstanceState(state='", state, "')");
        // Saved only once a target file has been chosen.
        if(mMovieFile != null) {
            state.putString(MOVIE_PATH, mMovieFile.getAbsolutePath());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        Log.v("public void onRestoreInstanceState(state='", state, "')");
        // Restores the path only if it was saved; otherwise the field keeps its current value.
        if(state.containsKey(MOVIE_PATH)) {
            mMovieFile = new File(state.getString(MOVIE_PATH));
        }
    }
}
