package com.torberex.gma.client.ur.exceptions;

/** Raised when the UR application cannot be started (no application, no UR base uri). */
public class BootstrapException extends Exception {

    public BootstrapException(String message) {
        super(message);
    }
}
