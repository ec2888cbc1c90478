/*
 * Opens the resource name as a URL and returns the body stream only for a 200 answer; any other
 * status disconnects and raises an IOException that carries the code and the URL.
 */
package com.torberex.gma.client.cache;

import com.torberex.gma.vm.connection.AbstractDvmConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Cache of resources fetched from an HTTP server; the resource name is its URL. */
public class HTTPResourcesCacheManager extends AbstractCacheManager {

    public HTTPResourcesCacheManager(String cacheFolderPath) {
        super(cacheFolderPath);
    }

    @Override
    protected InputStream fetchResource(AbstractDvmConnection connection, String url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        int responseCode = urlConnection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            // No stream will be returned, so the connection is released here before throwing.
            urlConnection.disconnect();
            throw new IOException("HTTP " + responseCode + " for " + url);
        }
        return urlConnection.getInputStream();
    }
}
