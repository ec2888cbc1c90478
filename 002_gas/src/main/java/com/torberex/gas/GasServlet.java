/*
 * Routes each request: paths under the ua servlet path go to the static UA proxy, /r/APP/... paths
 * go to that application's pooled or session proxy, and anything else gets 404. init reads the
 * application list and builds one proxy per application of type gws or sws; other types get none,
 * so their requests also end in 404. The logger and configuration are set as request attributes
 * before dispatch so every proxy can read them. destroy stops the UA proxy and every proxy built
 * in init.
 */
package com.torberex.gas;

import com.torberex.gas.config.Configuration;
import com.torberex.gas.gwsproxy.GWSProxy;
import com.torberex.gas.swsproxy.SWSProxy;
import com.torberex.gas.uaproxy.UAProxy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The server's servlet, mapped at /SERVLET_NAME/ua/* and /SERVLET_NAME/ws/*: /ua/... goes to the
 * UA proxy, /ws/r/APP/... to the pooled (type gws) or session (type sws) web service APP of the
 * configuration's applications, whose DVM managers are started in init and stopped in destroy.
 */
public class GasServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private final transient Configuration config;
    private final transient Map<String, GWSProxy> pools = new HashMap<String, GWSProxy>();
    private final transient Map<String, SWSProxy> sessions = new HashMap<String, SWSProxy>();

    public GasServlet(Configuration config) {
        this.config = config;
    }

    @Override
    public void init() throws ServletException {
        // Commas and runs of whitespace both separate names: "a, b  c" gives a, b and c.
        for (String app : this.config.get("applications", "").trim().split("[,\\s]+")) {
            Configuration appConfig = this.config.forApplication(app);
            String type = appConfig.get("type", "");
            if (type.equals("gws")) {
                this.pools.put(app, new GWSProxy(appConfig));
            } else if (type.equals("sws")) {
                this.sessions.put(app, new SWSProxy(appConfig));
            }
        }
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        req.setAttribute("logger", this.config.getLogger());
        req.setAttribute("config", this.config);
        if (req.getServletPath().endsWith("/ua")) {
            UAProxy.service(req, resp);
            return;
        }
        // Path info is null when the request is exactly the servlet path.
        String path = req.getPathInfo() == null ? "" : req.getPathInfo();
        if (path.startsWith("/r/")) {
            // "/r/demo/x" gives "demo"; "/r/" gives an empty name, which matches no proxy and ends
            // in 404.
            String app = path.substring(3).split("/")[0];
            if (this.pools.containsKey(app)) {
                this.pools.get(app).service(req, resp);
                return;
            }
            if (this.sessions.containsKey(app)) {
                this.sessions.get(app).service(req, resp);
                return;
            }
        }
        // Also reached for ws paths not under /r/.
        resp.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    @Override
    public void destroy() {
        UAProxy.destroy();
        for (GWSProxy p : this.pools.values()) {
            p.stop();
        }
        for (SWSProxy p : this.sessions.values()) {
            p.stop();
        }
    }
}
