/*
 * Connection exception type with no extra state. Its six constructors pass the message key, plus
 * an optional message code, dynamic content and cause, straight to ConnectionException, so callers
 * can catch it separately from other connection errors.
 */
package com.ibm.data.tools.shared.connection.exception;

import com.ibm.data.tools.shared.connection.ConnectionException;

public class ValidationException extends ConnectionException 
{

	public ValidationException(String messageKey)
	{
		super(messageKey);
	}

	public ValidationException(String messageKey, String msgCode) 
	{
		super(messageKey, msgCode);
	}

	public ValidationException(Object[] dynamicContent, String messageKey) 
	{
		super(dynamicContent, messageKey);
	}

	public ValidationException(Object[] dynamicContent, String messageKey, String msgCode) 
	{
		super(dynamicContent, messageKey, msgCode);
	}

	/**
	 * Chains the given Throwable as this exception's cause through the superclass.
	 */
	public ValidationException(Throwable exception, String messageKey, String msgCode) 
	{
		super(exception, messageKey, msgCode);
	}

	public ValidationException(Throwable exception, String messageKey) 
	{
		super(exception, messageKey);
	}

}
