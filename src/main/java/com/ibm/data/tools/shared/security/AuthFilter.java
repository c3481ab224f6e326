package com.ibm.data.tools.shared.security;

import com.ibm.data.tools.shared.DataToolsConstants;
import com.ibm.data.tools.shared.DataToolsEnvironment;
import com.ibm.data.tools.shared.DataToolsException;
import com.ibm.data.tools.shared.ResourceBundleReader;
import com.metaparadigm.jsonrpc.JSONRPCBridge;
import com.metaparadigm.jsonrpc.JSONRPCResult;
import com.metaparadigm.jsonrpc.MarshallException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.TimeZone;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This filter will store some information into DataToolsEnvironment.
 * If user is not authorized, it will invoke the login jsp.
 * 
 */
public class AuthFilter implements Filter {
	private final static String CLIENT_TIME_ZONE = "CLIENT_TIME_ZONE"; //$NON-NLS-1$
	private final static String TIME_ZONE_OFF_SET = "TIMEZONEOFFSET"; //$NON-NLS-1$
	private final static String TIME_ZONE_DST = "TIMEZONEDST"; //$NON-NLS-1$
	private final static String BUNDLE_NAME = "com.ibm.data.tools.shared.security.nl.SecurityMsg"; //$NON-NLS-1$
	private final static String SESSION_TIMEOUT_KEY = "msg.shared.security.sessionTimeout"; //$NON-NLS-1$
	private final static String COMMON_REQUEST_SUFFIX = ".dt"; //$NON-NLS-1$
	private final static String AJAX_REQUEST_SUFFIX = ".ax"; //$NON-NLS-1$
	private final static String JSONRPC_REQUEST_SUFFIX = "JSON-RPC"; //$NON-NLS-1$
	private final static int SESSION_TIMEOUT_CODE = 403;
	private final static String HTTP_URL_SEPARATOR = ":"; //$NON-NLS-1$
	private final static String HTTP_URL_SLASH = "//"; //$NON-NLS-1$
	private final static Log log = LogFactory.getLog(AuthFilter.class);
	private FilterConfig filterConfig;

    /**
     * {@inheritDoc}
     */
    public void init(final FilterConfig filterConfig) throws ServletException {

    	this.filterConfig = filterConfig;
    }

    
    /**
     * {@inheritDoc}
     */
    public void doFilter(final ServletRequest request, final ServletResponse response,
                         final FilterChain chain) throws IOException, ServletException {      
    	// getSession(true) creates a session when none exists, so the session is never null and a
    	// first request simply finds no user name.
    	HttpSession session = ((HttpServletRequest) request).getSession(true);  	
    	String requestURI = ((HttpServletRequest) request).getRequestURI();
    	String userName = (String) session.getAttribute(DataToolsConstants.DATATOOLSCONSOLE_SESSION_PORTALUSER_KEY);
		// A user name made only of whitespace counts as not logged in.
		if (null != userName && !userName.trim().equals("")) { //$NON-NLS-1$
			// The user id, locale and time zone are set before the chain runs, so handlers further
			// down can read them from DataToolsEnvironment.
			DataToolsEnvironment.setUserId(userName);		
			handleEnvironment(request, session);			
			chain.doFilter(request, response);			
		} else {
			//If the request is not a normal ajax request, such as common http request.
			if (requestURI.indexOf(COMMON_REQUEST_SUFFIX) != -1) {						
				// This is a containment check, not a suffix check, so ".dt" anywhere in the URI
				// matches. It is tested before "JSON-RPC", so a URI containing both gets the login
				// page.
				returnHtmlData(request, response);	
			} else if (requestURI.indexOf(JSONRPC_REQUEST_SUFFIX) != -1) {
				// JSON-RPC clients get a JSON-RPC error result instead of a 403 body.
				returnJsonRPCData(response);	
			} else {
				// Every other request, including ".ax" ones, gets HTTP 403 with a serialized
				// DataToolsException.
				returnJsonData(response);
			}				
		}	  
    }


    /**
     * Sets the locale, timezone.
     * @param request        servlet request
     * @param session        servlet session
     */
	private void handleEnvironment(final ServletRequest request, final HttpSession session) {
    	DataToolsEnvironment.setLocale(request.getLocale());
    	
		String timeZoneOffset = request.getParameter(TIME_ZONE_OFF_SET);

		if (null != timeZoneOffset) {
			// The offset is in minutes, with the sign opposite to the GMT offset. For example, 480
			// becomes -480*60*1000 = -28,800,000 ms (GMT-8). A non-numeric value throws
			// NumberFormatException.
			int timeZoneOffSet = Integer.parseInt(timeZoneOffset);
			String dst = request.getParameter(TIME_ZONE_DST);
			Boolean isDST = null;
			if (null != dst) {
				// Any value other than "true", ignoring case, gives false.
				isDST =  new Boolean(dst);
			}
			TimeZone timeZone = getTimeZone(-timeZoneOffSet * 60 * 1000, isDST);
			DataToolsEnvironment.setTimeZone(timeZone);
			// Kept in the session so later requests without the parameter reuse it.
			session.setAttribute(CLIENT_TIME_ZONE, timeZone);
		} else{
			// With no parameter, the zone stored by an earlier request is used, or null if none
			// was stored.
			DataToolsEnvironment.setTimeZone((TimeZone)session.getAttribute(CLIENT_TIME_ZONE));
		}		
	}

	/**
	 * a More accuregy method to get timezone base on the rawOffset and dst status.
	 * @param rawOffSet the offset base on GMT.
	 * @param isDST whether it is daylight savings time.
	 * @return the TimeZone instance.
	 **/	
    public TimeZone getTimeZone(final int rawOffSet, final Boolean isDST) {
    	int offSet = rawOffSet;
		if (null != isDST && isDST) {
			// During DST the offset includes the extra hour, so one hour is removed to get the raw
			// offset. For example, 7,200,000 ms with DST gives 3,600,000 ms.
			offSet = rawOffSet - 3600 * 1000;
		}
		// For an offset that has no zones, getAvailableIDs returns an empty array, so the loop
		// never runs and null is returned.
		String [] ids = TimeZone.getAvailableIDs(offSet);
		if (null == ids) {
			return null;
		}
		int i = -1;
		boolean found = false;
		TimeZone timeZone = null;
		// The first zone whose DST use equals isDST wins, and a null isDST takes the first ID. If
		// nothing matches, the last zone examined is returned.
		while (++i < ids.length && !found) {
			timeZone = TimeZone.getTimeZone(ids[i]);
			if (null == timeZone) {
				continue;
			}
			if (null != isDST) {
				if (timeZone.useDaylightTime() == isDST.booleanValue()) {
					found = true;
				}
			} else {
				found = true;
			}
		}
		return timeZone;
    }
    
    
    /**
     * Show the html data after the according checking has been finished.
     * @param request        servlet request
     * @param response        servlet response
     * @throws IOException
     * @throws ServletException
     */
    private void returnHtmlData(final ServletRequest request, final ServletResponse response) throws IOException,
                   ServletException {           	
        String urlOfLoginPage = request.getScheme() + HTTP_URL_SEPARATOR + HTTP_URL_SLASH +
        		request.getServerName() + HTTP_URL_SEPARATOR + request.getServerPort() + 
        		filterConfig.getInitParameter("login-page");
        
     	request.setAttribute("login_page_path", urlOfLoginPage);
		// This is a forward, not a redirect, so the browser keeps the requested URL.
		filterConfig.getServletContext().getRequestDispatcher("/WEB-INF/jsp/login.jsp").forward(request, response);
    }
    
    
    /**
     * Show the JSON data after the according checking has been finished.
     * @param response        servlet response
     * 
     * @throws IOException
     */
    private void returnJsonData(final ServletResponse response) throws IOException {
    	String msg = ResourceBundleReader.getMessage(SESSION_TIMEOUT_KEY, BUNDLE_NAME);
    	((HttpServletResponse)response).setStatus(SESSION_TIMEOUT_CODE);
        PrintWriter writer = response.getWriter();
        String fixedJSON = null;
        try {
        	DataToolsException dte = new DataToolsException(msg, String.valueOf(SESSION_TIMEOUT_CODE));
        	fixedJSON = JSONRPCBridge.getGlobalBridge().getSerializer().toJSON(dte);
        } catch (MarshallException me) {
      	  log.debug(me);	  	  
        }        
        // If serialization failed, fixedJSON is still null and the body is the text "null".
        writer.println(fixedJSON);
        writer.close();    
    }
    
    
    /**
     * Show the JSON data to JSONRPCBridge library after the according checking has been finished.
     * @param response        servlet response
     * 
     * @throws IOException
     */
    private void returnJsonRPCData(final ServletResponse response) throws IOException {  	
    	String msg = ResourceBundleReader.getMessage(SESSION_TIMEOUT_KEY, BUNDLE_NAME);
		JSONRPCResult  resultPacket;
		DataToolsException dte = new DataToolsException(msg, String.valueOf(SESSION_TIMEOUT_CODE));
		resultPacket = new JSONRPCResult(JSONRPCResult.CODE_REMOTE_EXCEPTION, String.valueOf(2), dte);
    	// No status is set here, unlike returnJsonData, and the body is written as UTF-8 bytes.
    	byte[] byteData = resultPacket.toString().getBytes("UTF-8");
    	
        OutputStream out = response.getOutputStream();
    	out.write(byteData);
    	out.close();  	
    }


    public void destroy() {
    	this.filterConfig = null;
    }

}
