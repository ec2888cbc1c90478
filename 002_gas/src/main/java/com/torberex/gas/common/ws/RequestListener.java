package com.torberex.gas.common.ws;

import javax.servlet.AsyncContext;

/**
 * Events of an HTTP request forwarded to a DVM (see RequestForwarder).
 */
public interface RequestListener {
    void beginRequest(DVMProxy p);

    void forwardedRequest(DVMProxy p, byte[] data, int size);

    void finishedRequest(DVMProxy p, AsyncContext ctx);

    void failedRequest(DVMProxy p, Throwable e);
}
