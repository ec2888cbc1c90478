package com.torberex.gas;

import com.torberex.gas.config.Configuration;

import java.nio.file.Paths;

import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Starts the server: Jetty on 127.0.0.1 at the port gas.port (a system property or the
 * configuration), with sessions, the webapp resources (webapp.dir) and GasServlet, asynchronous,
 * mapped at /SERVLET_NAME/ua/* and /SERVLET_NAME/ws/*.
 */
public class Server {
    private Server() {
    }

    public static org.eclipse.jetty.server.Server start(Configuration config) throws Exception {
        org.eclipse.jetty.server.Server jetty = new org.eclipse.jetty.server.Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        connector.setPort(config.getInt("gas.port", 6394));
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.setBaseResourceAsPath(Paths.get(config.get("webapp.dir", "002_gas/src/main/webapp")).toAbsolutePath());
        ServletHolder holder = new ServletHolder(new GasServlet(config));
        holder.setAsyncSupported(true);
        // Initialized at start, so the pooled web services start their DVMs at once.
        holder.setInitOrder(0);
        context.addServlet(holder, "/" + config.getServletName() + "/ua/*");
        context.addServlet(holder, "/" + config.getServletName() + "/ws/*");
        jetty.setHandler(context);
        jetty.setStopAtShutdown(true);
        jetty.start();
        return jetty;
    }

    public static void main(String[] args) throws Exception {
        org.eclipse.jetty.server.Server jetty = start(Configuration.load());
        System.out.println("Listening on http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort());
        jetty.join();
    }
}
