package com.torberex.gma.client.ur;

import android.webkit.JavascriptInterface;

import com.torberex.gma.core.android.Log;

/**
 * The "gURAPI" object of the UR page, called by the injected native bridge. Calls arrive on the
 * web view's bridge thread and are handed to the UI thread.
 */
public class URJavascriptInterface {

    private final URApplication mURApplication;

    public URJavascriptInterface(URApplication urApplication) {
        mURApplication = urApplication;
    }

    /** The bridge has overridden the page's platform methods: the page gets the client options. */
    @JavascriptInterface
    public void onURMethodsOverriden() {
        Log.v("public void onURMethodsOverriden()");
        post(new Runnable() {
            @Override
            public void run() {
                mURApplication.onURMethodsOverriden();
            }
        });
    }

    /** @param options JSON object of the page's modules, written as the client meta */
    @JavascriptInterface
    public void onURReady(final String options) {
        Log.v("public void onURReady(options='", options, "')");
        post(new Runnable() {
            @Override
            public void run() {
                mURApplication.onURReady(options);
            }
        });
    }

    /** @param options JSON object, e.g. {"userActivity": "no"} */
    @JavascriptInterface
    public void onSendData(final String data, final String options) {
        Log.v("public void onSendData(data='", data, "', options='", options, "')");
        post(new Runnable() {
            @Override
            public void run() {
                mURApplication.onSendData(data, options);
            }
        });
    }

    @JavascriptInterface
    public void onFrontCall(final int idRef) {
        Log.v("public void onFrontCall(idRef='", idRef, "')");
        post(new Runnable() {
            @Override
            public void run() {
                mURApplication.onFrontCall(idRef);
            }
        });
    }

    /** @param args JSON object with a "name" attribute */
    @JavascriptInterface
    public void onNativeCall(final String args) {
        Log.v("public void onNativeCall(args='", args, "')");
        post(new Runnable() {
            @Override
            public void run() {
                mURApplication.onNativeCall(args);
            }
        });
    }

    private void post(Runnable runnable) {
        mURApplication.getHandler().post(runnable);
    }
}
