/*
 * Connection exception that can optionally hold the DatabaseConnection involved, read through
 * getDatabaseConnection; DataServerAuthenticationException extends it. Of its twelve constructors,
 * the six without a connection argument mirror ConnectionException's forms exactly, and the six
 * with one make the same superclass call and then store the connection.
 */
package com.ibm.data.tools.shared.connection.exception;

import com.ibm.data.tools.shared.connection.ConnectionException;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;

public class JDBCConnectionExcetption extends ConnectionException
{
	/**
	 * Assigned only after the superclass constructor returns and left null by the six overloads
	 * without a connection; since there is no setter, it never changes afterwards.
	 */
	private DatabaseConnection databaseConnection = null;
	
	public DatabaseConnection getDatabaseConnection()
	{
		return databaseConnection;
	}

	public JDBCConnectionExcetption(String messageKey)
	{
		super(messageKey);
	}

	public JDBCConnectionExcetption(String messageKey, String msgCode) 
	{
		super(messageKey, msgCode);
	}

	public JDBCConnectionExcetption(Object[] dynamicContent, String messageKey) 
	{
		super(dynamicContent, messageKey);
	}

	public JDBCConnectionExcetption(Object[] dynamicContent, String messageKey, String msgCode) 
	{
		super(dynamicContent, messageKey, msgCode);
	}

	public JDBCConnectionExcetption(Throwable exception, String messageKey, String msgCode) 
	{
		super(exception, messageKey, msgCode);
	}

	public JDBCConnectionExcetption(Throwable exception, String messageKey) 
	{
		super(exception, messageKey);
	}
	
	/**
	 * The reference is stored as given; unlike ConnectionLogicException, nothing in the connection
	 * is sanitized or cleared.
	 */
	public JDBCConnectionExcetption(String messageKey, DatabaseConnection databaseConnection)
	{
		super(messageKey);
		
		this.databaseConnection = databaseConnection;
	}

	public JDBCConnectionExcetption(String messageKey, String msgCode, DatabaseConnection databaseConnection)
	{
		super(messageKey, msgCode);
		
		this.databaseConnection = databaseConnection;
	}
	
	public JDBCConnectionExcetption(Object[] dynamicContent, String messageKey, DatabaseConnection databaseConnection) 
	{
		super(dynamicContent, messageKey);
		
		this.databaseConnection = databaseConnection;
	}

	public JDBCConnectionExcetption(Object[] dynamicContent, String messageKey, String msgCode, DatabaseConnection databaseConnection) 
	{
		super(dynamicContent, messageKey, msgCode);
		
		this.databaseConnection = databaseConnection;
	}

	/**
	 * The Throwable goes only to the superclass; no cause class name is recorded here, unlike
	 * ConfigAgentException.
	 */
	public JDBCConnectionExcetption(Throwable exception, String messageKey, String msgCode, DatabaseConnection databaseConnection) 
	{
		super(exception, messageKey, msgCode);
		
		this.databaseConnection = databaseConnection;
	}

	public JDBCConnectionExcetption(Throwable exception, String messageKey, DatabaseConnection databaseConnection) 
	{
		super(exception, messageKey);
		
		this.databaseConnection = databaseConnection;
	}

}
