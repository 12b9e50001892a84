package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessCPButtonPressRequest extends ComboDispatchee implements IToolBoxConstants {
    // private members

    // servlet related
    private HttpServletRequest  m_request;
    private String              m_queryString;
    
    //device...
    private Device              m_device;

    //category and position
    private String m_position;
    private String m_category;
    
    //displayTextMapParam
    private String              m_displayTextMapParam;
    //Language Attribute
    private Attribute           m_langAttribute;

    /**
     * Handle a servlet request
     * 
     * @param request  The servlet request we are processing
     * @param response The servlet response we are creating
     * @throws IOException 
     * @throws ServletException 
     * @throws EnumerationException 
     */
    public void doRequest( HttpServletRequest request,
                           HttpServletResponse response )
    throws ServletException, IOException, EnumerationException {
        // Parse the parameters in the request...
        initializeParameters(request, response);
        
        // Parse the CP's control buttons information from the request...
        boolean success = createAndProcessRequest();
        
        if( success ) {
            // Use the parsed parameters to evaluate the request...
            setForwardPath();
        }
    }

    /*
     * Sets the forward path string
     *
     */
    private void setForwardPath() {
        //
        // Check the desired URI resource
        String baseURI = getResourceURI( true,
									     true,
									     true,
									     false
									   );
        StringBuffer phRes = new StringBuffer( (String)m_device.getElement( "baseProductURI" ) ).append( "/" ).append( baseURI );
        
        if( !doesResourceExistLocally( phRes,  m_request.getSession().getServletContext() ) ) {
            m_forwardPath.delete( 0, m_forwardPath.capacity() );
            m_forwardPath.append( "/ErrorPage.jsp" ).append( "?" )
                         .append( "param=nouse" ).append( "&" )
                         .append( "message" ).append( "=" )
                         .append( "res_err_file_not_found" );
            m_request.setAttribute( "additionalInfo", phRes );
        }
        else {
            m_forwardPath.delete( 0, m_forwardPath.capacity() );
            String contextPath = m_request.getContextPath();
            String includeType = "";
            if( m_request.getParameter("layout") != null ) {
                
                if (m_displayTextMapParam != null) { 
                    includeType = "DeviceTextMap.jsp";
                    }
                else { 
                    includeType = "Advanced.jsp";
                }
                
                m_forwardPath.append( contextPath ).append( "/" )
                             .append( "controller" ).append( "/" )
                             .append( "synthesizer" ).append( "/" )
                             .append( m_device.getElement( "address" ) ).append( "/" )
                             .append( "servlet.controller" ).append( "?" )
                             .append( "synthesizer" ).append( "=" )
                             .append( includeType )
                             .append( "&" )
                             .append( "advDevice" ).append( "=" )
                             .append( m_device.getElement( "address" ) )
                             .append( "&" )
                             .append( m_queryString );
            }
            else {
                if (m_displayTextMapParam != null) { 
                    includeType = "DeviceTextMap.jsp";                            
                }
                else { 
                    includeType = "DeviceContent.jsp";
                }
                
                m_forwardPath.append( contextPath ).append( "/" )
                             .append( "controller" ).append( "/" )
                             .append( "device" ).append( "/" )
                             .append( m_device.getElement( "address" ) ).append( "/" )
                             .append( includeType ).append( "?" )
                             .append( m_queryString );
            }
            
            m_returnType = 2;
            // Include the device address as an attribute in the request.
            m_request.setAttribute( "device", m_device.getElement( "address" ) );
        }
    }
    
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

        // Note that many pieces of information can be extracted from the
        // request; see the API for javax.servlet.http.HttpServletRequest.

        // get information about this request url...
        m_queryString = m_request.getQueryString();
        m_category = m_request.getParameter( "cat" );
        m_position = m_request.getParameter( "pos" );
        
        //get the text map param....
        m_displayTextMapParam = m_request.getParameter( "textMap" ); 

        // Get the address
        String address = m_request.getParameter( "device" );
        if (address != null)
            m_device = getDevice(address);
        else
            throw new IOException("res_err_device_not_available");

        // get control device group lang attribute...
        m_langAttribute = (Attribute)m_device.getElement( "DeviceLanguageAttribute" );
    }
    
    /*
     * Parse CP's control panel buttons presses from the request and
     * populate a HashMap which contains all the parameter names and 
     * their values and use that to populate the ControlGroup langAttribute
     * to update the STM.
     *
     */
    private boolean createAndProcessRequest() {
        boolean success = true;
        //Create map to hold the parameters and set them on langAttrib
        HashMap cp_values = new HashMap();
        
        if(m_request.getParameter( "PauseResume.x" ) != null) {
            //Pause or Resume a job
            String pauseStatus = (String) m_langAttribute.getDynElement( "PauseResume", null );
            if(pauseStatus != null) {
                //Change status... 
                if(pauseStatus.equals("1")){
                    cp_values.put("PauseResume", "2");
                }
                else {
                    cp_values.put("PauseResume", "1");
                }
            }
        } 
        else if(m_request.getParameter( "CancelJob.x" ) != null) {
            //Cancel a Job
            String currentJobId = (String) m_langAttribute.getDynElement( "CurrentJobId", null );
            if((currentJobId != null) && !currentJobId.equals("-1")) {
            	DebugOutput.println("CurrentJobId: " + currentJobId, 5);
                String jobType = (String) m_langAttribute.getDynElement( "CurrentJobType", currentJobId);
                if( ( jobType != null ) && jobType.equals("1")){
                	DebugOutput.println("CurrentJobType: " + jobType, 5);
                    cp_values.put("CancelJob", currentJobId);
            	}
            }
        }
        else if (m_request.getParameter( "Continue.x" ) != null) {
            //Continue button pressed
            cp_values.put("Continue", "1");
        }
 
        if(!cp_values.isEmpty()) {
            //update STM
            success = m_langAttribute.setMultipleElements(cp_values);
            if(!success) {
                //Set the error page
                processError( m_langAttribute );
            }
        }
        
        return success;
    }
    
    private void processError( Attribute langAttrib ) {
        // Clear the devicepath since processing failed...
        m_forwardPath.delete( 0, m_forwardPath.capacity() );

        String errno = langAttrib.getLastError();


        if ( errno == null ) {
            m_forwardPath.append( "/ErrorPage.jsp" ).append( "?" )
                         .append( "param=nouse" ).append( "&" )
                         .append( "message" ).append( "=" )
                         .append( "res_err_unknown" ).append( "&" )
                         .append( "device" ).append( "=" )
                         .append( m_device.getElement( "address" ) );
        } else {
            m_forwardPath.append( "/ErrorPage.jsp" ).append( "?" )
                         .append( "param=nouse" ).append( "&" )
                         .append( "message" ).append( "=" )
                         .append( errno ).append( "&" )
                         .append( "device" ).append( "=" )
                         .append( m_device.getElement( "address" ) );
        }
    }
}
