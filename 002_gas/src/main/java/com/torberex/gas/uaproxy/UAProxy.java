/*
 * Routes each /ua/ request to a handler and keeps the live UA sessions by id and one DVM launcher
 * per application name, both in static maps. service asks SessionRequest.create for a handler and
 * answers 404 when the path names none. newSession creates and starts an application's launcher
 * the first time, then registers a session under a random 32-hex-character id. UASession calls
 * removeSession once its last task is released, and destroy closes every session before stopping
 * and forgetting the launchers.
 */
package com.torberex.gas.uaproxy;

import com.torberex.gas.common.ws.DVMLauncher;
import com.torberex.gas.config.Configuration;
import com.torberex.gas.uaproxy.request.SessionRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Entry of the UA requests (/ua/...): holds the sessions and, per application, the launcher of
 * its DVMs.
 */
public final class UAProxy {
    /**
     * A plain HashMap, because it is read and written only inside the synchronized newSession and
     * destroy.
     */
    private static final Map<String, DVMLauncher> launchers = new HashMap<String, DVMLauncher>();
    /**
     * Concurrent because getSession and removeSession are not synchronized and are reached from
     * request threads as well as from DVM release callbacks.
     */
    private static final Map<String, UASession> sessions = new ConcurrentHashMap<String, UASession>();

    private UAProxy() {
    }

    public static void service(final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException {
        final SessionRequest r = SessionRequest.create(request, response);
        // Null when the path is not /ua/KIND/NAME with a known KIND.
        if (r == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        r.go();
    }

    /** A new session of the application, with the launcher of its DVMs (started once). */
    public static synchronized UASession newSession(final Configuration app) throws ServletException {
        // Keyed by application name, so every session of one application shares the launcher
        // created and started here.
        DVMLauncher launcher = launchers.get(app.getApplication());
        if (launcher == null) {
            launcher = new DVMLauncher(app);
            launcher.start();
            launchers.put(app.getApplication(), launcher);
        }
        final UASession session = new UASession(UUID.randomUUID().toString().replace("-", ""), app, launcher);
        sessions.put(session.getId(), session);
        return session;
    }

    public static UASession getSession(final String id) {
        return sessions.get(id);
    }

    static void removeSession(final UASession session) {
        sessions.remove(session.getId());
    }

    /** Ends every session's DVMs and stops the launchers. */
    public static synchronized void destroy() {
        // A snapshot, since close releases the DVMs and UASession.onReleased may then remove the
        // session from the map during the loop.
        for (final UASession s : new ArrayList<UASession>(sessions.values())) {
            s.close();
        }
        // Runs after the sessions are closed, so the launchers stop only once their DVMs have been
        // released.
        for (final DVMLauncher l : launchers.values()) {
            l.stop();
        }
        launchers.clear();
    }
}
