package com.hp.webapp.tablerock;

import java.util.Locale;

/**
 * Sends the devices' e-mail alerts.
 */
public class EmailAlertsMonitor {

    public Locale getServerLocale() {
        return Locale.getDefault();
    }
}
