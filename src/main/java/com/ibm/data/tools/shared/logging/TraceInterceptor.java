package com.ibm.data.tools.shared.logging;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *	Utility interceptor that logs to the commons logger TRACE messages when entering and leaving
 *	intercepted methods.
 */
public class TraceInterceptor implements MethodInterceptor {

	/* (non-Javadoc)
	 * @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
	 */
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		// a logger of this invocation's own: the interceptor is shared by all threads
		Log log = LogFactory.getLog(methodInvocation.getThis().getClass());
        // The check skips building the message string when trace is off.
        if (log.isTraceEnabled()){
        	log.trace ("Entry Method    ClassName:MethodName   " + 
                                methodInvocation.getThis().getClass().getName() + ":" + 
                                methodInvocation.getMethod().getName());	
        }
		
		try {
			return methodInvocation.proceed();
		} finally {
			if (log.isTraceEnabled()){
				log.trace ("Exit Method, return    ClassName:MethodName   " + 
						methodInvocation.getThis().getClass().getName() + 
						":" + methodInvocation.getMethod().getName());	
			}
		}
	}

}
