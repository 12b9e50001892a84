package com.hp.webapp.tablerock.devkit;

/**
 * A client of the device framework: a device enumerator that also holds client elements
 * such as its name and alert settings.
 */
public interface Client extends DeviceEnumerator {

    Object getElement(String name);
}
