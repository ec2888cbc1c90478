/*
 * Where the rendering runtime is loaded from; each constant holds a string resource id that
 * getText resolves to a localized label.
 */
package com.torberex.gma.client.ur;

import android.content.Context;

import com.torberex.gma.core.R;

/** UR Runtime connection type */
public enum URRuntimeConnectionType {
    DEFAULT(R.string._default),
    CUSTOM(R.string.custom),
    HTTP(R.string.http);

    private final int mTextIdentifier;

    URRuntimeConnectionType(int textIdentifier) {
        mTextIdentifier = textIdentifier;
    }

    public String getText(Context context) {
        return context.getString(mTextIdentifier);
    }
}
