/*
 * Receives XML events from the parser and turns them into navigation entries and typed values,
 * stored in two sets owned by the caller. A stack of open tag names decides where data goes:
 * attributes only from NavigationEntry and Value tags, and text by the tag on top. Fields pile up
 * until the matching end tag, which builds an entry, adds it to a set and clears the fields for
 * the next one.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.parser.UnexpectedXMLValueException;
import com.hp.webapp.tablerock.devkit.parser.XMLHandler;

import java.util.EmptyStackException;
import java.util.HashSet;
import java.util.Stack;

public class UIConfigHandler extends XMLHandler
{
	protected HashSet m_entryContainer;
	protected HashSet m_valueContainer;

	/**
	 * Only the top is consulted, so tags are routed by name, not by parent; a Type element
	 * anywhere sets m_typeField for the next NavigationEntry that closes.
	 */
	protected Stack			m_tagStack;
	protected String		m_entryName = null;
	protected String		m_typeField = null;
	protected String		m_servletField = null;
	protected String		m_baseJSPField = null;
	protected String		m_catField = null;
	protected String		m_posField = null;
	protected String		m_contentField = null;
	protected String		m_targetField = null;
	protected String		m_pruneField = null;
	protected String		m_servletContextField = null;

	protected String		m_valueName;
	protected String		m_dataType;
	protected String		m_stringValue;
	/**
	 * Stays null when the text of a boolean Value is neither "true" nor "false"; the match is
	 * case-sensitive, so "TRUE" also leaves it null.
	 */
	protected Boolean		m_booleanValue;

	public UIConfigHandler(HashSet entryContainer, HashSet valueContainer)
	{
		m_entryContainer = entryContainer;
		m_valueContainer = valueContainer;
		m_tagStack = new Stack();
	}

	public boolean onBeginTag(String name)
	{
		m_tagStack.push(name);

		return true;
	}

	public boolean onAttribute(String name, String val)
	{
		String topTag = (String)m_tagStack.peek();

		if (topTag.equals("NavigationEntry") && name.equals("entryName")) {
			m_entryName = val;
		}
		else if (topTag.equals("Value") && name.equals("name")) {
			m_valueName = val;
		}
		else if (topTag.equals("Value") && name.equals("dataType")) {
			m_dataType = val;
		}

		return true;
	}

	public void onValue(String value) throws UnexpectedXMLValueException
	{
		String topTag = (String)m_tagStack.peek();

		if (topTag.equals("Value")) {
			// The dataType attribute must already be set, which holds when it sits on the same
			// Value tag as this text; calling equals on the literal keeps a null type from
			// throwing.
			if ("string".equals(m_dataType)) {
				m_stringValue = value;
			}
			else if ("boolean".equals(m_dataType)) {
				if (value.equals("true") == true) {
					m_booleanValue = Boolean.TRUE;
				}
				else if (value.equals("false") == true) {
					m_booleanValue = Boolean.FALSE;
				}
			}
		}
		else if (topTag.equals("Type")) {
			m_typeField = value;
		}
		else if (topTag.equals("Servlet")) {
			m_servletField = value;
		}
		else if (topTag.equals("BaseJSP")) {
			m_baseJSPField = value;
		}
		else if (topTag.equals("Category")) {
			m_catField = value;
		}
		else if (topTag.equals("Position")) {
			m_posField = value;
		}
		else if (topTag.equals("Content")) {
			m_contentField = value;
		}
		else if (topTag.equals("Target")) {
			m_targetField = value;
		}
		else if (topTag.equals("Prune"))
		{
			m_pruneField = value;
		}
		else if (topTag.equals("ServletContext"))
		{
			m_servletContextField = value;
		}
	}

	public boolean onEndTag(String name)
	{
		boolean status = false;

		String topOfStackTag = (String)m_tagStack.peek();
		// An end tag that does not match the top of the stack returns false and changes nothing.
		if (name.equals(topOfStackTag) == true)
		{
			try {
				m_tagStack.pop();
			}
			catch (EmptyStackException e) {
				DebugOutput.println("Exception in UIConfigHandler - onEndTag -> Trying to pop an empty stack: "+e.getMessage(), 1);
				LogFile.msg("Exception in UIConfigHandler - onEndTag -> Trying to pop an empty stack: "+e.getMessage());
			}

			if (name.equals("NavigationEntry")) {
				UIConfigNavEntry anEntry = new UIConfigNavEntry(m_entryName, m_typeField, m_servletField, m_baseJSPField, m_catField, m_posField, m_contentField, m_targetField, m_pruneField, m_servletContextField);
				m_entryContainer.add(anEntry);
				m_entryName = null;
				m_typeField = null;
				m_servletField = null;
				m_baseJSPField = null;
				m_catField = null;
				m_posField = null;
				m_contentField = null;
				m_targetField = null;
				m_pruneField = null;
				m_servletContextField = null;
			}
			else if (name.equals("Value") && (m_valueName != null) && (m_dataType != null))
			{
				UIConfigValueEntry aValue;
				if (m_dataType.equals("string")) {
					aValue = new UIConfigValueEntry(m_valueName, m_stringValue);
					m_valueContainer.add(aValue);
				}
				else if (m_dataType.equals("boolean")) {
					aValue = new UIConfigValueEntry(m_valueName, m_booleanValue);
					m_valueContainer.add(aValue);
				}
				m_valueName = null;
				m_dataType = null;
				m_stringValue = null;
				m_booleanValue = null;
			}
			status = true;
		}
		return status;
	}

}
