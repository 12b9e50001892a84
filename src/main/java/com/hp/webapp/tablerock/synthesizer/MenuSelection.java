package com.hp.webapp.tablerock.synthesizer;

import com.hp.webapp.tablerock.devkit.DebugOutput;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The menu selected in a position's menu tree, from the "menu" request parameter: one menu
 * number per level, dot-separated, e.g. "2.1.3" is the third entry of the first submenu of the
 * second top menu. toString() gives the id the position stores that menu under, "2-1-3".
 */
public class MenuSelection
{
	/** Integer menu number per level, level 0 first */
	private Vector m_selections = new Vector();

	/**
	 * Parsing stops at the first part that is not a number, so "2.x" selects only "2".
	 */
	public MenuSelection(String menu)
	{
		if (menu == null)
			return;
		StringTokenizer st = new StringTokenizer(menu, ".-");
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			try {
				m_selections.add(Integer.valueOf(token));
			}
			catch (NumberFormatException e) {
				DebugOutput.println("MenuSelection: bad menu number " + token + " in " + menu, 3);
				break;
			}
		}
	}

	/** the number of levels selected */
	public int count()
	{
		return m_selections.size();
	}

	/**
	 * @return the menu number selected at the level (0 is the top), or null when the selection
	 *         does not reach that level
	 */
	public Integer getSelection(int level)
	{
		if (level < 0 || level >= m_selections.size())
			return null;
		return (Integer)m_selections.elementAt(level);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < m_selections.size(); i++) {
			if (i > 0)
				sb.append("-");
			sb.append(m_selections.elementAt(i));
		}
		return sb.toString();
	}
}
