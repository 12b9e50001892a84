/*
 * Renders one submenu of a device inside a JSP page, as a tag handler. doStartTag finds the device
 * through the session's DeviceEnumerator and reads the cat, pos and menu request parameters. It
 * then takes one of two paths. With a layout parameter and no deviceResponse request attribute, it
 * publishes devRequest, urlType and related page attributes and lets the tag body run. Otherwise
 * it writes a text-map link and then the content: an altContent parameter, a category or position
 * contentURL, or a menu tree drawn by writeMenuTree, writeMenu and writeMenuContent. Those helpers
 * read the selection, content URL and string-factory fields, so doStartTag must set them before
 * calling any helper.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.Preferences;
import com.hp.webapp.tablerock.synthesizer.MenuSelection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * This tag takes care of displaying a single submenu in standard,
 * advanced or text mode.
 *
 */
public class SingleContentTag extends TagSupport
implements IHWEPConstants, IDevKitConstants
{
	
	private String m_baseServerURI;
	private String m_baseProductURI;
	private String m_base;
	
	private Device m_currentDevice;
	private String m_baseDeviceURI;
	private String m_baseAddress;
	private String m_devName;
	
	private LayoutAttribute m_currentAttrib;
	private Attribute m_languageAttribute;
	private String m_layout;
	
	/**
	 * doStartTag sets these selection fields and the helper methods read them; m_selectedMenu
	 * holds the parsed menu parameter, or null when there is none.
	 */
	private Integer m_selectedCategory = null;
	private Integer m_selectedPosition = null;
	private MenuSelection m_selectedMenu = null;
	/**
	 * Holds one Boolean for each tree level above the menu being drawn, telling writeMenu whether
	 * to draw a vertical connector in that indent column; it exists only when a menu parameter was
	 * given.
	 */
	private Vector m_verticalLineDraw = null;
	
	
	private String m_contentURL = null;
	
	private StringFactory m_sf;
	
	/**
	 * When present, this altContent value overrides every content URL taken from the layout.
	 */
	private String m_altContentURLParam = null;

	/**
	 * urlXML and urlType are shared by the synthesize path and the content path, and writeMenu
	 * overwrites urlXML as it draws.
	 */
	private String urlXML;
	private String urlType;
	private String m_language;
	private String layout;
	private String m_connectionType;
	

  private String catURL;
  private String posURL;
  
	/**
	 * Tag start.
	 * This method is called upon tag execution (beginning). Its main goal is to
	 * search for the proper position and include its content page.
	 */

	 
	public int doStartTag()
	{
		int tagResult = SKIP_BODY;
		m_contentURL = null;	// the container may reuse this tag for another page

		// access request and session attributes
		String device = pageContext.getRequest().getParameter("device");

		// The menu links built in writeMenuTree pass the device as advDevice, so both names must
		// be accepted.
		if (device == null)
			device = pageContext.getRequest().getParameter("advDevice");
	
		try
		{
			m_baseServerURI	= (String)pageContext.getSession().getAttribute("baseServerURI");
			DeviceEnumerator de = (DeviceEnumerator)pageContext.getSession().getAttribute("DeviceManager");
			// An EnumerationException from this lookup goes to the outer catch, which includes the
			// error page without a device address.
			m_currentDevice = de.getDevice( device );
			m_baseAddress = (String)m_currentDevice.getElement("address");
			m_baseDeviceURI = (String)m_currentDevice.getElement( "baseDeviceURI" );

			layout = pageContext.getRequest().getParameter("layout");

			String catStr = pageContext.getRequest().getParameter("cat");
			String posStr = pageContext.getRequest().getParameter("pos");
			String menuStr = pageContext.getRequest().getParameter("menu");
			// Both values default together: a request with cat=3 and no pos shows category 0,
			// position 0.
			if( catStr == null || posStr == null ) 
			{
				catStr = "0";
				posStr = "0";
			}

			// The literal text "null" is handled the same as a missing menu parameter.
			if((menuStr != null) && (menuStr.equals("null")))
				menuStr = null;

			MenuSelection menuSel = null;
			m_verticalLineDraw = null;
			

			if(menuStr != null)
			{
				menuSel = new MenuSelection(menuStr);
				// The capacity matches the depth of the menu path; writeMenu adds one entry for
				// each level it expands.
				m_verticalLineDraw = new Vector(menuSel.count());
				
			}
			m_altContentURLParam = pageContext.getRequest().getParameter("altContent");
			
			
			m_languageAttribute = (Attribute)pageContext.getRequest().getAttribute("deviceResponse");

			try {
				
				// The layout parameter chooses the synthesizer layout over the normal one for the
				// device.
				if (layout != null) 
				{
					m_currentAttrib = (LayoutAttribute)m_currentDevice.getElement( "SynthesizerAttribute" );
				} 
				else 
				{
					m_currentAttrib = (LayoutAttribute)m_currentDevice.getElement( "LayoutAttribute" );
				}
				// cat and pos are string keys into the layout; an unknown key yields null, the
				// next getElement throws, and the inner catch includes the res_err_v2 error page.
				CategoryAttribute catAttribute = (CategoryAttribute)m_currentAttrib.getElement(catStr);
				PositionAttribute posAttribute = (PositionAttribute)catAttribute.getElement(posStr);
						

 				// Synthesize path: a layout is requested and the request carries no deviceResponse
 				// attribute.
 				if (m_languageAttribute == null && layout != null) 
				{
					//
					// We are trying to synthesize the device
					//
					MenuAttribute mAttribute = null;

					urlXML = null;
					urlType = null;
					
					// Values defined on the selected menu win; the code falls back to the
					// position's values when there is no menu or the position has no entry for it.
					if( (menuSel != null) && (mAttribute = (MenuAttribute)posAttribute.getElement(menuSel.toString())) != null)
					{
				 		urlXML = (String)mAttribute.getElement("xmlURL");
					 	urlType = (String) mAttribute.getElement("urlType");
				 	}
				 	else
				 	{
						urlXML = (String)posAttribute.getElement("xmlURL");
						urlType = (String) posAttribute.getElement("urlType");

						// An empty string keeps the devRequest page attribute non-null.
						if(urlXML == null)
							urlXML = "";
						
					}

					pageContext.setAttribute("devRequest",urlXML);
					
					if(urlType == null)
						urlType = "GET_POST";
				
		  			pageContext.setAttribute("urlType",urlType);
					pageContext.setAttribute("Controller","servlet.controller");
					pageContext.setAttribute("baseProductURI", (String)m_currentDevice.getElement( "baseProductURI" ));
					pageContext.setAttribute("baseServerURI", (String)pageContext.getSession().getAttribute("baseServerURI" ));

					
					// The body runs with the attributes set above, and the container then calls
					// doAfterBody.
					tagResult = EVAL_BODY_INCLUDE;
			    	}
				else
 				{
				    //
				    // We have the real device, so show content
				    //
					m_sf = (StringFactory)pageContext.getSession().getAttribute("GlobalStrings");
					// GlobalStrings must already be in the session; writeMenuTree reads m_sf again
					// for its labels.
					m_language = m_sf.getLanguage();

					String documentation = "";

					String readMoreTxt = m_sf.getString( "res_Click_here_to_go_back" );
					String readMoreGlossary = m_sf.getString( "res_Click_on_this_link_to1" );
	        		String anchorUp = "<a href=\""; 	//To close: </a>
	        		String fontStart = "><font face=\"Helvetica,Arial\" style=\" font-size: 11px\">";
	        		String fontStop = "</font></a>";

					// Look up the page
					if (layout != null) {
						m_currentAttrib = (LayoutAttribute)m_currentDevice.getElement( "SynthesizerAttribute" );
					} else {
						m_currentAttrib = (LayoutAttribute)m_currentDevice.getElement( "LayoutAttribute" );
					}

					if(m_currentAttrib != null)
					{
		    			if( menuStr == null ) 
					    {
		        			menuSel = null;
		    			}
		    			// A non-numeric cat or pos makes this constructor throw
		    			// NumberFormatException, which leads to the res_err_v2 error page.
		    			m_selectedCategory = new Integer( catStr );
		    			m_selectedPosition = new Integer( posStr );
		    			m_selectedMenu = menuSel;
		    			m_baseProductURI = (String)m_currentDevice.getElement("baseProductURI");
		    			catURL =  (String)catAttribute.getElement("contentURL");	    	
		    			posURL = (String)posAttribute.getElement("contentURL");
						// processing mode passed to the content device (1 = pass through)
						Integer checkWebPage = new Integer(1);
    		

					
						m_selectedCategory = new Integer(catStr);
						m_selectedPosition = new Integer(posStr);
							
									
						//
						// See if there is an alternate content page
						//		 
						if (m_altContentURLParam != null) 
						{
							m_contentURL = m_altContentURLParam;
						}

						// Order of precedence: altContent, then the category's contentURL, then
						// the position's. The processing mode comes from the category when its URL
						// is used, and otherwise from the position, even when the position has no
						// URL.
						if(m_contentURL == null) 
						{
							//
							// See if there is a category URL defined with content to render
							// if no URL for the category, then see if we have URL for position
							//

							if(catURL != null)
							{
								checkWebPage = howIsContentToBeProcessed(catAttribute);
								m_contentURL = catURL;
							}
							else
							{ 
								checkWebPage = howIsContentToBeProcessed(posAttribute);
								if(posURL != null)
								{
							    	m_contentURL = posURL;

									// Publishes the position's xmlURL and urlType the same way the
									// synthesize path does.
									urlXML = (String)posAttribute.getElement("xmlURL");

							 		if(urlXML == null)
										urlXML = "";
								
						  			pageContext.setAttribute("devRequest",urlXML);
							

				  					urlType = (String) posAttribute.getElement("urlType");

									if(urlType == null)
										urlType = "GET_POST";
				
				  					pageContext.setAttribute("urlType",urlType);
								 }		
							}
					
						}
						// On this path the link back to the device text map is printed before any
						// content.
						pageContext.getOut().println(anchorUp+m_baseServerURI+"/"+m_baseDeviceURI+"/"+"DeviceTextMap.jsp"+ "?" +"device"+"="+m_currentDevice.getElement("address")+"&textMap=true"+"\""+" title=\""+readMoreGlossary+"\""+fontStart+readMoreTxt+fontStop+"<hr>");

						documentation="documentation";
							
						// With no content URL, the menu tree of the selected position is drawn.
						// Example: with 5 positions and pos=2, the loop fetches positions 0, 1 and
						// 2 and draws position 2's tree. When pos is 5 or more, nothing is drawn.
						if(m_contentURL == null)
						{

							Integer numPositions = catAttribute.getNumPositions();
							PositionAttribute pattPosition = null;

							for(int position = 0; position < numPositions.intValue(); position++)
							{
								pattPosition =  (PositionAttribute)catAttribute.getElement(new Integer(position).toString());
								if(position == m_selectedPosition.intValue())
								{
									writeMenuTree(pattPosition);
									break;
								}
							}
						}
						else
						{
							// Example: "help/index.htm" is read from disk and written out, while
							// "status.jsp" goes through the contentDevice include along with its
							// processing mode.
							if(isStaticHTML(m_contentURL))
							{
								//
								// If it's static HTML then just write it out. Otherwise include the page
								//
								writeStaticHTMLToBrowser();

							}
							else
							{
						
								pageContext.include("contentDevice"+"?"+
												"contentDevice"
												+"="+m_currentDevice.getElement("address")
												+"&"+"processPage"
												+"="+checkWebPage.toString()
												+"&"+"contentURL"
												+"="+m_contentURL
												+"&"+"cat"
												+"="+m_selectedCategory
												+"&"+"pos"+"="+m_selectedPosition);
							}
						}
						// This runs after the content on every content-path branch that found a
						// layout, and it reads m_selectedCategory and m_selectedPosition, which
						// were set above.
						writeJavaScriptLinkToAlternateContent(documentation);
				    }
					else
					{
						// Reached when the device defines no layout attribute of the requested
						// kind.
						pageContext.include( "/" + "/ErrorPageInclude.jsp?param=nouse"+
											"&"+"message"+"="+"res_err_no_device_language_attrib"+
											"&"+"device"	+"="+m_currentDevice.getElement("address"));
					}
				}
			} 
			catch( Exception e )
		    {
					// Any failure while looking up or rendering leads to the device-specific error
					// page; a failure of that include is ignored.
					try 
					{
						pageContext.include( "/" + "/ErrorPageInclude.jsp?param=nouse"+
									"&"+"message"+"="+"res_err_v2"+
									"&"+"device"+"="+m_currentDevice.getElement("address"));
					}
					catch (Exception e2) 
					{
			       	}

			}
		}
		catch( EnumerationException e )
		{
		    // The device could not be resolved, so the error page is included without a device
		    // address.
		    LogFile.msg( "SingleContentTag " + e.toString());
		    // Problems locating the device in device dictionary
		    try {
				pageContext.include( "/" + "/ErrorPageInclude.jsp"+
									"?param=nouse"+"&"+"message"+"="+"res_err_v1" );
			}
			catch (Exception e2) {
			}
		}

		// SKIP_BODY on every path except the synthesize path, which sets EVAL_BODY_INCLUDE.
		return tagResult;
	}

	/**
	 * The container calls this only when doStartTag returned EVAL_BODY_INCLUDE, which happens on
	 * the synthesize path.
	 */
	public int doAfterBody()
	{
		return SKIP_PAGE;
	}

	private void writeJavaScriptLinkToAlternateContent(String documentation) 
	{
		// Example: device A, cat 0, pos 2 gives
		// "DeviceTextMap.jsp?device=A&cat=0&pos=2&textMap=true&altContent=documentation/". The
		// script's toolboxLink("x.htm") then navigates with altContent=documentation/x.htm, and
		// doStartTag takes that value as m_contentURL.
		String glossaryLink = new StringBuffer()
				.append("DeviceTextMap.jsp?device=")
				.append(m_currentDevice.getElement("address"))
				.append("&cat=")
				.append(m_selectedCategory.toString())
				.append("&pos=")
				.append(m_selectedPosition.toString())
				.append("&")
				.append("textMap")
				.append("=")
				.append("true")
				.append("&")				
				.append("altContent")
				.append("=")
				.append("documentation")
				.append("/")
				.toString();

		try 
		{
			// use JavaScript to navigate to the glossary link
						
			pageContext.getOut().println("<script language=\"JavaScript\">");
			pageContext.getOut().println("function toolboxLink(URL) {");
			pageContext.getOut().println(new StringBuffer()
											.append("window.location.href=\"")
											.append(glossaryLink)
											.append("\" + URL;")
										    .toString());
	
			pageContext.getOut().println("}");
			pageContext.getOut().println("</script>");

		} catch (Exception e) {
			// A write failure is only logged, and the rest of the page keeps rendering.
			System.out.println("Exception writing out the JavaScript: " + e.getMessage());
			LogFile.msg("Exception writing out the JavaScript: " + e.getMessage());
		}
	}
	/**
	 * Maps an attribute's synthesize and proxy settings to the processing mode number. synthesize
	 * takes precedence over proxy and is compared without regard to case. For example, "post_only"
	 * gives 20, any value other than GET_ONLY or POST_ONLY gives 28, proxy alone gives 2, and
	 * neither setting gives 1.
	 */
	private Integer howIsContentToBeProcessed(Attribute attr)
	{
		// processing modes: 1 = pass through, 2 = proxy, 12/20/28 = synthesize (GET only / POST only / both)
		Integer checkWebPage = new Integer(1);
		String synth = (String)attr.getElement("synthesize");
		String proxy = (String)attr.getElement("proxy");

		if(attr == null)
		{
			return(checkWebPage);
		}
										
 	 	if(synth != null)
		{
			if( synth.equalsIgnoreCase("GET_ONLY"))
			{	
				checkWebPage = new Integer(12);
			}
			else if ( synth.equalsIgnoreCase("POST_ONLY"))
			{
				checkWebPage = new Integer(20);
			}
			else
			{
				checkWebPage = new Integer(28);
			}
					
		}
	    else if(proxy != null)
		{
			checkWebPage = new Integer(2);
		}

		return(checkWebPage);

	}
	
	/**
	 * Copies a static HTML page into the response. The path is the HomePath preference plus the
	 * product URI plus m_contentURL, and it must stay within that product folder.
	 */
	private void writeStaticHTMLToBrowser()
	{
	    try 
		{
					
			String baseDirString = 
						new StringBuffer()
								.append(Preferences.getValue("HomePath"))
								.append(m_baseProductURI)
								.append("/")
								.toString();

			String filePathString = 
						new StringBuffer()
								.append(baseDirString)
								.append(m_contentURL.toString())
								.toString();

			// Canonical form resolves "..", so a content URL such as "../../x.htm" points outside
			// the base folder and is rejected before any file is opened.
			File staticFile = new File(filePathString).getCanonicalFile();
			if (!isInsideDirectory(new File(baseDirString).getCanonicalFile(), staticFile))
			{
				throw new IOException("Content path is outside the product folder: " + m_contentURL);
			}
					
 			FileInputStream fstream = new FileInputStream(staticFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fstream,"UTF-8"));
			StringBuffer sb = new StringBuffer();
			String line;
			// Lines are rejoined with "\n" whatever the file's own line endings were, and the
			// whole file is buffered first, so a read error prints nothing.
			while ((line = reader.readLine()) != null)	
			{
				sb.append(line).append("\n");
			}	
			reader.close();

			pageContext.getOut().print(sb.toString());

	    } catch (Exception e) 	{
			// Errors are logged and no content is written.
			System.out.println("Exception writing Static HTML to browser: " + e.getMessage());
			LogFile.msg("Exception writing Static HTML to browser: " + e.getMessage());
		}
    }

	/**
	 * Checks whether a canonical file path lies under a canonical base directory, using a string
	 * prefix test.
	 */
	private boolean isInsideDirectory(File baseDir, File file)
	{
		String basePath = baseDir.getPath();
		// The trailing separator keeps a base of "/home/prod" from accepting
		// "/home/product/x.htm", because the test is against "/home/prod/".
		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return file.getPath().startsWith(basePath);
	}

	private boolean isStaticHTML(String aPage)
	{
		// The last dot-separated token is taken as the extension. For example, "docs/page.HTML"
		// yields "HTML", which starts with "htm" once lowercased, so the result is true;
		// "page.jsp" gives false.
		StringTokenizer st = new StringTokenizer(aPage, ".");
		String fileExtension = null;
		Boolean isItAnHTMFile = false;

		while (st.hasMoreTokens()) 
		{
			fileExtension = st.nextToken();
		}

		if(fileExtension.toLowerCase().startsWith("htm"))
			isItAnHTMFile = true;

		return(isItAnHTMFile);

	}
	
	/**
	 * Writes the configure-device heading, the menu tree starting from menu "1", and then the
	 * selected menu's content page; any exception is logged and stops the remaining output.
	 */
	private void writeMenuTree(PositionAttribute mAttribute)
	{
		try
		{
			if(mAttribute.getNumMenus().intValue() == 0)
				return;

			String selectMenu = "";
			String configDescription = "";
			String configTitle = "";
						
			// writeMenu appends each menu's sub-index to this base, so the menu parameter becomes
			// a dotted path.
			String anchorUrl = 
								"servlet.controller"+
								"?"+"synthesizer"+"="+"DeviceTextMap.jsp"+
								"&"+"advDevice"+"="+m_currentDevice.getElement("address")+
								"&"+"cat"+"="+m_selectedCategory.toString()+
								"&"+"pos"+"="+m_selectedPosition.toString()+
								"&"+"menu"+"="+ //the menu number is appended to this string prior to use.
								"";

			if(m_sf != null)
			{
				selectMenu	= m_sf.getString( "res_Select_Menu");
				configTitle = m_sf.getString( "res_Configure_Device");
				configDescription = m_sf.getString( "res_Configure_Device_Text");
			}

			pageContext.getOut().println("<table class=\"hpTable\">" );
			pageContext.getOut().println("<tr>");
			pageContext.getOut().println("<td>");
			pageContext.getOut().println("<div class=\"hpPageTitle\" >"+configTitle+"</div>");
			pageContext.getOut().println("<div  class=\"hpPageText\" >"+configDescription+"</div>");
			pageContext.getOut().println("</td>");
			pageContext.getOut().println("</tr>");
			pageContext.getOut().println("</table>");

			pageContext.getOut().println("<!-- Main Content Area -->");
			pageContext.getOut().println("<div>");
			pageContext.getOut().println("<table class=\"hpTable\">");
			pageContext.getOut().println("<tr>");
			pageContext.getOut().println("<td>");
			pageContext.getOut().println("<div class=\"hpSection\">"+selectMenu+"</div>");
			pageContext.getOut().println("</td>");
			pageContext.getOut().println("</tr>");
			pageContext.getOut().println("</table>");

			// The tree starts at menu key "1" on level 0; writeMenu recurses through children and
			// siblings from there.
			writeMenu(mAttribute, "1", 0, anchorUrl, false);
			writeMenuContent(mAttribute);
		}
		catch(Exception e)
		{
			String s = "Exception writing Menu tree: " + e.getMessage();
			DebugOutput.println(s, 1);
			LogFile.msg(s);
		}
	}
	
	/**
	 * Draws one menu row and then recurses. The row's icon is a minus sign when the menu's
	 * sub-index equals the selection at its level, and a plus sign otherwise. The lastnode variant
	 * is used when no sibling follows. An expanded menu's children are drawn one level deeper
	 * before the menu's next sibling.
	 */
	private void writeMenu(PositionAttribute mAttribute,  String mIndex, int level, String urlBase, boolean isLastMenuInLevel)
	{
		String menuDescriptionKey = "";
		String menuTitleKey = "";
		String menuTitle = "";

		String imgSrc = "";

		Integer thisMenuNumber = null;

		MenuAttribute mattMenu = (MenuAttribute)mAttribute.getElement(mIndex);

		try
		{
			// With no selection at this level, the default of 0 means no menu here is expanded
			// unless its sub-index is 0.
			thisMenuNumber = (m_selectedMenu == null) ? null : m_selectedMenu.getSelection(level);

			if(thisMenuNumber == null)
			{
				thisMenuNumber = new Integer(0);
			}

			boolean isLastMenu = (!mAttribute.hasOtherSameLevelMenu(mIndex));

			if(Integer.parseInt(mattMenu.getSubIndex()) == thisMenuNumber.intValue())
			{
				if(isLastMenu)
				{
					imgSrc = "images/menus_minus_lastnode.gif";
				}
				else
				{
					imgSrc = "images/menus_minus_node.gif";
				}
			}
			else
			{
				if(isLastMenu)
				{
					imgSrc = "images/menus_plus_lastnode.gif";
				}
				else
				{
					imgSrc = "images/menus_plus_node.gif";
				}
			}

			menuTitleKey = (String)mattMenu.getElement("title");
			menuDescriptionKey = (String)mattMenu.getElement("description");
			if(m_sf != null)
			{
				menuTitle = m_sf.getString( menuTitleKey);
				m_sf.getString( menuDescriptionKey);
			}
			// Overwrites the shared urlXML field with the xmlURL of each menu drawn.
			urlXML = (String)mattMenu.getElement("xmlURL");

			String menuUrl = urlBase + mattMenu.getSubIndex();
			
			// Each link reopens this page in text-map mode with the advanced layout and this
			// menu's path.
			String anchorUrl = menuUrl + "&textMap=true" + "&layout=adv";
				
			pageContext.getOut().println("<!-- start navigation tree element -->");
			pageContext.getOut().println("<!-- The &nbsp; in the alt tags are used to make the navigation display as a tree view in text browsers much like it does in graphical browsers-->");
			pageContext.getOut().println("<div  style=\"height: 22px; \"><!--the previous div ensures Opera renders correctly-->");
			pageContext.getOut().println("<div style=\"height: 22px; position: relative; left; 0px;\">");

			// Draws one indent column for each ancestor level, reading m_verticalLineDraw entries
			// 0 to level-1, which the parent calls inserted.
			for (int i = 0; i < level; i++)
			{
					pageContext.getOut().println("<div style=\"text-align: left; width: 50px; position: relative; float: left; height: 22px;\" >");
					
					if((Boolean)m_verticalLineDraw.elementAt(i))
					{
						pageContext.getOut().println("<img src=\""+"images/menus_vert_line.gif\" alt=\"\" style=\"height: 22px;\"/>");
					}						
					pageContext.getOut().println("</div>");

			}

			pageContext.getOut().println("<div style=\"position: relative; float: left; height: 22px;\" >");
			pageContext.getOut().println("<a href=\""+anchorUrl+
			                             "\"><img src=\""+imgSrc+
										 "\" style=\"cursor: pointer;height: 22px;border: none;\" alt=\"+&nbsp;Picture representing a collapsed node in the tree view\"  title=\"Click to show the children of this element\"></a>");

			pageContext.getOut().println("</div>");
			
			pageContext.getOut().println("<table style=\""+"border: none;"+"\">"+
			                             "<tr>"+
			                             "<td style=\"vertical-align: middle;\">"+
			                             "<a href=\""+anchorUrl+
			                             "\" style=\"font-family: helvetica, arial; color: #3366cc; text-decoration: none; font-size: 12px;\">"+menuTitle+"</a>");

			pageContext.getOut().println("</td></tr></table></div>");
			pageContext.getOut().println("</div>");
			pageContext.getOut().println(" <!-- end navigation tree element -->");

			// Only the expanded menu's children are drawn. The entry recorded for this level is
			// true when siblings follow, so a connector line continues past the subtree. Example:
			// the base "...&menu=2" becomes "...&menu=2." for the children, whose links then end
			// in "2.1" and so on.
			if(Integer.parseInt(mattMenu.getSubIndex()) == thisMenuNumber.intValue() && mAttribute.hasSubMenu(mattMenu.getIndex()))
			{
				if(mAttribute.hasOtherSameLevelMenu(mattMenu.getIndex()))
				{
					m_verticalLineDraw.add(level, new Boolean(true));
				}
				else
				{
					m_verticalLineDraw.add(level, new Boolean(false));
				}

				String nextAnchorUrl = menuUrl + ".";
				
				MenuAttribute subMenu = mAttribute.nextSubMenu(mattMenu.getIndex());
				
				writeMenu(mAttribute, subMenu.getIndex(), level + 1, nextAnchorUrl, !mAttribute.hasOtherSameLevelMenu(mattMenu.getIndex()));
			}

			// Siblings are drawn after the expanded subtree, at the same level and with the same
			// URL base, so rows come out in display order.
			if(mAttribute.hasOtherSameLevelMenu(mattMenu.getIndex()))
			{
				MenuAttribute nextMenu = mAttribute.nextSameLevelMenu(mattMenu.getIndex());
				
				writeMenu(mAttribute, nextMenu.getIndex(), level, urlBase, !mAttribute.hasOtherSameLevelMenu(nextMenu.getIndex()));
			}
		}
		catch(Exception e)
		{
			// An exception ends this call, so its later siblings are not drawn; the parent call
			// still continues.
			String s = "Exception writing menu: " + e.getMessage();
			DebugOutput.println(s, 1);
			LogFile.msg(s);
		}
	}
	
	private void writeMenuContent(PositionAttribute mAttribute)
	{
		try
		{
			// The selection's string form is the key for its menu; when no menu was selected, this
			// call throws, the catch logs it, and nothing is included.
			Attribute selectedMenu = (MenuAttribute)mAttribute.getElement(m_selectedMenu.toString());

			if(selectedMenu != null)
			{
				m_contentURL = (String)selectedMenu.getElement("contentURL");
				
				// Replaces m_contentURL with the menu's page and includes it relative to the
				// product URI.
				pageContext.include(m_baseProductURI+"/"+m_contentURL);
			}
		}
		catch(Exception e)
		{
			String s = "Exception writing menu: " + e.getMessage();
			DebugOutput.println(s, 1);
			LogFile.msg(s);
		}
	}
}
