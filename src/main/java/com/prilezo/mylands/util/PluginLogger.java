/*
 * Provides static wrappers around a java.util.logging Logger named "MyLands". info, warn and debug
 * fill "{}" placeholders before logging, while both error methods log their message unchanged.
 */
package com.prilezo.mylands.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Static logging for the plugin; each "{}" in a message is filled with the next argument.
 */
public final class PluginLogger {

    private static final Logger LOGGER = Logger.getLogger("MyLands");

    private PluginLogger() {
    }

    public static void info(@NotNull String message, Object... args) {
        LOGGER.info(format(message, args));
    }

    public static void warn(@NotNull String message, Object... args) {
        LOGGER.warning(format(message, args));
    }

    public static void debug(@NotNull String message, Object... args) {
        // The level check comes first, so the string is not built when FINE logging is off.
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine(format(message, args));
        }
    }

    public static void error(@NotNull String message, @NotNull Throwable throwable) {
        // The message is not passed through format, so any "{}" in it stays literal.
        LOGGER.log(Level.SEVERE, message, throwable);
    }

    public static void error(@NotNull String message) {
        LOGGER.severe(message);
    }

    /**
     * format("Database connected ({})", "sqlite") gives "Database connected (sqlite)"; extra
     * arguments are dropped, unmatched "{}" stay as written, and a null argument prints "null".
     */
    private static String format(String message, Object[] args) {
        StringBuilder result = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            result.append(message, from, at).append(arg);
            // Skips the two characters of the "{}" just filled.
            from = at + 2;
        }
        return result.append(message.substring(from)).toString();
    }
}
