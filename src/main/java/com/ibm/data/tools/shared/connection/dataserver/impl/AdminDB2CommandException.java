/*
 * Exception carrying the return, reason and excess-byte codes, message text and group codes
 * reported for an AdminCommandDB2 error, plus a separate output return code.
 */
package com.ibm.data.tools.shared.connection.dataserver.impl;

import com.ibm.data.tools.shared.connection.exception.DataToolsSQLException;

/**
 * 
 * There was an error in AdminCommandDB2
 *
 */
class AdminDB2CommandException extends DataToolsSQLException
{

	/** explicit unique ID */
	private static final long serialVersionUID = 1L;
	
	// the error data
	private int IFIReturnCode;
	private int IFIReasonCode;
	private int IFIExcessBytes;
	private String IFIMessageText;
	private int IFIGroupReasonCode;
	private int IFIGroupExcessBytes;
	private int ReturnCode;
	
	/**
	 * Package-private, so only code in this package creates it. The reason code also goes to the
	 * superclass as decimal text, so a reasonCode of 8 becomes "8". returnCode fills
	 * IFIReturnCode, while returnCodeOutput fills the separate ReturnCode.
	 */
	AdminDB2CommandException(int returnCode, int reasonCode, int excessBytes, String messageText, int groupReasonCode, int groupExcessBytes, int returnCodeOutput, String message)
	{
		super(message, String.valueOf(reasonCode));
		
		IFIReturnCode = returnCode;
		IFIReasonCode = reasonCode;
		IFIExcessBytes = excessBytes;
		IFIMessageText = messageText;
		IFIGroupExcessBytes = groupExcessBytes;
		IFIGroupReasonCode = groupReasonCode;
		ReturnCode = returnCodeOutput;
	}
	
	/**
	 * Each getter returns the value fixed by the constructor; nothing in this class changes it
	 * afterwards.
	 */
	public int getIFIReturnCode()
	{
		return IFIReturnCode;
	}

	public int getIFIReasonCode()
	{
		return IFIReasonCode;
	}

	public int getIFIExcessBytes()
	{
		return IFIExcessBytes;
	}

	public String getIFIMessageText()
	{
		return IFIMessageText;
	}

	public int getIFIGroupReasonCode()
	{
		return IFIGroupReasonCode;
	}

	public int getIFIGroupExcessBytes()
	{
		return IFIGroupExcessBytes;
	}

	/**
	 * Gives the returnCodeOutput argument, which is distinct from the value returned by
	 * getIFIReturnCode.
	 */
	public int getReturnCode()
	{
		return ReturnCode;
	}
	
}
