/*
 * AOP Alliance method interceptor that runs the intercepted call. When the call throws, it logs
 * the throwable through the LoggingHelper singleton unless it is a DataToolsException or
 * DataToolsRuntimeException, then rethrows it unchanged.
 */
package com.ibm.data.tools.shared.logging;

import com.ibm.data.tools.shared.DataToolsException;
import com.ibm.data.tools.shared.DataToolsRuntimeException;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 *      The exception interceptor class, which is an anothor aspect class used to log exceptions.
 */
public final class ExceptionInterceptor implements MethodInterceptor  {

       /* (non-Javadoc)
        * @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
        */
       public Object invoke(MethodInvocation methodInvocation) throws Throwable {
           LoggingHelper hr = LoggingHelper.getInstance();
           
           try {
                   return methodInvocation.proceed();

           } catch (Throwable e) {
                   // The two tool exception types are skipped, so only other throwables reach
                   // postLog.
                   if (! (e instanceof DataToolsException
                                   || e instanceof DataToolsRuntimeException)){
                           hr.postLog(e);
                   }

                   // Rethrowing the same throwable keeps the caller's exception behavior intact;
                   // the interceptor only observes it.
                   throw e;
           }
       }
}
