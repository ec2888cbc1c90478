/*
 * Downloads a server resource over HTTP GET and writes it to a local file on a background task,
 * reporting 1 on success or the exception message on failure. invoke expects two string arguments,
 * the source URL and the destination path, and proceeds only when the activity's connection is an
 * HttpDvmConnection. The response is decompressed by hand when the server answers with gzip
 * content encoding. Relative destination paths are written under the public app-data cache
 * directory, which is looked up before the task starts.
 */
package com.torberex.gma.client.controllers.functioncalls.standard;

import android.os.AsyncTask;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.AsyncTasksFactory;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.FileHelper;
import com.torberex.gma.vm.connection.HttpDvmConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class Fgl_PutFile extends AbstractFunctionCall {
    @Override
    public void invoke(final Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        if (args.length != 2) {
            throwIllegalArgumentException(Arg.TWO);
        }
        final AbstractClientActivity act = (AbstractClientActivity) getCurrentActivity();
        if (act.getDvmConnection() instanceof HttpDvmConnection) {
            final String fileTransferRootPath = Path.getPublicAppdataCachePath(getCurrentActivity());
            AsyncTasksFactory
                    .create(new AsyncTasksFactory.Callback<String, Exception>() {
                        @Override
                        public Exception doInBackground(final AsyncTask task, final String... args) {
                            Log.v("public Exception doInBackground(args='", args, "')");
                            // These come from the execute call below: the URL first, the
                            // destination second.
                            final String url = args[0];
                            final String destPath = args[1];
                            HttpURLConnection urlConnection = null;
                            InputStream inputStream = null;
                            FileOutputStream os = null;
                            try {
                                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                                // optional default is GET
                                urlConnection.setRequestMethod("GET");
                                // add request header
                                urlConnection.addRequestProperty("User-Agent", "GMA");
                                urlConnection.addRequestProperty("Accept", "application/octet-stream");
                                // Because this header is set explicitly, Android's
                                // HttpURLConnection does not decompress the body on its own, which
                                // is why the encoding is checked below.
                                urlConnection.addRequestProperty("Accept-Encoding", "gzip");

                                urlConnection.setDoInput(true);
                                // Bounds only connection setup, at five seconds; no read timeout
                                // is set here.
                                urlConnection.setConnectTimeout(5000);
                                // Reading this header sends the request. A gzip body is wrapped in
                                // GZIPInputStream; any other or absent encoding is read raw.
                                final String encoding = urlConnection.getContentEncoding();
                                if (encoding != null && encoding.equals("gzip")) {
                                    inputStream = new GZIPInputStream(urlConnection.getInputStream());
                                } else {
                                    // For an HTTP error status, getInputStream throws an
                                    // IOException, so the destination file is never opened and the
                                    // error is returned.
                                    inputStream = urlConnection.getInputStream();
                                }
                                // Only a leading slash counts as absolute. For example, data/a.bin
                                // with root /cache is written to /cache/data/a.bin, and with a
                                // null root File uses the relative path on its own.
                                if (destPath.startsWith("/")) {
                                    // FileOutputStream creates or truncates the file, and a
                                    // missing parent directory makes it throw
                                    // FileNotFoundException.
                                    os = new FileOutputStream(new File(destPath));
                                } else {
                                    os = new FileOutputStream(new File(fileTransferRootPath, destPath));
                                }
                                FileHelper.copy(inputStream, os);
                                inputStream.close();
                                os.close();

                                return null;
                            } catch (final IOException e) {
                                return e;
                            } finally {
                                if (urlConnection != null) {
                                    urlConnection.disconnect();
                                }
                                // The closes are repeated here so the streams are also released
                                // after a failure; errors from these closes are ignored.
                                try {
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                    if (os != null) {
                                        os.close();
                                    }
                                } catch (final IOException e) {
                                    // the download's result stands
                                }
                            }
                        }

                        @Override
                        public void onPostExecute(final Exception exception) {
                            Log.v("public void onPostExecute(exception='", exception, "')");
                            if (exception != null) {
                                // Only the message is passed on; unlike the upload, the exception
                                // itself is not logged.
                                raiseError(exception.getMessage());
                            } else {
                                returnValues(1);
                            }
                        }
                    }).execute((String) args[0], (String) args[1]);

        } else {
            raiseError("fgl_putfile front call is only available with HTTP connections");
        }
    }
}
