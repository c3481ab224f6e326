/*
 * Connection exception that can carry a DatabaseConnection, read through getDatabaseConnection,
 * and is the parent of VersionNotSupportException. Three constructors take a connection and store
 * it after the superclass call; the other three leave it null.
 */
package com.ibm.data.tools.shared.connection.exception;

import com.ibm.data.tools.shared.connection.ConnectionException;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;

public class DataServerVersionCheckException extends ConnectionException
{
	/**
	 * There is no setter, so this is fixed at construction. None of the constructors accepts a
	 * cause, so exceptions of this type never chain another Throwable through a constructor.
	 */
	private DatabaseConnection databaseConnection = null;

	private static final long serialVersionUID = 1L;

	public DatabaseConnection getDatabaseConnection()
	{
		return databaseConnection;
	}
	
	public DataServerVersionCheckException(Object[] dynamicContent, String messageKey, DatabaseConnection connection) 
	{
		super(dynamicContent, messageKey);
		
		databaseConnection = connection;
	}

	public DataServerVersionCheckException(String messageKey, String msgCode, DatabaseConnection connection)
	{
		super(messageKey, msgCode);
		
		this.databaseConnection = connection;
	}
	
	public DataServerVersionCheckException(String messageKey, DatabaseConnection connection)
	{
		super(messageKey);
		
		this.databaseConnection = connection;
	}

	/**
	 * The forms from here on take no connection, so getDatabaseConnection returns null for them.
	 */
	public DataServerVersionCheckException(Object[] dynamicContent, String messageKey) 
	{
		super(dynamicContent, messageKey);
	}

	public DataServerVersionCheckException(String messageKey, String msgCode)
	{
		super(messageKey, msgCode);
	}
	
	public DataServerVersionCheckException(String messageKey)
	{
		super(messageKey);
	}
}
