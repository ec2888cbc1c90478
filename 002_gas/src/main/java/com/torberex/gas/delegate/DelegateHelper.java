package com.torberex.gas.delegate;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Delegation of start requests: a start request that was handed to a delegate is marked in its
 * HTTP session under DELEGATE until the bootstrap is served.
 */
public final class DelegateHelper {
    public static final String DELEGATE = "DELEGATE";

    private DelegateHelper() {
    }

    /** Ends the delegation of the request's session, if any. */
    public static void close(final HttpServletRequest request) {
        final HttpSession session = request.getSession(false);
        if (session != null) {
            session.removeAttribute(DELEGATE);
        }
    }
}
