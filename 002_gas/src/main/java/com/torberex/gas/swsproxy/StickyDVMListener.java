package com.torberex.gas.swsproxy;

import com.torberex.gas.common.ws.DVMListener;

/**
 * Session events of a DVM bound to an HTTP session.
 */
interface StickyDVMListener extends DVMListener {
    void onSessionStarted(StickyDVMProxy p);

    void onSessionExpired(StickyDVMProxy p);
}
