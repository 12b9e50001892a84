/*
 * Renders a JSP "about" table listing toolbox version entries from the manifest's "version"
 * section, the servlet container version, the JRE version, and a name/version row for each device
 * known to the session's device manager. doStartTag first loads the session's string factory and
 * sets the spacing put before every colon. It then writes the label rows itself and calls each
 * helper in turn, and each helper appends its own value rows to the same page output at that point
 * in the table. Most failures are logged, and the tag still includes its body afterwards.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.Manifest;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.jsp.tagext.TagSupport;

public class AboutContentTag extends TagSupport implements IHWEPConstants
{
    private StringFactory m_sf;
    private String m_baseServerURI;
    private String m_baseProductURI;
    private String m_base;
    private String m_baseDeviceURI;
    private Device m_currentDevice;
    private LayoutAttribute m_synthesizerAttrib;
    private Attribute m_languageAttribute;
    private String m_layout;
    private Integer m_selectedCategory = null;
    private Integer m_selectedPosition = null;
	private String m_preColonSpace = null;

    /*
     * @see Tag#doStartTag()
     */
    public int doStartTag()
    {
        // Done outside the try block, so if the "GlobalStrings" session attribute is absent, the
        // null factory fails at the next line and the exception leaves doStartTag instead of being
        // logged.
        m_sf = (StringFactory) super.pageContext.getSession().getAttribute("GlobalStrings");
        
        // Reset on every call because the field outlives a single tag use, and both helpers read
        // it when they format their "key: value" rows.
        m_preColonSpace = "";
        
        String toolboxVersion = m_sf.getString("res_toolbox_version_2");
 		String tomcatVersion = m_sf.getString("res_Tomcat_server_version");
 		String jreVersion = m_sf.getString("res_Java_run_time");
 		String installedDevices = m_sf.getString("res_Installed_Devices");
		m_sf.getString("res_version");
		
		// compareToIgnoreCase returning 0 means the codes match regardless of case, so both "fr"
		// and "FR" select the spaced colon.
		if ( m_sf.getLanguage().compareToIgnoreCase("fr") == 0)
		  {	
			  // French puts a space before the colon
			  m_preColonSpace = " ";			  
		  }
 		
        try
        {
			// Each data row pairs a label cell with a value cell, and each separator row puts an
			// hr in both columns; every write goes to the same page writer, so the order of calls
			// here is the order of the table.
			super.pageContext.getOut().println("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
			super.pageContext.getOut().println("  <tr> ");
			super.pageContext.getOut().println("    <td width=\"50%\"> <font class=\"if\">" + toolboxVersion + m_preColonSpace + ":</font> ");
			super.pageContext.getOut().println("    </td>");
			super.pageContext.getOut().println("  </tr>");
			// Writes one row per manifest entry directly under the toolbox label row.
			displayToolboxWebAppVersion();
			super.pageContext.getOut().println("  </tr>");
			super.pageContext.getOut().println("  <tr> ");
			super.pageContext.getOut().println("    <td>");
			super.pageContext.getOut().println("      <hr>");
			super.pageContext.getOut().println("    </td>");
			super.pageContext.getOut().println("    <td> ");
			super.pageContext.getOut().println("      <hr>");
			super.pageContext.getOut().println("\t</td>");
			super.pageContext.getOut().println("  </tr>");
			super.pageContext.getOut().println("  <tr> ");
			super.pageContext.getOut().println("    <td width=\"50%\"> <font class=\"if\">" + tomcatVersion + m_preColonSpace + ":</font> ");
			super.pageContext.getOut().println("    </td>");
			// Concatenation prints "null" when the server info has no '/' separator, which leaves
			// the version null.
			super.pageContext.getOut().println("    <td width=\"50%\"> <font class=\"if\">" + getTomcatServerVersion() + "</font> </td>");
			super.pageContext.getOut().println("  </tr>");
			super.pageContext.getOut().println("  <tr> ");
			super.pageContext.getOut().println("    <td>");
			super.pageContext.getOut().println("      <hr>");
			super.pageContext.getOut().println("    </td>");
			super.pageContext.getOut().println("    <td> ");
			super.pageContext.getOut().println("      <hr>");
			super.pageContext.getOut().println("\t</td>");
			super.pageContext.getOut().println("  </tr>");
			super.pageContext.getOut().println("  <tr> ");
			super.pageContext.getOut().println("    <td width=\"50%\"> <font class=\"if\">" + jreVersion + m_preColonSpace + ":</font> ");
			super.pageContext.getOut().println("    </td>");
			super.pageContext.getOut().println("    <td width=\"50%\"> <font class=\"if\">" + getJREVersion() + "</font> </td>");
			super.pageContext.getOut().println("  </tr>");
			super.pageContext.getOut().println("  <tr> ");
			super.pageContext.getOut().println("    <td>");
			super.pageContext.getOut().println("      <hr>");
			super.pageContext.getOut().println("    </td>");
			super.pageContext.getOut().println("    <td> ");
			super.pageContext.getOut().println("      <hr>");
			super.pageContext.getOut().println("\t</td>");
			super.pageContext.getOut().println("  </tr>");
			super.pageContext.getOut().println("  <tr> ");
			super.pageContext.getOut().println("    <td width=\"50%\"> <font class=\"if\">" + installedDevices + m_preColonSpace + ":");			
			super.pageContext.getOut().println("      </font> </td>");
			super.pageContext.getOut().println("    <td width=\"50%\">");								
			super.pageContext.getOut().println("\t</td>");
			super.pageContext.getOut().println("  </tr>");
			// Appends one row per device under the installed-devices label; with no device
			// manager, nothing is added.
			displayDeviceContentVersions();
			super.pageContext.getOut().println("  <tr> ");
			super.pageContext.getOut().println("    <td>");
			super.pageContext.getOut().println("      <hr>");
			super.pageContext.getOut().println("    </td>");
			super.pageContext.getOut().println("    <td> ");
			super.pageContext.getOut().println("      <hr>");
			super.pageContext.getOut().println("\t</td>");
			super.pageContext.getOut().println("  </tr>");
			super.pageContext.getOut().println("</table>");
			super.pageContext.getOut().println(""); 
		
        }
        catch (Exception e)
        {
            // Any write failure stops the rest of the table, but it is logged to both stdout and
            // the log file, and the method still returns normally.
            System.out.println("Exception writing the About Toolbox page: " + e.getMessage());
            LogFile.msg("Exception writing the About Toolbox page: " + e.getMessage());
        }

        // The tag body is also written to the output after the generated table.
        return EVAL_BODY_INCLUDE;
        
    }
    
    /*
      * @see Tag#doAfterBody()
      */
    public int doAfterBody()
    {
        return EVAL_BODY_INCLUDE;
    }

	private void displayToolboxWebAppVersion()
	{		
	    // The web app's root path and the "DocumentPath" context attribute tell Manifest where to
	    // find the file.
	    String basePath = super.pageContext.getServletContext().getRealPath("/");
		String docPath = (String) super.pageContext.getServletContext().getAttribute("DocumentPath");
		String manifestFileName = "manifest.txt";
		// loads the manifest so that its sections can be read statically
		new Manifest(manifestFileName,basePath,docPath);	    
	    // If getSection throws, hash stays null and hash.size() below fails; that second failure
	    // is caught and logged, and no version rows are written.
	    Hashtable hash = null;
	    Manifest.ManifestElement e = null;
	    
	    try
	    {
	    	hash = Manifest.getSection("version");			  
	    }  
	    catch (Exception ex)
	    {          
	        System.out.println("Exception writing the About Toolbox page: " + ex.getMessage());
	        LogFile.msg("Exception writing the About Toolbox page: " + ex.getMessage());
	    }
	    
	    try
	    {
					
		    // Entries are looked up by Integer keys 0 to size-1 in order; for example, a section
		    // of three entries prints keys 0, 1 and 2. A gap in the keys yields a null element,
		    // and the exception it causes ends the loop.
		    for(int i=0; i < hash.size(); i++) 
		    {
			    super.pageContext.getOut().println("<tr>");
			    super.pageContext.getOut().println(" <td width=\"50%\"></td>");
				super.pageContext.getOut().println("<td width=\"50%\"><font class=\"if\">");
				e = (Manifest.ManifestElement)hash.get(new Integer(i));
				// For example, key "Build" and value "7" print as "Build: 7", or as "Build : 7"
				// when the language is French.
				super.pageContext.getOut().println(e.m_sKey + m_preColonSpace + ": " + e.m_sValue);
				super.pageContext.getOut().println("</font></td></tr>");
		    }	
	    }
	    catch (Exception ex)
        {
            System.out.println("Exception writing the About Toolbox page: " + ex.getMessage());
            LogFile.msg("Exception writing the About Toolbox page: " + ex.getMessage());
        }	 
	}
    
    private String getTomcatServerVersion()
    {
    	String tomcatVersion = null;
    	
    	StringTokenizer strToken;

    	String delim = "/";
    	
        // Servlet containers report server info as a name and a version separated by '/', so the
        // second token is taken as the version.
        strToken = new StringTokenizer(super.pageContext.getServletContext().getServerInfo(), delim);

  	  // Only the first token is checked; if no second token exists, nextToken throws
  	  // NoSuchElementException, and the catch in doStartTag handles it.
  	  if ( strToken.hasMoreElements() )
  	  {
  		  // skip the server name
  		  strToken.nextToken().trim();  		  
  		  tomcatVersion = strToken.nextToken().trim();
  	  }
  	  
  	  return tomcatVersion;
    }
    
    private String getJREVersion()
    {
    	// Reads the version of the JVM currently running the container.
    	return System.getProperty("java.version");
    }
    
    private void displayDeviceContentVersions()
    {
    	Device dev;    	
        Iterator e = null;
        

        // The device manager comes from the session; when it is missing, e stays null and the loop
        // below does nothing.
        DeviceEnumerator devMgr = (DeviceEnumerator) super.pageContext.getSession().getAttribute("DeviceManager");
        try
        {
            if (devMgr!=null)
            {
                // Enumerate(null) yields device keys, which are read as Strings and passed back to
                // getDevice.
                e = devMgr.Enumerate(null);
            }
        }
        catch (Exception ex)
        {
            System.out.println("Exception writing the device names and versions to the Toolbox About page: " + ex.getMessage());
            LogFile.msg("AboutContentTag: displayDeviceContentVersions: " + ex.toString());
        }        
        
        String deviceKey = "";
        
        // e is also null when Enumerate threw, so a failed enumeration leads to an empty device
        // list rather than an error.
        while ( e != null && e.hasNext() )
        {        	
        	
        	deviceKey = (String) e.next();
        	
        	// Each device has its own try, so a failure on one device skips only that row; the
        	// error goes to stdout only, not to LogFile.
        	try
        	{
	            dev = devMgr.getDevice(deviceKey);
	            
	            // Keys with no matching device are skipped silently.
	            if ( dev != null )
	            {
	    			super.pageContext.getOut().println("<tr>");
	    			super.pageContext.getOut().println(" <td width=\"50%\"></td>");
	    			super.pageContext.getOut().println("<td width=\"50%\"><font class=\"if\">");				
	    			// Prints the device's "name" and "deviceVersion" elements in the same
	    			// spaced-colon format as the manifest rows.
	    			super.pageContext.getOut().println(dev.getElement("name") + m_preColonSpace + ": " + dev.getElement("deviceVersion"));								
	    			super.pageContext.getOut().println("</font></td></tr>");
	            }
        	}
        	catch (Exception ex)
        	{
        		System.out.println("Exception writing the device names and versions to the Toolbox About page: " + ex.getMessage());
        	}
        }
    }    

}
