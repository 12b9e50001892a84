package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.HttpRequest;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.MapAttribute;
import com.hp.webapp.tablerock.devkit.PropAttribute;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class handles device content urls: the content is either proxied
 * from the device, synthesized, or included from a local resource into
 * the response.
 */
public class ProcessContentURLRequest extends ComboDispatchee {
    // servlet request/response
    private HttpServletRequest  m_request = null;
    private HttpServletResponse m_response = null;

    // Entity making the request...
    private String m_remoteHost = null;

    // servlet related
    private String m_queryString = null;
    private String m_requestURI = null;
    private ServletContext m_servletContext = null;
    private HttpSession m_sessionContext = null;

    // device- and category-related
    private Device  m_device = null;
    private String  m_contentURL = null;
    private String m_category;
    private String m_position;


    public ProcessContentURLRequest() {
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
     * @throws java.io.IOException if an input or output error is
     *  detected when the servlet handles the GET request
     * This method describes what to do when the forwarding request
     * has received a URI that has been identified as a content URL
     * @throws EnumerationException
     */
    public void doRequest(HttpServletRequest request, HttpServletResponse response)
                 throws java.io.IOException, ServletException, EnumerationException
    {
        try {
            // Parse the parameters in the request
            initializeParameters(request, response);
        }
        catch( java.io.IOException io ) {
            // send the user to an error page
            m_forwardPath.delete(0, m_forwardPath.capacity());
            m_forwardPath.append("/ErrorPageInclude.jsp").append("?")
                       .append("param=nouse").append("&")
                       .append("message").append("=")
                       .append(io.getMessage());
            m_request.setAttribute("additionalInfo", request.getParameter("device"));

            return;
        }

        // Process the content url in the request
        includeContentURL();
    }

    /*
     * Initialize the servlet parameters
     *
     * @param   request  The request
     * @param   response The response
     *
     * @throws java.io.IOException if an input or output error is
     *  detected when the servlet handles the GET request
     * @throws EnumerationException
     *
     */
    private void initializeParameters(HttpServletRequest request,
                                      HttpServletResponse response)
    throws java.io.IOException, EnumerationException
    {
        // Initialize members from request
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
        String device = m_request.getParameter("contentDevice");
        m_contentURL = m_request.getParameter("contentURL");

        // Get category and position, used to look up the synthesizer request
        m_category = m_request.getParameter( "cat" );
        m_position = m_request.getParameter( "pos" );

        // Get the device instance
        m_device = getDevice(device);

        // Specify caching for 60*60 seconds/hour seconds...
        m_response.setHeader("Cache-Control", "public, max-age=3600");
    }

    /*
     * Requests content at a location particular to the context of the url sent into
     * this servlet.
     *
     * @throws java.io.IOException if an input or output error is
     *  detected when the servlet handles the GET request
     *
     */
    private void includeContentURL()
    throws java.io.IOException,ServletException
    {

        // Check the desired URI resource
        StringBuffer phRes;
        if(!m_contentURL.startsWith("/")) {
            String baseProductURI = (String)m_device.getElement( "baseProductURI" );
            phRes = new StringBuffer(baseProductURI + "/" + m_contentURL);
        }
        else {
            phRes = new StringBuffer(m_contentURL);
        }

        if(isProxiedRequest()) {
            if(processDevice(phRes.toString())) {
                m_request.getRequestDispatcher( m_forwardPath.toString() ).include(m_request, m_response);
                m_forwardPath.delete(0, m_forwardPath.capacity());
            }
        }
        else if(doesResourceExistLocally(phRes,  m_servletContext)) {
            // Determine if the Synthesizer should get involved
            if (isSynthesizedRequest()) {
                processSynthesizedRequest(synthesizeOnSetOrRetrieve(), phRes.toString());
            }
            else {
                m_request.getRequestDispatcher(m_forwardPath.toString()).include(m_request, m_response);
                m_forwardPath.delete(0, m_forwardPath.capacity());
            }
        }
        else { // send the user to an error page
            m_forwardPath.delete( 0, m_forwardPath.capacity() );
            m_forwardPath.append( "/ErrorPageInclude.jsp" ).append( "?" )
                         .append( "param=nouse" ).append( "&" )
                         .append( "message" ).append( "=" )
                         .append( "res_err_file_not_found" );
            m_request.setAttribute( "additionalInfo", phRes );

            m_request.getRequestDispatcher(m_forwardPath.toString()).include(m_request, m_response);
            m_forwardPath.delete( 0, m_forwardPath.capacity() );
        }
    }

    /**
     * Determine if the request contains the proxy bit and
     * the strategy attribute is a proxystrategy impl.
     */
    private boolean isProxiedRequest() {
        boolean shouldBeProxied = false;

        try {
            Integer bitfield = new Integer( m_request.getParameter("processPage") );

            if ((bitfield.intValue() & 2) == 2) {
                // ok, processPage's 'dsa bit' is set, now check the strategy attribute
                Attribute langAttribute = (Attribute)m_device.getElement( "DeviceLanguageAttribute" );
                if (langAttribute != null && langAttribute instanceof ProxyAttribute ) {
                    shouldBeProxied = true; // yep, config says we should be proxied
                }
            }
        }
        catch( Exception e ) {
            String errString = "bad parameter: " + e.getMessage();
            DebugOutput.println( errString, 5 );
            LogFile.msg( errString );
        }

        return shouldBeProxied;
    }

    /**
     * Determine if the request contains the synthesizer bit and
     * the strategy attribute is a synthesizerstrategy impl.
     */
    private boolean isSynthesizedRequest() {
        boolean shouldBeSynthesized = false;

        try {
            Integer processBit = new Integer( m_request.getParameter("processPage") );

            if ((processBit.intValue() &  4) ==  4) {
                // ok, processPage's 'synthesizer bit' is set, now check the strategy attribute
                Attribute langAttribute = (Attribute)m_device.getElement( "DeviceLanguageAttribute" );
                if (langAttribute != null && langAttribute instanceof MapAttribute ) {
                    shouldBeSynthesized = true; // yep, config says we should be synthesized
                }
            }
        }
        catch( Exception e ) {
            String errString = "bad parameter: " + e.getMessage();
            DebugOutput.println( errString, 5 );
            LogFile.msg( errString );
        }

        return shouldBeSynthesized;
    }

    /**
     * @return The action to take on submit or retrieve: Null indicates no
     * device submission or retrieve - just send url back with hmtl layout
     * attached.
     */
    private String synthesizeOnSetOrRetrieve() {
        int processBit = (new Integer( m_request.getParameter("processPage") )).intValue();

        if ((processBit &  8) ==  8) {
            return "sendRequestToDevice";
        }

        return null;
    }

    /*
        Get the request from the Synthesizer device element
    */
    private String getSynthesizerRequest()
    {
        CategoryAttribute cattrib = (CategoryAttribute)
                    ((LayoutAttribute)m_device.getElement( "LayoutAttribute" ))
                    .getElement(m_category);
        PositionAttribute pattrib = (PositionAttribute)cattrib.getElement(m_position);
        return (String)pattrib.getElement( "xmlURL" );

    }

    private void processSynthesizedRequest(String action, String contentURL)
    throws java.io.IOException, ServletException {
        // Submit the synthesizer request to the device attribute...
        if(processDevice(action, getSynthesizerRequest())) {
            m_request.getRequestDispatcher( m_forwardPath.toString() ).include(m_request, m_response);
            m_forwardPath.delete(0, m_forwardPath.capacity());
        }
        else {
            // append the "devResponse" param to the page for output
            StringBuffer forwardURL = new StringBuffer(contentURL).append("?")
                                     .append("devResponse").append("=")
                                     .append("deviceResponse");
            m_request.getRequestDispatcher( forwardURL.toString() ).include(m_request, m_response);
            m_forwardPath.delete(0, m_forwardPath.capacity());
        }
    }


    private boolean processDevice( String request, String contentURL ) {
        boolean returnVal = false;

        // Retrieve or setup depending on settings in the processPage bit
        // Get devices Synthesizer Attribute
        Attribute languageAttribute = (Attribute)m_device.getElement( "DeviceLanguageAttribute" );
        if(languageAttribute != null) {
            // Submit a request for translation
            boolean success = languageAttribute.update(((request == null) ? "NoUpdate" : "Complete"), contentURL );

            // Ok...Is this a prototype ui?
            Boolean prototype = (Boolean)m_device.getElement( "prototypeUI" );
            if(prototype == null) {
                prototype = new Boolean(false);
            }

            // Check for error (note prototype ignore)
            if(!prototype.booleanValue() && !success) {
                processError( languageAttribute );
                returnVal = true;
            }
            else {
                // set the device content as a request attribute
                m_request.setAttribute("deviceResponse", languageAttribute.duplicate());
            }

        }
        else {
            // Clear the devicepath since no Synthesizer attribute
            m_forwardPath.delete( 0, m_forwardPath.capacity() );
            m_forwardPath.append( "/ErrorPageInclude.jsp" ).append( "?" )
                         .append( "param=nouse" ).append( "&" )
                         .append( "message" ).append( "=" )
                         .append( "res_err_no_device_language_attrib" ).append( "&" )
                         .append( "device" ).append( "=" )
                         .append( m_device.getElement( "address" ) );
                         returnVal = true;
        }
        // No content to cache, so turn it off...
        // Date must appear in the following format ==== "Thu, 01 Jun 1970 14:30:00 GMT"
        m_response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00 GMT");
        m_response.setHeader("Cache-Control", "no-cache");
        m_response.setHeader("Pragma", "no-cache"); // http/1.0 caches. same as "Cache-Control=no-cache" for http/1.1

        return returnVal;
    }

    private boolean processDevice( String devicePath ) {
        boolean returnVal = false;

        // Determine if there is a valid request to submit
        HttpRequest deviceRequest = new HttpRequest(m_request);
        String devRequ = deviceRequest.createRequest(devicePath);

        // Get devices ProxyStrategy
        Attribute languageAttribute = (Attribute)m_device.getElement( "DeviceLanguageAttribute" );
        if(languageAttribute != null) {
            // Submit a request for translation
            boolean success = languageAttribute.update("Complete", devRequ );

            // Ok...Is this a prototype ui?
            Boolean prototype = (Boolean)m_device.getElement( "prototypeUI" );
            if(prototype == null) {
                prototype = new Boolean(false);
            }

            // Check for error (note prototype ignore)
            if(!prototype.booleanValue() && !success) {
                processError( languageAttribute );
                returnVal = true;
            }
            else {
                // Clear the devicepath since processing is complete
                m_forwardPath.delete( 0, m_forwardPath.capacity() );

                byte[] byteArrayResponse = ((ProxyAttribute)languageAttribute).getDeviceContent();

                String strDeviceResponse = null;
                try {
                    strDeviceResponse = new String(byteArrayResponse);
                    // Determine content type and write it out
                    String mimeType = determineMimeType(devicePath);

                    m_response.setContentType( mimeType );

                    if( mimeType.indexOf("text") != -1 ) {
                        m_response.getWriter().write( strDeviceResponse );
                    }
                    else {
                        m_response.getOutputStream().write(byteArrayResponse, 0, byteArrayResponse.length);
                    }
                }
                catch (IOException ex) {
                    LogFile.msg("ToolBoxJSPheaderTag: " + ex.getMessage() );
                }
            }
        }
        else {
            // Clear the devicepath since no ProxyStrategy attribute
            m_forwardPath.delete( 0, m_forwardPath.capacity() );
            m_forwardPath.append( "/ErrorPageInclude.jsp" ).append( "?" )
                         .append( "param=nouse" ).append( "&" )
                         .append( "message" ).append( "=" )
                         .append( "res_err_no_device_language_attrib" ).append( "&" )
                         .append( "device" ).append( "=" )
                         .append( m_device.getElement( "address" ) );
                         returnVal = true;
        }

        return returnVal;
    }

    private void processError(Attribute languageAttribute) {
        // Clear the devicepath since processing failed...
        m_forwardPath.delete(0, m_forwardPath.capacity());

        String errno = languageAttribute.getLastError();

        // grab the global error string from the session
        StringFactory globalStrings = (StringFactory)m_request.getSession().getAttribute("GlobalStrings");
        String additionalInfo = globalStrings.getString("res_err_v2");

        if (errno == null) {
            m_forwardPath.append("/ErrorPageInclude.jsp").append("?")
                         .append("param=nouse").append("&")
                         .append("message").append("=")
                         .append("res_err_unknown").append("&")
                         .append("device").append("=")
                         .append( m_device.getElement( "address" ) );

            // set the global error attribute in the request
            m_request.setAttribute("additionalInfo", additionalInfo);
        }
        else {
            m_forwardPath.append("/ErrorPageInclude.jsp").append("?")
                         .append("param=nouse").append("&")
                         .append("message").append("=")
                         .append(errno).append("&")
                         .append("device").append("=")
                         .append( m_device.getElement( "address" ));

            // set the global error attribute in the request
            m_request.setAttribute("additionalInfo", additionalInfo);
        }
    }

    /*
     * Derives the mimetype string based on the file extension in the url.
     *
     * @return String containing the mimetype to be write to the response
     *
     */
    private String determineMimeType(String devicePath) {
        // determine the mime-type from the file type extension
        String mimeType = "text/html"; // default of none is present

        String fileType = devicePath.substring(devicePath.lastIndexOf(".") + 1);

        // compile the path to the mime type persistence object
        StringBuffer mimeTypesPath = new StringBuffer();
        mimeTypesPath.append(m_servletContext.getRealPath("/" + "defaults" + "/" + "mimetypes.txt"));

        //load the prop file where key=fileType, value=mimeType
        Attribute mimetypesAttibute = new PropAttribute(mimeTypesPath.toString());

        // grab the mime type for the given file type
        String fileMimeType = (String)mimetypesAttibute.getElement(fileType);
        if (fileMimeType != null) {
            // previously determined mime type
            mimeType = fileMimeType;
        }

        return mimeType;
    }
}
