package com.torberex.gma.client.ur;

import com.torberex.gma.core.android.Log;

import org.json.JSONArray;

/**
 * Calls the UR page's script: window.gmaBroadcast(type, payload), defined by the injected native
 * bridge (assets/ur/overrides/gbc.nativebridge.js). Must be called on the UI thread.
 */
public class URBroadcast {

    public enum Type {
        RECEIVE("Receive"),
        NATIVE_ACTION("NativeAction"),
        DEBUG_NODE("DebugNode"),
        READY("Ready"),
        FUNCTION_CALL("FunctionCall");

        private final String mName;

        Type(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    private final URWebView mWebView;

    public URBroadcast(URWebView webView) {
        mWebView = webView;
    }

    /** @param payload a String, a number, or a JSONObject/JSONArray */
    public void call(Type type, Object payload) {
        Log.v("public void call(type='", type, "', payload='", payload, "')");
        String args = new JSONArray().put(type.getName()).put(payload).toString();
        mWebView.evaluateJavascript("window.gmaBroadcast.apply(window, " + args + ");", null);
    }
}
