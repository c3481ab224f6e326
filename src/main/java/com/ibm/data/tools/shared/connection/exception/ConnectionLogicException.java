/*
 * Connection exception that holds a DatabaseConnection after scrubbing it in place. Each
 * constructor first lets the superclass record the key and code, then passes the connection
 * through converseConnection, which rewrites its name and comment with JavaScriptHelper and blanks
 * the password for every error code except one. The caller's own object is modified and stored,
 * not a copy, so the caller sees these changes too.
 */
package com.ibm.data.tools.shared.connection.exception;

import com.ibm.data.tools.shared.connection.ConnectionException;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;
import com.ibm.data.tools.shared.security.JavaScriptHelper;

public class ConnectionLogicException extends ConnectionException
{
	private static final long serialVersionUID = 7055990701851157439L;
	
	private DatabaseConnection databaseConnection = null;
	
	public DatabaseConnection getDatabaseConnection()
	{
		return databaseConnection;
	}

	public ConnectionLogicException(String messageKey, String msgCode, DatabaseConnection databaseConnection)
	{
		super(messageKey, msgCode);
		// Must come after the super call, because converseConnection reads getErrorCode to decide
		// whether to keep the password.
		converseConnection(databaseConnection);
		this.databaseConnection = databaseConnection;
	}

	public ConnectionLogicException(String messageKey, DatabaseConnection databaseConnection)
	{
		super(messageKey);
		converseConnection(databaseConnection);
		this.databaseConnection = databaseConnection;
	}
	
	/**
	 * Sanitizes the connection name and comment for JavaScript output
	 * and clears the password unless the error code is ADJC0065E.
	 * 
	 * @param databaseConnection
	 */
	private void converseConnection(DatabaseConnection databaseConnection){
		// databaseConnection must not be null; getCredential must also return non-null whenever
		// the password is cleared.
		String str = databaseConnection.getConnName();
		// Null and empty strings are left untouched; only non-empty values are rewritten.
		if (null != str && ! str.equals("")) {
			str = JavaScriptHelper.sanitizeJavaScriptString(str);
			databaseConnection.setConnName(str);
		}
		
		str = databaseConnection.getComment();
		if (null != str && ! str.equals("")) {
			str = JavaScriptHelper.sanitizeJavaScriptString(str);
			databaseConnection.setComment(str);
		}
		
		//clear password unless the error code is ADJC0065E
		if(!"ADJC0065E".equals(getErrorCode()))
		{
			databaseConnection.getCredential().setDsPwd("");
		}
	}
	public ConnectionLogicException(Object[] dynamicContent, String messageKey, DatabaseConnection databaseConnection)
	{
		// Dynamic content is not passed to the superclass constructor here; it is applied
		// afterwards through setDynamicContent, once the connection is already scrubbed.
		super(messageKey);
		converseConnection(databaseConnection);
		this.databaseConnection = databaseConnection;
		setDynamicContent(dynamicContent);
	}

}
