/*
 * Opens a URL or file in whichever app handles an ACTION_VIEW intent and returns 1 once the intent
 * is started. It accepts one or two arguments but reads only the first, and a null first argument
 * starts the intent without data.
 */
package com.torberex.gma.client.controllers.functioncalls.standard;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.UriHelper;

import java.io.FileNotFoundException;
import java.util.Locale;

public class LaunchUrl extends AbstractFunctionCall {

    @Override
    public void invoke(final Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        String path = null;
        if (args.length < 1 || args.length > 2) {
            throwIllegalArgumentException(Arg.ONE, Arg.TWO);
        }
        if (args[0] != null) {
            path = (String) args[0];
            Log.d("URL is ", path);
        }

        final Intent fileIntent = new Intent(android.content.Intent.ACTION_VIEW);
        // Check later if FLAG_GRANT_PERSISTABLE_URI_PERMISSION is needed
        fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (path != null) {
            Uri uri = Uri.parse(path);
            String mimeType = null;
            final String scheme = uri.getScheme();
            // Content URIs are passed on with their query string removed and no explicit type.
            if (scheme != null && scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                uri = UriHelper.getUriFromContentPathWithoutQueryString(path);
            } else if (scheme == null || !scheme.toLowerCase(Locale.US).startsWith("http")) {
                try {
                    uri = getFinalUriFromFileProvider(uri);
                    mimeType = UriHelper.getMimeType(uri);
                    Log.d("Detected mime type is ", mimeType);
                } catch (final FileNotFoundException e) {
                    // The URI keeps whatever value it held when the exception was thrown, and no
                    // type is set.
                    Log.w(e.getMessage());
                }
            }
            if (mimeType != null) {
                fileIntent.setDataAndType(uri, mimeType);
            } else {
                fileIntent.setData(uri);
            }
        }
        startActivity(fileIntent);

        // Returned as soon as startActivity returns; it does not reflect what the target app does.
        returnValues(1);
    }

}
