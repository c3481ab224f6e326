package com.ibm.data.tools.shared.util;

import com.ibm.data.tools.shared.DataToolsException;
import com.metaparadigm.jsonrpc.JSONRPCBridge;
import com.metaparadigm.jsonrpc.MarshallException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;
import org.springframework.web.servlet.view.JstlView;

/**
 * This class handles the exceptions thrown by the Controller.
 * 
 * This class will capture the exception thrown by the controller.
 * Wrap the exception to a JSON String and set it as an attribute.
 * return a ModelAndView that force the Data Tools framework returns HTTP 599, and then the JS will turn it to a common Javascript exception.
 * 
 */
public class DataToolsHandlerExceptionResolver implements HandlerExceptionResolver {
	
	private static final int EXCEPTION_STATUS =  599;  
	private static final String ERROR_JSP = "/WEB-INF/jsp/error.jsp"; //$NON-NLS-1$
    private final static String IS_AJAX = "isAjax";
    private final static String JSON_EXCEPTION = "jsonExcpetion";
    private final static String AJAX_SUFFIX = ".ax";

	private static Log log = LogFactory.getLog(DataToolsHandlerExceptionResolver.class);	
    private final static String EXCEPTION = "exception";
	
	public ModelAndView resolveException(final HttpServletRequest request, final HttpServletResponse response,	    		
			                             final Object handler, final Exception ex) {
			StringBuilder jsonEx = new StringBuilder();
			try {
				// If the exception cannot be serialized, a RuntimeException with the same message
				// and the marshal error as its cause is serialized instead. If that also fails,
				// null is returned and Spring moves on to other resolvers.
				jsonEx.append(JSONRPCBridge.getGlobalBridge().getSerializer().toJSON(ex));
			} catch (MarshallException me) {
				log.error("serialize exception fial!" + me.getMessage(), me);
				log.debug(ex);
				try {
					jsonEx.append(JSONRPCBridge.getGlobalBridge().getSerializer().toJSON(new RuntimeException(ex.getMessage(), me)));
				} catch (MarshallException me1) {
					log.error(me);
					return null;
				}
			} 

			// Log level depends on the type: runtime exceptions at error, DataToolsException at
			// debug, everything else at warn.
			if (ex instanceof RuntimeException) {
				log.error(ex.getMessage(), ex);
			} else if (ex instanceof DataToolsException) {
				log.debug(ex.getMessage(), ex);
			} else {
				log.warn(ex.getMessage(), ex);
			}
			// if it is the common ajax request
	        String requestPath = request.getRequestURI();	
			boolean isAjax = false;		
	        // Only URIs ending in ".ax" get the error view. Other requests return null and are
	        // left to other resolvers or the container.
	        if (requestPath.endsWith(AJAX_SUFFIX)) {
	        	isAjax = true;
			} 
		   
		    if(isAjax){
		    	// The client script turns status 599 into a JavaScript exception.
		    	response.setStatus(EXCEPTION_STATUS);
		    	// The view URL comes from getErrorPage(), not from the viewName argument.
		    	ModelAndView mv = getModelAndView(errorPage, ex, handler);
	    		if(ex != null) {
	    			mv.addObject(EXCEPTION, ex);
	    		}
		    	mv.addObject(JSON_EXCEPTION, jsonEx.toString());
	    		mv.addObject(IS_AJAX, isAjax);	    		
		    	return mv;
		    }	     

		// otherwise it is a normal request
			return null;
		}

	 /** view name of error page. */
	private String errorPage = ERROR_JSP;


	public String getErrorPage() {
		return errorPage;
	}

	public void setErrorPage(String errorPage) {
		this.errorPage = errorPage;
	}

	protected ModelAndView getModelAndView(String viewName, Exception ex, Object handler) {
		JstlView view = new JstlView();
		view.setUrl(getErrorPage());
		// handler must be an AbstractController, or this cast throws ClassCastException.
		view.setApplicationContext(
				((AbstractController)handler).getApplicationContext());
		
		ModelAndView answerModel = new ModelAndView(view);
		if(ex != null) {
			answerModel.addObject(EXCEPTION, ex);
		}
		return answerModel;
	}
}
