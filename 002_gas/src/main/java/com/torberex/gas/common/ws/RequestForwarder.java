/*
 * Sends a servlet request to a DVM proxy's socket as a rebuilt HTTP/1.1 message, then hands the
 * request over to be answered asynchronously. forward reports beginRequest first and
 * forwardedRequest once for the head and once for the body. It ends with finishedRequest, which
 * receives the AsyncContext, or with failedRequest if any step throws.
 */
package com.torberex.gas.common.ws;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Forwards an HTTP request as raw HTTP to the DVM of a proxy, then puts the request in async mode
 * so that a ResponseWorker answers it (finishedRequest). On failure the listener is told
 * (failedRequest) and the client gets 502.
 */
public class RequestForwarder {
    private RequestForwarder() {
    }

    public static void forward(DVMProxy p, RequestListener listener, HttpServletRequest req,
            HttpServletResponse resp) throws IOException {
        listener.beginRequest(p);
        try {
            // The whole body is read into memory so that its exact length can be sent.
            byte[] body = req.getInputStream().readAllBytes();
            StringBuilder head = new StringBuilder();
            head.append(req.getMethod()).append(' ').append(req.getRequestURI());
            if (req.getQueryString() != null) {
                head.append('?').append(req.getQueryString());
            }
            head.append(" HTTP/1.1\r\n");
            for (String name : Collections.list(req.getHeaderNames())) {
                // These two headers are dropped because the body goes out unchunked with the
                // Content-Length written below; for example, an empty GET gets "Content-Length:
                // 0".
                if (!name.equalsIgnoreCase("Content-Length") && !name.equalsIgnoreCase("Transfer-Encoding")) {
                    for (String value : Collections.list(req.getHeaders(name))) {
                        head.append(name).append(": ").append(value).append("\r\n");
                    }
                }
            }
            head.append("Content-Length: ").append(body.length).append("\r\n\r\n");
            write(p, listener, head.toString().getBytes(StandardCharsets.UTF_8));
            write(p, listener, body);
            // Async mode starts only after both writes succeed, so a failed write leaves the
            // request synchronous and it is answered with 502 below.
            AsyncContext ctx = req.startAsync();
            // The ResponseWorker bounds the wait (REQUEST_RESULT), not the container.
            ctx.setTimeout(0);
            listener.finishedRequest(p, ctx);
        } catch (Exception e) {
            listener.failedRequest(p, e);
            if (!resp.isCommitted()) {
                resp.sendError(HttpServletResponse.SC_BAD_GATEWAY);
            }
        }
    }

    private static void write(DVMProxy p, RequestListener listener, byte[] data) throws Exception {
        AsynchronousSocketChannel ch = p.getChannel();
        if (ch == null) {
            throw new IOException("DVM not connected");
        }
        ByteBuffer bb = ByteBuffer.wrap(data);
        // A single write may take only part of the buffer, so this loops, and get() blocks until
        // each part is written.
        while (bb.hasRemaining()) {
            ch.write(bb).get();
        }
        listener.forwardedRequest(p, data, data.length);
    }
}
