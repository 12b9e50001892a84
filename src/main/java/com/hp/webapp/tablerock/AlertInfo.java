package com.hp.webapp.tablerock;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One device (or print queue) alert: which device and alert it is, its state, the string keys
 * and texts that describe it, and the links that go with it. The alert handlers create one per
 * alert of a device and change its status as the device reports it; ClientAlerts localizes a
 * clone and sends it to the status client.
 *
 * Two AlertInfo objects are equal when they are of the same class and name the same alert of the
 * same device: device address, alert name and, for a paused-queue alert, its queue names. The
 * fields the handlers and ClientAlerts change while an alert is held in sets (status, id,
 * friendly name, texts, links) take no part, so an alert stays findable in a HashSet.
 */
public class AlertInfo implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	private int m_id = 0;
	private int m_status = 0;
	private String m_name = null;
	private String m_alertName = null;
	private String m_alertGrpName = null;
	private String m_devAddress = null;
	private String m_devModel = null;
	private String m_description = null;
	private String m_severity = null;
	private String m_severityText = null;
	private String m_SDKey = null;
	private String m_LDKey = null;
	private String m_shortDescription = null;
	private String m_longDescription = null;
	private String m_caption = null;
	private String m_friendlyName = null;
	private String[] m_friendlyNames = null;
	private String m_helpURL = null;
	private String m_helpURLText = null;
	private String m_orderSuppliesURL = null;
	private String m_orderSuppliesURLText = null;
	private String m_deviceStatusURL = null;
	private String m_deviceStatusURLText = null;
	private String m_suppliesStatusURL = null;
	private String m_suppliesStatusURLText = null;
	private String m_alertURL = null;
	private String m_alertURLText = null;
	/** false for a device alert that has no entry of its own (its text comes from the device) */
	private boolean m_alertKnown = true;
	private String m_CPLanguage = null;
	private String m_CPDescription = null;
	private String m_notifyBy = null;

	public AlertInfo()
	{
	}

	/**
	 * Returns a copy whose texts can be changed without touching this alert. The queue names
	 * array is copied too.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		AlertInfo copy = (AlertInfo)super.clone();
		if (m_friendlyNames != null)
			copy.m_friendlyNames = m_friendlyNames.clone();
		return copy;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != getClass())
			return false;
		AlertInfo other = (AlertInfo)obj;
		return sameString(m_devAddress, other.m_devAddress)
			&& sameString(m_name, other.m_name)
			&& Arrays.equals(m_friendlyNames, other.m_friendlyNames);
	}

	public int hashCode()
	{
		int hash = (m_devAddress == null) ? 0 : m_devAddress.hashCode();
		hash = hash * 31 + ((m_name == null) ? 0 : m_name.hashCode());
		hash = hash * 31 + Arrays.hashCode(m_friendlyNames);
		return hash;
	}

	protected static boolean sameString(String a, String b)
	{
		return (a == null) ? (b == null) : a.equals(b);
	}

	public int getId() { return m_id; }
	public void setId(int id) { m_id = id; }

	/** 1 while the alert is active on the device, 0 when it is cleared */
	public int getStatus() { return m_status; }
	public void setStatus(int status) { m_status = status; }

	public String getName() { return m_name; }
	public void setName(String name) { m_name = name; }

	public void setAlertName(String alertName) { m_alertName = alertName; }

	public String getAlertGrpName() { return m_alertGrpName; }
	public void setAlertGrpName(String alertGrpName) { m_alertGrpName = alertGrpName; }

	public String getDevAddress() { return m_devAddress; }
	public void setDevAddress(String devAddress) { m_devAddress = devAddress; }

	public String getDevModel() { return m_devModel; }
	public void setDevModel(String devModel) { m_devModel = devModel; }

	public String getDescription() { return m_description; }
	public void setDescription(String description) { m_description = description; }

	/** "ERROR" or "WARNING" */
	public String getSeverity() { return m_severity; }
	public void setSeverity(String severity) { m_severity = severity; }

	public void setSeverityText(String severityText) { m_severityText = severityText; }

	/** GlobalStrings key of the short description, e.g. res_SD_PrintEnginePaperJam */
	public String getSDKey() { return m_SDKey; }
	public void setSDKey(String key) { m_SDKey = key; }

	/** GlobalStrings key of the long description, e.g. res_LD_PrintEnginePaperJam */
	public String getLDKey() { return m_LDKey; }
	public void setLDKey(String key) { m_LDKey = key; }

	public String getShortDescription() { return m_shortDescription; }
	public void setShortDescription(String shortDescription) { m_shortDescription = shortDescription; }

	public String getLongDescription() { return m_longDescription; }
	public void setLongDescription(String longDescription) { m_longDescription = longDescription; }

	public String getCaption() { return m_caption; }
	public void setCaption(String caption) { m_caption = caption; }

	public String getFriendlyName() { return m_friendlyName; }
	public void setFriendlyName(String friendlyName) { m_friendlyName = friendlyName; }

	/** the print queue names of a paused-queue alert; unused slots are null */
	public String[] getFriendlyNames() { return m_friendlyNames; }
	public void setFriendlyNames(String[] friendlyNames) { m_friendlyNames = friendlyNames; }

	public String getHelpURL() { return m_helpURL; }
	public void setHelpURL(String helpURL) { m_helpURL = helpURL; }

	public void setHelpURLText(String helpURLText) { m_helpURLText = helpURLText; }

	public String getOrderSuppliesURL() { return m_orderSuppliesURL; }
	public void setOrderSuppliesURL(String orderSuppliesURL) { m_orderSuppliesURL = orderSuppliesURL; }

	public void setOrderSuppliesURLText(String orderSuppliesURLText) { m_orderSuppliesURLText = orderSuppliesURLText; }

	public String getDeviceStatusURL() { return m_deviceStatusURL; }
	public void setDeviceStatusURL(String deviceStatusURL) { m_deviceStatusURL = deviceStatusURL; }

	public void setDeviceStatusURLText(String deviceStatusURLText) { m_deviceStatusURLText = deviceStatusURLText; }

	public String getSuppliesStatusURL() { return m_suppliesStatusURL; }
	public void setSuppliesStatusURL(String suppliesStatusURL) { m_suppliesStatusURL = suppliesStatusURL; }

	public void setSuppliesStatusURLText(String suppliesStatusURLText) { m_suppliesStatusURLText = suppliesStatusURLText; }

	/** link to the alert settings page of the device */
	public String getAlertURL() { return m_alertURL; }
	public void setAlertURL(String alertURL) { m_alertURL = alertURL; }

	public void setAlertURLText(String alertURLText) { m_alertURLText = alertURLText; }

	public boolean isAlertKnown() { return m_alertKnown; }

	/** Marks an alert the device reported without a known event; its text is the device's own. */
	public void alertIsUnknown() { m_alertKnown = false; }

	/** language of the control panel description, e.g. "en" */
	public String getCPLanguage() { return m_CPLanguage; }
	public void setCPLanguage(String language) { m_CPLanguage = language; }

	/** the description the device itself gave (control panel text) */
	public String getCPDescription() { return m_CPDescription; }
	public void setCPDescription(String description) { m_CPDescription = description; }

	/** how the status client shows the alert: POP-UP, TASKBAR-ICON or POP-UP_SYSTRAY */
	public String getNotifyBy() { return m_notifyBy; }
	public void setNotifyBy(String notifyBy) { m_notifyBy = notifyBy; }
}
