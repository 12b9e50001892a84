package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Represents a BooleanSelectListBoxTag JSP custom tag.
 */
@SuppressWarnings ("serial")
public class BooleanSelectListBoxTag extends TagSupport implements
        IHWEPConstants,
        IDevKitConstants
{

    /*  the following are used by this view:
     *  listFormat
     *      This is an identifier that tells what kind of on/off choice type is being used for this section
     *          Default---Uses the plain values 0 and 1.
     *          OffOn = Off/0 is zero position, On/1 is one position
     *          NoYes = No/0 is zero position, Yes/1 is one position
     *
     *  selectedItem
     *      This is the value associated in the list for the selected item (it will be blank if no selection is needed)
     *  selectName, selectId, selectAccesskey
     *      These simply override any default settings.
     */
    String listFormat = "DefaultFormat";
    String selectedItem = "DefaultSelected";
    String selectName = "DefaultName";
    String selectId = "DefaultId";
    String selectAccesskey = "DefaultAccesskey";

    public void setListFormat(String target){
        listFormat=target;
    }

    public void setSelectedItem(String target){
        selectedItem=target;		
    }

    public void setSelectName(String target){
        selectName=target;		
    }

    public void setSelectId(String target){
        selectId=target;		
    }

    public void setSelectAccesskey(String target){
        selectAccesskey=target;		
    }


    private Device m_currentDevice;
    private StringFactory m_sf;
    private DeviceStringMap m_dsm;

    // Writes a select box with exactly two options, valued 0 and 1. The device comes from the
    // "device" request attribute, falling back to the "advDevice" parameter. With neither, nothing
    // is written and the body is skipped.
    public int doStartTag(){

        //Initialize the needed item objects
        String device = (String)super.pageContext.getRequest().getAttribute("device");
        if ( null == device ) device = super.pageContext.getRequest().getParameter("advDevice");

        if ( null == device ) return SKIP_BODY;

        try{
            //Grab the ID
            m_currentDevice = ((DeviceEnumerator) super.pageContext.getSession().getAttribute("DeviceManager")).getDevice(device);
            if ( null == m_currentDevice ) throw new EnumerationException("No device " + device);
        }
        catch (Exception eX){
            LogFile.msg("BooleanSelectListBoxTag: doStartTag: " + eX.toString());
            //Something is wrong, show the error page
            try{
                super.pageContext.include("/"+ 
                        "/ErrorPageInclude.jsp?param=nouse&message=" + "res_err_v1");
            }
            catch (Exception e){
            }
            return SKIP_BODY;
        }

        //Get the important devkit items
        m_sf = (StringFactory)super.pageContext.getSession().getAttribute("GlobalStrings");
        m_dsm = (DeviceStringMap)m_currentDevice.getElement("DeviceStringMap");

        // The default format, and any format not matched below, keeps the plain "0" and "1" as
        // labels.
        String entryZero = "0";
        String entryOne = "1";

        //Replace the values with the applicable strings if needed
        if (listFormat.compareTo("OffOn")==0) {
            entryZero = m_sf.getString(m_dsm.getString("offOnZero"));
            entryOne = m_sf.getString(m_dsm.getString("offOnOne"));
        }
        else if (listFormat.compareTo("NoYes")==0) {
            entryZero = m_sf.getString(m_dsm.getString("noYesZero"));
            entryOne = m_sf.getString(m_dsm.getString("noYesOne"));
        }

        try{
            // Attributes that were never set are written as their literal defaults, e.g.
            // id="DefaultId".
            super.pageContext.getOut().println("<select id=\""+selectId+"\" " + "name=\""+selectName+"\" " + "accesskey=\""+selectAccesskey+"\" " + ">");

            super.pageContext.getOut().print("  <option value=0");
            // A null selectedItem, or any value other than "0" or "1", marks no option as
            // selected, so the browser shows the first one.
            if (selectedItem != null && selectedItem.compareTo("0")==0)
                super.pageContext.getOut().print(" selected");
            super.pageContext.getOut().println(">"+entryZero+"</option>");

            super.pageContext.getOut().print("  <option value=1");
            if (selectedItem != null && selectedItem.compareTo("1")==0)
                super.pageContext.getOut().print(" selected");
            super.pageContext.getOut().println(">"+entryOne+"</option>");

            super.pageContext.getOut().println("</select>");
        }
        catch(Exception ex){
            // Write failures are only printed; the tag still returns EVAL_BODY_INCLUDE.
            System.out.println("Exception writing BooleanSelectListBoxTag: " + 
                    ex.getMessage());
        }

        return EVAL_BODY_INCLUDE;
    }

}
