package com.torberex.gma.client.ur;

/** Native actions sent to the UR page (URApplication.sendNativeAction). */
public enum URNativeAction {
    BACK("back");

    private final String mName;

    URNativeAction(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
