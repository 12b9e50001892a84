/*
 * Holds the properties of one menu entry in the inherited m_Tree, keyed by property name, and tags
 * the entry with a hyphen-separated menu index. The constructor stores the first property, and
 * processProperty adds more or overwrites an existing one.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class MenuAttribute extends Attribute
{
	private String m_menuIndex;
	
	public MenuAttribute(String menuIndex, String attribute, String value)
	{
		m_menuIndex = menuIndex;
		
		processProperty(attribute, value);
	}
	
	public void processProperty(String name, String value)
	{
		setElement(name, value);
	}
	
	public String getIndex()
	{
		return m_menuIndex;
	}
	
	/**
	 * Returns the last hyphen-separated token of the index: "2-5-1" gives "1", and an index
	 * without hyphens is returned whole. An empty index, or one made only of hyphens, makes
	 * nextToken throw NoSuchElementException.
	 */
	public String getSubIndex()
	{
		StringTokenizer tok = new StringTokenizer(m_menuIndex, "-");
		int tokens = tok.countTokens();
		for (int i=0; i<(tokens-1); i++)
			tok.nextToken();
			
		String subIndex = tok.nextToken();
		
		return subIndex;
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("com.hp.webapp.toolbox.MenuAttribute: ");
		sb.append("\r\n");
		
		// Keys are copied into a TreeSet, so properties print in sorted key order.
		Iterator keyIt = (new TreeSet(m_Tree.keySet())).iterator();
		String key = null;
		
		while (keyIt.hasNext() == true)
		{		
			key = (String)keyIt.next();
			sb.append("  - ");
			sb.append(key);
			sb.append(" = '");
			sb.append(m_Tree.get(key));
			sb.append("'\r\n");
		}
		
		return sb.toString();
	}
	
	public Attribute duplicate()
	{
		return null;
	}
}
