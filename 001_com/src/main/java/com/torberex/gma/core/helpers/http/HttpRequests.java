package com.torberex.gma.core.helpers.http;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.NetHelper;
import com.torberex.gma.vm.connection.HttpDvmConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

/**
 * HTTP requests of a DVM connection.
 */
public class HttpRequests {

  public enum Method {
    GET, POST
  }

  /**
   * The server's certificate was refused, so the request was not made.
   */
  public static class CertificateNotAllowedException extends Exception {
    public CertificateNotAllowedException(final Throwable cause) {
      super(cause);
    }
  }

  /**
   * Sets up an HttpURLConnection and opens it.
   */
  public static class Builder {
    private final HttpDvmConnection mConnection;
    private final URL mUrl;
    private Method mMethod = Method.GET;
    private boolean mFollowRedirects = true;
    private boolean mUseCache = true;
    private boolean mDoInput = true;
    private boolean mDoOutput = false;
    private Map<String, String> mRequestProperties = new HashMap<>();
    private int mConnectTimeout = 0;

    public Builder(final HttpDvmConnection connection, final URL url) {
      mConnection = connection;
      mUrl = url;
    }

    public Builder setMethod(final Method method) {
      mMethod = method;
      return this;
    }

    public Builder setFollowRedirects(final boolean followRedirects) {
      mFollowRedirects = followRedirects;
      return this;
    }

    public Builder setUseCache(final boolean useCache) {
      mUseCache = useCache;
      return this;
    }

    public Builder setDoInput(final boolean doInput) {
      mDoInput = doInput;
      return this;
    }

    public Builder setDoOutput(final boolean doOutput) {
      mDoOutput = doOutput;
      return this;
    }

    public Builder setRequestProperties(final Map<String, String> requestProperties) {
      mRequestProperties = requestProperties;
      return this;
    }

    public Builder setConnectTimeout(final int connectTimeout) {
      mConnectTimeout = connectTimeout;
      return this;
    }

    /**
     * Opens the connection and connects it.
     *
     * @throws CertificateNotAllowedException when the TLS handshake refuses the server's certificate
     */
    public HttpURLConnection connect() throws IOException, CertificateNotAllowedException {
      Log.v("public HttpURLConnection connect()");
      final HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
      connection.setRequestMethod(mMethod.name());
      connection.setInstanceFollowRedirects(mFollowRedirects);
      connection.setUseCaches(mUseCache);
      connection.setDoInput(mDoInput);
      connection.setDoOutput(mDoOutput);
      connection.setConnectTimeout(mConnectTimeout);
      for (Map.Entry<String, String> property : mRequestProperties.entrySet()) {
        connection.setRequestProperty(property.getKey(), property.getValue());
      }
      try {
        connection.connect();
      } catch (final SSLHandshakeException e) {
        Log.e("[VM][HTTP] Certificate refused for connection #", mConnection.getId(), " to ", mUrl, ": ", e);
        throw new CertificateNotAllowedException(e);
      }
      return connection;
    }

    /**
     * Logs the response code, message and headers.
     */
    public void printResponseData(final HttpURLConnection connection) throws IOException {
      Log.d("[VM][HTTP] Connection #", mConnection.getId(), " ", mMethod, " ", mUrl, " > ",
          connection.getResponseCode(), " ", connection.getResponseMessage(), " [", NetHelper.formatHeaders(connection.getHeaderFields()), "]");
    }
  }
}
