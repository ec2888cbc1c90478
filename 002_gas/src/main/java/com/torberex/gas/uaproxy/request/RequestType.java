package com.torberex.gas.uaproxy.request;

import javax.servlet.http.HttpServletRequest;

/** The kinds of UA requests, named by the path segment after /ua/ (/ua/KIND/NAME...; path info /KIND/NAME...). */
public enum RequestType {
    /** /ua/r/APP: GET the bootstrap page, POST start the application. */
    START("r"),
    /** /ua/sua/SESSION?appId=A&pageId=P: data for a task of a session. */
    SUA("sua"),
    PING("ping"),
    INTERRUPT("interrupt"),
    CLOSE("close"),
    /** /ua/w/gbc/FILE: a file of the web runtime. */
    RESOURCE("w");

    private final String path;

    RequestType(final String path) {
        this.path = path;
    }

    /** The type of a /ua/KIND/NAME request, null for any other path. */
    public static RequestType get(final HttpServletRequest request) {
        final String[] parts = String.valueOf(request.getPathInfo()).split("/");
        if (parts.length > 2) {
            for (final RequestType t : values()) {
                if (t.path.equals(parts[1])) {
                    return t;
                }
            }
        }
        return null;
    }
}
