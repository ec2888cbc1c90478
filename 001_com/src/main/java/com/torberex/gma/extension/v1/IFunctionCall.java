package com.torberex.gma.extension.v1;

/**
 * A front call the DVM asks the client to run.
 */
public interface IFunctionCall {
}
