/*
 * WebView subclass that adds verbose logging to its three constructors and to loadUrl, otherwise
 * passing each call unchanged to WebView.
 */
package com.torberex.gma.client.ur;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.torberex.gma.core.android.Log;

public class URWebView extends WebView {
    public URWebView(Context context) {
        super(context);
        Log.v("public URWebView(context='", context, "')");
    }

    public URWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.v("public URWebView(context='", context, "', attrs='", attrs, "')");
    }

    public URWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.v("public URWebView(context='", context, "', attrs='", attrs, "', defStyleAttr='", defStyleAttr, "')");
    }

    @Override
    public void loadUrl(String url) {
        Log.v("public void loadUrl(url='", url, "')");
        Log.d("[CLIENT][UR] WebView - loadUrl '", url, "'");
        super.loadUrl(url);
    }
}
