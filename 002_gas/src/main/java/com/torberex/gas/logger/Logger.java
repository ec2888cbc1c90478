/*
 * Writes lines of the form [name][CATEGORY][label] followed by the arguments to standard error.
 * Loggers are cached by name, so each name always yields the same instance, and its level is read
 * once when that instance is created.
 */
package com.torberex.gas.logger;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named logger writing to the standard error. The first argument is a component label, the
 * others (context object, message fragments, numbers, exceptions) are concatenated. Categories
 * below the level (system property gas.log.level, default INFO) are not written.
 */
public class Logger {
    private static final ConcurrentHashMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();
    private final String name;
    private final Category level;

    private Logger(String name) {
        this.name = name;
        // An unknown level name makes valueOf throw IllegalArgumentException.
        this.level = Category.valueOf(System.getProperty("gas.log.level", "INFO"));
    }

    public static Logger getLogger(String name) {
        return loggers.computeIfAbsent(name, Logger::new);
    }

    public boolean isEnabled(Category cat) {
        // This compares enum order: with level INFO, DEBUG and VM are dropped while INFO and ERROR
        // are written.
        return cat.compareTo(this.level) >= 0;
    }

    public void debug(String label, Object... args) {
        log(Category.DEBUG, label, args);
    }

    public void info(String label, Object... args) {
        log(Category.INFO, label, args);
    }

    public void error(String label, Object... args) {
        log(Category.ERROR, label, args);
    }

    public void vm(String label, Object... args) {
        log(Category.VM, label, args);
    }

    public void logRaw(Category cat, String label, Object ctx, String msg, byte[] data, int size) {
        // The bytes are decoded only when the category will be written.
        if (isEnabled(cat)) {
            log(cat, label, ctx, msg, new String(data, 0, size, StandardCharsets.UTF_8));
        }
    }

    private void log(Category cat, String label, Object... args) {
        if (!isEnabled(cat)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(this.name).append("][").append(cat).append("][").append(label).append("] ");
        for (Object a : args) {
            sb.append(a);
            // Non-string arguments get a trailing space and strings get none; for example, the
            // arguments "time=" and 12 give "time=12 ".
            if (a != null && !(a instanceof String)) {
                sb.append(' ');
            }
        }
        System.err.println(sb);
    }
}
