/*
 * Subtype of CommonStoredProcedureException with no state of its own. Each of its nine
 * constructors forwards to the matching parent constructor, so the optional XML message and the
 * String-array dynamic content work as they do there. Because it is a
 * CommonStoredProcedureException, a ConfigAgentException that wraps it as its cause reports this
 * exception's message, recommendation and title.
 */
package com.ibm.data.tools.shared.connection.exception;

public class ITMAConfigAgentException extends CommonStoredProcedureException
{

	public ITMAConfigAgentException(Object[] dynamicContent, String messageKey, String msgCode) {
		super(dynamicContent, messageKey, msgCode);
	}

	public ITMAConfigAgentException(Object[] dynamicContent, String messageKey) {
		super(dynamicContent, messageKey);
	}

	public ITMAConfigAgentException(String messageKey, String msgCode, String xmlMessage) {
		super(messageKey, msgCode, xmlMessage);
	}

	public ITMAConfigAgentException(String messageKey, String msgCode) {
		super(messageKey, msgCode);
	}

	public ITMAConfigAgentException(String messageKey) {
		super(messageKey);
	}
	
	/**
	 * With a String[] first argument, this overload is chosen over the Object[] one above, so the
	 * third string becomes the XML message, not a message code.
	 */
	public ITMAConfigAgentException(String[] dynamicContents, String messageKey, String xmlMessage) {
		super(dynamicContents, messageKey, xmlMessage);
	}
	
	public ITMAConfigAgentException(String[] dynamicContents, String messageKey) {
		super(dynamicContents, messageKey);
	}

	public ITMAConfigAgentException(Throwable exception, String messageKey, String msgCode) {
		super(exception, messageKey, msgCode);
	}

	public ITMAConfigAgentException(Throwable exception, String messageKey) {
		super(exception, messageKey);
	}
}
