/*
 * Servlet filter that turns its init parameters into response headers before passing the request
 * down the chain. init stores the FilterConfig that doFilter reads on every request, so doFilter
 * must not run before init or after destroy, which clears it. Headers are set before
 * chain.doFilter so they are in place before downstream code writes or commits the response.
 */
package com.ibm.data.tools.shared.cache;

import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpCacheFilter implements Filter {

	  private FilterConfig filterConfig = null;

	  public void destroy() {
		   filterConfig = null;
	  }

	  public void doFilter(ServletRequest request, ServletResponse response,
	            FilterChain chain) throws IOException, ServletException {

	        HttpServletRequest httpRequest = (HttpServletRequest)request;
	  
	      
	        HttpServletResponse httpResponse = (HttpServletResponse)response;
	        
	        // Every init parameter becomes a response header; "expires" is a number of days from now
	        Enumeration<?> e = filterConfig.getInitParameterNames();
	        while (e.hasMoreElements()) {
	            String name = (String) e.nextElement();
	            // The name match ignores case, but the header is always written as "Expires"; for
	            // example, a value of 7 gives a date seven days ahead at the current time of day.
	            if (name.toLowerCase().equals("expires")) {
	                // A non-numeric value throws NumberFormatException on every request, and a
	                // negative value gives a date in the past.
	                int days = Integer.parseInt(filterConfig.getInitParameter(name));
	                Calendar cal = Calendar.getInstance();
	                cal.add(Calendar.DATE, days);
	                httpResponse.setDateHeader("Expires", cal.getTimeInMillis());
	            } else {
	                // Other names keep their configured case, and setHeader replaces any earlier
	                // value of the same header.
	                httpResponse.setHeader(name, filterConfig
	                        .getInitParameter(name));
	            }           
	        }
	        
	        
	        
	        chain.doFilter(httpRequest, httpResponse);
	  }

	  public void init(FilterConfig filterConfig) throws ServletException {
		   this.filterConfig = filterConfig;                                          
	  }

	 }
