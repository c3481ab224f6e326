/*
 * Defines a connection exception subtype whose six constructors each pass their arguments
 * unchanged to the matching ConnectionException constructor, adding no fields or behavior.
 */
package com.ibm.data.tools.shared.connection.exception;

import com.ibm.data.tools.shared.connection.ConnectionException;

/**
 * As a ConnectionException subclass, it is caught by any handler for ConnectionException unless a
 * more specific catch comes first.
 */
public class ConnectionNotExistException extends ConnectionException {

	public ConnectionNotExistException(Object[] dynamicContent,
			String messageKey, String msgCode) {
		super(dynamicContent, messageKey, msgCode);
	}

	public ConnectionNotExistException(Object[] dynamicContent,
			String messageKey) {
		super(dynamicContent, messageKey);
	}

	public ConnectionNotExistException(String messageKey, String msgCode) {
		super(messageKey, msgCode);
	}

	public ConnectionNotExistException(String messageKey) {
		super(messageKey);
	}

	public ConnectionNotExistException(Throwable exception, String messageKey,
			String msgCode) {
		super(exception, messageKey, msgCode);
	}

	public ConnectionNotExistException(Throwable exception, String messageKey) {
		super(exception, messageKey);
	}
	


}
