package com.ibm.data.tools.shared.util;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps the response for compression when the client's Accept-Encoding names the configured type.
 */
public class ZipFilter implements Filter {
	
	private Log log = LogFactory.getLog(ZipFilter.class);
	
	private static final String ACCEPT_ENCODING = "accept-encoding";
	
	/**
	 * Default type. An init parameter can replace it.
	 */
	private String zipType = "gzip";

	public void destroy() {
		
	}

	public void doFilter(ServletRequest pReq, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
		// Headers can no longer change after commit, so the response is passed through unwrapped.
		if( response.isCommitted() ){
			log.debug("response has been committed.");
			chain.doFilter(pReq, response);
			return;
		}
	
		if(pReq instanceof HttpServletRequest ){
			HttpServletRequest req = (HttpServletRequest)pReq;
			
			//If the browser supports the zip type we're performing zip.
			String ae = req.getHeader(ACCEPT_ENCODING);
			// Plain substring test, so a header such as "x-gzip" also matches. A missing header
			// gives null, which isEmpty accepts.
			if (!StringUtils.isEmpty(ae) && ae.indexOf(zipType) >= 0) {
				
				HttpServletResponse resp = (HttpServletResponse)response;
				//Wrapper the response.
				ZipHttpServletResponseWrapper wrapper = new ZipHttpServletResponseWrapper( resp, zipType );
				
				try {
					//Switch to wrapping response.
					chain.doFilter(pReq, wrapper);
				} finally {
					// In finally, so release runs even when a later filter or servlet throws.
					wrapper.release();
				}
				return;
			}
		}
		
		//Otherwise we can't support the client,just pass the original request to next filter.
		chain.doFilter(pReq, response);
		
	}

	/**
	 * A blank or absent zipType keeps the "gzip" default.
	 */
	public void init(FilterConfig fc) throws ServletException {
		String zipTypeStr = fc.getInitParameter("zipType");
		//If there is zip type, we just perform the specified zip type.
		if( !StringUtils.isEmpty(zipTypeStr) ){
			zipType = zipTypeStr;
		}
		
	}

}
