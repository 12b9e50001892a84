/*
 * Loads a UI configuration XML file found under the "HomePath" preference and answers lookups on
 * it. The constructor hands two HashSets to a UIConfigHandler, and the XMLParser drives that
 * handler to fill them; after that the object is only read. Each lookup is a linear scan that
 * compares names exactly and case-sensitively and returns the first match in HashSet iteration
 * order, so if two entries share a name, which one is returned is not defined. getNavEntryLink
 * checks that a name exists here, then builds the link through UILink using the device.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.Preferences;
import com.hp.webapp.tablerock.devkit.parser.XMLParser;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

public class UIConfig {

	/**
	 * Navigation entries filled by the handler during parsing; UIConfigNavEntry does not override
	 * equals, so entries that share a name are all kept.
	 */
	private HashSet m_entryContainer = new HashSet();
	private HashSet m_valueContainer = new HashSet();


	/*
	 * Constructor that reads the file named relative to the home path and
	 * parses its navigation entries and configuration values.
	 */
	public UIConfig(String fileName) {
		// The file name is appended with no separator, so HomePath must end with one: "/opt/app/"
		// plus "ui.xml" gives "/opt/app/ui.xml".
		String pathfile = (String)Preferences.getValue("HomePath");
		StringBuffer sbb = new StringBuffer(pathfile);
		sbb.append(fileName);
		pathfile = sbb.toString();

		File myfile = new File(pathfile);
		// A failed parse is only logged; the object is still built and holds whatever the handler
		// added before the failure, possibly nothing.
		if (UIConfigXMLParser(myfile.getAbsolutePath())) {
			DebugOutput.println("UIConfiguration object created.", 3);
		}
		else {
			DebugOutput.println("Failed in UIConfiguration constructor.", 3);
		}
	}


	/**
	 * Returns null when no value has the name; a boolean value comes back as "true" or "false",
	 * and any other type as its stored string, which may itself be null.
	 */
	public String getConfigurationValue(String valueName)
	{
		String myValue = null;
		Iterator valueIterator;
		boolean gotRequestedValue = false;

		valueIterator = m_valueContainer.iterator();
		while ((gotRequestedValue == false) && (valueIterator.hasNext())) {
			UIConfigValueEntry aValueEntry = (UIConfigValueEntry)valueIterator.next();
			if (aValueEntry.m_name.equals(valueName)) {
				gotRequestedValue = true;
				if (aValueEntry.m_dataType.equals("boolean") == true) {
					myValue = aValueEntry.m_booleanValue.toString();
				}
				else { // String value
					myValue = aValueEntry.m_stringValue;
				}
			}
		}

		return myValue;
	}


	/**
	 * Returns false unless dataTypeIsBool is true and the first entry with this name is typed
	 * boolean; a name match of another type ends the search and also yields false.
	 */
	public boolean getConfigurationValue(String valueName, boolean dataTypeIsBool)
	{
		boolean myValue = false;
		Iterator valueIterator;
		boolean gotRequestedValue = false;

		valueIterator = m_valueContainer.iterator();
		if (dataTypeIsBool == true)
		{
			while ((gotRequestedValue == false) && (valueIterator.hasNext())) {
				UIConfigValueEntry aValueEntry = (UIConfigValueEntry)valueIterator.next();
				if (aValueEntry.m_name.equals(valueName)) {
					gotRequestedValue = true;
					if (aValueEntry.m_dataType.equals("boolean") == true) {
						myValue = aValueEntry.m_booleanValue.booleanValue();
					}
				}
			}
		} // else should return boolean default value of false

		return myValue;
	}


	/**
	 * Returns the first entry whose name equals entryName exactly, or null; "ToolBoxDefault" does
	 * not find "ToolboxDefault".
	 */
	public UIConfigNavEntry getNavigationEntry(String entryName)
	{
		UIConfigNavEntry entry = null;
		Iterator entryIterator;
		boolean gotRequestedEntry = false;

		entryIterator = m_entryContainer.iterator();
		while ((gotRequestedEntry == false) && (entryIterator.hasNext())) {
			UIConfigNavEntry aNavEntry = (UIConfigNavEntry)entryIterator.next();
			if (aNavEntry.m_name.equals(entryName)) {
				gotRequestedEntry = true;
				entry = aNavEntry;
			}
		}

		return entry;
	}


	/*
	 * This method takes the logical name of a link and passes it on to the UILink class
	 * static method getUILink(String entryName, Device device) to handle link creation
	 * based on the configuration data available to this object.
	 */
	public String getNavEntryLink(String entryName, Device device)
	{
		String entryLink = null;

		// The existence check uses this object, but UILink reads the configuration stored on the
		// device under "UIConfigurationAttribute", so the link follows the device's configuration;
		// null is returned only when the name is absent here.
		if (this.getNavigationEntry(entryName) != null) {
			entryLink = UILink.getUILink(entryName, device);
		}

		return entryLink;
	}


	// Iterator over all navigation entries
    public Iterator getNavEntryIterator()
    {
        // The iterator runs over the live set, so entries come in HashSet order, not file order.
        return m_entryContainer.iterator();
    }


	// Provide a String representation of this object
	public String toString()
	{
		StringBuffer sbb = new StringBuffer();
		Iterator valueIterator;

		sbb.append("UIConfiguration Object\r\n");

		valueIterator = m_valueContainer.iterator();
		sbb.append("---Configuraton List:\r\n");
		while (valueIterator.hasNext()) {
			UIConfigValueEntry aValueEntry = (UIConfigValueEntry)valueIterator.next();
			sbb.append("    ").append(aValueEntry.m_name.toString()).append(" dataType=").append(aValueEntry.m_dataType.toString());
			// Types other than "string" and "boolean" print only their name and type.
			if (aValueEntry.m_dataType.equals("string")) {
				sbb.append(" value=").append(aValueEntry.m_stringValue.toString());
			}
			else if (aValueEntry.m_dataType.equals("boolean")) {
				sbb.append("  value=").append(aValueEntry.m_booleanValue.toString());
			}
			sbb.append("\r\n");
		}

		Iterator entryIterator = m_entryContainer.iterator();
		sbb.append("---Navigation List:\r\n");
		while (entryIterator.hasNext()) {
			UIConfigNavEntry aNavEntry = (UIConfigNavEntry)entryIterator.next();
			// These lines omit the servlet, prune and servlet-context fields, which
			// UIConfigNavEntry.toString does print.
			sbb.append("    ").append(aNavEntry.m_name).append(" Type=").append(aNavEntry.m_type);
			sbb.append(" BaseJSP=").append(aNavEntry.m_baseJSP);
			sbb.append(" Category=").append(aNavEntry.m_category);
			sbb.append(" Position=").append(aNavEntry.m_position);
			sbb.append(" Content=").append(aNavEntry.m_content);
			sbb.append("  Target=").append(aNavEntry.m_target);
			sbb.append("\r\n");
		}

		return sbb.toString();
	}

	// Parses the XML file into the entry and value containers; any failure yields false
    private boolean UIConfigXMLParser(String strXmlName ) 
    {
		boolean status = false;
		// The handler writes straight into this object's two sets, so entries land here as parsing
		// proceeds.
		UIConfigHandler handler = new UIConfigHandler(m_entryContainer, m_valueContainer);
        XMLParser mp = new XMLParser();
        try  
        {
            // Exceptions from the parser are swallowed and reported only as a false result, the
            // same as parseDocument returning false.
            if (mp.parseDocument(handler, strXmlName))
        		status = true;
        }
        catch(Exception e)
        {
        }
		return status;
	}

	/**
	 * Prints lookups whose names differ from real ones by letter case or one letter, showing that
	 * matching is exact; the "YOU SHOULDN'T SEE THIS" lines print only if a wrong name or a
	 * non-boolean request still matched.
	 */
	private void TestCode()
	{
		DebugOutput.println(this.toString(), 5);

		DebugOutput.println("Testing Value userGuidePDF = "+this.getConfigurationValue("userGuidePDF"), 5);
		DebugOutput.println("Testing Value userGuideXYZ = "+this.getConfigurationValue("userGuideXYZ"), 5);
		DebugOutput.println("Testing Value productSupportName = "+this.getConfigurationValue("productSupportName"), 5);
		DebugOutput.println("Testing Value ProductSupportName  = "+this.getConfigurationValue("ProductSupportName"), 5);

		if (this.getConfigurationValue("supportsAlertsSettings", true))
		{
			DebugOutput.println("Testing Value boolean supportsAlertsSettings = true", 5);
		}

		if (this.getConfigurationValue("supportsAlertSettings", true))
		{
			DebugOutput.println("YOU SHOULDN'T SEE THIS!  Testing Value boolean supportAlertSettings = true", 5);
		}

		if (this.getConfigurationValue("supportsAlertsSettings", false))
		{
			DebugOutput.println("YOU SHOULDN'T SEE THIS!  Testing Value boolean supportAlertsSettings = true", 5);
		}


		DebugOutput.println("Testing NavigationEntry ToolboxDefault = "+this.getNavigationEntry("ToolboxDefault").toString(), 5);
		DebugOutput.println("Testing NavigationEntry OrderSupplies = "+this.getNavigationEntry("OrderSupplies").toString(), 5);

		if (this.getNavigationEntry("ToolBoxDefault") != null)
		{
			DebugOutput.println("YOU SHOULDN'T SEE THIS!  Testing NavigationEntry ToolBoxDefault = "+this.getNavigationEntry("ToolBoxDefault").toString(), 5);
		}

	}

}
