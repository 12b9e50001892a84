package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Class RadioButtonGradientTag.
 */
public class RadioButtonGradientTag
	extends TagSupport
	implements IHWEPConstants
{
	// Private data
	String buttonName = "buttonName";
	String numChoices = "0";
	String checkedChoice = "0";
	String cellWidth = "0";
	String showBorder = "false";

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
	 * Sets the number of the radio button that is checked.
	 *
	 * @param checkedChoice the number of the radio button that is checked.
	 */
	public void setCheckedChoice(String checkedChoice)
	{
		this.checkedChoice = checkedChoice;
	}

	/**
	 * Sets the width of each cell in the gradient.
	 *
	 * @param cellWidth the width of each cell in the gradient.
	 */
	public void setCellWidth(String cellWidth)
	{
		this.cellWidth = cellWidth;
		this.cellWidth = this.cellWidth + "%";
	}

	/**
	 * show the border if true; border = 0 if false (default).
	 *
	 * @param showBorder "true" to show the border.
	 */
	public void setShowBorder(String showBorder)
	{
		this.showBorder = showBorder;
	}

	/**
	 * Writes the current page element to the client.
	 *
	 * @return Always returns EVAL_BODY_INCLUDE.
	 *
	 */
	public int doStartTag()
	{
		// Localized strings
		m_sf = (StringFactory)super.pageContext.getSession().
		getAttribute("GlobalStrings");
		String lightString = "";
		String darkString = "";
		String buttonNameValue = "";
		int buttonsChosen = 0;
		int shadeColor = 0;
		int shadeResidue = 0;
		String hexShade = "";

		// Retrieve the Light/Dark labels
		lightString = m_sf.getString ("res_Light");
		darkString = m_sf.getString ("res_Dark");

		// Localize the button name
		buttonNameValue = m_sf.getString ("res_" + buttonName);
		buttonsChosen = Integer.parseInt(checkedChoice);
		int numOfChoices = Integer.parseInt(numChoices);
		shadeResidue = 255 / numOfChoices;

		try
		{
			// Show the table
			super.pageContext.getOut().println("<table width=\"90%\" cellpadding=\"0\" cellspacing=\"0\"");
			if(showBorder.compareTo("true")==0)
			{
				super.pageContext.getOut().println("border=\"1\" bordercolor=\"#000000\" >");
			}
			else
			{
				super.pageContext.getOut().println("border=\"0\">");
			}
			super.pageContext.getOut().println("    <tr>");
			super.pageContext.getOut().println("        <td border=\"0\">");
			super.pageContext.getOut().println("        <table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");

			// Show the gradient
			super.pageContext.getOut().println("        <tr>");
			for(int i = 1; i <= numOfChoices; i++)
			{
				shadeColor = 255 - (i * shadeResidue);	// calculate shade of color
				hexShade = (shadeColor < 16 ? "0" : "") + Integer.toHexString(shadeColor);	// convert to hex string
				super.pageContext.getOut().println("            <td align=center bgcolor=\"#" +
							hexShade + hexShade + hexShade +
							"\" width=\"" + cellWidth +
							"\">&nbsp;</td>");
			}

			int i = 0;
			// Show the radio buttons
			super.pageContext.getOut().println("        </tr>");
			super.pageContext.getOut().println("        <tr>");
			for (i = 0; i < numOfChoices; i++)
			{
				super.pageContext.getOut().println(
							"            <td align=center width=\"" + cellWidth +
							"\"><input type=\"radio\" name=\"" + buttonNameValue +
							"\" value=\"" + i + "\" ");
				if(i==buttonsChosen)
				{
					super.pageContext.getOut().println("checked > </td>");
				}
				else
				{
					super.pageContext.getOut().println(" > </td>");
				}
			}

			int j = 0;
			// Show the Light and Dark strings
			super.pageContext.getOut().println("        </tr>");
			super.pageContext.getOut().println("        <tr>");
			for (j = 0; j < numOfChoices; j++)
			{
				if(j==0)
				{
					super.pageContext.getOut().println("            <td align=center width=\""
						+ cellWidth + "\"><font class=\"if\">"
						+ lightString + "</font></td>");
				}
				else if(j==(numOfChoices/2) && j!=(numOfChoices-1))
				{
					super.pageContext.getOut().println("            <td align=center width=\"" +
							cellWidth + "\"><img src=\"images/diamond9.gif\" width=\"9\" height=\"9\"></td>");
				}
				else if(j==(numOfChoices-1))
				{
					super.pageContext.getOut().println("            <td align=center width=\"" +
							cellWidth + "\"><font class=\"if\">" + darkString + "</font></td> ");
				}
				else
				{
					super.pageContext.getOut().println("            <td align=center width=\"" +
							cellWidth + "\"><font class=\"if\">&nbsp;</font></td>");
				}
			}
			super.pageContext.getOut().println("        </tr>");
			super.pageContext.getOut().println("        </table>");
			super.pageContext.getOut().println("        </td>");
			super.pageContext.getOut().println("    </tr>");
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
}	// end RadioButtonGradientTag
