/*
 * Renders a text-only site map of links for one device as a JSP custom tag. doStartTag finds the
 * device named by the request's "device" parameter in the session's DeviceManager. It then writes
 * two two-column category tables, one from the device's layout attribute and one from its
 * synthesizer attribute. writeCategoryEntries calls writeCategoryTable for each category, and that
 * calls writePositionEntries for categories without a content URL. After the tables it includes
 * the navigation JSPs, adds a network link for network-connected devices and an About link. The
 * device, the string factory and the base URIs are stored in fields by doStartTag before any
 * helper runs, so the helpers depend on that call order.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.net.URLEncoder;

import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag handler that writes straight to the page writer; the request values it reads are kept in
 * instance fields, so each doStartTag call overwrites what an earlier call left.
 */
public class DeviceTextMapTag extends TagSupport implements IHWEPConstants, IDevKitConstants
{
	  /**
	   * Server prefix taken from the session; it is joined with the product URI for m_base and is
	   * the root of the Advanced and About links.
	   */
	  private String m_baseServerURI;
      private String m_baseProductURI;
      private String m_baseDeviceURI;
	  /**
	   * Device address from its "address" element, used to point the generated links back at the
	   * same device.
	   */
	  private String m_baseAddress;
	  /**
	   * Prefix of the links back to this text map page; callers append "&cat=", "&pos=" and
	   * "&textMap=true".
	   */
	  private String m_baseURL;
      private String m_base;
      /**
       * Set in doStartTag and read by writeCategoryTable for the language attribute and the
       * address, so the helpers must run only after it is assigned.
       */
      private Device m_currentDevice;
      private LayoutAttribute m_layoutAttrib;
      private LayoutAttribute m_synthesizerAttrib;
	  private String m_layout;
	  private Integer m_selectedCategory = null;
	  private Integer m_selectedPosition = null;
      /**
       * Session "GlobalStrings" factory that turns resource keys into localized text; the helpers
       * skip localization when it is null, while the network and About links call it directly.
       */
      private StringFactory m_sf;

      private String deviceParam;
      private String controller;
	  private String synthesizerParam;
      private String categoryParam;
      private String positionParam;
      /**
       * Raw "menu" request parameter; writePositionEntries URL-encodes it before putting it in the
       * Advanced link.
       */
      private String menuParam;
      private String altContentParam;
      private String JSPName;
      private String servlet;
      private String altContentString;
      private String devRequestParam;
      private String urlTypeParam;

      /**
       * Read from the device's "Connection" element; only values starting with "Network" produce
       * the extra network link.
       */
      private String m_connectionType;

	  /**
	   * Returns SKIP_BODY whenever the device is found; if writing the links fails part way, the
	   * error page is included after the links written so far.
	   * Returns EVAL_BODY_INCLUDE when no device matches the "device" parameter, or after the
	   * error page is included. Only EnumerationException is caught here; other exceptions leave
	   * the method.
	   */
	  public int doStartTag()
	  {


		  // Key for the DeviceManager lookup; if no device matches it, no links are written and
		  // the tag body is evaluated instead.
		  String dev = super.pageContext.getRequest().getParameter("device");


		  try
		  {
			  // The enumerator is kept in the session under "DeviceManager"; a failed lookup
			  // surfaces as EnumerationException, which the outer catch handles.
			  DeviceEnumerator devEnum = (DeviceEnumerator) super.pageContext.getSession().getAttribute("DeviceManager");
			  m_currentDevice = devEnum.getDevice(dev);

			  super.pageContext.getRequest().getParameter("layout");

			  deviceParam = super.pageContext.getRequest().getParameter("advDevice");

			  controller = (String) super.pageContext.getAttribute("Controller");
			  synthesizerParam = super.pageContext.getRequest().getParameter("synthesizer");
			  categoryParam = super.pageContext.getRequest().getParameter("cat");
			  positionParam= super.pageContext.getRequest().getParameter("pos");
			  menuParam = super.pageContext.getRequest().getParameter("menu");
			  altContentParam = super.pageContext.getRequest().getParameter("altContent");
			  JSPName = super.pageContext.getRequest().getParameter("JSPName");
			  servlet = super.pageContext.getRequest().getParameter("servlet");
			  devRequestParam = (String) super.pageContext.getAttribute("devRequest");
			  urlTypeParam = (String) super.pageContext.getAttribute("urlType");

			  // Set only when the parameter is present, e.g. altContent=x gives "&altContent=x";
			  // otherwise the field is left as it was.
			  if(altContentParam != null)
			  {
			    altContentString = "&altContent=";
			    altContentString += altContentParam;
			    DebugOutput.println("altContentString = " + altContentString, 5);
              }


			  if(m_currentDevice != null)
			  {
				  // Fetched only for a found device; each later output step in this branch reads
				  // m_sf and the base fields set here.
				  m_sf = (StringFactory) super.pageContext.getSession().getAttribute("GlobalStrings");

				  m_layoutAttrib = (LayoutAttribute) m_currentDevice.getElement("LayoutAttribute");

				  // Both attributes are cast to LayoutAttribute and handed to
				  // writeCategoryEntries, which uses them before its own try block.
				  m_synthesizerAttrib = (LayoutAttribute)m_currentDevice.getElement("SynthesizerAttribute");
                  // Get the base URIs for the server and this specific device,
		          // and concatenate them to create the base URL
		          // (Used for the links)
		          m_baseServerURI = (String) super.pageContext.getSession().getAttribute("baseServerURI");
		          m_baseProductURI = (String)m_currentDevice.getElement("baseProductURI");
		          m_baseDeviceURI = (String)m_currentDevice.getElement("baseDeviceURI");
                  m_baseAddress = (String)m_currentDevice.getElement("address");
                  // For example, server "/tb" and product "prn" give m_base "/tb/prn/".
                  m_base = m_baseServerURI + "/" + m_baseProductURI + "/";
		          // With address "A1" this yields "DeviceTextMap.jsp?device=A1", a relative link
		          // back to this page.
		          m_baseURL = "DeviceTextMap.jsp?device=" + m_baseAddress;

                  // Layout categories are written first, then synthesizer categories, each as its
                  // own centered two-column table.
                  writeCategoryEntries(m_layoutAttrib);
                  writeCategoryEntries(m_synthesizerAttrib);

                  try
			      {
			          // The navigation includes sit in a one-column table; LeftNavLinks comes from
			          // the application root, while DeviceOtherLinks is resolved under the product
			          // URI, so each product supplies its own.
			          super.pageContext.getOut().println("<table><tr><td>");
			  	      super.pageContext.include("/LeftNavLinks.jsp");
	                  super.pageContext.getOut().println("</td></tr><tr><td>&nbsp;</td></tr><tr><td>");

                      super.pageContext.include(m_baseProductURI + "/DeviceOtherLinks.jsp");
                      super.pageContext.getOut().println("</td></tr></table>");


                                m_connectionType = (String)m_currentDevice.getElement("Connection");
                                DebugOutput.println("AdvancedContentTag:  Connection Type: " + m_connectionType,3);
                                if(m_connectionType != null && m_connectionType.startsWith("Network"))
                                {
                                  DebugOutput.println("AdvancedContentTag:  NETWORK Connection Detected. Inserting Network Link.",3);
                                  String URLBase = "";
                                  String HttpEX = "";
                                  String address = (String)m_currentDevice.getElement("address");
                                  String networkUrl;
                                  if(m_connectionType.compareTo("NetworkEX") == 0)
                                  {
                                    networkUrl = "http://"+ address + "/";
                                  }
                                  else
                                  {
                                    networkUrl = "http://"+ address + "/hp/jetdirect";
                                  }
                                  String networkTitle = m_sf.getString("res_cat_network_title");
                                  String networkDescr = m_sf.getString("res_cat_network_descr");
                                  // The network link opens in a new browser window; its title and
                                  // label come from the string factory.
                                  String extraInfo = " target=\"_blank\" ";
                                  super.pageContext.getOut().println("<br>");
                                  super.pageContext.getOut().println("<a href=\" ");
                                  super.pageContext.getOut().println(networkUrl + "\" " + extraInfo);
                                  super.pageContext.getOut().println("title =\"" + networkDescr + "\">" + "<font face=\"" + "Helvetica,Arial" + "\" size=\"" + "3" + "\"> " + networkTitle + "</font>" + "</a>");
                                }

    // Builds the About link, e.g. server "/tb" and address "A1" give
    // "/tb/controller/about/AboutToolbox.jsp?about=true&device=A1&textMap=true".
    String aboutBase = m_baseServerURI + "/controller/about/AboutToolbox" +  ".jsp?about=true";
    String url = aboutBase;
    String params="&device="  + m_baseAddress + "&textMap=true";
    url += params;
    String descr = m_sf.getString("res_Displays_the_software");
    String label = m_sf.getString("res_About_Toolbox");
	  super.pageContext.getOut().println("<br>");
   super.pageContext.getOut().println("<a href=\" ");

                  super.pageContext.getOut().println(url + " \" ");
        	          super.pageContext.getOut().println("title =\"" + descr + "\">" + "<font face=\"" + "Helvetica,Arial" + "\" size=\"" + "3" + "\"> " + label + "</font>" + "</a>");

			      }
			      catch(Exception ex)
			      {
			        // Any failure while writing links or including pages lands here, so output
			        // already written stays on the page and the error page follows it; a failure
			        // of that include is ignored.
			        LogFile.msg("DeviceTextMapTag: " + ex.toString());
			        try
			        {
			          super.pageContext.include("//ErrorPageInclude.jsp?param=nouse&message=res_err_unknown");
			        }
			        catch(Exception sub_ex)
			        {
			        }
			      }
			      // Reached whether or not the inner block failed, so a found device always skips
			      // the tag body.
			      return Tag.SKIP_BODY;
		      }

        }
		catch(EnumerationException e)
		{
			// Lookup failures are logged and followed by the error page, whose message key is
			// built below as "res_err_v1".
			LogFile.msg("DeviceTextMapTag: " + e.toString());

			try
			{
				String msg = "res_err_v" + 1;
				String JSP = "/ErrorPageInclude.jsp?param=";
				String param1 = "nouse";
				String ampersand = "&";

				String messageParam = "message";
				String equals = "=";
				JSP = "/" + JSP + param1 + ampersand + messageParam
					+ equals + msg;

				super.pageContext.include(JSP);

			}
			catch(Exception ex)
			{
			}
		}

		// Reached when no device matched or after the error page, so the tag body is then
		// included.
		return(Tag.EVAL_BODY_INCLUDE);
	  }

   /**
    * Lays out the categories of one attribute in two side-by-side cells, with the left cell
    * getting half the count rounded down; e.g. 5 categories put rows 0 and 1 on the left and rows
    * 2 to 4 on the right. Exceptions inside the try are logged and end the output of this table.
    */
   private void writeCategoryEntries(LayoutAttribute layoutAttribute)
   {
       LayoutAttribute layAttr = layoutAttribute;
       layAttr.getNameIterator(null);
       Integer numCategories = layAttr.getNumCategories();
       int numRows = numCategories.intValue();

	   String cat = "";
	   String pos = "";

	   try
	   {
		   int splitCol = numRows / 2;

          // Create the table entry
          super.pageContext.getOut().println("<div align=\"center\"><center><table border=\"0\" width=\"90%\"><tr><td width=\"50%\" valign=\"top\">");
          // Create table rows
          for(int row = 0; row < splitCol; row++)
		  {
		      // Each row number is also the category key; writeCategoryTable looks it up by its
		      // decimal string, so categories are expected under keys "0" up to the count minus
		      // one.
		      writeCategoryTable(new Integer(row), layoutAttribute);
	      }
		  super.pageContext.getOut().println("         </td><td width=\"50%\" valign=\"top\">");
          for(int row = splitCol; row < numCategories.intValue(); row++)
		  {
		      writeCategoryTable(new Integer(row), layoutAttribute);
	      }
		  super.pageContext.getOut().println("         </td></tr></table></center></div>");
		} // end try
		catch (Exception ecw)
		{
			System.out.println("Exception writing Device Content category entries: " + ecw.getMessage());
			LogFile.msg("Exception writing Device Content category entries: " + ecw.getMessage());
		} // end exception handling

   } // end writeCategoryEntries


   /**
    * Writes one category box: a bold title row, then either a single link when the category has a
    * content URL or a list of position links when it has none.
    */
   private void writeCategoryTable(Integer category, LayoutAttribute layoutAttribute)
   {
	  String tmpLocalizedTitle = null;
	  String tmpLocalizedDescr = null;
      try
      {
		  // A missing category key leaves the cast result null and the next call throws; the catch
		  // below logs it and skips only this category.
		  CategoryAttribute categoryAttribute = (CategoryAttribute)layoutAttribute.getElement(category.toString());
		  String title = (String)categoryAttribute.getElement("title");
		  String descr = (String)categoryAttribute.getElement("description");
		  String tabType = (String)categoryAttribute.getElement("tabType");
		  String href = (String)categoryAttribute.getElement("contentURL");
     Attribute langAttr = null;
     langAttr = (Attribute)m_currentDevice.getElement("DeviceLanguageAttribute");
		  // Only "advanced" categories have their href rewritten into a JavaScript call that opens
		  // a new window.
		  if (tabType != null && tabType.equals("advanced"))
		  {
        // With a proxy language attribute the content URL becomes a relative path, e.g.
        // "/adv/page.jsp" becomes "adv/page.jsp"; otherwise it is routed through the controller
        // servlet with cat=1 and pos=0.
        if(langAttr != null && langAttr instanceof ProxyAttribute)
        {
          String URL = href;
          int len = URL.length();
          if(URL.startsWith("/") )
            URL = URL.substring(1,len);
          href = URL;
        }
        else
        {
  			  href = "servlet.controller" + "?" + "synthesizer" + "=" + href + "&" + "advDevice" + "=" +
  			  m_currentDevice.getElement("address") + "&" +  "cat" + "=" + "1" + "&" + "pos" + "=" + "0";
        }
  		  // Wraps either form, e.g. "adv/page.jsp" becomes
  		  // "Javascript:launchNew('adv/page.jsp');".
  		  href = "Javascript:launchNew('" + href + "');";
		  }
		  // Titles and descriptions are resource keys; the localized text replaces them only when
		  // the factory returns non-null, so an unknown key falls back to the raw key.
		  if (m_sf != null)
		  {
			  tmpLocalizedTitle = m_sf.getString(title);
			  tmpLocalizedDescr = m_sf.getString(descr);
  		  } // end if
	      // The placeholder applies only when no title element exists, and a localized title found
	      // above still overrides it.
	      if (title == null) {title = "No Category Title Provided"; descr = "";}
		  if (tmpLocalizedTitle != null) title = tmpLocalizedTitle.toString();
		  if (tmpLocalizedDescr != null) descr = tmpLocalizedDescr.toString();

          // Create the table entry
	      String temp = "";
          super.pageContext.getOut().println(
			  temp +
			  "<table border=\"0\" width=\"90%\">" +
			  "<tr>" +
			  "<td width=\"100%\">" +
			  "<font size=\"3\" face=\"Arial\">" +
			  "<b>" +
			  title +
              "</b>" +
			  "</font>" +
			  "</td>" +
			  "</tr>" +
              "<tr>" +
                "<td width=\"100%\">"
		      );

          if(href != null)
		  {
			  // Non-advanced categories with a content URL link back to this page at position 0
			  // rather than to the URL itself.
			  if (tabType != null && tabType.equals("advanced"))
			  {

	      	      super.pageContext.getOut().println(
                    "<ul>" +
	                "<li>" +
			        "<a href=\"" + href + "\"" +
                    " title=\"" + descr + "\">" +
		            "<font size=\"3\" face=\"Arial\">" +
				    title +
				    "</font>" +
			        "</a>" +
			        "</li>" +
                    "</ul>"
		          );
			  } // end if
			  else
			  {
	      	      super.pageContext.getOut().println(
                    "<ul>" +
	                "<li>" +
			        "<a href=\"" + m_baseURL +
				    "&cat=" + category.toString() +
				    "&pos=0" + "&textMap=true" + "\"" +
                    " title=\"" + descr + "\">" +
		            "<font size=\"3\" face=\"Arial\">" +
				    title +
				    "</font>" +
			        "</a>" +
			        "</li>" +
                    "</ul>"
			      );
			  }
		  }
		  else
		  {


		      // Output Position Links
		      if(categoryAttribute.getNumPositions().intValue() > 0)
              {
                  // Categories without a content URL list their positions instead; a category with
                  // zero positions gets only its title row.
                  writePositionEntries(categoryAttribute, category, layoutAttribute);
              }
          }

          // Closes the box opened above even when no links were written.
          super.pageContext.getOut().println(" </td></tr><tr><td width=\"100%\">" + "</td></tr></table>");

      } // end try
      catch (Exception ecwt)
      {
          System.out.println("Exception writing Device Content category tables: " + ecwt.getMessage());
          LogFile.msg("Exception writing Device Content category tables: " + ecwt.getMessage());
      } // end exception handling

   } // end writeCategoryTable

  /**
   * Writes one list item per position, keyed "0" up to the count minus one. The link target
   * depends on the position's JSP element: "Advanced.jsp" positions go through the synthesizer
   * controller under the server URI with layout=adv, and all others link back to this page with
   * the category and position numbers.
   */
  private void writePositionEntries(CategoryAttribute categoryAttribute, Integer category, LayoutAttribute layoutAttribute)
  {
      Attribute layAttr = layoutAttribute;
      layAttr.getNameIterator(null);
      Integer numPositions = categoryAttribute.getNumPositions();
      int numRows = numPositions.intValue();
	  String tmpLocalizedTitle = null;
      String tmpLocalizedDescr = null;
      String cat = "";
      String temp = "";


	  try
		{
            PositionAttribute positionAttribute = null;
			for (int row = 0; row < numRows; row++)
			{
                Integer position = new Integer(row);
                // Any exception in a row, such as a missing position or JSP element, is caught
                // outside the loop, so the remaining positions are not written.
                positionAttribute = (PositionAttribute)categoryAttribute.getElement(position.toString());
                String title = (String)positionAttribute.getElement("title");
                String descr = (String)positionAttribute.getElement("description");
                String JSP = (String)positionAttribute.getElement("JSP");
                String xmlURL = (String)positionAttribute.getElement("xmlURL");

 			  // Determine the correct title and description from the string bundle
 			  if (m_sf != null)
 			  {
 				  tmpLocalizedTitle = m_sf.getString(title);
 				  tmpLocalizedDescr = m_sf.getString(descr);
 	  		  } // end if
 		      if (tmpLocalizedTitle != null) title = tmpLocalizedTitle.toString();
 		      if (tmpLocalizedDescr != null) descr = tmpLocalizedDescr.toString();

			  // The anchor opening, its URL and its closing part are written by separate println
			  // calls, and the branch below supplies only the URL.
			  super.pageContext.getOut().println(
			      temp +
                  "<ul>" +
				  "<li>" +
			      "<a href=\""
			    );
					// Determine with which JSP the current position is associated
					if(JSP.compareTo("Advanced.jsp") == 0)
					{
					    // The menu value comes from the request, so it is encoded before being echoed into the link
					    String menu = (menuParam == null) ? "null" : URLEncoder.encode(menuParam, "UTF-8");
					    // E.g. server "/tb", address "A1", category 2, position 3 and menu "a b"
					    // give
					    // "/tb/controller/synthesizer/A1/servlet.controller?synthesizer=DeviceTextMap.jsp&advDevice=A1&cat=2&pos=3&menu=a+b&textMap=true&layout=adv";
					    // a missing menu is written as the text "null".
					    super.pageContext.getOut().println(m_baseServerURI + "/" + "controller" + "/" + "synthesizer"
					           + "/" + m_baseAddress + "/" +  "servlet.controller" + "?" + "synthesizer" + "=" +
					           "DeviceTextMap.jsp" + "&" + "advDevice" + "=" + m_baseAddress + "&cat=" +
					           category.toString() + "&pos=" + position.toString()
					           + "&menu=" + menu + "&textMap=true" + "&layout=adv");
					}
					else
					{
					    // With m_baseURL "DeviceTextMap.jsp?device=A1", category 2 and position 3
					    // this gives "DeviceTextMap.jsp?device=A1&cat=2&pos=3&textMap=true".
					    super.pageContext.getOut().println(
			               m_baseURL +
				           "&cat=" + category.toString() +
				           "&pos=" + position.toString() + "&textMap=true"
			            );
					}

			        // Closes the quoted URL, then adds the description as the tooltip and the
			        // title as the link text.
			        super.pageContext.getOut().println(
			            "\"" +
                        " title=\"" + descr + "\">" +
		                "<font size=\"3\" face=\"Arial\">" +
				        title +
				        "</font>" +
			            "</a>" +
			            "</li>" +
			            "</ul>"
			            );

			} // end for
      } // end try
      catch (Exception epc)
      {
          // Failures are printed to standard output and written to the log file; nothing is shown
          // on the page.
          System.out.println("Exception writing Position entries: " + epc.getMessage());
          LogFile.msg("Exception writing Position entries: " + epc.getMessage());
      } // end exception handling

  } // end writePositionEntries


}
