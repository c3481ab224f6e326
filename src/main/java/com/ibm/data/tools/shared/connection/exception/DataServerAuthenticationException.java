/*
 * Subtype of JDBCConnectionExcetption that adds no fields or methods. Its twelve constructors
 * mirror the parent's one for one, forwarding the message key plus an optional message code,
 * dynamic content, cause and DatabaseConnection. A catch block can therefore single it out while
 * still reading getDatabaseConnection and the same message data as for any JDBC connection error.
 */
package com.ibm.data.tools.shared.connection.exception;

import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;

public class DataServerAuthenticationException extends JDBCConnectionExcetption
{
	public DataServerAuthenticationException(Object[] dynamicContent, String messageKey, DatabaseConnection databaseConnection) 
	{
		super(dynamicContent, messageKey, databaseConnection);
	}

	public DataServerAuthenticationException(Object[] dynamicContent, String messageKey, String msgCode, DatabaseConnection databaseConnection) 
	{
		super(dynamicContent, messageKey, msgCode, databaseConnection);
	}

	/**
	 * Overloads without a DatabaseConnection leave the parent's connection field null, so
	 * getDatabaseConnection returns null for exceptions built this way.
	 */
	public DataServerAuthenticationException(Object[] dynamicContent, String messageKey, String msgCode) 
	{
		super(dynamicContent, messageKey, msgCode);
	}

	public DataServerAuthenticationException(Object[] dynamicContent, String messageKey) 
	{
		super(dynamicContent, messageKey);
	}

	/**
	 * The connection passed here is stored by the parent as given, with no sanitizing of name,
	 * comment or password.
	 */
	public DataServerAuthenticationException(String messageKey, DatabaseConnection databaseConnection)
	{
		super(messageKey, databaseConnection);
	}

	public DataServerAuthenticationException(String messageKey, String msgCode, DatabaseConnection databaseConnection)
	{
		super(messageKey, msgCode, databaseConnection);
	}

	public DataServerAuthenticationException(String messageKey, String msgCode)
	{
		super(messageKey, msgCode);
	}
	
	public DataServerAuthenticationException(String messageKey)
	{
		super(messageKey);
	}
	
	/**
	 * For cause-taking overloads, the parent stores only the connection; the Throwable itself is
	 * passed on to ConnectionException.
	 */
	public DataServerAuthenticationException(Throwable exception, String messageKey, DatabaseConnection databaseConnection) 
	{
		super(exception, messageKey, databaseConnection);
	}

	public DataServerAuthenticationException(Throwable exception, String messageKey, String msgCode, DatabaseConnection databaseConnection) 
	{
		super(exception, messageKey, msgCode, databaseConnection);
	}

	/**
	 * A cause with no connection: the parent forwards both to ConnectionException and
	 * getDatabaseConnection stays null.
	 */
	public DataServerAuthenticationException(Throwable exception, String messageKey, String msgCode) 
	{
		super(exception, messageKey, msgCode);
	}

	public DataServerAuthenticationException(Throwable exception, String messageKey) 
	{
		super(exception, messageKey);
	}

}
