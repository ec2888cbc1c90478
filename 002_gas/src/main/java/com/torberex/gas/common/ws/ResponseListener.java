package com.torberex.gas.common.ws;

/**
 * Events of a DVM's HTTP response read by a ResponseWorker; exactly one of endedResponse,
 * failedResponse and timeoutResponse ends it.
 */
public interface ResponseListener {
    void beginResponse(DVMProxy p);

    void forwardedResponse(DVMProxy p, byte[] data, int size);

    void endedResponse(DVMProxy p);

    void failedResponse(DVMProxy p, Throwable e);

    void timeoutResponse(DVMProxy p);
}
