package com.torberex.gas.swsproxy;

import com.torberex.gas.common.ws.DVMProxy;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * The DVM of one HTTP session, stored in the session as DVMPROXY: binding it tells the listener the
 * session started, unbinding (expiry or invalidation) that it expired.
 */
class StickyDVMProxy extends DVMProxy implements HttpSessionBindingListener {
    private final StickyDVMListener listener;

    StickyDVMProxy(String servletName, String sessionId, StickyDVMListener listener) {
        super(servletName + ":" + sessionId, listener);
        this.listener = listener;
    }

    @Override
    public void valueBound(HttpSessionBindingEvent event) {
        this.listener.onSessionStarted(this);
    }

    @Override
    public void valueUnbound(HttpSessionBindingEvent event) {
        this.listener.onSessionExpired(this);
    }
}
