package com.torberex.gas.uaproxy.request;

import com.torberex.gas.config.Configuration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Base of the UA request handlers. */
public abstract class SessionRequest {
    protected final HttpServletRequest request;
    protected final HttpServletResponse response;
    /** The NAME of /ua/KIND/NAME: the session id of session requests. */
    protected final String sessionId;

    protected SessionRequest(final HttpServletRequest request, final HttpServletResponse response) {
        this.request = request;
        this.response = response;
        this.sessionId = request.getPathInfo().split("/")[2];
    }

    /** The handler of a /ua/... request, null if the path names none. GET /ua/r and /ua/sua give the bootstrap page. */
    public static SessionRequest create(final HttpServletRequest request, final HttpServletResponse response) {
        final RequestType type = RequestType.get(request);
        if (type == null) {
            return null;
        }
        if ((type == RequestType.START || type == RequestType.SUA) && request.getMethod().equals("GET")) {
            return new BootstrapRequest(request, response);
        }
        return new ApplicationRequest(request, response, type);
    }

    public Configuration getConfig() {
        return (Configuration) this.request.getAttribute("config");
    }

    /** What precedes the servlet path in public URLs: the context path. */
    public String getUrlPrefix() {
        return this.request.getContextPath();
    }

    public abstract void go();
}
