package com.torberex.gas.gwsproxy;

import com.torberex.gas.common.ws.DVMProxy;
import com.torberex.gas.common.ws.RequestForwarder;
import com.torberex.gas.config.Configuration;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A pooled web service application: its DVMManager, created, initialized and started with START
 * DVMs, which it waits for; each request goes to the next ready DVM (waiting up to DVM_AVAILABLE seconds, 0: for ever).
 */
public class GWSProxy {
    private final DVMManager manager;
    private final int wait;

    public GWSProxy(Configuration config) throws ServletException {
        this.manager = new DVMManager(config);
        this.manager.init(config);
        this.manager.start(config.getInt("START", 0));
        this.wait = config.getInt("DVM_AVAILABLE", 30);
        // Serves once the initial DVMs have connected, or once DVM_AVAILABLE has passed.
        long end = System.currentTimeMillis() + this.wait * 1000L;
        while (!this.manager.initialDVMStarted() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        DVMProxy p;
        try {
            p = this.manager.getReady2ServeDVM(this.wait);
        } catch (InterruptedException e) {
            p = null;
        }
        if (p == null) {
            resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            return;
        }
        RequestForwarder.forward(p, this.manager, req, resp);
    }

    public void stop() {
        this.manager.stop();
    }
}
