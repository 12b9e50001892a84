package com.hp.ipg.toolbox.healer.threein03;

import java.io.File;

/**
 * Checks at start-up that the folders the program writes (its log and its saved settings) exist
 * under the web application's root, and creates those that are missing. The root is found from
 * where this class was loaded (WEB-INF/classes). It never stops the start.
 */
public class TB2Checker {

    private static final String[] FOLDERS = { "log", "persist" };

    public static void checkAndHealTB2() {
        try {
            File classes = new File(TB2Checker.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            File webInf = classes.getParentFile();
            if (!classes.getName().equals("classes") || webInf == null || !webInf.getName().equals("WEB-INF"))
                return;
            for (int i = 0; i < FOLDERS.length; i++) {
                File folder = new File(webInf.getParentFile(), FOLDERS[i]);
                if (!folder.isDirectory() && !folder.mkdirs())
                    System.out.println("TB2Checker: cannot create " + folder);
            }
        }
        catch (Exception e) {
            System.out.println("TB2Checker: " + e.toString());
        }
    }
}
