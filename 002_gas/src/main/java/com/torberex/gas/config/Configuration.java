package com.torberex.gas.config;

import com.torberex.gas.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server configuration: the properties file gas.properties of the class path, where a system
 * property of the same name overrides any key. Values may name other keys or system properties as
 * ${name}. A view for one application (forApplication) looks a key up as app.NAME.KEY first.
 */
public class Configuration {
    private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)\\}");
    private final Properties props;
    private final String application;

    private Configuration(Properties props, String application) {
        this.props = props;
        this.application = application;
    }

    public static Configuration load() {
        Properties p = new Properties();
        try (InputStream in = Configuration.class.getResourceAsStream("/gas.properties")) {
            if (in != null) {
                p.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read gas.properties", e);
        }
        return new Configuration(p, null);
    }

    public Configuration forApplication(String app) {
        return new Configuration(this.props, app);
    }

    public String getApplication() {
        return this.application;
    }

    public String get(String key) {
        String v = null;
        if (this.application != null) {
            v = raw("app." + this.application + "." + key);
        }
        if (v == null) {
            v = raw(key);
        }
        return v == null ? null : expand(v);
    }

    public String get(String key, String def) {
        String v = get(key);
        return v == null ? def : v;
    }

    public int getInt(String key, int def) {
        String v = get(key);
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private String raw(String key) {
        return System.getProperty(key, this.props.getProperty(key));
    }

    private String expand(String v) {
        Matcher m = VAR.matcher(v);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String r = raw(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(r == null ? "" : expand(r)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public String getLoggerName() {
        return get("logger.name", "gas");
    }

    public Logger getLogger() {
        return Logger.getLogger(getLoggerName());
    }

    /** In seconds; 0 or less disables the timeout. */
    public int getRequestResultTimeout() {
        return getInt("REQUEST_RESULT", 0);
    }

    /** The pool size of a pooled web service, -1 when missing or invalid. */
    public int getPoolMaxAvailable() {
        int max = getInt("MAX_AVAILABLE", -1);
        return max < 1 ? -1 : max;
    }

    /** In seconds. */
    public int getKeepAliveTimeout() {
        return getInt("KEEP_ALIVE", 300);
    }

    public String getServletName() {
        return get("servlet.name", "gas");
    }

    public String getConnectorUri() {
        return get("connector.uri", "");
    }

    public boolean hasDelegation() {
        return Boolean.parseBoolean(get("delegation", "false"));
    }
}
