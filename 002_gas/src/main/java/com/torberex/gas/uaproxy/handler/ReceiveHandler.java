package com.torberex.gas.uaproxy.handler;

import com.torberex.gas.logger.Logger;
import com.torberex.gas.uaproxy.UAProcess;

import java.nio.channels.CompletionHandler;

/**
 * One pending read of a DVM's output. A failed read ends the DVM's stream.
 */
public abstract class ReceiveHandler implements CompletionHandler<Integer, UAProcess> {
    protected final UAProcess vm;
    protected final Logger logger;

    protected ReceiveHandler(final UAProcess vm) {
        this.vm = vm;
        this.logger = vm.getLogger();
    }

    /** Starts waiting for data from the DVM. */
    public abstract void go();

    @Override
    public void failed(final Throwable exc, final UAProcess vm) {
        vm.clearReceiveHandler();
        this.logger.debug("Read failed: ", vm, exc);
        vm.vmReceiveComplete(null, true);
    }
}
