/*
 * Exception for stored-procedure failures that adds an optional XML message string to what
 * DataToolsSQLException already carries: a message key, an optional message code, optional dynamic
 * content and an optional cause. ConfigAgentException checks whether its cause is of this type,
 * and if it is, reports this exception's message, recommendation and title instead of its own.
 */
package com.ibm.data.tools.shared.connection.exception;

public class CommonStoredProcedureException extends DataToolsSQLException
{
	/**
	 * Null until setXmlMessage is called or one of the two constructors that take an xmlMessage
	 * argument is used; every other constructor leaves it null.
	 */
	private String xmlMessage = null;
	
	public String getXmlMessage()
	{
		return xmlMessage;
	}

	public void setXmlMessage(String xmlMessage)
	{
		this.xmlMessage = xmlMessage;
	}

	public CommonStoredProcedureException(String messageKey)
	{
		super(messageKey);
	}

	public CommonStoredProcedureException(String messageKey, String msgCode)
	{
		super(messageKey, msgCode);
	}
	
	public CommonStoredProcedureException(String messageKey, String msgCode, String xmlMessage)
	{
		super(messageKey, msgCode);
		setXmlMessage(xmlMessage);
	}
	
	/**
	 * A String[] first argument with three parameters resolves to this overload rather than the
	 * Object[] one, because String[] is the more specific type. The third string is then taken as
	 * the XML message, not as a message code; cast the array to Object[] to reach the other
	 * overload.
	 */
	public CommonStoredProcedureException(String[] dynamicContents, String messageKey, String xmlMessage)
	{
		super(messageKey);
		setXmlMessage(xmlMessage);
		setDynamicContent(dynamicContents);
	}
	
	public CommonStoredProcedureException(String[] dynamicContents, String messageKey)
	{
		super(messageKey);
		setDynamicContent(dynamicContents);
	}
	
	public CommonStoredProcedureException(Object[] dynamicContent, String messageKey, String msgCode) 
	{
		super(dynamicContent, messageKey, msgCode);
	}

	public CommonStoredProcedureException(Object[] dynamicContent, String messageKey) 
	{
		super(dynamicContent, messageKey);
	}

	public CommonStoredProcedureException(Throwable exception, String messageKey, String msgCode) 
	{
		super(exception, messageKey, msgCode);
	}

	public CommonStoredProcedureException(Throwable exception, String messageKey) 
	{
		super(exception, messageKey);
	}
}
