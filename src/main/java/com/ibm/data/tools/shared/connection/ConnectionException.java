/*
 * Exception for connection handling that extends DataToolsException. Its constructors pass message
 * keys, dynamic text and causes to the parent, and message lookup points at one fixed resource
 * bundle name.
 */
package com.ibm.data.tools.shared.connection;

import com.ibm.data.tools.shared.DataToolsException;

public class ConnectionException extends DataToolsException{

    private String baseBundleName = "com.ibm.data.tools.shared.connection.nl.ConnectionMgmtMsg";
	@Override
	public String fetchBaseBundleName() {

		// The field starts non-null, so this normally returns the connection message bundle. Only
		// if the field were null would a name be built and stored; for this class that gives
		// com.ibm.data.tools.shared.connection.nl.ConnectionException.
		baseBundleName = baseBundleName==null ?getClass().getPackage().getName()+".nl."+ getClass().getSimpleName() : baseBundleName;
		return baseBundleName;
	}

	public ConnectionException(String messageKey){
		super(messageKey);
	}

	public ConnectionException(String dynamicString , String messageKey){
		super(dynamicString,messageKey);
	}

	public ConnectionException(Object[] dynamicString , String messageKey){
		// The array form passes only the key up and then sets the array as dynamic content,
		// because the super call has to run first.
		super(messageKey);
		setDynamicContent(dynamicString);
	}

	public ConnectionException(Object[] dynamicString, String dynamicString2, String messageKey){
		super(dynamicString,dynamicString2,messageKey);
	}

	public ConnectionException(Throwable throwable, String dynamicString, String messageKey){
		super(throwable,dynamicString, messageKey);
	}
	public ConnectionException(Throwable throwable, String messageKey){
		super(throwable, messageKey);
	}
}
