package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;

/**
 * Base of a device's alert handler (element "DeviceAlertsHandler"): an attribute that listens to
 * the device and fires the device's alerts to its own listeners.
 */
public abstract class DeviceAlertsHandler extends Attribute implements ElementChangeListener {
}
