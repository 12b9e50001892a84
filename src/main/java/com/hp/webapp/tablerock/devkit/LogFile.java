/*
 * Appends timestamped lines to log/toolbox.log under HomePath, opening and closing the file for
 * each message, with writers serialized by the class lock.
 */
package com.hp.webapp.tablerock.devkit;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Appends messages to the program's log file, HomePath + "log/toolbox.log".
 */
public class LogFile {

    public static synchronized void msg(String message) {
        Object home = Preferences.getValue("HomePath");
        // Messages are dropped until Preferences.load has set HomePath.
        if (home == null)
            return;
        try {
            // HomePath ends with a slash, so "/app/" gives "/app/log".
            File dir = new File(home + "log");
            dir.mkdirs();
            PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "toolbox.log"), true));
            out.println(new Date() + " " + message);
            out.close();
        }
        catch (IOException e) {
            // Write failures go only to the debug output.
            DebugOutput.println("LogFile: " + e.getMessage(), 1);
        }
    }
}
