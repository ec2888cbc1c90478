/*
 * Routes each resource request of the hosted web page to a local source. The source depends on the
 * DVM connection kind and on the settings' rendering connection type: the bundled native bridge
 * asset, a local file, one of three cache managers, or a custom runtime file on disk. After a page
 * finishes loading, a script tag for the native bridge is added to it; the request that tag makes
 * comes back through shouldInterceptRequest and is answered from the assets. Returning null lets
 * the WebView fetch the URL itself, which happens whenever no source yields a stream or the
 * connection is closed. The connection and cache managers are read once in the constructor and
 * reused for every request.
 */
package com.torberex.gma.client.ur;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.cache.AbstractCacheManager;
import com.torberex.gma.client.cache.FglResourcesCacheManager;
import com.torberex.gma.client.cache.HTTPResourcesCacheManager;
import com.torberex.gma.client.ur.exceptions.BootstrapException;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.NetHelper;
import com.torberex.gma.core.helpers.UriHelper;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.HttpDvmConnection;
import com.torberex.gma.vm.connection.RemoteDvmConnection;
import com.torberex.gma.vm.connection.StreamDvmConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class URWebViewClient extends WebViewClient
{
  private static final String           ASSET_UR_NATIVEBRIDGE = "ur/overrides/gbc.nativebridge.js";
  private static final String           CHARSET               = "UTF-8";
  private static final String           JS_MIME_TYPE          = "text/javascript";
  /**
   * The script src written by injectURNativeBridge is this same name, so renaming one without the
   * other stops the bridge from being served from the assets.
   */
  private static final String           UR_NATIVEBRIDGE_NAME  = "gbc.nativebridge.js";

  private final AbstractDvmConnection   mDvmConnection;
  private final AbstractCacheManager    mResourcesCacheManager;
  private final URApplication           mURApplication;
  /**
   * Three separate caches: mResourcesCacheManager for names under the resource prefix on stream
   * connections, this one for HTTP rendering and HTTP connections, and the FGL one from
   * ConnectivityService for remote connections in the default rendering case.
   */
  private final HTTPResourcesCacheManager mHTTPResourcesCacheManager;
  private final FglResourcesCacheManager mFGLResourcesCacheManager;

  /**
   * Needs the activity to have a current application; otherwise BootstrapException is thrown
   * before any cache manager is read and no client is created.
   */
  URWebViewClient(URApplication urApplication) throws BootstrapException
  {
    mURApplication = urApplication;
    mDvmConnection = mURApplication.getActivity().getDvmConnection();
    Application application = mURApplication.getActivity().getCurrentApplication();
    if (application == null)
      throw new BootstrapException("No application instance found");
    mResourcesCacheManager = application.getResourcesCacheManager();
    mHTTPResourcesCacheManager = application.getHTTPResourcesCacheManager();
    mFGLResourcesCacheManager = ConnectivityService.getInstance().getFglResourcesCacheManager();
    Log.d("[CLIENT][UR] Created UR web view client");
  }

  @Override
  public void onPageStarted(WebView webView, String url, Bitmap favicon)
  {
    Log.v("public void onPageStarted(webView='", webView, "', url='", url,
          "', favicon='", favicon, "')");
  }

  @Override
  public void onPageFinished(WebView webView, String url)
  {
    Log.v("public void onPageFinished(webView='", webView, "', url='", url, "')");
    Log.d("[CLIENT][UR] Page has finished loading");
    // Runs on every finished page load, so each loaded page gets its own bridge script element.
    injectURNativeBridge(webView);
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest)
  {
    Log.v("public WebResourceResponse shouldInterceptRequest(webView='", webView, "', request='", webResourceRequest, "')");
    // Decoding happens before every check below, so prefixes and the bridge name are matched
    // against the decoded form; if decoding fails, for example on a '%' not followed by two hex
    // digits, the raw URL is kept.
    String url = webResourceRequest.getUrl().toString();
    try
    {
      url = URLDecoder.decode(url, "UTF-8");
    }
    catch (UnsupportedEncodingException | IllegalArgumentException e)
    {
      // ignored
    }
    Log.d("[CLIENT][UR] Intercepted request : ", url);

    // A substring match, so any URL containing the bridge name, whatever its host or path, gets
    // the bundled asset; if the asset cannot be opened, the request falls through to the routing
    // below.
    if (url.contains(UR_NATIVEBRIDGE_NAME))
    {
      try
      {
        return new WebResourceResponse(JS_MIME_TYPE, CHARSET, mURApplication.getActivity().getAssets().open(
            ASSET_UR_NATIVEBRIDGE));
      }
      catch (IOException e)
      {
        Log.d("[CLIENT][UR] Something went wrong when loading gbc native bridge file: ", e);
      }
    }

    Uri baseUri = mURApplication.getSettings().getApplicationBaseUri();
    final String baseUrl = baseUri.toString();
	
    // Nothing is served once the DVM connection is closed; null hands the request back to the
    // WebView.
    if (mDvmConnection.isClosed())
    {
      return null;
    }
    else if (mDvmConnection instanceof StreamDvmConnection)
    {
      // On stream connections, URLs under the resource prefix are looked up as local files first
      // and then through the resource cache.
      String resourcePrefix = mURApplication.getSettings().getResourcePrefixFromBaseUri(baseUri).toString();
      if (url.startsWith(resourcePrefix))
      {
        InputStream inputStream = null;
        String fileName = url.substring(resourcePrefix.length() + 1);

        final String[] extensions = new String[] {};
        try
        {
          // A missing file is only logged; inputStream stays null and the cache is asked instead.
          inputStream = UriHelper.getInputStreamFromPath(mDvmConnection.getActivity(), fileName, extensions);
        }
        catch (FileNotFoundException e)
        {
          Log.e(e);
        }

        if (inputStream == null)
        {
          Log.d("[CLIENT][UR] Asking for file transfer for ", fileName);
          AbstractCacheManager.Response response = mResourcesCacheManager.askForResource(
              mDvmConnection, fileName);
          if (response.isOK())
          {
            inputStream = response.getInputStream();
          }
          else
          {
            // check if the resources are stored somewhere else
            if (fileName.startsWith("webcomponents"))
            {
              // Webcomponent files are tried under up to three more keys, each only if the
              // previous failed: for 'webcomponents/chart/chart.js' they are 'chart.js', then
              // 'webcomponents/chart.js', then 'webcomponents/chart/chart.js'; with no slash,
              // lastIndexOf gives -1 and the whole name is kept.
              Log.d("[CLIENT][UR] Asking cache for webcomponent resources ", fileName);
              String shortName = fileName.substring(fileName.lastIndexOf("/") + 1);
              response = mResourcesCacheManager.askForResource(mDvmConnection, shortName);

              if (response.isOK())
              {
                inputStream = response.getInputStream();
              }
              else
              {
                // try another path
                String tempPath = "webcomponents/" + shortName;
                response = mResourcesCacheManager.askForResource(mDvmConnection, tempPath);
                if (response.isOK())
                {
                  inputStream = response.getInputStream();
                }
                else
                {
                  // one more
                  String pathNoExt = shortName.contains(".") ? shortName.substring(0, shortName.lastIndexOf(".")) : shortName;
                  // A name without a dot is its own folder name, so 'map' gives
                  // 'webcomponents/map/map'.
                  tempPath = "webcomponents/" + pathNoExt + "/" + shortName;
                  response = mResourcesCacheManager.askForResource(mDvmConnection, tempPath);
                  if (response.isOK())
                  {
                    inputStream = response.getInputStream();
                  }
                }
              }
            }
          }
        }
        if (null != inputStream)
        {
          Log.d("[CLIENT][UR] Load stream from name : ", fileName);

          return new WebResourceResponse(
              NetHelper.getMimeTypeFromUrl(url) /* mime type */,
              null /* encoding */,
              inputStream);
        }
        else
        {
          // After logging, control reaches the final return null, so the WebView tries the URL
          // itself.
          Log.e("[CLIENT][UR] Failed to load ", fileName);
        }
      }
      else
      {
        // Outside the resource prefix, only URLs under the application base are routed by
        // rendering type; any other URL falls through to the final null.
        if (url.startsWith(baseUrl))
        {
          switch (mURApplication.getSettings().getRenderingConnectionType())
          {
            case HTTP:
              try
              {
                // The URL rewritten by translateToRenderingUrl is the cache key; a non-OK response
                // breaks out of the switch and ends in null.
                AbstractCacheManager.Response response = mHTTPResourcesCacheManager.askForResource(
                    mDvmConnection, mURApplication.getSettings().translateToRenderingUrl(url));
                if (response.isOK())
                {
                  return new WebResourceResponse(
                      NetHelper.getMimeTypeFromUrl(url) /* mime type */,
                      CHARSET,
                      response.getInputStream());
                }
              }
              catch (Exception e)
              {
                // Any exception, including one from the settings translation, becomes a null
                // response instead of propagating out of the WebView callback.
                Log.d("[CLIENT][UR] Something went wrong when fetching UR bundle resource: " + e);
                return null;
              }
              break;
            case CUSTOM:
              try
              {
                // loadCustomURRuntime either returns a file-backed response or throws; a missing
                // file gives null here.
                return loadCustomURRuntime(url);
              }
              catch (FileNotFoundException e)
              {
                Log.d("[CLIENT][UR] Something went wrong when fetching UR bundle resource: " + e);
                return null;
              }
            default:
              // request fglobal folder
              if (mDvmConnection instanceof RemoteDvmConnection)
              {
                try
                {
                  String urlKey = mURApplication.getSettings().translateToRenderingUrl(url);
                  // remove the query string
                  urlKey = urlKey.replaceFirst("(\\?.*$)", "");
                  // The query was stripped from the first '?' onward, so 'app/main.js?v=3' is
                  // looked up as 'app/main.js' and every query variant shares one cache entry.
                  AbstractCacheManager.Response response = mFGLResourcesCacheManager.askForResource(
                      mDvmConnection, urlKey);
                  if (response.isOK())
                  {
                    return new WebResourceResponse(
                        NetHelper.getMimeTypeFromUrl(url) /* mime type */,
                        CHARSET,
                        response.getInputStream());
                  }
                }
                catch (Exception e)
                {
                  Log.d("[CLIENT][UR] Something went wrong when fetching UR bundle resource: " + e);
                  return null;
                }
              }
          }
        }

        // then it will load from the web server
      }
    }
    else if ((mDvmConnection instanceof HttpDvmConnection))
    {
      // On HTTP connections, base URLs may be rewritten or served from a custom runtime file, and
      // every URL not already answered then goes through the HTTP cache.
      if (url.startsWith(baseUrl))
      {
        switch (mURApplication.getSettings().getRenderingConnectionType())
        {
          case HTTP:
            // Only this case changes url, so the cache key and the MIME type below both use the
            // translated form.
            url = mURApplication.getSettings().translateToRenderingUrl(url);
            break;

          case CUSTOM:
            try
            {
              return loadCustomURRuntime(url);
            }
            catch (FileNotFoundException e)
            {
              Log.d("[CLIENT][UR] Something went wrong when fetching UR bundle resource: " + e);
              // A missing custom file leaves url untranslated, so the HTTP cache is then asked for
              // the original URL.
              break;
            }
        }
      }
      try
      {
        // Also reached for URLs outside the base URL and for rendering types with no case above,
        // with url unchanged.
        AbstractCacheManager.Response response = mHTTPResourcesCacheManager.askForResource(mDvmConnection, url);
        if (response.isOK())
        {
          return new WebResourceResponse(
              NetHelper.getMimeTypeFromUrl(url) /* mime type */,
              CHARSET,
              response.getInputStream());
        }
      }
      catch (Exception e)
      {
        Log.d("[CLIENT][UR] Something went wrong when fetching UR bundle resource: " + e);
        return null;
      }
    }
    // Null makes the WebView perform the request itself.
    return null;
  }

  /**
   * Injects native bridge script into the loaded page.
   * 
   * @param webView
   *          {@link WebView} component to inject js script into
   */
  private void injectURNativeBridge(WebView webView)
  {
    Log.v("private void injectURNativeBridge(webView='", webView, "')");
    Log.d("[CLIENT][UR] Injected native bridge file");
    // The script element's src is relative, so it resolves against the page URL and the resulting
    // request is intercepted and matched by name in shouldInterceptRequest.
    webView.loadUrl("javascript:" + "(function() {"
        + "var headParent = document.getElementsByTagName('head').item(0);"
        + "var script = document.createElement('script');" + "script.type = 'text/javascript';"
        + "script.src = 'gbc.nativebridge.js';" + "headParent.appendChild(script);" + "}"
        + ")()");
  }

  /**
   * Loads UR runtime resource.
   * 
   * @param requestedUrl
   *          UR runtime url to fetch
   * @return {@link WebResourceResponse} instance that hosts
   *         {@link InputStream} to fetched resource
   */
  private WebResourceResponse loadCustomURRuntime(String requestedUrl) throws FileNotFoundException
  {
    Log.v("private WebResourceResponse loadCustomURRuntime(requestedUrl='", requestedUrl, "')");
    String path = mURApplication.getSettings().translateToRenderingUrl(requestedUrl);
    // remove the '?' in case includes parameters
    path = path.replaceFirst("(\\?.*$)", "");
    // remove the 'file://' uri header
    if (path.startsWith("file://"))
      path = path.substring("file://".length());
    File customRuntime = new File(path);

    // Raises FileNotFoundException naming the requested URL; both callers catch it, one returning
    // null and the other falling back to the HTTP cache.
    if (!customRuntime.exists())
      throw new FileNotFoundException("[UR] No custom UR runtime resource found for " + requestedUrl);

    Log.d("[CLIENT][UR] Loaded custom UR resource at ", customRuntime.getAbsolutePath());

    // The MIME type comes from the requested URL, not from the file path.
    return new WebResourceResponse(NetHelper.getMimeTypeFromUrl(requestedUrl) /* mime type */,
        CHARSET, new FileInputStream(customRuntime));
  }
}
