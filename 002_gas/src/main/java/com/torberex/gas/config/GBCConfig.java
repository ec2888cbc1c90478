package com.torberex.gas.config;

import javax.servlet.http.HttpServletRequest;

/**
 * A web client (GBC) other than the built-in one: configured as gbc.NAME.bootstrap (the file of its
 * bootstrap page) and gbc.NAME.url (its URL after the servlet name, default /ua/w/NAME), and
 * chosen by the key gbc (per application as app.APP.gbc).
 */
public class GBCConfig {
    private final String bootstrap;
    private final String url;

    private GBCConfig(final String bootstrap, final String url) {
        this.bootstrap = bootstrap;
        this.url = url;
    }

    /** The GBC of the request's application (/ua/r/APP, path info /r/APP) or of the server, null for the built-in one. */
    public static GBCConfig lookupGBC(final HttpServletRequest request) {
        Configuration config = (Configuration) request.getAttribute("config");
        final String[] path = String.valueOf(request.getPathInfo()).split("/");
        if (path.length > 2 && path[1].equals("r")) {
            config = config.forApplication(path[2]);
        }
        final String name = config.get("gbc");
        if (name == null || name.isEmpty()) {
            return null;
        }
        return new GBCConfig(config.get("gbc." + name + ".bootstrap", ""), config.get("gbc." + name + ".url", "/ua/w/" + name));
    }

    public String getBootstrap() {
        return this.bootstrap;
    }

    public String getUrl() {
        return this.url;
    }
}
