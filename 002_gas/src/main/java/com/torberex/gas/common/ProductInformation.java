/*
 * Holds the server's version string behind a static getter; the class cannot be instantiated.
 */
package com.torberex.gas.common;

/** Facts about this server. */
public final class ProductInformation {
    private static final String VERSION = "1.0";

    private ProductInformation() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
