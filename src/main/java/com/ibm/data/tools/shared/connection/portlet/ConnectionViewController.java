/*
 * Spring portlet MVC controller that answers every render request with the view named by the
 * injected connectionPage property and passes no model data.
 */
package com.ibm.data.tools.shared.connection.portlet;

import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.web.portlet.ModelAndView;
import org.springframework.web.portlet.mvc.AbstractController;

public class ConnectionViewController extends AbstractController implements InitializingBean {
     
	/**
	 * View name set by the container through setConnectionPage before requests are served.
	 */
	private String connectionPage;
	
	public void setConnectionPage(String page) {
		this.connectionPage = page;
	}
	public void afterPropertiesSet() throws Exception {
		
	}
	
	protected ModelAndView handleRenderRequestInternal(RenderRequest request, RenderResponse response) throws Exception {
		logger.trace("Entry Method");	    	
	
		return new ModelAndView(this.connectionPage);
	}


	
}
