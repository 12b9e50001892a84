package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.Preferences;
import com.hp.webapp.tablerock.devkit.XMLAttribute;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Layout loaded from an XML file. It holds one CategoryAttribute per category number, keyed by
 * that number as a string.
 */
public class LayoutAttribute extends Attribute
{
	private XMLAttribute m_xmlAttrib;
	private CategoryAttribute m_catAttribs;
	private int m_numCategories;
	
	// flags
	public boolean m_categoryRemoved = false;
	public boolean m_catPosRemoved = false;
	
	private boolean m_scannedForRemoval = false;
	
	/**
	 * The file name is resolved against the "HomePath" preference. Load errors are only logged,
	 * which leaves the layout empty or partial.
	 */
	public LayoutAttribute(String fileName)
	{
		// load the layout attribute from the specified pathname
		String filePath = Preferences.getValue("HomePath") + fileName;
		load(filePath);
	}
	
	public void load(String inFileName)
	{
		try
		{
			// construct the categories based upon the data
			// contained in the specified file
			m_xmlAttrib = new XMLAttribute(inFileName);
			Iterator keyIt = m_xmlAttrib.getNameIterator(null);
			
			StringBuffer sbTemp = new StringBuffer();			
			
			while (keyIt.hasNext() == true)
			{		
				// clear the string buffer
				sbTemp.delete(0, sbTemp.capacity());
				sbTemp.append(keyIt.next());
					
				String name = sbTemp.toString();
				String value = (String)m_xmlAttrib.getElement(name);
			
				// Keys look like "category.<n>.<rest>". The first token selects the kind and the
				// second gives the category number.
				StringTokenizer token = new StringTokenizer(name, ".");
				
				int index = 0;
				// An empty key makes nextToken throw, and the outer catch then ends the whole
				// load.
				String attribName = token.nextToken();
				
				if (attribName.equals("category") == true)
				{
					try
					{
						// A missing or non-numeric number lands in the inner catch, so only that
						// key is skipped.
						Integer catNum = new Integer(token.nextToken());
						
						// If this category already exists (keyed by its number as a string)
						// we don't need to create a new instance
						//
						m_catAttribs = (CategoryAttribute)getElement(catNum.toString());
						
						if(m_catAttribs!=null)
						{
							//reuse it
							m_catAttribs.processCategory(token, value);
						}
						else
						{
							//create one and add it
							m_catAttribs = new CategoryAttribute(catNum, token, value);
							setElement(catNum.toString(), m_catAttribs);
							
							// Counts distinct categories, not keys.
							m_numCategories += 1;
						}
					}
					catch (Exception e)
					{	
						String m = "Could not process Category attribute: " + e.getMessage();
						
						DebugOutput.println(m, 5);
						LogFile.msg(m);
					}
				}
				else
				{
					// Any top-level name other than "category" is logged and ignored.
					String m = "Invalid layout XML tag: " + attribName;
					
					DebugOutput.println(m, 5);
					LogFile.msg(m);
				}			
			}
		}
		catch (Exception e)
		{
			String m = "DeviceContainer::load: Exception: " + e.getMessage();
			DebugOutput.println(m, 5);
			LogFile.msg(m);
		}
	}
	
	/**
	 * Returns the most recently loaded category, not the whole set.
	 */
	public CategoryAttribute getCategories()
	{
		return m_catAttribs;
	}
	
	public Integer getNumCategories()
	{
		return new Integer(m_numCategories);
	}
	
	// remove 1 or more categories from this layout attribute
	public void removeItems(Integer[] categories)
	{
		// Null entries are skipped. A null array throws NullPointerException.
		int numRemove = categories.length;
		
		// Each removal renumbers the later categories, so each number refers to the layout after
		// earlier removals. Removing {1, 1} drops the original 1 and 2.
		for (int i = 0; i < numRemove; i++)
		{
			int index = 0;
			if (categories[i] != null)
				removeItem(categories[i].intValue());
		}
	}
	
	// remove one category from this layout attribute
	public void removeItem(int category)
	{		
		Integer catNum = new Integer(category);
		
		if (m_Tree.containsKey(catNum.toString()) == true)
		{
			m_Tree.remove(catNum.toString());
			
			// reorder all the categories
			reorderCategories(category);
			
			// set category removed flag
			m_categoryRemoved = true;
		
			// decrement the number of categories
			m_numCategories--;
		}
		else
		{
			// An unknown number is only logged, and the flags and count stay unchanged.
			String m = "removeItem: category " + category + " is out of range";
			DebugOutput.println(m, 5);
		}
	}
	
	public void removeItems(Pair[] items)
	{
		int numRemove = items.length;
		
		for (int i = 0; i < numRemove; i++)
		{
			if (items[i] != null)
				removeItem(items[i].cat,items[i].pos);
		}
	}
	
	public void removeItem(int cat, int pos)
	{
		// get the category
		CategoryAttribute catAtt = (CategoryAttribute)getElement(new Integer(cat).toString());
		
		// m_catPosRemoved reflects only the last removePosition call, so a later false overwrites
		// an earlier true.
		if (catAtt != null)
		{
			// remove the item from the attribute
			m_catPosRemoved = catAtt.removePosition(pos);
		}
		else
		{
			String m = "removeItem: category " + cat + " is out of range";
			DebugOutput.println(m, 5);
		}
	}
	
	// shift every following category down by one key to close the gap left by a removed one
	private void reorderCategories(int startAt)
	{		
		// Example: removing 2 from keys 0..4 moves 3 to 2 and 4 to 3, leaving 0..3 with no gap.
		// The loop stops at the first missing key.
		int key1 = startAt;
		int key2 = startAt + 1;
		
		String key1Str = new Integer(key1).toString();
		String key2Str = new Integer(key2).toString();
		
		boolean continueMove = m_Tree.containsKey(key2Str);
		
		while (continueMove == true)
		{
			m_Tree.containsKey(key1Str);
			
			CategoryAttribute catAtt = (CategoryAttribute)m_Tree.get(key2Str);
			m_Tree.put(key1Str, catAtt);
			m_Tree.remove(key2Str);
			key1++;
			key2++;
			key1Str = new Integer(key1).toString();
			key2Str = new Integer(key2).toString();
			continueMove = m_Tree.containsKey(key2Str);
		}
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("com.hp.webapp.toolbox.LayoutAttribute: ");
		sb.append("\r\n");
		
		// Keys sort as strings, so "10" lists before "2".
		Iterator keyIt = (new TreeSet(m_Tree.keySet())).iterator();
		String key = null;
		
		while (keyIt.hasNext() == true)
		{		
			key = (String)keyIt.next();
			sb.append("  - ");
			sb.append(key);
			sb.append(" = '");
			sb.append(m_Tree.get(key));
			sb.append("'\r\n");
		}
		
		return sb.toString();
	}

	/**
	 * Returns null, so callers get no copy.
	 */
	public Attribute duplicate()
	{
		return null;
	}

	public void setScannedForRemoval() 
	{
		m_scannedForRemoval = true;
	}
	
	public boolean getScannedForRemoval()
	{
		return m_scannedForRemoval;
	}
	
}
