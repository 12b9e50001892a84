package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Handles the administrative settings form: it saves an accepted poll rate, then chooses where to
 * forward.
 */
public class ProcessAdministrativeSettingsRequest extends ComboDispatchee
implements IAlertsConstants {

	private HttpServletRequest m_request;
	private HttpServletResponse m_response;
	private String m_remoteHost;
	private String m_requestHeaders;
	private String m_queryString;
	private String m_requestURI;
	private ServletContext m_servletContext;
	private HttpSession m_sessionContext;


    private Device m_device;
    private String m_position;
    private String m_category;
    private Client m_client;

    private String device;
    private String m_hostAddress;


    public void doRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			IOException, EnumerationException {

		//initialize the parameters
		initializeParameters(request, response);

		//check the user-entered polling rate and save it
		if( gatherAndSetAdminPreferences() ) {
			// The forward path is set only when the poll rate is accepted; otherwise this dispatch
			// leaves it as it was.
			setForwardPath();
		}

	}

    private void initializeParameters(HttpServletRequest request,
			HttpServletResponse response) throws IOException, EnumerationException {

    	m_request = request;
    	m_response = response;

    	//By getting this parameter, we'll know user has submitted the form with polling rate field on administrative settings page.
    	device = m_request.getParameter("adminSettingsDevice");

        // extract the category and position indices from the request
        m_category = m_request.getParameter("cat");
        m_position = m_request.getParameter("pos");

        // get the Device object for the device with the requested address
        if (device != null) {
            // m_device is set only when "adminSettingsDevice" is present, yet both later steps
            // dereference it.
            m_device = getDevice(device);
        }


        // get the device manager for this session
        m_client = (Client) m_request.getSession().getAttribute("DeviceManager");
        m_hostAddress = (String) m_client.getElement("ClientName");

    }

	/**
	 * load the URL
	 *
	 */
	private void setForwardPath() {
        // The path checked is baseProductURI + "/" + the resource URI built from the request.
        String checkFileName;

        // create the "checkFileName" attribute dynamically, using info from the request
        // to locate where we need to go
        checkFileName = getResourceURI(true, true, true, false);

        // stick the model name on before the file name
        checkFileName = ((String)m_device.getElement("baseProductURI")) +
                                                "/" + checkFileName;
        StringBuffer checkFilePath = new StringBuffer(checkFileName);

        // A missing file forwards to the error page, with the checked path attached as
        // "additionalInfo", and m_returnType is not changed.
        if ( !doesResourceExistLocally(
        	checkFilePath, m_request.getSession().getServletContext()) ) {

        	//if the requested file does not exist, then configure the error page to be forwarded to.
            m_forwardPath.delete(0, m_forwardPath.capacity());
            // delete with capacity as the end clears the whole buffer, because StringBuffer.delete
            // clamps the end to the length.
            m_forwardPath
			.append("/ErrorPage.jsp?param=nouse")
			.append("&")
			.append("message")
			.append("=")
			.append("res_err_file_not_found");
            m_request.setAttribute("additionalInfo", checkFilePath);

        } else {
            // set the forward path for this dispatch to go to the correct content
            m_forwardPath.delete(0, m_forwardPath.capacity());

    	    // configure the forwarding path and append any required parameters
            m_forwardPath.append(m_request.getContextPath()+ "/" +
                                    "controller" + "/" + "device" + "/" +
                                    m_device.getElement("address"));

            //check for the textMap parameter which indicates user has requested to view the source code for the current page they're on.
            String textMap = m_request.getParameter("textMap");
            // Without "textMap" the request goes to the content page; with it, it goes to the text
            // map page.
            if ( textMap == null ) {
                //this is the normal case, dispatch to the device content page.
                m_forwardPath.append("/" + "DeviceContent.jsp" + "?param=nouse")
                            .append("&")
                            .append("device")
                            .append("=")
                            .append(m_device.getElement("address"))
                            .append("&")
                            .append("cat")
                            .append("=")
                            .append(m_category)
                            .append("&")
                            .append("pos")
                            .append("=")
                            .append(m_position);
            } else {
                //this is the case when user has requested the text map of the page they're on.
                m_forwardPath.append("/" + "DeviceTextMap.jsp" + "?param=nouse")
                            .append("&")
                            .append("device")
                            .append("=")
                            .append(m_device.getElement("address"));


	            // A category without a position defaults to pos=0. With no category, neither cat
	            // nor pos is added.
	            if (m_category != null) {
                    if (m_position == null ) {
                        m_forwardPath.append("&")
                                    .append("cat")
                                    .append("=")
                                    .append(m_category)
                                    .append("&")
                                    .append("pos")
                                    .append("=")
                                     //always default to first position if we got
						             //a category but no position
                                    .append("0");
                    } else {
                        m_forwardPath.append("&")
                                    .append("cat")
                                    .append("=")
                                    .append(m_category)
                                    .append("&")
                                    .append("pos")
                                    .append("=")
                                    .append(m_position);
                    }
	            }
                // textMap is always non-null in this branch, so it is always passed on.
                if( textMap != null ) {
                    m_forwardPath.append("&")
                                .append("textMap")
                                .append("=")
                                .append(textMap);
                }
            }

            // The return type is set to 2 only when the file exists.
            m_returnType = 2;

            //record the address of this device on the request
            m_request.setAttribute("device", m_device.getElement("address"));
        }
	}


	/**
	 * validate the polling rate and save it
	 *
	 * @return boolean
	 */
	private boolean gatherAndSetAdminPreferences() {

		// "pollrate" must be present, because a null value throws at the equals check.
		String pollRate = m_request.getParameter("pollrate");

        Attribute deviceLanguage = (Attribute) m_device.getElement( "DeviceLanguageAttribute" );

    	// Only 15000, 8000 and 4000 are accepted. Any other value returns false, and nothing is
    	// saved or forwarded.
    	if(pollRate.equals("15000")||pollRate.equals("8000")||pollRate.equals("4000"))
    	{
    	    // The rate is kept twice: as an Integer on the device's language attribute, and as a
    	    // string persisted under "alertsPollRate" for this device.
    	    deviceLanguage.setElement(":::PollRate", new Integer(pollRate));
    	    PersistenceManager.SaveObject("alertsPollRate", pollRate, device);
    	    return true;
    	}
    	else
    	{
    		return false;
    	}
	}

}
