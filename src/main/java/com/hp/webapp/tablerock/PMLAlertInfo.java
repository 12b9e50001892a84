/*
 * Holds one alert's descriptive fields as plain strings, plus an int bitmask of links, set through
 * one of three constructors or through the setters. Each getNeed* method tests one fixed bit of
 * that mask, so a caller can read from a single stored value which status views or help links go
 * with the alert.
 */
package com.hp.webapp.tablerock;

public class PMLAlertInfo {
private String m_printerEvent;
private String m_location;
private String m_code;
private String m_groupIndex;
private String m_severity;
private String m_group;
private String m_trainingLevel;
private String m_description;
/**
 * Bitmask read by the getNeed* methods: 1 device status, 2 supplies status, 4 paper jam, 8 control
 * panel messages, 0x10 change cartridges, 0x20 fuser kit, 0x40 transfer kit, 0x80 config trays,
 * 0x100 managing supplies.
 */
private int m_links;

/**
 * Leaves m_links at 0, so every getNeed* method returns false until setLinks is called.
 */
public PMLAlertInfo(String printerEvent, String location, String code,
		String groupIndex, String severity, String group,
		String trainingLevel, String description) {
	m_printerEvent = printerEvent;
	m_location = location;
	m_code = code;
	m_groupIndex = groupIndex;
	m_severity = severity;
	m_group = group;
	m_trainingLevel = trainingLevel;
	m_description = description;
}

/**
 * Leaves the description null. linksInt must not be null, since intValue is called on it.
 */
public PMLAlertInfo(String printerEvent, String location, String code,
		String groupIndex, String severity, String group,
		String trainingLevel, Integer linksInt) {
	m_printerEvent = printerEvent;
	m_location = location;
	m_code = code;
	m_groupIndex = groupIndex;
	m_severity = severity;
	m_group = group;
	m_trainingLevel = trainingLevel;
	// unwrap the bitmask in linksInt
	m_links = linksInt.intValue();
}

/**
 * Sets only the event name; the other strings stay null and the mask stays 0.
 */
public PMLAlertInfo(String printerEvent) {
	m_printerEvent = printerEvent;
}

public void setEventName(String event) {
	m_printerEvent = event;
}

public String getEventName() {
	return m_printerEvent;
}

public void setLocation(String loc) {
	m_location = loc;
}

public String getLocation() {
	return m_location;
}

public void setAlertCode(String code) {
	m_code = code;
}

public String getAlertCode() {
	return m_code;
}

public void setGroupIndex(String index) {
	m_groupIndex = index;
}

public String getGroupIndex() {
	return m_groupIndex;
}

public void setGroup(String group) {
	m_group = group;
}

public String getGroup() {
	return m_group;
}

public void setSeverity(String severity) {
	m_severity = severity;
}

public String getSeverity() {
	return m_severity;
}

public void setTrainingLevel(String level) {
	m_trainingLevel = level;
}

public String getTrainingLevel() {
	return m_trainingLevel;
}

public void setDescription(String description) {
	m_description = description;
}

public String getDescription() {
	return m_description;
}

public void setLinks(int links) {
	m_links = links;
}

public int getLinks() {
	return m_links;
}

public boolean getNeedDeviceStatus() {
	// Each test masks a single bit, so other set bits do not affect it. For example, links 21 (16
	// + 4 + 1) makes this check, the paper jam check and the change cartridges check return true.
	return ((m_links & 1) == 1);
}

public boolean getNeedSuppliesStatus() {
	return ((m_links & 2) == 2);
}

public boolean getNeedPaperJamLink() {
	return ((m_links & 4) == 4);
}

public boolean getNeedControlPanelMsgsLink() {
	return ((m_links & 8) == 8);
}

public boolean getNeedChangeCartridgesLink() {
	return ((m_links & 0x10) == 0x10);
}

public boolean getNeedChangeFuserKitLink() {
	return ((m_links & 0x20) == 0x20);
}
public boolean getNeedChangeTransferKitLink() {
	return ((m_links & 0x40) == 0x40);
}
public boolean getNeedConfigTraysLink() {
	return ((m_links & 0x80) == 0x80);
}
public boolean getNeedManagingSuppliesLink() {
	return ((m_links & 0x100) == 0x100);
}

}
