package com.torberex.gas.uaproxy;

import com.torberex.gas.common.ws.DVMProxy;
import com.torberex.gas.logger.Logger;
import com.torberex.gas.uaproxy.handler.ReceiveHandler;
import com.torberex.gas.uaproxy.handler.ReceiveHandlerGrv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.servlet.AsyncContext;

/**
 * A task of a UA session: one DVM. A request sends its data to the DVM and is answered with the
 * DVM's next line (the DVM answers in order, so waiting requests take lines first come, first
 * served); the end of the DVM's stream answers them with X-TorbeRex-Closed.
 */
public class UAProcess extends DVMProxy {
    private final UASession session;
    /** The DVM that started this one as a child program, null for the session's first DVM. */
    final UAProcess parent;
    int appId = -1;
    int children;
    /** Output of the DVM received and not yet answered. */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private ReceiveHandler receiveHandler;
    private final Deque<AsyncContext> pending = new ArrayDeque<AsyncContext>();
    /** The request that starts the session: its answer names the session. */
    private AsyncContext starting;
    private final Object writeLock = new Object();

    UAProcess(final String id, final UASession session, final UAProcess parent) {
        super(id, session);
        this.session = session;
        this.parent = parent;
    }

    public AsynchronousSocketChannel getDvmChannel() {
        return getChannel();
    }

    public Logger getLogger() {
        return this.session.getLogger();
    }

    /** True when a whole line of the DVM is already received. */
    public synchronized boolean hasDataReady() {
        return indexOfLineEnd(this.received.toByteArray()) >= 0;
    }

    public synchronized void clearReceiveHandler() {
        this.receiveHandler = null;
    }

    /**
     * Writes data to the DVM, then answers the request of ctx with the DVM's next line; start marks
     * the answer that starts the session (it names the session).
     */
    public void send(final AsyncContext ctx, final byte[] data, final boolean start) {
        synchronized (this.writeLock) {
            synchronized (this) {
                this.pending.add(ctx);
                if (start) {
                    this.starting = ctx;
                }
            }
            final AsynchronousSocketChannel ch = getChannel();
            if (ch == null) {
                // Not connected yet: onConnected starts reading. Released: answered as closed.
                if (isReleased()) {
                    answer(null);
                }
                return;
            }
            try {
                final ByteBuffer b = ByteBuffer.wrap(data);
                while (b.hasRemaining()) {
                    ch.write(b).get();
                }
            } catch (final Exception e) {
                getLogger().error("UA process", this, "Write failed: ", e);
                release();
                return;
            }
        }
        receive();
    }

    /** Starts reading the DVM's output if a request waits for it and no read is pending. */
    void receive() {
        final ReceiveHandler h;
        synchronized (this) {
            if (this.pending.isEmpty() || this.receiveHandler != null) {
                return;
            }
            h = this.receiveHandler = new ReceiveHandlerGrv(this);
        }
        h.go();
    }

    /** Takes data (null: only what was received before); answers with a whole line, else the end of stream, else reads on. */
    public void vmReceiveComplete(final ByteArrayOutputStream data, final boolean eof) {
        String line = null;
        synchronized (this) {
            if (data != null) {
                this.received.write(data.toByteArray(), 0, data.size());
            }
            final byte[] b = this.received.toByteArray();
            final int end = indexOfLineEnd(b);
            if (end >= 0) {
                line = new String(b, 0, end + 1, StandardCharsets.UTF_8);
                this.received.reset();
                this.received.write(b, end + 1, b.length - end - 1);
            }
        }
        if (line != null) {
            answer(line);
            receive();
        } else if (eof) {
            release();
        } else {
            receive();
        }
    }

    /** Closes the DVM; the requests still waiting are answered as closed. */
    @Override
    public void release() {
        super.release();
        while (answer(null)) {
            // next waiting request
        }
    }

    /** Answers the oldest waiting request with line, or with X-TorbeRex-Closed when line is null; false if none waits. */
    private boolean answer(final String line) {
        final AsyncContext ctx;
        final boolean start;
        synchronized (this) {
            ctx = this.pending.poll();
            start = ctx != null && ctx == this.starting;
        }
        if (ctx == null) {
            return false;
        }
        final UAMessage msg = new UAMessage(ctx);
        if (start) {
            msg.setId(this.session.getId());
            msg.setTimeout(this.session.getKeepAlive());
            msg.setVmReady();
            msg.setFeatures();
        }
        this.session.announceNewTasks(msg);
        msg.setContentType("text/plain;charset=UTF-8");
        if (line == null) {
            msg.setClosed();
        } else {
            try {
                ctx.getResponse().getOutputStream().write(line.getBytes(StandardCharsets.UTF_8));
            } catch (final IOException e) {
                getLogger().error("UA process", this, "Failed to write HTTP answer: ", e);
            }
        }
        ctx.complete();
        return true;
    }

    private static int indexOfLineEnd(final byte[] b) {
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '\n') {
                return i;
            }
        }
        return -1;
    }
}
