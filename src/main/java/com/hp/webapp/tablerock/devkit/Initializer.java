/*
 * Boots the device framework from the servlet context: settings first, then the shared context
 * attributes, then the manifest, and last one instance of each listed manager class, built with
 * the context as its only argument.
 */
package com.hp.webapp.tablerock.devkit;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * Starts the device framework: loads the settings (WEB-INF/preferences.txt), sets the context
 * attributes "DocumentPath", "devContainer", "deviceManagerContainer" and "manifest", then
 * creates each manager that the manifest's "managers" section lists, in order, with its
 * (ServletContext) constructor.
 */
public class Initializer {

    public Initializer(ServletConfig config, ServletContext context, Object options) {
        String root = context.getRealPath("/");
        // Must run before anything reads Preferences; HomePath then ends with a slash and falls
        // back to the webapp root.
        Preferences.load(root + "/WEB-INF/preferences.txt", root);
        String docPath = (String) Preferences.getValue("HomePath");

        context.setAttribute("DocumentPath", docPath);
        context.setAttribute("devContainer", Collections.synchronizedMap(new HashMap()));
        context.setAttribute("deviceManagerContainer", Collections.synchronizedMap(new HashMap()));

        // Building the Manifest fills its static section table, so getSection only sees this file
        // after this line.
        new Manifest("manifest.txt", root, docPath);
        Hashtable managers = Manifest.getSection("managers");
        // An empty table replaces a missing section, so readers of "manifest" never get null.
        context.setAttribute("manifest", managers == null ? new Hashtable() : managers);
        if (managers == null) {
            DebugOutput.println("Initializer: the manifest lists no managers", 1);
            return;
        }
        for (int i = 0; i < managers.size(); i++) {
            // Entries are keyed Integer 0..n-1 in file order, so counting to size() creates
            // managers in manifest order.
            String className = ((Manifest.ManifestElement) managers.get(new Integer(i))).m_sValue;
            try {
                Class.forName(className).getConstructor(new Class[] { ServletContext.class })
                        .newInstance(new Object[] { context });
            }
            catch (Exception e) {
                // A manager that fails is logged and skipped, and the loop goes on to the next
                // one.
                String message = "Initializer: cannot create manager " + className + ": " + e.toString();
                DebugOutput.println(message, 1);
                DebugOutput.printStackTrace(e, 3);
                LogFile.msg(message);
            }
        }
    }
}
