/*
 * Copies a DVM's raw HTTP response from its socket to a suspended servlet response. startResponse
 * must be called first: it sets the AsyncContext, channel and deadline, and then read() and
 * completed() call each other once per chunk. Chunks collect in head until the blank line that
 * ends the head is seen. writeHead then sets the status, the headers and the byte count in
 * remaining, and later chunks only copy body bytes. Every error and timeout ends in failed.
 */
package com.torberex.gas.common.ws;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;
import java.nio.channels.InterruptedByTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads the raw HTTP response of a DVM asynchronously and writes it to the response of the
 * request's AsyncContext. The whole response must arrive within timeout seconds (0 or less: no
 * limit). Ends with exactly one of endedResponse, failedResponse, timeoutResponse, then completes
 * the AsyncContext.
 */
public class ResponseWorker implements CompletionHandler<Integer, Void> {
    private final DVMProxy p;
    private final ResponseListener listener;
    private final int timeout;
    /**
     * This buffer is reused for every read and read() clears it, so a chunk's bytes are valid only
     * until the next read.
     */
    private final ByteBuffer bb = ByteBuffer.allocate(32768);
    private final ByteArrayOutputStream head = new ByteArrayOutputStream();
    private AsynchronousSocketChannel channel;
    private AsyncContext ctx;
    private long deadline;
    /**
     * This is -1 while the head is still being read; after writeHead it holds the body bytes still
     * to copy.
     */
    private long remaining = -1;

    public ResponseWorker(DVMProxy p, ResponseListener listener, int timeout) {
        this.p = p;
        this.listener = listener;
        this.timeout = timeout;
    }

    public void startResponse(AsyncContext ctx) {
        this.ctx = ctx;
        this.channel = this.p.getChannel();
        // The deadline covers the whole response, not each read.
        this.deadline = System.currentTimeMillis() + this.timeout * 1000L;
        this.listener.beginResponse(this.p);
        if (this.channel == null) {
            failed(new IOException("DVM not connected"), null);
            return;
        }
        read();
    }

    private void read() {
        this.bb.clear();
        try {
            if (this.timeout > 0) {
                // Each read gets only the time left, but at least 1 ms, so a deadline that has
                // passed still gives a positive timeout.
                long left = Math.max(1, this.deadline - System.currentTimeMillis());
                this.channel.read(this.bb, left, TimeUnit.MILLISECONDS, null, this);
            } else {
                this.channel.read(this.bb, null, this);
            }
        } catch (RuntimeException e) {
            failed(e, null);
        }
    }

    @Override
    public void completed(Integer len, Void att) {
        try {
            if (len < 0) {
                throw new IOException("DVM closed the connection");
            }
            this.listener.forwardedResponse(this.p, this.bb.array(), len);
            int off = 0;
            if (this.remaining < 0) {
                this.head.write(this.bb.array(), 0, len);
                byte[] h = this.head.toByteArray();
                int end = indexOf(h, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                if (end < 0) {
                    read();
                    return;
                }
                writeHead(new String(h, 0, end, StandardCharsets.ISO_8859_1));
                // All bytes after the blank line come from this chunk. For example, a first chunk
                // of 120 bytes with end 80 holds 120-84=36 body bytes, so the body starts at off
                // 84.
                off = len - (h.length - end - 4);
            }
            // Bytes beyond the Content-Length are not copied.
            int n = (int) Math.min(len - off, this.remaining);
            this.ctx.getResponse().getOutputStream().write(this.bb.array(), off, n);
            this.remaining -= n;
            if (this.remaining > 0) {
                read();
                return;
            }
        } catch (IOException | RuntimeException e) {
            failed(e, null);
            return;
        }
        this.listener.endedResponse(this.p);
        this.ctx.complete();
    }

    private void writeHead(String head) {
        HttpServletResponse resp = (HttpServletResponse) this.ctx.getResponse();
        String[] lines = head.split("\r\n");
        // The status is the second space-separated word of the status line, for example 200 from
        // "HTTP/1.1 200 OK".
        resp.setStatus(Integer.parseInt(lines[0].split(" ")[1]));
        // Without a Content-Length header, remaining stays 0 and the response ends right after the
        // head.
        this.remaining = 0;
        for (int i = 1; i < lines.length; i++) {
            int c = lines[i].indexOf(':');
            String name = lines[i].substring(0, c).trim();
            String value = lines[i].substring(c + 1).trim();
            if (name.equalsIgnoreCase("Content-Length")) {
                this.remaining = Long.parseLong(value);
            } else if (!name.equalsIgnoreCase("Connection")) {
                resp.addHeader(name, value);
            }
        }
        resp.setContentLengthLong(this.remaining);
    }

    private static int indexOf(byte[] a, byte[] b) {
        for (int i = 0; i + b.length <= a.length; i++) {
            int j = 0;
            while (j < b.length && a[i + j] == b[j]) {
                j++;
            }
            if (j == b.length) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void failed(Throwable e, Void att) {
        HttpServletResponse resp = (HttpServletResponse) this.ctx.getResponse();
        // A read that runs past its timeout fails with InterruptedByTimeoutException and is
        // answered 504, and other errors give 502. Once the response is committed, the status can
        // no longer change.
        if (e instanceof InterruptedByTimeoutException) {
            this.listener.timeoutResponse(this.p);
            if (!resp.isCommitted()) {
                resp.setStatus(HttpServletResponse.SC_GATEWAY_TIMEOUT);
            }
        } else {
            this.listener.failedResponse(this.p, e);
            if (!resp.isCommitted()) {
                resp.setStatus(HttpServletResponse.SC_BAD_GATEWAY);
            }
        }
        this.ctx.complete();
    }
}
