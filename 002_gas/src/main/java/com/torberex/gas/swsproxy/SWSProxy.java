package com.torberex.gas.swsproxy;

import com.torberex.gas.common.ws.RequestForwarder;
import com.torberex.gas.config.Configuration;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A session web service application: the first request of an HTTP session (or one whose DVM was
 * released) starts a DVM for it; every request of the session goes to that DVM once it has
 * connected (waiting up to DVM_AVAILABLE seconds).
 */
public class SWSProxy {
    private final DVMManager manager;
    private final int wait;

    public SWSProxy(Configuration config) throws ServletException {
        this.manager = new DVMManager(config);
        this.manager.start();
        this.wait = config.getInt("DVM_AVAILABLE", 30);
    }

    public void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        HttpSession s = req.getSession(true);
        StickyDVMProxy p = (StickyDVMProxy) s.getAttribute("DVMPROXY");
        if (p == null || p.isReleased()) {
            p = this.manager.startDVM(s);
        }
        boolean ready;
        try {
            ready = p != null && p.awaitConnected(this.wait * 1000L);
        } catch (InterruptedException e) {
            ready = false;
        }
        if (!ready) {
            resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            return;
        }
        RequestForwarder.forward(p, this.manager, req, resp);
    }

    public void stop() {
        this.manager.stop();
    }
}
