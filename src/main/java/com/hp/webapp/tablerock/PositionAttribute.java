package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * PositionAttribute holds the menus and properties of a position
 * read from a PositionMenu script.
 *
 */
public class PositionAttribute extends Attribute {

    /**
     * Holds only the menu touched most recently, not the set of menus; the menus themselves are
     * stored as elements under their ids.
     */
    private MenuAttribute m_menuAttribs;
    private Integer m_posIndex;
    private int m_numMenus = 0;

    /**
     * The script is parsed at construction, and each stored value is tagged with curLangOp.
     */
    public PositionAttribute(Integer index, StringTokenizer st, String curLangOp) {
    	super();
        m_posIndex = index;
        processPosition(st, curLangOp);
    }

    /**
     * This method processes PositionMenu declarations into this attribute.
     *
     * @param st Tokenizer with PositionMenu script
     * @param curLangOp value stored with each processed token
     */
    public void processPosition(StringTokenizer st, String curLangOp) {

		// The token "menu" consumes two more tokens, an id and a property. Any other token is
		// stored as a key whose value is curLangOp.
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.equals("menu")) {
				try {
				    String menuId = new String(st.nextToken());
				    // A known id adds the property to its existing menu. A new id creates a menu
				    // and raises the menu count.
				    m_menuAttribs = (MenuAttribute) getElement(menuId);
				    if (m_menuAttribs != null) {
	                    m_menuAttribs.processProperty(st.nextToken(), curLangOp);
				    } else {
				        m_menuAttribs = new MenuAttribute(menuId, st.nextToken(), curLangOp);
				        setElement(menuId, m_menuAttribs);
				        m_numMenus++;
				    }
				} catch (Exception e) {
				    // Missing tokens, or an id already stored as something other than a menu, are
				    // logged, and parsing goes on with the next token.
				    String msg = "Could not process Menu attribute: " + e.getMessage();
				    DebugOutput.println(msg, 5);
				    LogFile.msg(msg);
				}
			}
			else {
		        setElement(token, curLangOp);
			}
        }
    }

    /**
     * This method returns the most recently processed menu.
     *
     * @return MenuAttribute
     */
    public MenuAttribute getMenus() {
    	// Returns only the last menu processed, or null if no menu was read.
    	return m_menuAttribs;
    }

    /**
     * This method returns the index of the position.
     *
     * @return Integer
     */
    public Integer getIndex() {
    	return m_posIndex;
    }

    /**
     * This method returns the number of menu elements in the position.
     *
     * @return Integer
     */
    public Integer getNumMenus() {
    	// Counts distinct menu ids created; repeated ids that only add properties are not counted.
    	return new Integer(m_numMenus);
    }

    /**
     * This method returns the number of base menu elements in the position.
     *
     * @return Integer
     */
    public Integer getNumBaseMenus() {
    	// Counts top-level ids "1", "2", and so on, up to the first gap; ids 1, 2 and 4 give 2.
    	int numBase = 0;
    	String menuNum = "1";
    	while (getElement(menuNum) != null) {
    		numBase++;
    		menuNum = String.valueOf(Integer.parseInt(menuNum)+1);
    	}
    	return new Integer(numBase);
    }

    /**
     * Check for submenu of current MenuId.
     *
     * @return boolean
     */
    public boolean hasSubMenu(String menuId) {
    	MenuAttribute sub = null;
    	//if submenu, then submenu id will start with 1
    	sub = (MenuAttribute) getElement(menuId + "-1");
    	if (sub != null)
    		return true;
    	else
    		return false;
    }

    /**
     * Check for menu at same level as MenuId.
     *
     * @return boolean
     */
    public boolean hasOtherSameLevelMenu(String menuId) {
    	// For "2-3" the base is "2-" and the next sibling is "2-4". The last segment must be
    	// numeric, and menuId must not be empty.
    	String baseMenuId = "";
    	StringTokenizer st = new StringTokenizer(menuId,"-");
    	int numTokens = st.countTokens();
    	//save base menu (if applicable)
    	for (int i=1;i<numTokens; ++i)
    		baseMenuId += st.nextToken() + "-";
		int menuNum = Integer.parseInt(st.nextToken())+1;
		if (getElement(baseMenuId + menuNum) != null)
			return true;
		else
			return false;
    }

    /**
     * Get next submenu of current MenuId.
     *
     * @return MenuAttribute
     */
    public MenuAttribute nextSubMenu(String menuId) {
		//if submenu, then submenu id will start with 1
		return (MenuAttribute) getElement(menuId + "-1");
    }

    /**
     * Get next menu at same level as MenuId.
     *
     * @return MenuAttribute
     */
    public MenuAttribute nextSameLevelMenu(String menuId) {
    	// Same id arithmetic as hasOtherSameLevelMenu; returns null when there is no next sibling.
    	String baseMenuId = "";
    	StringTokenizer st = new StringTokenizer(menuId,"-");
    	int numTokens = st.countTokens();
    	//save base menu (if applicable)
    	for (int i=1;i<numTokens; ++i)
    		baseMenuId += st.nextToken() + "-";
		int menuNum = Integer.parseInt(st.nextToken())+1;
		return (MenuAttribute) getElement(baseMenuId + menuNum);
    }

    /**
     * Overrides the toString() method.  Uses the m_Tree object to loop through all of
     * the elements.
     *
     * @return This method returns a string with the string representation of
     * this Attribute.
     */
     public String toString() {

          StringBuffer sb = new StringBuffer();
          Set sortedKeys = null;
          sb.append("com.hp.webapp.toolbox.PositionAttribute: ");
          sb.append("\r\n");

          // sort the keys
          sortedKeys = new TreeSet(super.m_Tree.keySet());

          // Keys sort as strings, so "10" comes before "2".
          for(Iterator i = sortedKeys.iterator(); i.hasNext(); ) {
               String key = (String)i.next();
               sb.append("  - ");
               sb.append(key);
               sb.append(" = \'");
               sb.append(m_Tree.get(key));
               sb.append("\'\r\n");
					}

          return sb.toString();

     }

    /**
     *
     * Not used for this attribute; always returns null.
     *
     */
	public Attribute duplicate() {
		// Callers must not expect a copy from this attribute.
		return null;
	}
}
