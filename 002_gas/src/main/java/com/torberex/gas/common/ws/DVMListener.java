package com.torberex.gas.common.ws;

/**
 * Lifecycle events of the DVM of a proxy.
 */
public interface DVMListener {
    void onLaunched(DVMProxy p);

    void onConnected(DVMProxy p, int port);

    void onReleased(DVMProxy p);
}
