package com.hp.webapp.tablerock;

/**
 * An alert to be sent by e-mail to one address: the alert plus the address, subject and message
 * text the alert handler builds. It is a different alert for each address, so equality adds the
 * e-mail address to the AlertInfo identity.
 */
public class EmailAlertInfo extends AlertInfo
{
	private static final long serialVersionUID = 1L;

	private String m_emailAddress = null;
	private String m_subject = null;
	private String m_emailAlertMsg = null;

	public EmailAlertInfo()
	{
		super();
	}

	public boolean equals(Object obj)
	{
		return super.equals(obj) && sameString(m_emailAddress, ((EmailAlertInfo)obj).m_emailAddress);
	}

	public int hashCode()
	{
		return super.hashCode() * 31 + ((m_emailAddress == null) ? 0 : m_emailAddress.hashCode());
	}

	public String getEmailAddress() { return m_emailAddress; }
	public void setEmailAddress(String emailAddress) { m_emailAddress = emailAddress; }

	public String getSubject() { return m_subject; }
	public void setSubject(String subject) { m_subject = subject; }

	public String getEmailAlertMsg() { return m_emailAlertMsg; }
	public void setEmailAlertMsg(String emailAlertMsg) { m_emailAlertMsg = emailAlertMsg; }
}
