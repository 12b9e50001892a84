package com.hp.webapp.tablerock.devkit.parser;

import com.hp.webapp.tablerock.devkit.DebugOutput;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document and hands its tags, attributes and text values to an XMLHandler.
 */
public class XMLParser {

    public XMLParser() {
    }

    /**
     * Parses the file at the given path.
     *
     * @return true when the whole document was parsed
     * @exception XMLParserException when the file cannot be read
     */
    public boolean parseDocument(XMLHandler handler, String path) throws XMLParserException {
        InputStream in = null;
        try {
            in = new FileInputStream(new File(path));
        }
        catch (IOException e) {
            throw new XMLParserException("Cannot read " + path + ": " + e.getMessage());
        }
        try {
            return parseStream(handler, in);
        }
        finally {
            try {
                in.close();
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * Parses the document read from the stream.
     *
     * @return true when the whole document was parsed
     */
    public boolean parseStream(XMLHandler handler, InputStream in) {
        if (in == null)
            return false;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            parser.parse(in, new Adapter(handler));
            return true;
        }
        catch (Exception e) {
            DebugOutput.println("XMLParser: " + e.toString(), 3);
            return false;
        }
    }

    /** Turns the SAX events into the handler's calls. */
    private static class Adapter extends DefaultHandler {
        private XMLHandler m_handler;
        private StringBuffer m_text = new StringBuffer();

        Adapter(XMLHandler handler) {
            m_handler = handler;
        }

        private void flushText() throws SAXException {
            String value = m_text.toString().trim();
            m_text.setLength(0);
            if (value.length() > 0) {
                try {
                    m_handler.onValue(value);
                }
                catch (UnexpectedXMLValueException e) {
                    throw new SAXException(e);
                }
            }
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            flushText();
            m_handler.onBeginTag(qName);
            for (int i = 0; i < attributes.getLength(); i++)
                m_handler.onAttribute(attributes.getQName(i), attributes.getValue(i));
        }

        public void characters(char[] ch, int start, int length) {
            m_text.append(ch, start, length);
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            flushText();
            m_handler.onEndTag(qName);
        }
    }
}
