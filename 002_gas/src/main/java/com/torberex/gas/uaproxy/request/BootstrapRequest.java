/*
 * Serves the bootstrap HTML page for a session request. go hands the request to sendBootstrap,
 * which loads a template (the GBC configuration's bootstrap file when one is found, else the
 * servlet-context resource), fills a Properties map from the request and configuration, expands
 * the template through ResourceResolver and writes the result as UTF-8 HTML. An absent or
 * unreadable template ends the request with 404 and a plain message, and a failed session-name
 * encoding ends it with 500. encodeUri percent-encodes the start URI and the SUA app id before
 * they go into the map.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.common.ProductInformation;
import com.torberex.gas.config.Configuration;
import com.torberex.gas.config.GBCConfig;
import com.torberex.gas.config.ResourceExpansion;
import com.torberex.gas.config.ResourceResolver;
import com.torberex.gas.delegate.DelegateHelper;
import com.torberex.gas.logger.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Handles requests for bootstrap retrieval. */
class BootstrapRequest extends SessionRequest {

    public BootstrapRequest(final HttpServletRequest request, final HttpServletResponse response) {
        super(request, response);
    }

    // Preprocess the bootstrap file (the GBC one, else WEB-INF/gbc/bootstrap.html)
    // with the following properties map:
    // gbc.uri - GBC URL
    // gwc-js.uri - Same as gbc.uri.
    //
    // short.session.name - URL encoded session name.
    // connector.uri - Connector URL
    // gwc-js.debug - Empty
    //
    // application.querystring - Request parameters, values URL encoded, else empty.
    // application.start.uri - Start application URI
    // Reproducing the request URI, with eventually incoming query string.
    // reloadOnRestart - "true" if the configuration has delegation, else "false".
    // server.version - Version of the server
    //
    // session.id and app.id - Set for SUA requests, else empty and "0".
    public static void sendBootstrap(final SessionRequest sessionRequest, final HttpServletRequest request, final HttpServletResponse response) {

        // Runs before the template is loaded, so it happens even when the page later fails with
        // 404 or 500.
        DelegateHelper.close(request);

        String template = null;
        final Logger logger = (Logger) request.getAttribute("logger");
        final Configuration config = sessionRequest.getConfig();
        final GBCConfig gbcConfig = GBCConfig.lookupGBC(request);
        boolean bootstrapOk = true;
        final StringBuilder out = new StringBuilder();

        // Only the servlet-context lookup can yield a null stream, which is handled just below. A
        // missing GBC bootstrap file throws FileNotFoundException instead, which is an IOException
        // and so lands in the catch, also giving 404.
        try (final InputStream in = (gbcConfig != null ? new FileInputStream(gbcConfig.getBootstrap())
                : request.getServletContext().getResourceAsStream("/WEB-INF/gbc/bootstrap.html"))) {
            if (in == null) {
                bootstrapOk = false;
            } else {
                // Reads as UTF-8, the charset the page is sent with, and rewrites every line ending as "\n".
                try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    for (String line = br.readLine(); line != null; line = br.readLine()) {
                        out.append(line + "\n");
                    }
                    template = out.toString();
                }
            }

        } catch (final IOException ioe) {
            bootstrapOk = false;
        }
        if (!bootstrapOk) {
            logger.error("Bootstrap request", request, "Failed to load bootstrap.html file.");
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            try {
                final PrintWriter pw = response.getWriter();
                pw.println("Failed to load bootstrap.html");
            } catch (final IOException ioe) {
                logger.error("Bootstrap request", request, "Failed to write HTTP answer: ", ioe);
            }
            return;
        }

        String gbcUrlPrefix = sessionRequest.getUrlPrefix() + "/" + config.getServletName();
        gbcUrlPrefix += ((gbcConfig == null) ? "/ua/w/gbc" : gbcConfig.getUrl());

        // Rebuilds the URL the browser asked for, with the raw query string appended unchanged.
        // Because encodeUri keeps '%', any escapes already in that query string pass through as
        // they are.
        String startupUrl = sessionRequest.getUrlPrefix() + request.getServletPath() + request.getPathInfo();
        if (request.getQueryString() != null) {
            startupUrl += "?" + request.getQueryString();
        }

        final Properties p = new Properties();
        p.setProperty("gbc.uri", gbcUrlPrefix);
        p.setProperty("gwc-js.uri", gbcUrlPrefix);

        try {
            // Drops the first three characters of the path info, so "/x/demo" becomes "demo"
            // before URL encoding. UTF-8 is always supported, so the 500 branch is not expected to
            // run.
            p.setProperty("short.session.name", URLEncoder.encode(request.getPathInfo().substring(3), "UTF-8"));
        } catch (final UnsupportedEncodingException uee) {
            logger.error("Bootstrap request", request, "Failed to URL encode session name.");
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }

        p.setProperty("connector.uri", String.format("%s/%s", config.getConnectorUri(), config.getServletName()));
        p.setProperty("gwc-js.debug", "");
        p.setProperty("application.start.uri", encodeUri(startupUrl));
        p.setProperty("reloadOnRestart", config.hasDelegation() ? "true" : "false");
        p.setProperty("server.version", ProductInformation.getVersion());
        String queryString = null;
        // Each value of a parameter becomes its own key=value pair, and the first flag places '&'
        // only between pairs. For example, a with values 1 and 2 plus b with "x y" gives
        // "a=1&a=2&b=x+y", in map iteration order. An empty map leaves queryString null, and the
        // property is then set to "".
        final Map<String, String[]> parameters = request.getParameterMap();
        if (parameters.size() > 0) {
            final StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (final Map.Entry<String, String[]> entry : parameters.entrySet()) {
                for (final String value : entry.getValue()) {
                    try {
                        if (first) {
                            first = false;
                        } else {
                            sb.append('&');
                        }

                        sb.append(URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
                    } catch (final UnsupportedEncodingException uee) {
                        // cannot occur, UTF-8 is supported as encoding
                    }
                }
            }
            queryString = sb.toString();
        }
        if (queryString != null) {
            p.setProperty("application.querystring", queryString);
        } else {
            p.setProperty("application.querystring", "");
        }

        if (RequestType.get(request) == RequestType.SUA) {
            p.setProperty("session.id", sessionRequest.sessionId);
            p.setProperty("app.id", encodeUri(request.getParameter("appId")));
        } else {
            p.setProperty("session.id", "");
            p.setProperty("app.id", "0");
        }

        final ResourceResolver resolver = new ResourceResolver(p);
        final ResourceExpansion bootstrap = resolver.expand(template);

        // Status and content type are set only after the template loaded and expanded. The
        // declared UTF-8 charset matches the charset the template was read with.
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("text/html;charset=UTF-8");

        try {
            final PrintWriter pw = response.getWriter();
            pw.print(bootstrap.getOutput());
        } catch (final IOException ioe) {
            logger.error("Bootstrap request", request, "Failed to write HTTP answer: ", ioe);
        }
    }

    /** Percent-encodes every character that is not a plain URI character, keeping existing escapes. */
    private static String encodeUri(final String uri) {
        // Works on the UTF-8 bytes rather than on chars, so one non-ASCII character becomes
        // several escapes: "é" gives "%C3%A9", and a space gives "%20".
        final StringBuilder sb = new StringBuilder();
        for (final byte b : uri.getBytes(StandardCharsets.UTF_8)) {
            // Masking maps negative bytes to 128–255. Those values match neither the letter or
            // digit ranges nor any character of the ASCII allow-list, so every such byte is
            // escaped.
            final int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "-._~:/?#[]@!$&()*+,;=%".indexOf(c) >= 0) {
                sb.append((char) c);
            } else {
                sb.append('%').append(String.format("%02X", c));
            }
        }
        return sb.toString();
    }

    /** Handles bootstrap retrievals. */
    @Override
    public void go() {
        // Passes this object's own request and response to the static method, which also reads the
        // configuration and session id from this object.
        BootstrapRequest.sendBootstrap(this, this.request, this.response);
    }
}
