/*
 * Subtype of DataServerVersionCheckException that adds nothing of its own; its six constructors
 * forward to the parent's six. The three that take a DatabaseConnection make it available through
 * getDatabaseConnection, and the others leave it null. It accepts no cause, because the parent has
 * no Throwable constructors.
 */
package com.ibm.data.tools.shared.connection.exception;

import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;

public class VersionNotSupportException extends DataServerVersionCheckException
{
	public VersionNotSupportException(Object[] dynamicContent, String messageKey) 
	{
		super(dynamicContent, messageKey);
	}

	public VersionNotSupportException(String messageKey, String msgCode)
	{
		super(messageKey, msgCode);
	}
	
	public VersionNotSupportException(String messageKey)
	{
		super(messageKey);
	}
	
	/**
	 * The connection is stored by the parent after its superclass call, with no sanitizing.
	 */
	public VersionNotSupportException(Object[] dynamicContent, String messageKey, DatabaseConnection connection) 
	{
		super(dynamicContent, messageKey, connection);
	}

	public VersionNotSupportException(String messageKey, DatabaseConnection connection)
	{
		super(messageKey, connection);
	}
	
	public VersionNotSupportException(String messageKey, String msgCode, DatabaseConnection connection)
	{
		super(messageKey, msgCode, connection);
	}
}
