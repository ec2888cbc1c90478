/*
 * Runs a fixed-size pool of DVM processes that are started ahead of time and shared between
 * requests. Each proxy moves from the free queue `proxies` to a launch through startDVM. Once
 * connected it is recorded in `instanceDVMs` and queued in `pendingDVMs` for callers of
 * getReady2ServeDVM. After a successful response, endedResponse puts the proxy back in
 * `pendingDVMs`. onReleased removes it from both queues and returns it to `proxies`. Call the
 * constructor first, then init to size the queues, then start, which creates the `started` flag
 * that initialDVMStarted reads.
 */
package com.torberex.gas.gwsproxy;

import com.torberex.gas.common.ws.DVMLauncher;
import com.torberex.gas.common.ws.DVMListener;
import com.torberex.gas.common.ws.DVMProxy;
import com.torberex.gas.common.ws.DVMStarterInterface;
import com.torberex.gas.common.ws.RequestListener;
import com.torberex.gas.common.ws.ResponseListener;
import com.torberex.gas.common.ws.ResponseWorker;
import com.torberex.gas.config.Configuration;
import com.torberex.gas.logger.Category;
import com.torberex.gas.logger.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;

class DVMManager implements DVMListener, DVMStarterInterface, RequestListener, ResponseListener {
    private static final int REQUEST_TIME_GRANULARITY = 8; // Estimated average for the last 8 requests
    /**
     * Moving average over the last REQUEST_TIME_GRANULARITY values, fed by endedResponse with the
     * work time from endWork.
     */
    private final AvgTimeComputer avgRequestTime;
    private static final int START_TIME_GRANULARITY = 5; // Estimated average for the last 5 DVM spawn
    /**
     * Moving average fed in onConnected with each proxy's startup time.
     */
    private final AvgTimeComputer avgStartupTime;
    private DVMLauncher launcher;
    /**
     * Connected DVMs that are idle and waiting for a request; created fair, so blocked takers are
     * served in arrival order.
     */
    private ArrayBlockingQueue<DVMProxy> pendingDVMs;
    /**
     * Proxies not bound to a running process, ready for startDVM to launch.
     */
    private ArrayBlockingQueue<DVMProxy> proxies;
    /**
     * Every connected DVM, busy or idle; its size drives checkStarted.
     */
    private ArrayBlockingQueue<DVMProxy> instanceDVMs;
    private Logger logger;
    /**
     * Number of connected DVMs needed before the pool counts as started.
     */
    private int start;
    private AtomicBoolean started;
    /**
     * Timeout handed to every ResponseWorker; a value of zero or less is only reported here, not
     * rejected.
     */
    private final int requestResult;

    DVMManager(Configuration config) throws ServletException{
        this.logger = config.getLogger();
        this.launcher = new DVMLauncher(config);
        this.avgStartupTime = new AvgTimeComputer(this.logger, START_TIME_GRANULARITY, "startup");
        this.avgRequestTime = new AvgTimeComputer(this.logger, REQUEST_TIME_GRANULARITY, "request");
        this.requestResult = config.getRequestResultTimeout();
        if (this.requestResult <= 0) {
            this.logger.info("DVM Manager", "REQUEST_RESULT timeout disabled by configuration.");
        }
    }

    /**
     * All three queues share capacity max, so no queue can hold more proxies than exist. For
     * example, max=3 creates proxies "0", "1" and "2", all free. A max of -1 is rejected as a
     * configuration error.
     */
    public void init(Configuration config) throws ServletException {
        int max = config.getPoolMaxAvailable();
        if (max == -1) {
            throw new ServletException("ConfigError : MAX_AVAILABLE invalid");
        }
        this.instanceDVMs = new ArrayBlockingQueue<DVMProxy>(max);
        this.pendingDVMs = new ArrayBlockingQueue<DVMProxy>(max, true);
        this.proxies = new ArrayBlockingQueue<DVMProxy>(max);
        for (int i = 0; i < max; i++) {
            this.proxies.add(new DVMProxy(String.valueOf(i), this));
        }
    }

    /**
     * With start=0 the flag is true at once; otherwise it stays false until checkStarted sees
     * enough connections. This manager is passed to the launcher as its DVMStarterInterface.
     */
    public void start(int start) {
        this.start = start;
        this.started = new AtomicBoolean(start == 0);
        this.launcher.start(start, this);
    }

    /**
     * Stops the launcher before releasing each connected DVM. The ArrayBlockingQueue iterator is
     * weakly consistent, so releases that remove entries do not break the loop.
     */
    public void stop() {
        this.launcher.stop();
        for (DVMProxy p : this.instanceDVMs) {
            p.release();
        }
    }

    public boolean initialDVMStarted() {
        return this.started.get();
    }

    /**
     * Example: start=2. The first connection leaves size 1 and no change; the second makes size 2
     * and sets the flag. Nothing here resets it to false.
     */
    private void checkStarted() {
        if (!this.started.get() && this.instanceDVMs.size() >= this.start) {
            this.started.set(true);
        }
    }

    @Override
    public boolean startDVM() {
        // Takes a free proxy. On launch failure it is released and false tells the caller no DVM
        // was started.
        DVMProxy p = this.proxies.poll();
        this.logger.debug("DVM Manager", p, "Starting DVM");
        if (!this.launcher.launchDVM(p)) {
            this.logger.error("DVM Manager", p, "Failed to start process");
            p.release();
            return false;
        }
        return true;
    }

    public int getDVMStartingCount() {
        return this.launcher.getLaunchedDVMCount();
    }

    public int getDVMInstanceCount() {
        return this.instanceDVMs.size();
    }

    /**
     * A timeout of 0 blocks until a DVM is queued. Any other value waits that many seconds and
     * returns null on expiry; a negative value makes poll return at once.
     */
    public DVMProxy getReady2ServeDVM(int timeout) throws InterruptedException {
        if (timeout == 0) {
            DVMProxy ret = this.pendingDVMs.take();
            this.logger.debug("DVM Manager", ret, "Return pending DVM from queue");
            return ret;
        }
        else {
            DVMProxy ret = this.pendingDVMs.poll(timeout, TimeUnit.SECONDS);
            if (ret == null) {
                this.logger.debug("DVM Manager", "No pending DVM in queue");
            }
            else {
                this.logger.debug("DVM Manager", ret, "Return pending DVM from queue");
            }
            return ret;
        }
    }

    public int getReady2ServeDVMCount() {
        return this.pendingDVMs.size();
    }

    /**
     * put waits for room. If interrupted, the DVM is released rather than left out of every queue
     * while still marked as an instance.
     */
    public void pushBackReady2ServeDVM(DVMProxy dvm) {
        try {
            this.logger.debug("DVM Manager", dvm, "Push DVM in pending queue");
            this.pendingDVMs.put(dvm);
        } catch (InterruptedException e) {
            e.printStackTrace();
            dvm.release();
        }
    }

    public long getRequestExecutionTime() {
        return this.avgRequestTime.getAverageTime();
    }

    public long getDVMStartupTime() {
        return this.avgStartupTime.getAverageTime();
    }

    @Override
    public void onLaunched(DVMProxy p) {
        this.logger.vm("DVM Manager", p, "DVM launched");
    }

    @Override
    public void onConnected(DVMProxy p, int port) {
        this.logger.vm("DVM Manager", p, "DVM connected on port " + port);
        // The DVM is counted in instanceDVMs before it is queued, so checkStarted sees it. The
        // startup average and started flag are updated only if the put completes; else it is released.
        this.instanceDVMs.add(p);
        try {
            this.pendingDVMs.put(p);
            this.avgStartupTime.compute(p.getStartupTime());
            checkStarted();
        } catch (InterruptedException e) {
            e.printStackTrace();
            this.logger.error("DVM Manager", p, "DVM failed to connect: ", e.getMessage());
            p.release();
            // Restores the interrupt status that the caught exception cleared, so callers up the
            // stack can still see it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onReleased(DVMProxy p) {
        this.logger.vm("DVM Manager", p, "DVM released");
        // Both removals are harmless when the proxy is absent. Returning it to `proxies` lets
        // startDVM reuse it.
        this.pendingDVMs.remove(p);
        this.instanceDVMs.remove(p);
        this.proxies.add(p);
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
        // A new worker is created for each finished request and carries the request-result
        // timeout.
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
        // endWork supplies the work time, which is logged divided by 1000 and added to the request
        // average.
        long execTime = p.endWork();
        this.logger.debug("DVM Manager",p, "Response finished, time=", execTime / 1000.0f);
        this.avgRequestTime.compute(execTime);
        // Only a completed response returns the DVM to the ready queue; every failure and timeout
        // path releases it instead.
        this.pushBackReady2ServeDVM(p);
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
}
