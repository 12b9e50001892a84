package com.hp.webapp.tablerock.devkit.parser;

/**
 * Receives the parts of an XML document from XMLParser: each begin tag, then its attributes,
 * its text value when it has one, and its end tag.
 */
public abstract class XMLHandler {

    public abstract boolean onBeginTag(String name);

    public abstract boolean onAttribute(String name, String value);

    public abstract void onValue(String value) throws UnexpectedXMLValueException;

    public abstract boolean onEndTag(String name);
}
