package com.hp.webapp.tablerock.devkit;

import java.util.EventListener;

/**
 * Receives the changes of the elements it registered for.
 */
public interface ElementChangeListener extends EventListener {

    void elementChange(ElementChangeEvent event);
}
