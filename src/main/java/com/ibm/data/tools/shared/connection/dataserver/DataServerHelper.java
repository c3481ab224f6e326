/*
 * Declares the operations for working with data servers over JDBC. These cover getting and testing
 * connections, calling stored procedures by name or by the common SQL API template, configuring a
 * monitoring agent, reading time zone offsets and server messages, running commands, and closing
 * pools. Many methods come in two forms: one takes a DatabaseConnection description and declares
 * ConnectionException, and the other takes an already open java.sql.Connection. The constants
 * group driver class names, authentication kinds, parameter modes, procedure names and agent
 * actions.
 */
package com.ibm.data.tools.shared.connection.dataserver;

import com.ibm.data.tools.shared.DataServerMessage;
import com.ibm.data.tools.shared.connection.ConnectionException;
import com.ibm.data.tools.shared.connection.domain.CommonAPIStoredProcedureResult;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;
import com.ibm.data.tools.shared.connection.exception.CommonStoredProcedureException;
import com.ibm.data.tools.shared.connection.exception.DataToolsSQLException;
import com.ibm.data.tools.shared.connection.service.ConnectionService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * dataserver interface 
 *
 */
public interface DataServerHelper {
	/**
	 * Each of these four codes is a distinct bit, so they can be combined into a mask. For
	 * example, ADD_DATASERVER | DELETE_DATASERVER is 5, and a test with mask & DELETE_DATASERVER
	 * gives 4, which is non-zero.
	 */
	public static final int ADD_DATASERVER = 0x00000001;

	public static final int UPDATE_DATASERVER = 0x00000002;

	public static final int DELETE_DATASERVER = 0x00000004;

	public static final int ENABLE_DATASERVER = 0x00000008;


	/**
	 * The three DB2 constants hold the same driver class name, so code that compares driver names
	 * cannot tell those server kinds apart.
	 */
	public static final String DRIVER_DB2LUW = "com.ibm.db2.jcc.DB2Driver";
	public static final String DRIVER_DB2ZOS = "com.ibm.db2.jcc.DB2Driver";
	public static final String DRIVER_DB2I5OS = "com.ibm.db2.jcc.DB2Driver";
	public static final String DRIVER_INFORMIX = "com.informix.jdbc.IfxDriver";
	public static final String DRIVER_ORACLE = "oracle.jdbc.OracleDriver";
	public static final String DRIVER_SQLSERVER = "";
	
	public static final int AUTHENTICATION_SERVER = 1;
	public static final int AUTHENTICATION_KERBEROS = 2;
	public static final int AUTHENTICATION_LDAP = 3;

	
	/**
	 * Fields in an interface are implicitly public, static and final, so these three mode values
	 * are constants even without modifiers.
	 */
	public int SP_PARAM_MODE_IN = 1;
	public int SP_PARAM_MODE_OUT = 2;
	public int SP_PARAM_MODE_IN_OUT = 3;

	
	/**
	 * Replacing the placeholder with COMMON_SQLAPI_SP_GET_CONFIG_STRING gives the JDBC call escape
	 * {CALL SYSPROC.GET_CONFIG(?,?,?,?,?,?,?)}, which has seven parameter markers.
	 */
	public final static String COMMON_SQLAPI_STORED_PROCEDURE_TEMPLATE = "{CALL %STORED_PROCEDURE_NAME%(?,?,?,?,?,?,?)}";
	public final static int COMMON_SQLAPI_STORED_PROCEDURE_MAJOR_VERSION = 1;
	public final static int COMMON_SQLAPI_STORED_PROCEDURE_MINOR_VERSION = 0;

	/**
	 * These codes 1 to 3 sit beside the procedure names below. The callSQLAPIStoredProcedure
	 * overloads take either an int spType or a String spName.
	 */
	public final static int COMMON_SQLAPI_SP_GET_SYSTEM_INFO = 1;
	public final static int COMMON_SQLAPI_SP_GET_MESSAGE = 2;
	public final static int COMMON_SQLAPI_SP_GET_CONFIG = 3;
		
	public final static String COMMON_SQLAPI_SP_GET_SYSTEM_INFO_STRING = "SYSPROC.GET_SYSTEM_INFO";
	public final static String COMMON_SQLAPI_SP_GET_MESSAGE_STRING = "SYSPROC.GET_MESSAGE";
	public final static String COMMON_SQLAPI_SP_GET_CONFIG_STRING = "SYSPROC.GET_CONFIG";
	
	/**
	 *  used for ITM Agent Config
	 */
	public final static String DATATOOLS_SQLAPI_SP_ITM_SET_CONFIG = "SYSPROC.ITMAGENT_SET_CONFIG";
	/**
	 * The DB2 LUW and DB2 z/OS constants share the port value 1918.
	 */
	public final static int DB2LUW_TEMS_PORT = 1918;
	public final static int DB2ZOS_TEMS_PORT = 1918;
	/**
	 * There are two separate numberings: 1 to 3 for config, reconfig and clear, and 0 to 1 for the
	 * set-config procedure. The action passed to callITMAgentSetConfigStoredProcedure is a plain
	 * int, so the compiler does not keep the two apart.
	 */
	public final static int CONFIG_ITMAGENT_ACTION = 1;
	public final static int RECONFIG_ITMAGENT_ACTION = 2;
	public final static int CLEAR_ITMAGENT_ACTION = 3;
	public final static int ITMAGENT_SET_CONFIG_ACTION_CONFIG = 0;
	public final static int ITMAGENT_SET_CONFIG_ACTION_CLEAR = 1;
	public static final String DEFAUL_TTEMS_HOSTNAME = "";
	/**
	 * Get the connection based on dataserver info with pooled.
	 * 
	 * @param dbConnection
	 *            the data server connection info
	 */
	public Connection getConnection(DatabaseConnection dbConnection) throws ConnectionException;
	
	/**
	 * Execute the stored procedure.
	 * 
	 * @param name
	 *            the stored procedure name
	 */
	public Object[] executeStoredProcedure(String name,Object[] paramValues,int[] paramModes, int[] paramTypes) throws CommonStoredProcedureException;
	
	/**
	 * Of the seven-argument overloads, the Connection forms declare only
	 * CommonStoredProcedureException. The DatabaseConnection forms also declare
	 * ConnectionException, which is the exception getConnection declares.
	 */
	public CommonAPIStoredProcedureResult callSQLAPIStoredProcedure(Connection conn,int spType, int version_number,
			int release_number, String requestInfo_1, String requestInfo_2,
			String requestInfo_3) throws CommonStoredProcedureException;
	
	public CommonAPIStoredProcedureResult callSQLAPIStoredProcedure(DatabaseConnection conn,int spType, int version_number,
			int release_number, String requestInfo_1, String requestInfo_2,
			String requestInfo_3) throws CommonStoredProcedureException, ConnectionException;
	
	public CommonAPIStoredProcedureResult callSQLAPIStoredProcedure(Connection conn,String spName, int version_number,
			int release_number, String requestInfo_1, String requestInfo_2,
			String requestInfo_3) throws CommonStoredProcedureException;
	
	public CommonAPIStoredProcedureResult callSQLAPIStoredProcedure(DatabaseConnection conn,String spName, int version_number,
			int release_number, String requestInfo_1, String requestInfo_2,
			String requestInfo_3) throws CommonStoredProcedureException, ConnectionException;
	
	/**
	 * These forms take requestInfo_1 and requestInfo_2 but no third request string.
	 */
	public CommonAPIStoredProcedureResult callSQLAPIStoredProcedure(DatabaseConnection conn,int spType, int version_number, int release_number, String requestInfo_1, String requestInfo_2
			) throws CommonStoredProcedureException, ConnectionException;

	public CommonAPIStoredProcedureResult callSQLAPIStoredProcedure(Connection conn, int spType, int version_number, int release_number, String requestInfo_1, String requestInfo_2
			) throws CommonStoredProcedureException;
	
	/**
	 * used for get dataserver's time zone offset value
	 * @param conn
	 * @return
	 * @throws ConnectionException
	 */
	public int getTimeZoneOffset(Connection conn) throws ConnectionException;

	/**
	 * Test Connection
	 * @param dbConnection
	 * @return
	 * @throws ConnectionException
	 */
	public Connection testConnection(DatabaseConnection dbConnection) throws ConnectionException;

	
	/**
	 * Both agent methods take the DatabaseConnection description together with an open JDBC
	 * connection, and both declare only CommonStoredProcedureException.
	 */
	public void configAgent(
			DatabaseConnection dsConn, Connection jdbcConn) throws CommonStoredProcedureException;
	public void callITMAgentSetConfigStoredProcedure(
			DatabaseConnection dsConn, Connection jdbcConn,int action)  throws CommonStoredProcedureException;
	
	/**
	 * Close pooling
	 * @param servers
	 */
	public void closePooling(String[] servers);
	
	/**
	 * Close pooling
	 */
	public void closePooling();

	/**
	 * Returns nothing, so the only outcome a caller can observe is whether ConnectionException is
	 * thrown for the given change type.
	 */
	public void isSupport(DatabaseConnection dbConnection,Connection connection, ConnectionService.ChangeType changeType) throws ConnectionException;

	/**
	 * Receives a CommonStoredProcedureException along with the connection and change type, and
	 * declares only ConnectionException in return.
	 */
	public void wrapconfigAgentException(CommonStoredProcedureException e,
			DatabaseConnection defaultConnection, ConnectionService.ChangeType changeType) throws ConnectionException;

	/**
	 * Declares no checked exception and builds a DataServerMessage from the SQLException and the
	 * message ID.
	 */
	public DataServerMessage getDataServerMessage(Connection connection,
			SQLException e, String messageID);
	
	/**
	 * The caller supplies errorLogMsg as a list that is separate from the DataToolsSQLException
	 * this method may throw.
	 */
	public ResultSet executeCommand(Connection connection,String command,String options,ArrayList<String> errorLogMsg) throws DataToolsSQLException;
}
