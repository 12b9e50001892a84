package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;

/**
 * The alert settings of a client, one Map per device address.
 */
public class AlertsSettingsAttribute extends Attribute {
}
