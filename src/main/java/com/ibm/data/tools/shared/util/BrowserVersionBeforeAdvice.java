/*
 * Spring before-advice for a portlet render method: it treats the first two arguments as render
 * request and response and sorts the user-agent header into a BROWSERVERSION request attribute.
 * For IE4, IE5 and FF1.5 it also includes HintUser.ax into the response before the method runs.
 */
package com.ibm.data.tools.shared.util;

import java.lang.reflect.Method;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.MethodBeforeAdvice;

public class BrowserVersionBeforeAdvice implements MethodBeforeAdvice{
	
	private Log logger = LogFactory.getLog(BrowserVersionBeforeAdvice.class);

	/**
	 * {@inheritDoc}
	 */
	public void before(Method method, Object[] arg, Object target) throws Throwable {
		logger.trace("Entry Method");
		RenderRequest request;
		RenderResponse response;

		// With fewer than two arguments the advised call is aborted by a PortletException.
		if(arg.length < 2){
			logger.error("The number of argument in before method is less than 2.");
			throw new PortletException("Can not get RenderRequest and RenderResponse.");
		}
		
		request = (RenderRequest)arg[0];
		response  = (RenderResponse)arg[1];

		// A missing header becomes "", so no test matches and the value is NN.
		String userAgentStr = StringUtils.defaultString(request.getProperty("user-agent"));

		// A match must start after position 0, so a user-agent beginning with "MSIE 4" is not
		// counted.
		if (userAgentStr.indexOf("MSIE 4") > 0) {
			request.removeAttribute("BROWSERVERSION");
			request.setAttribute("BROWSERVERSION", "IE4");
			request.getPortletSession().getPortletContext().getRequestDispatcher("/util/HintUser.ax").include(request, response);
		}else if (userAgentStr.indexOf("MSIE 5") > 0) {
			request.removeAttribute("BROWSERVERSION");
			request.setAttribute("BROWSERVERSION", "IE5");
			request.getPortletSession().getPortletContext().getRequestDispatcher("/util/HintUser.ax").include(request, response);
		}else if (userAgentStr.indexOf("Firefox/1.5") > 0) {
			request.removeAttribute("BROWSERVERSION");
			request.setAttribute("BROWSERVERSION", "FF1.5");
			request.getPortletSession().getPortletContext().getRequestDispatcher("/util/HintUser.ax").include(request, response);
		}else if (userAgentStr.indexOf("Firefox/2") > 0) {
			request.removeAttribute("BROWSERVERSION");
			request.setAttribute("BROWSERVERSION", "FF2");
		}else{
			request.removeAttribute("BROWSERVERSION");
			request.setAttribute("BROWSERVERSION", "NN");
		}
		logger.trace("Exit Method, return ");	
	}

}
