package com.hp.webapp.tablerock.devkit;

import java.util.Iterator;

/**
 * Enumerates the devices and hands them out by their address.
 */
public interface DeviceEnumerator {

    /** Returns an iterator over the addresses of the known devices. */
    Iterator Enumerate(Object options) throws EnumerationException;

    /** Reads the device list again and returns an iterator over the addresses. */
    Iterator ReEnumerate(Object options) throws EnumerationException;

    Device getDevice(String address) throws EnumerationException;

    int getDevCount();

    /** Returns an iterator over the friendly names of the devices. */
    Iterator getFriendlyNames(String options) throws EnumerationException;
}
