package com.ibm.data.tools.shared.connection.dataserver.impl;

import com.ibm.data.tools.shared.connection.exception.DataToolsSQLException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to execute DB2 commands through SYSPROC.ADMIN_COMMAND_DB2
 *
 */
public class AdminCommandDB2
{
    private static final Log log = LogFactory.getLog(AdminCommandDB2.class);
	
	//the parse types
	public static final String PARSE_NO = "NO";
	public static final String PARSE_BP = "BP";
	public static final String PARSE_DB = "DB";
	public static final String PARSE_IX = "IX";
	public static final String PARSE_TS = "TS";
	public static final String PARSE_THD = "THD";
	public static final String PARSE_UT = "UT";
	public static final String PARSE_GRP = "GRP";	
	public static final String PARSE_DDF = "DDF";
	public static final String PARSE_OTHER = "Any other value";
	
	
    /** Command did not complete */
    private static final int COMMAND_DID_NOT_COMPLETE = 15075360;

	/**
	 * check if there is a IFI error
	 * @param reasonCode the reason code 
	 * @param extraBytes the extra bytes
	 * @param output the array list to fill with the output values
	 * @return true if there is an IFI error, false else
	 */
	private static boolean isIFIError(int reasonCode, int extraBytes, ArrayList<String> output)
	{
		// Defaults to an error. Only two outcomes count as normal: truncated output, or a DSNT311I
		// line before the last line.
		boolean bReturn = true;
		
		// For truncated output, the notice is appended to output and no exception follows.
		if ((reasonCode == COMMAND_DID_NOT_COMPLETE) && (extraBytes > 0))
		{
			//output was truncated
			output.add("MESSAGE LIMIT EXCEEDED. DISPLAY IS TERMINATED.");
			bReturn = false;
		}
		else 
		{
			//check if there are any messages to report
			int size = output.size();
			// At least two lines are needed, because the check looks at the line before the last.
			// A single line always counts as an error.
			if (size > 1)
			{
				//the command returned something: check if its a db2 message?
				if (output.get(size - 2).startsWith("DSNT311I"))
				{
					//use the last message as a return message
					bReturn = false;
				}
			}
		}
		
		return bReturn;
	}



	/**
	 * Executes a DB2 command; a leading "-" is prepended to the command.
	 * Return the rs if it's a display.
	 * If the command isn't a display, the output is either a error msg or the message received when executing the command.
	 * @param con the connection
	 * @param command the command to run, without the leading "-"
	 * @param options not used
	 * @param output the array list to fill with the output values
	 * @return the result set
	 * @throws DataToolsSQLException
	 */
	public static ResultSet executeCommand(Connection con, String command, String options, ArrayList<String> output) throws DataToolsSQLException
	{
		CallableStatement cstmt = null;
		ResultSet rs = null;
		int paramNumber = 5; //the first four params are input params
		// The leading "-" is counted in the length passed as parameter 2 and is seen by
		// fetchParse, so no keyword there can sit at index 0.
		command = "-" + command;
		try 
		{
			String cmd = "CALL SYSPROC.ADMIN_COMMAND_DB2(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			cstmt = con.prepareCall(cmd);

			//OUT PARAMETERS
			cstmt.registerOutParameter(paramNumber++, Types.INTEGER);
			//IFI output
			cstmt.registerOutParameter(paramNumber++, Types.INTEGER); //return code
			cstmt.registerOutParameter(paramNumber++, Types.INTEGER); //reason code
			cstmt.registerOutParameter(paramNumber++, Types.INTEGER); //excess bytes	
			
			//GROUP IFI error  codes (reason code and excess bytes)
			cstmt.registerOutParameter(paramNumber++, Types.INTEGER); 
			cstmt.registerOutParameter(paramNumber++, Types.INTEGER); 
			
			cstmt.registerOutParameter(paramNumber++, Types.INTEGER);   //return code
			cstmt.registerOutParameter(paramNumber++, Types.VARCHAR);   //message text
			//set all the command execution parameters
			cstmt.setString(1, command);     //DB2 command to execute
			cstmt.setInt(2, command.length());   //length of command
			cstmt.setString(3, fetchParse(command));     //parse type
			cstmt.setNull(4, Types.VARCHAR);
			
			// rs is assigned inside the return so the finally block can tell whether a result set
			// reached the caller.
			return rs = executeCommand(cstmt, output);
		}
		catch (SQLException e)
		{
			throw new DataToolsSQLException(e, "ADJH0015E", e.getMessage());
		}
		finally
		{
			// the statement stays open while the caller reads the result set it returned
			try
			{
				if (rs != null)
				{
					cstmt.closeOnCompletion();
				}
				else if (cstmt != null)
				{
					cstmt.close();
				}
			}
			catch (SQLException e)
			{
				log.debug(e);
			}
		}
	}

	
    public static ResultSet executeCommand(CallableStatement cstmt, ArrayList<String> output) throws AdminDB2CommandException, SQLException {
        ResultSet rs = null;
        int IFIReturnCode;
        int IFIReasonCode;
        int IFIGroupReasonCode;
        int IFIGroupExcessBytes;
        int IFIExcessBytes;
        int ReturnCode;
        String IFIMessageText;
        boolean isMessage = false;
        	
        output.clear();
        // The first result set supplies the lines put in output (column 2, trimmed). A second
        // result set, if present, is what the caller gets back.
        boolean isResults = cstmt.execute();
        if (isResults) {
            ResultSet rs1 = cstmt.getResultSet();
            //if there is a resultset iterate it and populate it into the arraylist
            while (rs1.next()) {
                output.add(rs1.getString(2).trim());
            }
            // Under default JDBC behaviour, getMoreResults closes rs1.
            if (cstmt.getMoreResults()) {
                rs = cstmt.getResultSet();
            } else {
                rs = null;
            }
        }
        //get the reason
        IFIReturnCode = cstmt.getInt(6);
        IFIReasonCode = cstmt.getInt(7);
        IFIExcessBytes = cstmt.getInt(8);
        IFIGroupReasonCode = cstmt.getInt(9);
        IFIGroupExcessBytes = cstmt.getInt(10);
        ReturnCode = cstmt.getInt(11);
        IFIMessageText = cstmt.getString(12);
        log.debug("IFIReturnCode:" + IFIReturnCode);
        log.debug("IFIReasonCode:" + IFIReasonCode);
        log.debug("IFIMessageText:" + IFIMessageText);
        log.debug("IFIExcessBytes:" + IFIExcessBytes);
        log.debug("ReturnCode:" + ReturnCode);
        if (IFIMessageText != null) {
            isMessage = true;
        }
        // The messages are only examined when the IFI return code is nonzero or there was no
        // result set. Otherwise nothing is thrown, whatever the lines say.
        if (IFIReturnCode != 0 || !isResults) {
            //if there is a message then show that, else if the results are empty
            if (isMessage) {
                output.add(IFIMessageText);
            } else if (output.isEmpty()) {
                // With no message text and no lines, this becomes the only line, so isIFIError
                // throws unless the output was truncated.
                output.add("No results returned.");
            }

            //if there is a real error, throw exception
            if (isIFIError(IFIReasonCode, IFIExcessBytes, output)) {
                throw new AdminDB2CommandException(IFIReturnCode, IFIReasonCode, IFIExcessBytes, IFIMessageText, IFIGroupReasonCode, IFIGroupExcessBytes, ReturnCode, "IFI command execution failed.");

            }
        }
        return rs;
    }
	
	/**
	 * Helper method to fetch the parse type from the command string
	 */
	public static String fetchParse(String command)
	{
		// command must not be null. Upper-casing makes the keyword match ignore case.
		String tmp = command.toUpperCase().trim();
		String parse = null;
		
	   if (tmp == null)
	   {
		  return PARSE_NO;
	   }
	   
		//the first keyword found after the start of the command decides the parse type
		int pos = tmp.indexOf("BUFFERPOOL");
		if (pos > 0)
		{
		  parse = PARSE_BP;
		}
		else
		{
		  pos = tmp.indexOf("DATABASE");
		  if (pos > 0)
		  {
			 parse = PARSE_DB;
		  }
		  else
		  {
			 pos = tmp.indexOf("IX");
			 if (pos > 0)
			 {
				parse = PARSE_IX;
			 }
			 else
			 {
				pos = tmp.indexOf("TS");
				if (pos > 0)
				{
				   parse = PARSE_TS;
				}
				else
				{
				   pos = tmp.indexOf("THREAD");
				   if (pos > 0)
				   {
					  parse = PARSE_THD;
				   }
				   else
				   {
					  pos = tmp.indexOf("UTILITY");
					  if (pos > 0)
					  {
						 parse = PARSE_UT;
					  }
					  else
					  {
						pos = tmp.indexOf("GROUP");
						if (pos > 0)
						{
							parse = PARSE_GRP;
						}
						else
						{
							pos = tmp.indexOf("DDF");
							if (pos > 0)
							{
							   parse = PARSE_DDF;
							}
							else
							{
								parse = PARSE_NO;
							}
						}
					  }
				   }
				}
			 }
		  }
		}
		  
		return parse;
	}

}
