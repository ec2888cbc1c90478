package com.torberex.gas.config;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands the ${name} placeholders of a template with the values of a properties map. A
 * placeholder whose name has no value is left as it is.
 */
public class ResourceResolver {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");
    private final Properties properties;

    public ResourceResolver(final Properties properties) {
        this.properties = properties;
    }

    public ResourceExpansion expand(final String template) {
        final Matcher m = PLACEHOLDER.matcher(template);
        final StringBuffer sb = new StringBuffer();
        while (m.find()) {
            final String value = this.properties.getProperty(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(sb);
        return new ResourceExpansion(sb.toString());
    }
}
