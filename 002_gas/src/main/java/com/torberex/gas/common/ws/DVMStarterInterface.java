package com.torberex.gas.common.ws;

/**
 * Starts one DVM in a free slot; false when it could not be started.
 */
public interface DVMStarterInterface {
    boolean startDVM();
}
