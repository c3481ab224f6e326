/*
 * Connection exception with no extra state and the parent of CommonStoredProcedureException. Its
 * six constructors pass the message key, plus an optional message code, dynamic content and cause,
 * straight to ConnectionException.
 */
package com.ibm.data.tools.shared.connection.exception;

import com.ibm.data.tools.shared.connection.ConnectionException;

public class DataToolsSQLException extends ConnectionException
{
	public DataToolsSQLException(String messageKey)
	{
		super(messageKey);
	}

	public DataToolsSQLException(String messageKey, String msgCode) 
	{
		super(messageKey, msgCode);
	}

	/**
	 * Dynamic content here is an Object array, unlike the String-array overloads that the subclass
	 * adds.
	 */
	public DataToolsSQLException(Object[] dynamicContent, String messageKey, String msgCode) 
	{
		super(dynamicContent, messageKey, msgCode);
	}

	public DataToolsSQLException(Object[] dynamicContent, String messageKey) 
	{
		super(dynamicContent, messageKey);
	}

	/**
	 * Overloads that chain a Throwable hand it to ConnectionException together with the key.
	 */
	public DataToolsSQLException(Throwable exception, String messageKey, String msgCode) 
	{
		super(exception, messageKey, msgCode);
	}

	public DataToolsSQLException(Throwable exception, String messageKey) 
	{
		super(exception, messageKey);
	}
}
