/*
 * Holds the application base URI, the rendering base address and the connection type that
 * URApplication fills during setup. It derives the index page URI and maps URLs under the
 * application base onto the rendering base.
 */
package com.torberex.gma.client.ur;

import android.net.Uri;

import com.torberex.gma.core.android.Log;

import java.util.Locale;

/** setting wrapper **/
public class URSettings {

    /**
     * Defaults remain when the setters receive null.
     */
    private Uri mApplicationBaseUri = Uri.parse("http://localhost");
    private String mRenderingBaseUrl = "gbc://";
    private URRuntimeConnectionType mRenderingConnectionType = URRuntimeConnectionType.DEFAULT;

    /** store application incoming connexion base uri */
    void setApplicationURBaseUri(String baseUri) {
        if (baseUri == null) {
            Log.w("uri is null, that means no HTTP url has been configured");
            return;
        }
        // drop the default port of the scheme

        if (baseUri.toLowerCase(Locale.US).startsWith("https://")
                && baseUri.contains(":443")) {
            baseUri = baseUri.replaceFirst(":443(?=/|$)", "");
        } else if (baseUri.toLowerCase(Locale.US).startsWith("http://") && baseUri
                .contains(":80")) {
            baseUri = baseUri.replaceFirst(":80(?=/|$)", "");
        }
        mApplicationBaseUri = Uri.parse(baseUri);
    }

    /**
     * store rendering context base uri
     */
    void setRenderingBaseUri(String renderingBaseUri) {
        Log.v("public void setRenderingBaseUri(renderingBaseUri='", renderingBaseUri, "')");
        if (renderingBaseUri == null) {
            Log.w("uri is null, that means no HTTP url has been configured");
            return;
        }
        mRenderingBaseUrl = renderingBaseUri;
    }

    void setRenderingConnectionType(URRuntimeConnectionType renderingConnectionType) {
        mRenderingConnectionType = renderingConnectionType;
    }

    URRuntimeConnectionType getRenderingConnectionType() {
        return mRenderingConnectionType;
    }

    public Uri getApplicationBaseUri() {
        return mApplicationBaseUri;
    }

    String translateToRenderingUrl(String uri) {
        String relativePath = uri.substring(mApplicationBaseUri.toString().length() + 1);
        if (mRenderingBaseUrl.endsWith("//")) {
            return mRenderingBaseUrl.concat(relativePath);
        } else {
            return mRenderingBaseUrl.concat("/" + relativePath);
        }
    }

    Uri getApplicationIndexUri() {
        return Uri.withAppendedPath(mApplicationBaseUri,
                // index file with platform type, name and protocol type
                "index.html?UR_PLATFORM_TYPE=native&UR_PLATFORM_NAME=GMA&UR_PROTOCOL_TYPE=direct");
    }

    Uri getResourcePrefixFromBaseUri(Uri applicationURBaseUri) {
        // Appends the "__dvm__" segment to the given base.
        return Uri.withAppendedPath(applicationURBaseUri, "__dvm__");
    }

}
