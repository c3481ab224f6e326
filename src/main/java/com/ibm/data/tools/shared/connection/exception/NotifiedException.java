/*
 * Connection exception that keeps a DatabaseConnection and, for display, defers to its cause when
 * that cause belongs to the data-tools exception hierarchy. getMessage, getRecommendation and
 * getTitle share one order of checks: a DataToolsRuntimeException cause is tested first, then a
 * DataToolsException cause. Anything else, including no cause, falls back to the inherited
 * ConnectionException value.
 */
package com.ibm.data.tools.shared.connection.exception;

import com.ibm.data.tools.shared.DataToolsException;
import com.ibm.data.tools.shared.DataToolsRuntimeException;
import com.ibm.data.tools.shared.connection.ConnectionException;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;

public class NotifiedException extends ConnectionException
{
	/**
	 * Stored as given by every constructor, with no copy and no sanitizing; it is null only if the
	 * caller passed null.
	 */
	private DatabaseConnection databaseConnection = null;
	
	public DatabaseConnection getDatabaseConnection()
	{
		return databaseConnection;
	}

	public NotifiedException(Object[] dynamicContent, String messageKey, String msgCode, DatabaseConnection databaseConnection) 
	{
		super(dynamicContent, messageKey, msgCode);
		
		this.databaseConnection = databaseConnection;
	}

	public NotifiedException(Object[] dynamicContent, String messageKey, DatabaseConnection connection) 
	{
		super(dynamicContent, messageKey);
		
		this.databaseConnection = connection;
	}

	public NotifiedException(String messageKey, String msgCode, DatabaseConnection connection) 
	{
		super(messageKey, msgCode);
		
		this.databaseConnection = connection;
	}

	public NotifiedException(String messageKey, DatabaseConnection connection) 
	{
		super(messageKey);
		
		this.databaseConnection = connection;
	}
	
	/**
	 * Only the two cause-taking constructors can make the accessors below return another
	 * exception's text; with the other four, getCause comes from ConnectionException alone.
	 */
	public NotifiedException(Throwable exception, String messageKey, String msgCode, DatabaseConnection connection) 
	{
		super(exception, messageKey, msgCode);
		
		this.databaseConnection = connection;
	}

	public NotifiedException(Throwable exception, String messageKey, DatabaseConnection connection) 
	{
		super(exception, messageKey);
		
		this.databaseConnection = connection;
	}
	
	public String getMessage()
	{
		String message = null;
		
		Throwable exception = this.getCause();
		
		// Both branches call the same Throwable method here, so for the message the split changes
		// nothing. It matters for getRecommendation and getTitle, which need a cast to the
		// specific type.
		if(exception != null && exception instanceof DataToolsRuntimeException)
		{
			message = exception.getMessage();
		}
		else if(exception != null && exception instanceof DataToolsException)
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

		if(exception != null && exception instanceof DataToolsRuntimeException)
		{
			// The cast is required because getRecommendation is not declared on Throwable.
			recommendation = ((DataToolsRuntimeException)exception).getRecommendation();
		}
		else if(exception != null && exception instanceof DataToolsException)
		{
			recommendation = ((DataToolsException)exception).getRecommendation();
		}
		else
		{
			// Reached only when the cause is null or lies outside the data-tools hierarchy, such
			// as a plain java.sql.SQLException; this exception's own key then supplies the text.
			recommendation = super.getRecommendation();
		}
		
		return recommendation;
	}

	public String getTitle()
	{
		String title = null;
		
		Throwable exception = this.getCause();

		if(exception != null && exception instanceof DataToolsRuntimeException)
		{
			title = ((DataToolsRuntimeException)exception).getTitle();
		}
		else if(exception != null && exception instanceof DataToolsException)
		{
			title = ((DataToolsException)exception).getTitle();
		}
		else
		{
			// Same fallback as the other two accessors, so message, recommendation and title
			// always come from the same source.
			title = super.getTitle();
		}

		return title;
	}
}
