/*
 * Uploads a file from the device to a server URL with an HTTP POST on a background task, reporting
 * 1 on success or the exception message on failure. invoke expects two string arguments, the
 * source path and the target URL, and works only when the activity's connection is an
 * HttpDvmConnection; otherwise it raises an error at once. The source may be a content URI, read
 * through the content resolver, or a file path, which is resolved against the app-data cache
 * directory when relative. doInBackground returns an IOException instead of throwing it, and
 * onPostExecute turns the result into raiseError or returnValues.
 */
package com.torberex.gma.client.controllers.functioncalls.standard;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.AsyncTask;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.AsyncTasksFactory;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.FileHelper;
import com.torberex.gma.core.helpers.UriHelper;
import com.torberex.gma.vm.connection.HttpDvmConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Fgl_GetFile extends AbstractFunctionCall {

    /**
     * Applies only to setting up the connection, not to sending the body.
     */
    private static final int CONNECTION_TIMEOUT_MS = 10000;

    @Override
    public void invoke(final Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        if (args.length != 2) {
            throwIllegalArgumentException(Arg.TWO);
        }
        final AbstractClientActivity act = (AbstractClientActivity) getCurrentActivity();
        if (act.getDvmConnection() instanceof HttpDvmConnection) {
            // Looked up once on the calling thread and captured by the callback. When it is null
            // or empty, file paths are used exactly as given.
            final String fileTransferRootPath = Path.getPublicAppdataCachePath(getCurrentActivity());
            AsyncTasksFactory
                    .create(new AsyncTasksFactory.Callback<String, Exception>() {
                        @Override
                        public Exception doInBackground(final AsyncTask task, final String... args) {
                            Log.v("public Exception doInBackground(args='", args, "')");
                            final String path = args[0];
                            InputStream inputStream = null;
                            HttpURLConnection urlConnection = null;
                            try {
                                // Backslashes become forward slashes so Uri and File see one
                                // format, e.g. dir\sub\a.txt becomes dir/sub/a.txt.
                                final String formattedPath = path.replaceAll("\\\\", "/");
                                Uri uri = Uri.parse(formattedPath);
                                long length;
                                if ("content".equals(uri.getScheme())) {
                                    uri = UriHelper.getUriFromContentPathWithoutQueryString(formattedPath);
                                    // openAssetFileDescriptor may return null; the resulting null
                                    // stream is then rejected by the check below.
                                    final AssetFileDescriptor descriptor = getCurrentActivity().getContentResolver().openAssetFileDescriptor(uri, "r");
                                    inputStream = descriptor == null ? null : descriptor.createInputStream();
                                    length = descriptor == null ? 0 : descriptor.getLength();
                                } else {
                                    final File file = new File(uri.toString());
                                    File normalizedFilePath = null;
                                    // Relative paths land under the transfer root, e.g. root
                                    // /cache with path in/a.txt reads /cache/in/a.txt; absolute
                                    // Unix or Windows paths are kept as they are.
                                    if (fileTransferRootPath != null && !fileTransferRootPath.isEmpty()) {
                                        if (FileHelper.isUnixOrWindowsAbsolute(file)) {
                                            normalizedFilePath = new File(file.getPath());
                                        } else {
                                            normalizedFilePath = new File(fileTransferRootPath, file.getPath());
                                        }
                                    } else {
                                        normalizedFilePath = new File(file.getPath());
                                    }
                                    // A missing file throws FileNotFoundException here, an
                                    // IOException that becomes the task's result.
                                    inputStream = new FileInputStream(normalizedFilePath);
                                    length = normalizedFilePath.length();
                                }
                                if (inputStream == null) {
                                    throw new FileNotFoundException(
                                            "Cannot get the input stream from the file name '" + path + "'");
                                }

                                final String strUrl = args[1];
                                Log.d("[CLIENT][CONTROLLER] Sending file to the GAS, path: '",
                                        uri.toString() + "', url: '" + strUrl + "'");
                                // A malformed URL throws MalformedURLException, also an
                                // IOException, so it is reported as an error rather than escaping
                                // the task.
                                final URL url = new URL(strUrl);
                                urlConnection = (HttpURLConnection) url.openConnection();
                                urlConnection.setRequestMethod("POST");
                                urlConnection.addRequestProperty("User-Agent", "GMA");
                                urlConnection.addRequestProperty("Content-Type", "application/octet-stream");
                                // The size is declared up front, taken from the descriptor or from
                                // File.length().
                                urlConnection.addRequestProperty("Content-Length", Long.toString(length));

                                urlConnection.setDoOutput(true);
                                urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MS);
                                urlConnection.connect();
                                final OutputStream outputStream = urlConnection.getOutputStream();

                                FileHelper.copy(inputStream, outputStream);

                                inputStream.close();
                                outputStream.flush();
                                outputStream.close();
                                // Fetching the response stream completes the request.
                                // HttpURLConnection throws an IOException here for 4xx and 5xx
                                // statuses, so a server rejection is reported as an error.
                                urlConnection.getInputStream().close();

                                return null;
                            } catch (final IOException e) {
                                return e;
                            } finally {
                                // Runs on every exit path. On success the stream is already
                                // closed, and a failure while closing it again is ignored.
                                if (urlConnection != null) {
                                    urlConnection.disconnect();
                                }
                                try {
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                } catch (final IOException e) {
                                    // the upload's result stands
                                }
                            }
                        }

                        @Override
                        public void onPostExecute(final Exception exception) {
                            Log.v("public void onPostExecute(exception='", exception, "')");
                            if (exception != null) {
                                // Only IOExceptions come back from doInBackground, so this branch
                                // covers file, URL, connection and HTTP-status failures.
                                Log.e(exception);
                                raiseError(exception.getMessage());
                            } else {
                                // 1 tells the caller the upload completed.
                                returnValues(1);
                            }
                        }
                    }).execute((String) args[0], (String) args[1]);

        } else {
            raiseError("fgl_getfile front call is only available with HTTP connections");
        }
    }
}
