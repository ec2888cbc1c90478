/*
 * Gives each HTTP session its own DVM process instead of a shared pool. startDVM builds a proxy
 * named after the servlet and the session id and launches it. On success it sets the session's
 * inactivity limit and stores the proxy under the "DVMPROXY" attribute. Connected proxies are
 * tracked in `instanceDVMs` until onReleased removes them, and stop releases whatever remains.
 * Request and response callbacks mostly log. A failed request or response, a result timeout, or
 * session expiry releases the DVM; a completed response leaves it bound to its session.
 */
package com.torberex.gas.swsproxy;

import com.torberex.gas.common.ws.DVMLauncher;
import com.torberex.gas.common.ws.DVMListener;
import com.torberex.gas.common.ws.DVMProxy;
import com.torberex.gas.common.ws.RequestListener;
import com.torberex.gas.common.ws.ResponseListener;
import com.torberex.gas.common.ws.ResponseWorker;
import com.torberex.gas.config.Configuration;
import com.torberex.gas.logger.Category;
import com.torberex.gas.logger.Logger;

import java.util.concurrent.LinkedBlockingQueue;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

class DVMManager implements StickyDVMListener,DVMListener, ResponseListener, RequestListener {
	/**
	 * Session keep-alive, applied through setMaxInactiveInterval, which the servlet API reads in
	 * seconds.
	 */
	private final int keepAlive;
	/**
	 * Unbounded, so connections are never refused for lack of room; holds every connected sticky
	 * DVM.
	 */
	private final LinkedBlockingQueue<StickyDVMProxy> instanceDVMs;
	private final Logger logger;
	private final DVMLauncher launcher;
    private final int requestResult;
	private final Configuration config;

    DVMManager(Configuration config) throws ServletException{
    	this.config=config;
    	this.logger=Logger.getLogger(config.getLoggerName());
        this.launcher = new DVMLauncher(config);
        this.instanceDVMs = new LinkedBlockingQueue<StickyDVMProxy>();
        this.keepAlive = config.getKeepAliveTimeout();
        this.requestResult = config.getRequestResultTimeout();
        if (this.requestResult <= 0) {
            this.logger.info("DVM Manager", "REQUEST_RESULT timeout disabled by configuration.");
        }
    }

    public void start()  {
        this.launcher.start();
    }

    public void stop()  {
    	this.launcher.stop();
        for (DVMProxy p : this.instanceDVMs) {
            p.release();
        }
    }
    /**
     * Called when a new session is started, create and launch a new DVM
     */
    protected synchronized StickyDVMProxy startDVM(HttpSession s) {
        logger.vm("DVM Manager", "Starting new DVM for session: ", s.getId());
        StickyDVMProxy p = new StickyDVMProxy(config.getServletName(), s.getId(), this);
        if (!this.launcher.launchDVM(p)) {
            p.release();
            return null;
        }
        // The session is changed only after a launch succeeds, so a session without "DVMPROXY" has
        // no running DVM from this method.
        s.setMaxInactiveInterval(this.keepAlive);
        s.setAttribute("DVMPROXY", p);
        return p;
    }

	@Override
	public void onReleased(DVMProxy p) {
    	logger.vm("DVM Manager", p, "DVM released");
        this.instanceDVMs.remove(p);
	}

	@Override
	public void onLaunched(DVMProxy p) {
		logger.vm("DVM Manager",  p, "DVM launched");
	}

	@Override
	public void onConnected(DVMProxy p, int port) {
		logger.vm("DVM Manager",  p, "DVM connected on port " + port);
        // The cast holds for proxies made by startDVM, which only creates StickyDVMProxy
        // instances.
        this.instanceDVMs.add((StickyDVMProxy) p);
	}

    @Override
    public void beginRequest(DVMProxy p) {
        p.beginWork();
        this.logger.debug("DVM Manager",p, "Request started");
    }

    @Override
    public void forwardedRequest(DVMProxy p, byte[] data, int size) {
        this.logger.debug("DVM Manager",p, "Forward request, size=", size);
        this.logger.logRaw(Category.DEBUG, "DVM Manager", p, "Forward request, data=", data, size);
    }

    @Override
    public void finishedRequest(DVMProxy p, AsyncContext ctx) {
        this.logger.debug("DVM Manager",p, "Request finished");
        ResponseWorker resp = new ResponseWorker(p, this, this.requestResult);
        resp.startResponse(ctx);
    }

    @Override
    public void failedRequest(DVMProxy p, Throwable e) {
        this.logger.error("DVM Manager",p, "Request failed: ", e.getMessage());
        p.release();
    }

    @Override
    public void beginResponse(DVMProxy p) {
        this.logger.debug("DVM Manager",p, "Response started");
    }

    @Override
    public void forwardedResponse(DVMProxy p, byte[] data, int size) {
        this.logger.debug("DVM Manager",p, "Response received, size=", size);
        this.logger.logRaw(Category.DEBUG, "DVM Manager",p, "Response received, data=", data, size);
    }

    @Override
    public void endedResponse(DVMProxy p) {
        // The time is only logged; unlike the pool manager, nothing re-queues the DVM, because it
        // stays tied to its session.
        long execTime = p.endWork();
        this.logger.debug("DVM Manager",p, "Response finished, time=", execTime / 1000.0f);
    }

    @Override
    public void failedResponse(DVMProxy p, Throwable e) {
        this.logger.error("DVM Manager",p, "Response failed: ", e.getMessage());
        p.release();
    }

    @Override
    public void timeoutResponse(DVMProxy p) {
        this.logger.error("DVM Manager",p, "REQUEST_RESULT timeout expired");
        p.release();
    }

    @Override
    public void onSessionStarted(StickyDVMProxy p) {
        this.logger.debug("DVM Manager",p, "Session started");
    }

    @Override
    public void onSessionExpired(StickyDVMProxy p) {
        this.logger.debug("DVM Manager",p, "Session has expired");
        // An expired session releases its DVM, which leads to onReleased dropping it from the
        // instance queue.
        p.release();
    }
    
}
