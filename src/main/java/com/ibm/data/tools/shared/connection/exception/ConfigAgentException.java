/*
 * Connection exception for configuration-agent failures that keeps the DatabaseConnection involved
 * and, when built from a cause, that cause's class name. ConfigAgentConflictException extends it.
 * getMessage, getRecommendation and getTitle each inspect getCause: if the cause is a
 * CommonStoredProcedureException, that exception's value is returned; otherwise the inherited one
 * is.
 */
package com.ibm.data.tools.shared.connection.exception;

import com.ibm.data.tools.shared.connection.ConnectionException;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;

public class ConfigAgentException extends ConnectionException
{
	/**
	 * Stored as given by every constructor, after the superclass call; there is no setter, so it
	 * never changes afterwards.
	 */
	private DatabaseConnection databaseConnection = null;
	
	/**
	 * Fully qualified class name of the cause, for example java.sql.SQLException. It stays null
	 * for the four constructors that take no Throwable.
	 */
	private String causeType = null;
	
	public String getCauseType()
	{
		return causeType;
	}
	
	public DatabaseConnection getDatabaseConnection()
	{
		return databaseConnection;
	}

	public ConfigAgentException(String messageKey, DatabaseConnection databaseConnection)
	{
		super(messageKey);
		
		this.databaseConnection = databaseConnection;
	}

	public ConfigAgentException(String messageKey, String msgCode, DatabaseConnection databaseConnection)
	{
		super(messageKey, msgCode);
		
		this.databaseConnection = databaseConnection;
	}
	
	public ConfigAgentException(Object[] dynamicContent, String messageKey, DatabaseConnection databaseConnection) 
	{
		super(dynamicContent, messageKey);
		
		this.databaseConnection = databaseConnection;
	}

	public ConfigAgentException(Object[] dynamicContent, String messageKey, String msgCode, DatabaseConnection databaseConnection) 
	{
		super(dynamicContent, messageKey, msgCode);
		
		this.databaseConnection = databaseConnection;
	}

	public ConfigAgentException(Throwable exception, String messageKey, String msgCode, DatabaseConnection databaseConnection) 
	{
		super(exception, messageKey, msgCode);
		
		this.databaseConnection = databaseConnection;
		// Reads the argument rather than getCause, so a null exception throws NullPointerException
		// here.
		this.causeType = exception.getClass().getName();
	}

	public ConfigAgentException(Throwable exception, String messageKey, DatabaseConnection databaseConnection) 
	{
		super(exception, messageKey);
		
		this.databaseConnection = databaseConnection;
		this.causeType = exception.getClass().getName();
	}

	public String getMessage()
	{
		String message = null;
		
		Throwable exception = this.getCause();
		
		// instanceof already rejects null, so with no cause, or a cause of any other type, the
		// inherited message is returned.
		if(exception != null && exception instanceof CommonStoredProcedureException)
		{
			message = exception.getMessage();
		}
		else
		{
			message = super.getMessage();
		}
		
		return message;
	}
	
	public String getRecommendation()
	{
		String recommendation = null;
		
		Throwable exception = this.getCause();

		if(exception != null && exception instanceof CommonStoredProcedureException)
		{
			// The cast is needed because getRecommendation belongs to the data-tools exception
			// hierarchy, not to Throwable.
			recommendation = ((CommonStoredProcedureException)exception).getRecommendation();
		}
		else
		{
			recommendation = super.getRecommendation();
		}
		
		return recommendation;
	}

	public String getTitle()
	{
		String title = null;
		
		Throwable exception = this.getCause();

		if(exception != null && exception instanceof CommonStoredProcedureException)
		{
			title = ((CommonStoredProcedureException)exception).getTitle();
		}
		else
		{
			// Reached whenever the cause is absent or is not a stored-procedure exception.
			title = super.getTitle();
		}

		return title;
	}

}
