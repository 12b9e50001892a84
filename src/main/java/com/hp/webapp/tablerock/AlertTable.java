package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;

import java.util.Iterator;
import java.util.Map;

/**
 * The alert table of a printer-object (SNMP) product: it names the event of each alert the
 * printer reports in its alert table (Printer MIB prtAlertTable). The map comes from
 * devkit.parser.AlertTableHandler: row number (Integer, in file order) -> PMLAlertInfo holding
 * the event name, the values to match (null matches any value) and the links mask.
 */
public class AlertTable
{
	private Map m_table;
	private Device m_device;

	public AlertTable(Map table, Device device)
	{
		m_table = table;
		m_device = device;
		DebugOutput.println("AlertTable: " + ((m_table == null) ? 0 : m_table.size()) + " alert events for "
			+ ((m_device == null) ? null : m_device.getElement("Address")), 3);
	}

	/**
	 * Looks up the event of an alert read from the printer. The first row, in file order, whose
	 * group, group index, location, code, severity and training level all match wins. The alert
	 * is then given the row's event name and links mask (which status pages and help page go with
	 * it).
	 *
	 * @return the event name, or null when no row matches
	 */
	public String findAlertEvent(PMLAlertInfo alert)
	{
		if (alert == null || m_table == null)
			return null;

		Iterator rows = m_table.values().iterator();
		while (rows.hasNext()) {
			PMLAlertInfo row = (PMLAlertInfo)rows.next();
			if (matches(row.getGroup(), alert.getGroup())
				&& matches(row.getGroupIndex(), alert.getGroupIndex())
				&& matches(row.getLocation(), alert.getLocation())
				&& matches(row.getAlertCode(), alert.getAlertCode())
				&& matches(row.getSeverity(), alert.getSeverity())
				&& matches(row.getTrainingLevel(), alert.getTrainingLevel())) {
				alert.setEventName(row.getEventName());
				alert.setLinks(row.getLinks());
				DebugOutput.println("AlertTable: group " + alert.getGroup() + " code " + alert.getAlertCode()
					+ " -> " + row.getEventName(), 3);
				return row.getEventName();
			}
		}
		return null;
	}

	/** A table value of null matches anything; otherwise the printer's value must be equal. */
	private boolean matches(String tableValue, String printerValue)
	{
		if (tableValue == null)
			return true;
		return (printerValue != null) && tableValue.equals(printerValue.trim());
	}
}
