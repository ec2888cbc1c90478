package com.torberex.gas.common.ws;

import java.io.IOException;
import java.nio.channels.AsynchronousSocketChannel;

/**
 * One DVM slot: the process a DVMLauncher started for it and the connection the DVM opened back.
 * The same proxy may be launched again after it was released; release() fires onReleased once per
 * launch.
 */
public class DVMProxy {
    private final String id;
    private final DVMListener listener;
    private Process process;
    private AsynchronousSocketChannel channel;
    private boolean released;
    private String launchId;
    private long launchTime;
    private long startupTime;
    private long workStart;

    public DVMProxy(String id, DVMListener listener) {
        this.id = id;
        this.listener = listener;
    }

    public String getId() {
        return this.id;
    }

    /** The connection of the DVM, null until it has connected or once released. */
    public synchronized AsynchronousSocketChannel getChannel() {
        return this.channel;
    }

    public synchronized boolean isReleased() {
        return this.released;
    }

    /** Waits up to ms milliseconds for the DVM to connect; false if it did not or was released. */
    public synchronized boolean awaitConnected(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (this.channel == null && !this.released && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return this.channel != null;
    }

    /** The FGL_PROXY_ID of the current launch: the DVM names itself with it when it connects. */
    public synchronized String getLaunchId() {
        return this.launchId;
    }

    synchronized void launching(String launchId) {
        this.launchId = launchId;
        this.released = false;
        this.channel = null;
        this.process = null;
        this.launchTime = System.currentTimeMillis();
    }

    /** Called by the launcher once the process runs; false if the proxy was released meanwhile. */
    boolean launched(Process proc) {
        synchronized (this) {
            if (this.released) {
                proc.destroy();
                return false;
            }
            this.process = proc;
        }
        this.listener.onLaunched(this);
        return true;
    }

    /** Called by the launcher when the DVM has connected and named this proxy. */
    boolean connected(AsynchronousSocketChannel ch, int port) {
        synchronized (this) {
            if (this.released) {
                return false;
            }
            this.channel = ch;
            this.startupTime = System.currentTimeMillis() - this.launchTime;
            notifyAll();
        }
        this.listener.onConnected(this, port);
        return true;
    }

    /** Called by the launcher when a process ends: releases the proxy if it still runs that process. */
    void exited(Process proc) {
        synchronized (this) {
            if (this.process != proc) {
                return;
            }
        }
        release();
    }

    /** Time from launch to connection, in milliseconds. */
    public synchronized long getStartupTime() {
        return this.startupTime;
    }

    public synchronized void beginWork() {
        this.workStart = System.currentTimeMillis();
    }

    /** Milliseconds since beginWork. */
    public synchronized long endWork() {
        return System.currentTimeMillis() - this.workStart;
    }

    /** Closes the connection, ends the process and fires onReleased; does nothing if already released. */
    public void release() {
        AsynchronousSocketChannel ch;
        Process proc;
        synchronized (this) {
            if (this.released) {
                return;
            }
            this.released = true;
            ch = this.channel;
            proc = this.process;
            this.channel = null;
            this.process = null;
            notifyAll();
        }
        if (ch != null) {
            try {
                ch.close();
            } catch (IOException e) {
                // already closed
            }
        }
        if (proc != null) {
            proc.destroy();
        }
        this.listener.onReleased(this);
    }

    @Override
    public String toString() {
        return "DVM[" + this.id + "]";
    }
}
