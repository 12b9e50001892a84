package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.LogFile;

import java.util.StringTokenizer;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Class RadioButtonHorizontalTag.
 */
public class RadioButtonHorizontalTag
	extends TagSupport
	implements IHWEPConstants
{
	String buttonName = "buttonName";
	String numChoices = "0";
	String checkedChoice = "0";
	String cellWidth = "0";
	// Show table borders if true; no borders if false (default).
	String showBorder = "false";
	// Show text under radio buttons if true.
	String showText = "false";
	// Text label keys are separated by "-".
	String textString = null;

	private StringFactory m_sf;

	/**
	 * Sets the name of the radioButtons.
	 *
	 * @param buttonName the name of the radioButtons.
	 */
	public void setButtonName(String buttonName)
	{
		this.buttonName = buttonName;
	}

	/**
	 * Sets the number of radio buttons.
	 *
	 * @param numChoices the number of radio buttons.
	 */
	public void setNumChoices(String numChoices)
	{
		this.numChoices = numChoices;
	}

	/**
	 * Sets the number of the radio button that is checked by default.
	 *
	 * @param checkedChoice the number of the radio button that is checked by default.
	 */
	public void setCheckedChoice(String checkedChoice)
	{
		this.checkedChoice = checkedChoice;
	}

	/**
	 * Sets the width of each radio button cell.
	 *
	 * @param cellWidth the width of each radio button cell.
	 */
	public void setCellWidth(String cellWidth)
	{
		this.cellWidth = cellWidth;
		this.cellWidth = this.cellWidth + "%";
	}

	/**
	 * Shows the table borders if true; no borders if false (default).
	 *
	 * @param showBorder "true" to show the borders.
	 */
	public void setShowBorder(String showBorder)
	{
		this.showBorder = showBorder;
	}

	/**
	 * Sets the true if text is to be shown, false if it is not.
	 *
	 * @param showText whether text is to be shown.
	 */
	public void setShowText(String showText)
	{
		this.showText = showText;
	}

	/**
	 * Set the strings to be used (separated by '-') as lables for the radio buttons.
	 *
	 * @param newTextString the strings to be used (separated by '-') as lables for the radio buttons.
	 */
	public void setTextString(String newTextString)
	{
		this.textString = newTextString;
	}

	/**
	 * Writes the current page element to the client.
	 *
	 * @return Always returns EVAL_BODY_INCLUDE.
	 *
	 */
	public int doStartTag()
	{
		int i = 0;
		String textToDisplay = "";
		m_sf = (StringFactory)super.pageContext.getSession().getAttribute("GlobalStrings");
		String buttonNameValue = m_sf.getString ("res_" + buttonName);
		int numOfChoices = Integer.parseInt(numChoices);
		int checked = Integer.parseInt(checkedChoice);

		try
		{
			// Show the table
			super.pageContext.getOut().println("<table width=\"90%\" cellpadding=\"0\" cellspacing=\"0\" ");
			if(showBorder.compareTo("true")==0)
			{
				super.pageContext.getOut().println("border =\"1\" bordercolor=\"#000000\">");
			}
			else
			{
				super.pageContext.getOut().println("border =\"0\">");
			}
			super.pageContext.getOut().println("<tr>");
			super.pageContext.getOut().println("<td border=\"0\">");
			super.pageContext.getOut().println("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
			super.pageContext.getOut().println("<tr>");
			// Show the buttons.
			for(i = 0; i < numOfChoices; i++)
			{
				super.pageContext.getOut().println("<td width=\"" + cellWidth
					+ "\" align=\"center\"><input type=\"radio\" value=\""
					+ i + "\" name=\"" + buttonNameValue + "\" ");
				if(i==checked)
				{
					super.pageContext.getOut().println("checked > </td>");
				}
				else
				{
					super.pageContext.getOut().println(" > </td>");
				}
			}
			super.pageContext.getOut().println("</tr>");

			// Show the text below the buttons
			if(showText.compareTo("true")==0)
			{
				if(textString!=null)
				{
					StringTokenizer st = new StringTokenizer(textString,"-");
					super.pageContext.getOut().println("<tr>");
					for(i = 0; st.hasMoreTokens() && (i < numOfChoices); i++)
					{
						String token = st.nextToken();
						textToDisplay = (m_sf.getString ("res_" + token));
						super.pageContext.getOut().println("<td align=\"center\" width=\""
							+ cellWidth + "\"><font class=\"if\">" + textToDisplay
							+ " </font></td>");
					}
					super.pageContext.getOut().println("</tr>");
				}
			}
			super.pageContext.getOut().println("</table>");
			super.pageContext.getOut().println("</td>");
			super.pageContext.getOut().println("</tr>");
			super.pageContext.getOut().println("</table>");

		}
		catch(Exception e)
		{
			System.out.println("Exception writing the Radio Gradient buttons: "
						+ e.getMessage());
			LogFile.msg("Exception writing the Radio Gradient buttons: " + e.getMessage());
		}

		return EVAL_BODY_INCLUDE;
	}	// doStartTag()
}
