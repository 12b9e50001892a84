package com.hp.webapp.tablerock.devkit;

/**
 * Prints debug messages to the console. A message is printed when its level is at or below the
 * "DebugLevel" setting (0 prints nothing; the default is 1).
 */
public class DebugOutput {

    private static int level() {
        return Preferences.getInt("DebugLevel", 1);
    }

    public static void println(String message, int level) {
        if (level <= level())
            System.out.println(message);
    }

    public static void printStackTrace(Throwable t, int level) {
        if (level <= level())
            t.printStackTrace(System.out);
    }
}
