package CydeDor.fax.faxLogMgr;

import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.UILink;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 *   This class is responsible for formatting the fax log information for
 *    display on the web interface.
 *    
 */
public class FaxLogTag extends TagSupport implements IHWEPConstants, IDevKitConstants, IFaxConstants {
    /**
     * The five labels are tag attributes written into the header exactly as given. logType must be
     * "sent" or "received", in any case; any other value, including null, is logged in
     * initializeVariables and m_faxLogLink is not set.
     */
    String dateTimeLbl = null;
    String jobNumLbl = null;
    String faxNumLbl = null;
    String pagesLbl = null;
    String resultLbl = null;
    String logType = null;
    private JspWriter m_writer = null;
    private String m_address = null;
    private Device m_currentDevice = null;
    /**
     * The set comes from the "faxLogResponse" request attribute. Its comparator alone decides the
     * row order; this class never sorts.
     */
    private TreeSet m_flpSet = null;
    private String m_sortColumn = null;
    private String m_sortOrder = null;
    private StringBuffer m_faxLogLink = null;
    private String m_sortDateTimeLink = null;
    private String m_sortJobNumLink = null;
    private String m_sortFaxNumLink = null;
    private String m_sortPagesLink = null;
    private String m_sortResultLink = null;

    /**
     *   Stores the title of the date time column.
     * 
     * @param str A string representing the date time column.
     */
    public void setDateTimeLbl(String str) {
        dateTimeLbl = str;
    }

    /**
     *   Stores the title of the fax job number column.
     * 
     * @param str A string representing the fax job number column.
     */
    public void setJobNumLbl(String str) {
        jobNumLbl = str;
    }

    /**
     *   Stores the title of the fax number column.
     * 
     * @param str A string representing the fax number column.
     */
    public void setFaxNumLbl(String str) {
        faxNumLbl = str;
    }

    /**
     *   Stores the title of the page count column.
     * 
     * @param str A string representing the page count column.
     */
    public void setPagesLbl(String str) {
        pagesLbl = str;
    }

    /**
     *   Stores the title of the result column.
     * 
     * @param str A string representing the result column.
     */
    public void setResultLbl(String str) {
        resultLbl = str;
    }

    /**
     * Identifies if the fax log is a sent or receive log.
     * 
     * @param str A string specifying the fax log type.
     */
    public void setLogType(String str) {
        logType = str;
    }

    /**
     *   Processes the fax log information into an HTML table.
     */
    public int doStartTag() {
        DebugOutput.println("FaxLogTag:  " + dateTimeLbl, 5);
        //  Get the device parameter from the request
        //  The parameter is a string version of the address
        m_address = super.pageContext.getRequest().getParameter("device");
        if (m_address == null) {
            m_address = super.pageContext.getRequest().getParameter("advDevice");
        }
        //  ... and replace with the device object.
        try {
            // The "DeviceManager" session attribute must be a DeviceEnumerator. On
            // EnumerationException the error page is included and rendering carries on with
            // m_currentDevice unchanged.
            m_currentDevice = ((DeviceEnumerator) super.pageContext.getSession().getAttribute("DeviceManager"))
                    .getDevice(m_address);
        } catch (EnumerationException ex) {
            LogFile.msg("FaxLogTag: " + ex.toString());
            try {
                super.pageContext.include("/" + "/ErrorPageInclude.jsp?param=nouse&message=res_err_v1");
            } catch (Exception e) {
            }
        }
        // This must run before processFaxLog, because it sets the writer, the entry set, the sort
        // settings and the base link that every later step reads.
        initializeVariables();
        // With no "faxLogResponse" attribute no table is written at all, but the tag body is still
        // evaluated.
        if (m_flpSet != null) {
            processFaxLog();
        } else {
            DebugOutput.println("Fax Log Processor object is null.  This is a bad thing.", 5);
        }
        // The tag body is included after the table.
        return EVAL_BODY_INCLUDE;
    }

    /**
     *   Initializes all important variables needed to process th fax log.
     */
    private void initializeVariables() {
        try {
            m_writer = super.pageContext.getOut();
            m_flpSet = (TreeSet) super.pageContext.getRequest().getAttribute("faxLogResponse");
            m_sortColumn = super.pageContext.getRequest().getParameter("sortColumn");
            if (m_sortColumn == null) {
                // These defaults use the same tokens that writeHeader and constructSortLinks
                // recognise: "dateTime", "jobNum", "faxNum", "pages", "result", and "asc"/"dec".
                m_sortColumn = "dateTime";    //  Default to showing the list sorted by date time in increasing order.
            }
            m_sortOrder = super.pageContext.getRequest().getParameter("sortOrder");
            if (m_sortOrder == null) {
                m_sortOrder = "asc";  //  Default to showing the list sorted by date time in increasing order.
            }
            // The base link picks the send or receive log page. Every sort, view and forward link
            // is built on it, so an unset link affects all of them.
            if (logType.equalsIgnoreCase("sent")) {
                m_faxLogLink = new StringBuffer(UILink.getUILink("FaxSendLog", m_currentDevice));
            } else if (logType.equalsIgnoreCase("received")) {
                m_faxLogLink = new StringBuffer(UILink.getUILink("FaxReceiveLog", m_currentDevice));
            } else {
                throw new Exception("FaxLogTag: illegal fax log type");
            }
            String param = super.pageContext.getRequest().getParameter("textMap");
            // textMap is carried into every link built from m_faxLogLink. It is URL-encoded so
            // that an '&' or '=' inside it cannot split the query; for example "a&b" is sent as
            // "a%26b".
            if (param != null) {
                m_faxLogLink.append("&").append("textMap").append("=").append(URLEncoder.encode(param, "UTF-8"));
            }
        } catch (Exception ex) {
            LogFile.msg("FaxLogTag: " + ex.toString());
            DebugOutput.println("FaxLogTag: " + ex.toString(), 5);
        }
    }

    /**
     *   Generate an HTML table of entries from the fax log.
     */
    private void processFaxLog() {
        //  Write the start of the fax log table.
        writeBeginingHTML();
        //  Write the header for the fax log table.
        writeHeader();
        processLogEntries();
        writeEndingHTML();

    }

    /**
     * Writes one row per entry in the set's iteration order, with alternating row colours.
     * rowCounter is tested before the increment, so rows 0, 2, 4 are grey and rows 1, 3, 5 are
     * white. The white value used to create rowColor is always replaced before the first row is
     * written. An empty set writes no rows.
     */
    private void processLogEntries() {
        Iterator iterator = m_flpSet.iterator();
        String timeDate = null;
        String deviceFaxLogID = null;
        String faxNumber = null;
        String numberOfPages = null;
        String resultCode = null;
        String fileReference = null;
        boolean faxReadFlag = false;
        int rowCounter = 0;
        String whiteRow = "#F0F0F0";
        String greyRow = "#C0C0C0";
        StringBuffer rowColor = new StringBuffer(whiteRow);
        FaxLogEntry flEntry = null;
        while (iterator.hasNext()) {
            flEntry = (FaxLogEntry) iterator.next();
            timeDate = flEntry.getTimeDate();
            deviceFaxLogID = flEntry.getDeviceFaxLogID();
            faxNumber = flEntry.getFaxNumber();
            numberOfPages = flEntry.getNumberOfPages().toString();
            resultCode = flEntry.getResultCode();
            fileReference = flEntry.getFileReference();
            faxReadFlag = flEntry.getFaxReadFlag();
            if (rowCounter++ % 2 == 0) {
                // capacity() is never less than length(), and delete clamps its end to length(),
                // so this always empties the buffer before the new colour is appended.
                rowColor.delete(0, rowColor.capacity()).append(greyRow);
            } else {
                rowColor.delete(0, rowColor.capacity()).append(whiteRow);
            }
            //  Format the date and time string.
            timeDate = formatDateTimeString(timeDate);
            //  Write the entire row of the fax log table.
            writeEntryRowHTML(rowColor.toString(),
                faxReadFlag,
                timeDate,
                deviceFaxLogID,
                faxNumber,
                numberOfPages,
                resultCode,
                fileReference);
        }
    }

    /**
     *   Writes the HTML header line for the fax log table.
     */
    private void writeHeader() {
        //  Construct the sort links
        constructSortLinks();
        // constructSortLinks has just filled the five hrefs used below. Only the active sort
        // column gets the arrow image. The sixth header is blank because its cells hold the
        // Forward/View links.
        try {
            m_writer.println("");
            m_writer.println("  <tr bordercolor=\"#000000\" bgcolor=\"" + "#FFFFFF" + "\">");
            m_writer.println("    <th>");
            m_writer.print("      <div align=\"center\">");
            m_writer.print("<a href=\"" + m_sortDateTimeLink + "\">");
            m_writer.print("<font class=\"ilf\">" + dateTimeLbl + "</font>");
            m_writer.print("</a>");
            // These column names must match the tokens in constructSortLinks, or no arrow is
            // shown.
            if (m_sortColumn.equalsIgnoreCase("dateTime")) {
                insertArrowGif();
            }
            m_writer.println("</div>");
            m_writer.println("    </th>");
            m_writer.println("    <th>");
            m_writer.print("      <div align=\"center\">");
            m_writer.print("<a href=\"" + m_sortJobNumLink + "\">");
            m_writer.print("<font class=\"ilf\">" + jobNumLbl + "</font>");
            m_writer.print("</a>");
            if (m_sortColumn.equalsIgnoreCase("jobNum")) {
                insertArrowGif();
            }
            m_writer.println("</div>");
            m_writer.println("    </th>");
            m_writer.println("    <th>");
            m_writer.print("      <div align=\"center\">");
            m_writer.print("<a href=\"" + m_sortFaxNumLink + "\">");
            m_writer.print("<font class=\"ilf\">" + faxNumLbl + "</font>");
            m_writer.print("</a>");
            if (m_sortColumn.equalsIgnoreCase("faxNum")) {
                insertArrowGif();
            }
            m_writer.println("</div>");
            m_writer.println("    </th>");
            m_writer.println("    <th>");
            m_writer.print("      <div align=\"center\">");
            m_writer.print("<a href=\"" + m_sortPagesLink + "\">");
            m_writer.print("<font class=\"ilf\">" + pagesLbl + "</font>");
            m_writer.print("</a>");
            if (m_sortColumn.equalsIgnoreCase("pages")) {
                insertArrowGif();
            }
            m_writer.println("</div>");
            m_writer.println("    </th>");
            m_writer.println("    <th>");
            m_writer.print("      <div align=\"center\">");
            m_writer.print("<a href=\"" + m_sortResultLink + "\">");
            m_writer.print("<font class=\"ilf\">" + resultLbl + "</font>");
            m_writer.print("</a>");
            if (m_sortColumn.equalsIgnoreCase("result")) {
                insertArrowGif();
            }
            m_writer.println("</div>");
            m_writer.println("    </th>");
            m_writer.println("    <th>");
            m_writer.print("      <div align=\"center\">");
            m_writer.print("");
            m_writer.print("<font class=\"ilf\">&nbsp;</font>");
            m_writer.print("");
            m_writer.println("</div>");
            m_writer.println("    </th>");
            m_writer.println("  </tr>");
        } catch (Exception ex) {
            LogFile.msg("FaxLogTag: " + ex.toString());
            DebugOutput.println("FaxLogTag: " + ex.toString(), 5);
        }
    }

    /**
     * The active column's link flips the order, and every other column's link resets to ascending.
     * For example, with sortColumn=pages and sortOrder=asc, the pages link ends in
     * "&sortColumn=pages&sortOrder=dec" and the other four end in "&sortOrder=asc". Descending is
     * spelled "dec". An unknown order or column throws inside the try, so the five link fields
     * keep their previous values.
     */
    private void constructSortLinks() {
        StringBuffer ascending = new StringBuffer();
        ascending.append("&").append("sortOrder").append("=").append("asc");
        //  Create a string buff array.
        StringBuffer[] strBuffArr = new StringBuffer[5];
        // Each link starts from a copy of the base link, so appending the column and order never
        // changes m_faxLogLink itself.
        strBuffArr[0] = new StringBuffer().append(m_faxLogLink);
        strBuffArr[0].append("&").append("sortColumn").append("=").append("dateTime");
        strBuffArr[1] = new StringBuffer().append(m_faxLogLink);
        strBuffArr[1].append("&").append("sortColumn").append("=").append("jobNum");
        strBuffArr[2] = new StringBuffer().append(m_faxLogLink);
        strBuffArr[2].append("&").append("sortColumn").append("=").append("faxNum");
        strBuffArr[3] = new StringBuffer().append(m_faxLogLink);
        strBuffArr[3].append("&").append("sortColumn").append("=").append("pages");
        strBuffArr[4] = new StringBuffer().append(m_faxLogLink);
        strBuffArr[4].append("&").append("sortColumn").append("=").append("result");
        try {
            //  Build the base of the sort link.
            StringBuffer order;
            if (m_sortOrder.equalsIgnoreCase("asc")){ //  If last sort was ascending sort, toggle to descending.
                order = new StringBuffer().append("&").append("sortOrder").append("=").append("dec");
            } else if (m_sortOrder.equalsIgnoreCase("dec")) { //  If last sort was descending sort, toggle to ascending.
                order = new StringBuffer().append("&").append("sortOrder").append("=").append("asc");
            } else {
                throw new Exception("FaxLogTag: illegal sort order");   //  This would indicate a bad sort order.
            }
            //  Add the order to the current sort column, and add the ascending order to all others.
            if (m_sortColumn.equalsIgnoreCase("dateTime")) {
                strBuffArr[0].append(order);
                strBuffArr[1].append(ascending);
                strBuffArr[2].append(ascending);
                strBuffArr[3].append(ascending);
                strBuffArr[4].append(ascending);
            } else if (m_sortColumn.equalsIgnoreCase("jobNum")) {
                strBuffArr[0].append(ascending);
                strBuffArr[1].append(order);
                strBuffArr[2].append(ascending);
                strBuffArr[3].append(ascending);
                strBuffArr[4].append(ascending);
            } else if (m_sortColumn.equalsIgnoreCase("faxNum")) {
                strBuffArr[0].append(ascending);
                strBuffArr[1].append(ascending);
                strBuffArr[2].append(order);
                strBuffArr[3].append(ascending);
                strBuffArr[4].append(ascending);
            } else if (m_sortColumn.equalsIgnoreCase("pages")) {
                strBuffArr[0].append(ascending);
                strBuffArr[1].append(ascending);
                strBuffArr[2].append(ascending);
                strBuffArr[3].append(order);
                strBuffArr[4].append(ascending);
            } else if (m_sortColumn.equalsIgnoreCase("result")) {
                strBuffArr[0].append(ascending);
                strBuffArr[1].append(ascending);
                strBuffArr[2].append(ascending);
                strBuffArr[3].append(ascending);
                strBuffArr[4].append(order);
            } else {
                throw new Exception("FaxLogTag: illegal sort column");  //  This would indicate a bad sort column.
            }
            //  Set the links from the generated string buffers.
            m_sortDateTimeLink = strBuffArr[0].toString();
            m_sortJobNumLink = strBuffArr[1].toString();
            m_sortFaxNumLink = strBuffArr[2].toString();
            m_sortPagesLink = strBuffArr[3].toString();
            m_sortResultLink = strBuffArr[4].toString();
        } catch (Exception ex) {
            LogFile.msg("FaxLogTag: " + ex.toString());
            DebugOutput.println("FaxLogTag: " + ex.toString(), 5);
        }
    }
    
    /**
     * "asc" shows the down arrow. Any other order, including "dec", shows the up arrow.
     */
    private void insertArrowGif() {
        try {
            if (m_sortOrder.equalsIgnoreCase("asc")) {
                m_writer.print(
                    "&nbsp;<img border=\"0\" src=\"images/down.gif\" width=\"13\" height=\"13\">");
            } else {
                m_writer.print(
                    "&nbsp;<img border=\"0\" src=\"images/up.gif\" width=\"13\" height=\"13\">");
            }
        } catch (Exception ex) {
            LogFile.msg("FaxLogTag: " + ex.toString());
            DebugOutput.println("FaxLogTag: " + ex.toString(), 5);
        }
    }

    /**
     *   Formats and writes a row of entries from the fax log table.
     * 
     * @param rowColor      A string containing the color code for this row.
     * @param faxReadFlag   Whether the fax has already been read.
     * @param timeDate      A string with the time and date of this entry in the fax log.
     * @param deviceFaxLogID    A string with the fax log entry ID string.
     * @param faxNumber     A string with the fax number that was dialed/received.
     * @param numberOfPages A string with the number of pages in the fax.
     * @param resultCode    A string with the result code from transmitting the fax.
     * @param fileReference The stored fax file reference, or null if there is none.
     */
    private void writeEntryRowHTML(
        String rowColor,
        boolean faxReadFlag,
        String timeDate,
        String deviceFaxLogID,
        String faxNumber,
        String numberOfPages,
        String resultCode,
        String fileReference) {
        // "clf" marks an entry that has a stored file and has not been read yet. Every other entry
        // uses "if".
        String fontClass = null;
        if ((fileReference != null) && (faxReadFlag == false)){
            fontClass = "clf";
        } else {
            fontClass = "if";
        }
        try {
            m_writer.println("  <tr>");
            //  Write the Date/Time column section
            m_writer.println("    <td bgcolor=\"" + rowColor + "\">");
            m_writer.print("      <div align=\"center\" bgcolor=\"" + rowColor + "\">");
            // Each cell value is HTML-escaped. A null value is shown as the text "null" because
            // escapeHtml uses String.valueOf.
            m_writer.println("<font class=\"" + fontClass + "\">" + escapeHtml(timeDate) + "</font></div>");
            m_writer.println("    </td>");
            //  Write the Fax Log Entry ID column section
            m_writer.println("    <td bgcolor=\"" + rowColor + "\">");
            m_writer.print("      <div align=\"center\" bgcolor=\"" + rowColor + "\">");
            m_writer.println("<font class=\"" + fontClass + "\">" + escapeHtml(deviceFaxLogID) + "</font></div>");
            m_writer.println("    </td>");
            //  Write the Fax Number column section
            m_writer.println("    <td bgcolor=\"" + rowColor + "\">");
            m_writer.print("      <div align=\"center\" bgcolor=\"" + rowColor + "\">");
            m_writer.println("<font class=\"" + fontClass + "\">" + escapeHtml(faxNumber) + "</font></div>");
            m_writer.println("    </td>");
            //  Write the Page Count column section
            m_writer.println("    <td bgcolor=\"" + rowColor + "\">");
            m_writer.print("      <div align=\"center\" bgcolor=\"" + rowColor + "\">");
            m_writer.println("<font class=\"" + fontClass + "\">" + escapeHtml(numberOfPages) + "</font></div>");
            m_writer.println("    </td>");
            //  Write the Result column section
            m_writer.println("    <td bgcolor=\"" + rowColor + "\">");
            m_writer.print("      <div align=\"center\" bgcolor=\"" + rowColor + "\">");
            m_writer.println("<font class=\"" + fontClass + "\">" + escapeHtml(resultCode) + "</font></div>");
            m_writer.println("    </td>");
            //  Write the View/Forward column section
            m_writer.println("    <td bgcolor=\"" + rowColor + "\">");
            // The links appear only when a stored file exists. The cell itself is always written,
            // so every row keeps six columns.
            if (fileReference != null){
                writeEntryLinks(fileReference, deviceFaxLogID);
            }
            m_writer.println("    </td>");
            m_writer.println("  </tr>");
        } catch (Exception ex) {
            LogFile.msg("FaxLogTag: " + ex.toString());
            DebugOutput.println("FaxLogTag: " + ex.toString(), 5);
        }
    }

    /**
     *   Writes the beginng of the HTML table for the fax log.
     */
    private void writeBeginingHTML() {
        try {
            m_writer.println("<table width=\"640\" border=\"0\" cellspacing=\"0\" cellpadding=\"2\" bordercolor=\"#336633\">");
        } catch (Exception ex) {
            LogFile.msg("FaxLogTag: " + ex.toString());
            DebugOutput.println("FaxLogTag: " + ex.toString(), 5);
        }
    }

    /**
     *   Writes the ending of the HTML table for the fax log.
     */
    private void writeEndingHTML() {
        try {
            m_writer.println("</table>");
        } catch (Exception ex) {
            LogFile.msg("FaxLogTag: " + ex.toString());
            DebugOutput.println("FaxLogTag: " + ex.toString(), 5);
        }
    }

    /**
     * The labels come from the "GlobalStrings" session StringFactory under the keys res_Forward
     * and res_View. Forward is written before View in the same cell.
     */
    private void writeEntryLinks(String fileReference, String deviceFaxLogID) {
        StringFactory strFact = (StringFactory) super.pageContext.getSession().getAttribute("GlobalStrings");
        String forwardLbl = strFact.getString("res_Forward");
        String viewLbl = strFact.getString("res_View");
        writeForwardLink(fileReference, forwardLbl, deviceFaxLogID);
        writeViewLink(fileReference, viewLbl, deviceFaxLogID);
    }
    
    /*
     * Writes a link that forwards the fax log entry, opened in a new window.
     */
    private void writeForwardLink(String fileReference, String forwardLbl, String deviceFaxLogID) {
        // The entry ID is URL-encoded as a query value. The whole href is then HTML-escaped so
        // that '&' becomes "&amp;" inside the attribute. For example
        // "...&logAction=forward&faxLogID=7" is written as "...&logAction=forward&amp;faxLogID=7",
        // and a null ID is sent as "null". The Forward link opens in a new window.
        StringBuffer strBuff = new StringBuffer().append(m_faxLogLink);
        strBuff.append("&").append("logAction").append("=").append("forward");
        try {
            strBuff.append("&").append("faxLogID").append("=").append(URLEncoder.encode(String.valueOf(deviceFaxLogID), "UTF-8"));
            m_writer.print("&nbsp;");
            m_writer.print("<a href=\"" + escapeHtml(strBuff.toString()) + "\"");
            m_writer.print(" target=\"_blank\">");
            m_writer.print(forwardLbl);
            m_writer.print("</a>");
            m_writer.print("&nbsp;");
        } catch (Exception ex) {
            LogFile.msg("FaxLogTag: " + ex.toString());
            DebugOutput.println("FaxLogTag: " + ex.toString(), 5);
        }
    }
    
    /*
     * Writes a link that views the fax log entry.
     */
    private void writeViewLink(String fileReference, String viewLbl, String deviceFaxLogID) {
        // This is built the same way as the Forward link, with logAction=view, but it opens in the
        // current window.
        StringBuffer strBuff = new StringBuffer().append(m_faxLogLink);
        strBuff.append("&").append("logAction").append("=").append("view");
        try {
            strBuff.append("&").append("faxLogID").append("=").append(URLEncoder.encode(String.valueOf(deviceFaxLogID), "UTF-8"));
            m_writer.print("&nbsp;");
            m_writer.print("<a href=\"" + escapeHtml(strBuff.toString()) + "\"");
            m_writer.print(" >");
            m_writer.print(viewLbl);
            m_writer.print("</a>");
            m_writer.print("&nbsp;");
        } catch (Exception ex) {
            LogFile.msg("FaxLogTag: " + ex.toString());
            DebugOutput.println("FaxLogTag: " + ex.toString(), 5);
        }
    }

    /**
     *   Encodes a plain text value for inclusion in HTML content or attributes.
     */
    private static String escapeHtml(String text) {
        // String.valueOf turns null into the text "null". Escaping these five characters covers
        // both element text and double- or single-quoted attribute values. The buffer starts at
        // the input length and grows as entities are added.
        String s = String.valueOf(text);
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     *   Reformats the fax log time and date string for display.
     * 
     * @param timeAndDate   The time and date string reported by the device.
     * @return  The formatted time and date string for display.
     */
    private String formatDateTimeString(String timeAndDate) {
        // Expects at least 14 characters in YYYYMMDDHHMMSS order. Shorter input throws
        // StringIndexOutOfBoundsException, and anything past the 14th character is ignored. The
        // fields are only cut apart, never checked, so "12345678901234" becomes "1234-56-78
        // 90:12:34.0".
        String year = null;
        String month = null;
        String day = null;
        String hour = null;
        String min = null;
        String sec = null;
        //  The date and time string is in YYYYMMDDHHMMSS format.
        year = timeAndDate.substring(0, 4);
        month = timeAndDate.substring(4, 6);
        day = timeAndDate.substring(6, 8);
        hour = timeAndDate.substring(8, 10);
        min = timeAndDate.substring(10, 12);
        sec = timeAndDate.substring(12, 14);
        //  Build the string in YYYY-MM-DD HH:MM:SS.0 format
        StringBuffer str = new StringBuffer();
        str.append(year).append("-").append(month).append("-").append(day);
        str.append(" ").append(hour).append(":").append(min).append(":").append(sec).append(".");
        // The fractional part is always a single "0".
        str.append("0");
        return str.toString();
    }
    
}
