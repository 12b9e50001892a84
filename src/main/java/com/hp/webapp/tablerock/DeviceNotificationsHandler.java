package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;

/**
 * Base of a device's notification handlers (element "DeviceNotificationsHandler" and its
 * listeners): an attribute that listens to the device's notifications.
 */
public abstract class DeviceNotificationsHandler extends Attribute implements ElementChangeListener {
}
