/*
 * Builds the HTTP reply sent to the user agent on top of a servlet response. Each constructor sets
 * status 200 and headers that disable caching. Each setter then adds one X-TorbeRex-* header.
 * Because addHeader is used, calling a setter twice sends the header twice.
 */
package com.torberex.gas.uaproxy;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UAMessage {
    private final HttpServletRequest request;
    private final HttpServletResponse response;
    /**
     * Lower bound, in the same unit as the timeout, for the value sent in X-TorbeRex-Timeout.
     */
    private static final int UAMESSAGE_MIN_TIMEOUT=15;

    private void initialize() {
        this.response.setStatus(HttpServletResponse.SC_OK);
        this.response.addHeader("Cache-Control", "no-cache, no-store");
        this.response.addHeader("Expires", "-1");
        this.response.addHeader("Pragma", "no-cache");
    }

    public UAMessage(AsyncContext ctxt) {
        this.request = (HttpServletRequest) ctxt.getRequest();
        this.response = (HttpServletResponse) ctxt.getResponse();
        this.initialize();
    }

    public UAMessage(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
        this.initialize();
    }

    /**
     * Only the response is needed for an error, so the request is left null.
     */
    public static UAMessage error(HttpServletResponse response, String message) {
        UAMessage msg = new UAMessage(null, response);
        msg.addError(message);
        return msg;
    }

    public void addError(String message) {
        this.response.addHeader("X-TorbeRex-Error", message);
    }

    public void setContentType(String contentType) {
        this.response.setContentType(contentType);
    }

    public void setWebComponent(String webComponent) {
        this.response.addHeader("X-TorbeRex-WebComponent", webComponent);
    }

    public void setDevelopmentMode(boolean development) {
        this.response.addHeader("X-TorbeRex-Development", development ? "true":"false");
    }

    public void newTask(int appId){
        this.response.addHeader("X-TorbeRex-NewTask", String.format("%d", appId));
    }

    public void setVmReady() {
        this.response.addHeader("X-TorbeRex-VmReady", "1");
    }

    public void setClosed(){
        this.response.addHeader("X-TorbeRex-Closed", "true");
    }

    public void setSessionClosed(){
        this.response.addHeader("X-TorbeRex-Session-Closed", "true");
    }
    
    /**
     * Examples with integer division: 60 gives 30; 45 gives 22; 20 gives 10, raised to 15.
     */
    public void setTimeout(int timeout) {
    	// Client timeout is half the given timeout
    	int clientTimeout=timeout / 2;
    	// Apply a 15s minimum
    	if (clientTimeout<UAMESSAGE_MIN_TIMEOUT)
    		clientTimeout=UAMESSAGE_MIN_TIMEOUT;
    	// Send info to client
        this.response.addHeader("X-TorbeRex-Timeout", String.format("%d",clientTimeout));
    }

    public void setRequestResult(int timeout) {
        this.response.addHeader("X-TorbeRex-Request-Result", String.format("%d", timeout));
    }

    public void setId(String sessionId) {
        this.response.addHeader("X-TorbeRex-Id", sessionId);
    }

    public void setFeatures() {
        // A fixed comma-separated list, the same on every response that calls this.
        this.response.addHeader("X-TorbeRex-Server-Features", "browser-multi-page, close-session, ft-lock-file");
    }
}
