package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Represents a BooleanMapperTag JSP custom tag.
 */
@SuppressWarnings ("serial")
public class BooleanMapperTag extends TagSupport implements
        IHWEPConstants,
        IDevKitConstants
{
    /*  There are 3 attributes to this tag:
     *  1) booleanFormat
     *  This is an identifier that tells what kind of boolean or numeric choice type
     *  is being used for this dynamic table header.
     *     OffOn = Off/0 is first entry, On/1 is second
     *     NoYes = No/0 is first entry, Yes/1 is second
     *
     *  2) entryNumber
     *  Contains the entry number being mapped
     *
     *  3) rawOutput
     *  If ='true' then this tag will not do a lookup and simply display exactly what is sent
     */
    String booleanFormat = "DefaultFormat";
    String entryNumber = "Default";
    String rawOutput = "false";

    public void setBooleanFormat(String target){
        booleanFormat=target;
    }

    public void setEntryNumber(String target){
        entryNumber=target;		
    }

    public void setRawOutput(String target){
        rawOutput=target;		
    }

    private Device m_currentDevice;
    private StringFactory m_sf;
    private DeviceStringMap m_dsm;


    // Writes the label for entryNumber. The device comes from the "device" request attribute,
    // falling back to the "advDevice" parameter. With neither, nothing is written and the body is
    // skipped.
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
            // A device lookup failure is logged and the error page is included. Any failure of
            // that include is swallowed.
            LogFile.msg("BooleanMapperTag: doStartTag: " + eX.toString());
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

        try{
            String returnString = "";
            String entryZero = null;
            String entryOne = null;


            //Raw output is written as is, without a lookup
            if (rawOutput.compareTo("true")==0){
                returnString = entryNumber;
            }
            else{
                // The device map's value is passed to the global strings to get the shown text.
                // Only OffOn and NoYes are looked up; any other format leaves both entries null.
                if (booleanFormat.compareTo("OffOn")==0) {
                    entryZero = m_sf.getString(m_dsm.getString("offOnZero"));
                    entryOne = m_sf.getString(m_dsm.getString("offOnOne"));
                }
                else if (booleanFormat.compareTo("NoYes")==0) {
                    entryZero = m_sf.getString(m_dsm.getString("noYesZero"));
                    entryOne = m_sf.getString(m_dsm.getString("noYesOne"));
                }
                // Only "0" and "1" are mapped. Any other value is reported on stdout and leaves
                // returnString empty, so an empty line is written.
                if (entryNumber.compareTo("0") == 0) {
                    returnString = entryZero;
                }
                else if (entryNumber.compareTo("1") == 0) {
                    returnString = entryOne;
                }
                else
                    System.out.println("Boolean Mapper Tag:  Illegal value received for boolean mapping: " + entryNumber);	
            }

            super.pageContext.getOut().println(returnString);
        }
        catch(Exception ex){
            System.out.println("Exception writing EnumEntryMapperTag: Bad data Static XML tree?" + 
                    ex.getMessage());
        }

        // Reached with a device found, whether or not the write succeeded.
        return EVAL_BODY_INCLUDE;
    }
}
