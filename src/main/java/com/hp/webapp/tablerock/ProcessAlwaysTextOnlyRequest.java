package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProcessAlwaysTextOnlyRequest extends ComboDispatchee implements IToolBoxConstants {
    // servlet request/response
    private HttpServletRequest  m_request = null;
    private HttpServletResponse m_response = null;

    // Entity making the request...
    private String m_remoteHost = null;

    // servlet related
    private String m_requestHeaders = null;
    private String m_queryString = null;
    private String m_requestURI = null;
    private String m_propFilename = null;
    private ServletContext m_servletContext = null;
    private HttpSession m_sessionContext = null;

    // device-related
    private Device  m_device = null;

    // form-related
    private String  alwaysTextOnlyCheckbox = null;
    private String device = null;

    // constructor
    public ProcessAlwaysTextOnlyRequest() {
    }

    //
    // Template method implementation
    //
    /**
     * Handle a servlet request
     *
     * @param   request  The servlet request we are processing
     * @param   response The servlet response we are creating
     *
     */
    public void doRequest(HttpServletRequest request, HttpServletResponse response)
    throws java.io.IOException, EnumerationException {
        try {
            try {
                // Parse the parameters in the request
                initializeParameters(request, response);
            } catch (EnumerationException enumEx) {
                throw enumEx;
            }

            // Process the parameters in the request
            saveAlwaysTextOnlyParam();

            // create forwarding path
            setForwardPath();
        } catch (java.io.IOException ex) {
            throw ex;
        }
    }

    /* ### private methods ###################################################################### */

    /*
     * Initialize the servlet parameters
     *
     * @param   request  The request
     * @param   response The response
     *
     * @throws java.io.IOException if an input or output error is
     *  detected when the servlet handles the GET request
     *
     */
    private void initializeParameters(HttpServletRequest request,
                                      HttpServletResponse response)
    throws java.io.IOException, EnumerationException {
        // Initialize members from required parameters
        m_request = request;
        m_response = response;

        // Note that many pieces of information can be extracted from the
        // request; see the API for javax.servlet.http.HttpServletRequest.

        // Get general information about this request...
        m_requestURI = m_request.getRequestURI();
        m_remoteHost = m_request.getRemoteHost();
        m_queryString = m_request.getQueryString();

        // Initialize our session and related context variables
        m_sessionContext = m_request.getSession();
        m_servletContext = m_request.getSession().getServletContext();

        // Get the parameter values we need to process
        device = m_request.getParameter("device");
        alwaysTextOnlyCheckbox = m_request.getParameter("alwaysTextOnlyCheckbox");

        // Get device obj so we can update it
        if (device != null) {
            m_device = getDevice(device);
        }

        // Set the string factory for this connection...
        if (m_device != null) {
            m_propFilename = (String)m_device.getElement("localizationBaseName");
            setStringFactory(m_request, m_propFilename);
        }
    }
    
    /**
     * Saves AlwaysTextOnly checkbox setting to persistence
     *
     */
    private void saveAlwaysTextOnlyParam() {
        try {
            if (alwaysTextOnlyCheckbox == null) {
                alwaysTextOnlyCheckbox = "false";
            } else {
                alwaysTextOnlyCheckbox = "true";
            }

            // Save the setting for this device and remote host
            PersistenceManager.SaveObject(
                "alwaysTextOnly", alwaysTextOnlyCheckbox,
                device, m_remoteHost
            );
        }
        catch( Exception ex ) {
            System.out.println( "Exception saving AlwaysTextOnly setting to persistence: " + ex.getMessage() );
            LogFile.msg( "Exception saving AlwaysTextOnly setting to persistence: " + ex.getMessage() );
        }
    }

    /**
     * Sets the forward path string
     *
     */
    private void setForwardPath() {
        //
        // Check the desired URI resource
        StringBuffer phRes = new StringBuffer();
        String baseURI = getResourceURI( true, true, true, false );
        phRes.append( "/" ).append( baseURI );

        if( !doesResourceExistLocally( phRes,  m_request.getSession().getServletContext() ) ) {
            m_forwardPath.delete( 0, m_forwardPath.capacity() );
            m_forwardPath.append( "/ErrorPage.jsp" ).append( "?" )
                         .append( "param=nouse" ).append( "&" )
                         .append( "message" ).append( "=" )
                         .append( "res_err_file_not_found" );
            m_request.setAttribute( "additionalInfo", ( phRes.toString() ) );
        }
        else {
            m_forwardPath.delete( 0, m_forwardPath.capacity() );
            String contextPath = m_request.getContextPath();
            m_forwardPath.append( contextPath ).append( "/" )
                         .append( "controller" ).append( "/" )
                         .append( "device" ).append( "/" )
                         .append( m_device.getElement( "address" ) );
            String textMap = m_request.getParameter( "textMap" );

            if( textMap == null ) {
                m_forwardPath.delete( 0, m_forwardPath.capacity() );
                m_forwardPath.append( "/ErrorPage.jsp" ).append( "?" )
                             .append( "param=nouse" ).append( "&" )
                             .append( "message" ).append( "=" )
                             .append( "res_err_file_not_found" );
                m_request.setAttribute( "additionalInfo", phRes );
                }
            else {
                m_forwardPath.append( "/DeviceTextMap.jsp" ).append( "?" )
                             .append( "param=nouse" ).append( "&" )
                             .append( "device" ).append( "=" )
                             .append( m_device.getElement( "address" ) )
                             .append( "&" )
                             .append( "textMap" ).append( "=" )
                             .append( textMap );
                m_returnType = 2;
            }
            // Include the device address as an attribute in the request.
            m_request.setAttribute( "device", m_device.getElement( "address" ) );
        }
    }
}
