package com.hp.webapp.tablerock.devkit.parser;

import com.hp.webapp.tablerock.PMLAlertInfo;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.util.Map;

/**
 * Reads a product's alert table file (device element "alertTable") into a map for AlertTable:
 * row number (Integer, 0.. in file order) -> PMLAlertInfo. Each row names the event of the
 * printer alerts it matches; the event name is the alert's short name as the device information
 * lists it (PrinterAlertsErrors.&lt;name&gt; ...) and as the e-mail alert map uses it.
 * <pre>
 * &lt;AlertTable&gt;
 *   &lt;!-- group/code values of the Printer MIB prtAlertTable; a missing attribute or "*" matches any --&gt;
 *   &lt;Alert event="PaperJam" group="13" code="8" links="0x5"/&gt;
 *   &lt;Alert event="DoorOpen" group="6" code="3" links="1"/&gt;
 *   &lt;Alert event="TonerLow" group="11" code="1104" location="*" links="0x13"/&gt;
 * &lt;/AlertTable&gt;
 * </pre>
 * Attributes of Alert: event (required), group, groupIndex, location, code, severity,
 * trainingLevel (values to match), links (decimal or 0x hex bitmask, see PMLAlertInfo; default 0).
 * Rows are tried in file order, so put specific rows before general ones.
 */
public class AlertTableHandler extends XMLHandler
{
	private Map m_table;
	private boolean m_inAlert = false;
	private String m_event;
	private String m_group;
	private String m_groupIndex;
	private String m_location;
	private String m_code;
	private String m_severity;
	private String m_trainingLevel;
	private int m_links;

	public AlertTableHandler(Map table)
	{
		m_table = table;
	}

	public boolean onBeginTag(String name)
	{
		if (name.equals("Alert")) {
			m_inAlert = true;
			m_event = null;
			m_group = null;
			m_groupIndex = null;
			m_location = null;
			m_code = null;
			m_severity = null;
			m_trainingLevel = null;
			m_links = 0;
		}
		return true;
	}

	public boolean onAttribute(String name, String value)
	{
		if (!m_inAlert)
			return true;
		if (name.equals("event"))
			m_event = value.trim();
		else if (name.equals("group"))
			m_group = matchValue(value);
		else if (name.equals("groupIndex"))
			m_groupIndex = matchValue(value);
		else if (name.equals("location"))
			m_location = matchValue(value);
		else if (name.equals("code"))
			m_code = matchValue(value);
		else if (name.equals("severity"))
			m_severity = matchValue(value);
		else if (name.equals("trainingLevel"))
			m_trainingLevel = matchValue(value);
		else if (name.equals("links")) {
			try {
				m_links = Integer.decode(value.trim()).intValue();
			}
			catch (NumberFormatException e) {
				DebugOutput.println("AlertTableHandler: bad links value " + value, 1);
				m_links = 0;
			}
		}
		return true;
	}

	/** The table carries no text values; any text is ignored. */
	public void onValue(String value) throws UnexpectedXMLValueException
	{
	}

	public boolean onEndTag(String name)
	{
		if (name.equals("Alert") && m_inAlert) {
			m_inAlert = false;
			if (m_event == null || m_event.length() == 0) {
				String msg = "AlertTableHandler: Alert row without event ignored";
				DebugOutput.println(msg, 1);
				LogFile.msg(msg);
			}
			else {
				m_table.put(Integer.valueOf(m_table.size()),
					new PMLAlertInfo(m_event, m_location, m_code, m_groupIndex, m_severity,
						m_group, m_trainingLevel, Integer.valueOf(m_links)));
			}
		}
		return true;
	}

	/** "*" or an empty value means any value (null). */
	private String matchValue(String value)
	{
		String v = value.trim();
		if (v.length() == 0 || v.equals("*"))
			return null;
		return v;
	}
}
