package com.hp.webapp.tablerock;

/**
 * One named configuration Value of a UI configuration file, either a string (dataType "string")
 * or a boolean (dataType "boolean"); the field of the other type stays null. Equality is not
 * overridden, as for UIConfigNavEntry.
 */
public class UIConfigValueEntry
{
	public String m_name;
	public String m_dataType;
	public String m_stringValue;
	public Boolean m_booleanValue;

	public UIConfigValueEntry(String name, String value)
	{
		m_name = name;
		m_dataType = "string";
		m_stringValue = value;
	}

	public UIConfigValueEntry(String name, Boolean value)
	{
		m_name = name;
		m_dataType = "boolean";
		m_booleanValue = value;
	}
}
