/*
 * Pairs a message code with a verification type as a mutable bean on the shared base object.
 */
package com.ibm.data.tools.shared.connection.domain;

import com.ibm.data.tools.shared.DataToolsBaseObject;

public class VerificationMessage extends DataToolsBaseObject
{

	/**
	 * Defaults to 1, and the code to empty text, until a setter changes them.
	 */
	private int verifyType = 1;

	private String messageCode = "";

	public String getMessageCode()
	{
		return messageCode;
	}

	public void setMessageCode(String messageCode)
	{
		this.messageCode = messageCode;
	}

	public int getVerifyType()
	{
		return verifyType;
	}

	public void setVerifyType(int verifyType)
	{
		this.verifyType = verifyType;
	}

}
