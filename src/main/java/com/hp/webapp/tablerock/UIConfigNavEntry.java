/*
 * Holds one navigation entry as ten public strings that UIConfigHandler takes from tag text; any
 * of them, including the name, may be null when its tag was absent.
 */
package com.hp.webapp.tablerock;

public class UIConfigNavEntry {

	/**
	 * Read directly by UIConfig and UILink; UILink builds a servlet link when m_servlet is
	 * non-null, and treats the text "null" in category, position and content like a missing value.
	 */
	public String m_name;
	public String m_type;
	public String m_servlet;
	public String m_baseJSP;
	public String m_category;
	public String m_position;
	public String m_content;
	public String m_target;
	public String m_prune;
	public String m_servletContext;

	public UIConfigNavEntry(String name, String type, String servlet, String baseJSP, 
		String category, String position, String content, String target, 
		String prune, String servletContext) {
		m_name = name;
		m_type = type;
		m_servlet = servlet;
		m_baseJSP = baseJSP;
		m_category = category;
		m_position = position;
		m_content = content;
		m_target = target;
		m_prune = prune;
		m_servletContext = servletContext;
	}

	public String toString()
	{
		StringBuffer sbb = new StringBuffer();

		sbb.append("Navigation Entry:");
		// The name has no null check, but StringBuffer.append of a null String writes "null",
		// matching the output for the other fields.
		sbb.append(" ").append(this.m_name);

		sbb.append(" Type=");
		if (this.m_type != null)
			sbb.append(this.m_type.toString());
		else
			sbb.append("null");

		sbb.append(" Servlet=");
		if (this.m_servlet != null)
			sbb.append(this.m_servlet.toString());
		else
			sbb.append("null");

		sbb.append(" BaseJSP=");
		if (this.m_baseJSP != null)
			sbb.append(this.m_baseJSP.toString());
		else
			sbb.append("null");

		sbb.append(" Category=");
		if (this.m_category != null)
			sbb.append(this.m_category.toString());
		else
			sbb.append("null");

		sbb.append(" Position=");
		if (this.m_position != null)
			sbb.append(this.m_position.toString());
		else
			sbb.append("null");

		sbb.append(" Content=");
		if (this.m_content != null)
			sbb.append(this.m_content.toString());
		else
			sbb.append("null");

		sbb.append(" Target=");
		if (this.m_target != null)
			sbb.append(this.m_target.toString());
		else
			sbb.append("null");

		sbb.append(" Prune=");
		if (this.m_prune != null)
			sbb.append(this.m_prune.toString());
		else
			sbb.append("null");

		sbb.append(" ServletContext=");
		if (this.m_servletContext != null)
			sbb.append(this.m_servletContext.toString());
		else
			sbb.append("null");

		return sbb.toString();
	}

}
