/*
 * Singleton helper for DB2 on z/OS that builds JDBC URLs and pooled data sources, checks server
 * version support, and calls stored procedures, turning SQL error codes into message-coded
 * exceptions. Class loading detects a 64-bit Linux host once by running uname and loads the JDBC
 * driver class; isSupport later rejects every connection on such a host. The agent path runs
 * configAgent, which opens a connection if none is given, then getDataBaseMataInfo (two
 * configuration API calls that fill the connection's instance name, database level and system
 * name), then callITMAgentSetConfigStoredProcedure. That method runs executeConfigStoreProcedure
 * one or more times and passes the returned codes to wrapperExceptionBasedOnConfigSPSqlCode. The
 * resulting CommonStoredProcedureException can then be handed to wrapconfigAgentException, which
 * turns it into a ConnectionLogicException whose code depends on the change type.
 */
package com.ibm.data.tools.shared.connection.dataserver.impl;

import com.ibm.data.tools.shared.DataToolsRuntimeException;
import com.ibm.data.tools.shared.connection.ConnectionException;
import com.ibm.data.tools.shared.connection.dataserver.AbstractDataServerhelper;
import com.ibm.data.tools.shared.connection.dataserver.DataServerHelper;
import com.ibm.data.tools.shared.connection.domain.CommonAPIStoredProcedureResult;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;
import com.ibm.data.tools.shared.connection.exception.CommonStoredProcedureException;
import com.ibm.data.tools.shared.connection.exception.ConnectionLogicException;
import com.ibm.data.tools.shared.connection.exception.DataServerAuthenticationException;
import com.ibm.data.tools.shared.connection.exception.DataServerVersionCheckException;
import com.ibm.data.tools.shared.connection.exception.DataToolsSQLException;
import com.ibm.data.tools.shared.connection.exception.ITMAConfigAgentException;
import com.ibm.data.tools.shared.connection.exception.VersionNotSupportException;
import com.ibm.data.tools.shared.connection.service.ConnectionService.ChangeType;
import com.ibm.data.tools.shared.net.ServerHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DB2zOSDataServerHelper extends AbstractDataServerhelper {

	/**
	 * The logger must be declared before isLinux64, because static fields initialise in textual
	 * order and getOSBitMode may call log.debug while the class is still loading.
	 */
	private static final Log log = LogFactory
			.getLog(DB2zOSDataServerHelper.class);
	/**
	 * Computed once at class load by running an external command, so any later change to the host
	 * is never seen.
	 */
	private static final boolean isLinux64 = isLinux64();
	// data repository minimum support DB2 version
	// DB2 Z 7.1
	private static final int RD_SUPPORT_MARJOR_VERSION = 7;
	private static final int RD_SUPPORT_MINOR_VERSION = 1;

	// health monitor minimum support DB2 version
	// DB2 Z 8.1
	private static final int HM_SUPPORT_MARJOR_VERSION = 8;
	private static final int HM_SUPPORT_MINOR_VERSION = 1;

	/**
	 * check whether the system is Linux x64
	 * 
	 * @return true if is Linux x64, otherwise false
	 */
	private static boolean isLinux64() {
		String osName = System.getProperty("os.name");
		// True only when both tests pass: os.name starts with "Linux" and the uname output holds
		// "64".
		if (osName != null && osName.startsWith("Linux")) {
			String bitMode = getOSBitMode();
			if (bitMode != null && "64".equals(bitMode)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * get the Linux Bit Mode, 32/64
	 * 
	 * @return get the Bit Mode
	 */
	private static String getOSBitMode() {
		// The value stays "32" if the command fails or its output lacks "64"; for example "x86_64"
		// yields "64" and "i686" yields "32".
		String os = "32";
		String command[] = { "uname", "-m" };
		try {
			String result = commandOutput(command);
			// This is a substring test, so any machine name containing the digits 64 counts as
			// 64-bit.
			if (result != null && result.indexOf("64") != -1)
				os = "64";
		} catch (IOException e) {
			log.debug(e);
		}
		return os;
	}

	/**
	 * get command output
	 * 
	 * @param command
	 *            shell command
	 * @return command output
	 * @throws IOException
	 */
	private static String commandOutput(String[] command) throws IOException {
		InputStream is = null;
		InputStream es = null;
		// Only standard output of the process is read; the process is neither waited for nor
		// destroyed here.
		StringBuffer output = new StringBuffer();

		is = Runtime.getRuntime().exec(command).getInputStream();
		BufferedReader readBufStdout = new BufferedReader(
				new InputStreamReader(is));
		String tempLineArr = null;
		while ((tempLineArr = readBufStdout.readLine()) != null) {
			// A File.separator is appended after each line, so "x86_64" becomes "x86_64/" on
			// Linux; the caller only searches for a substring, so the extra character has no
			// effect.
			output.append(tempLineArr).append(File.separator);
		}
		readBufStdout.close();
		is.close();

		return output.toString();
	}

	/**
	 * getDataServerHelper always hands out this one shared instance, so any state on it is visible
	 * to every caller.
	 */
	private static DB2zOSDataServerHelper helper = new DB2zOSDataServerHelper();
	public static final short AUTH_TYPE_SERVER = 3;
	public static final short AUTH_TYPE_SERVER_ENCRYPT = 9;

	public static final short AUTH_TYPE_DATA_ENCRYPT = 13;
	public static final short AUTH_TYPE_KERBEROS = 11;
	/**
	 * This has the same value, 9, as AUTH_TYPE_SERVER_ENCRYPT.
	 */
	public static final short AUTH_TYPE_KRB_SERVER_ENCRYPT = 9;

	static {
		try {
			// Loads the DB2 driver class so DriverManager can find it; if loading fails, the stack
			// trace is printed and the class still finishes loading.
			Class.forName(DRIVER_DB2ZOS);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static DataServerHelper getDataServerHelper() {
		return helper;
	}

	@Override
	protected BasicDataSource createDataSource(DatabaseConnection connection) {
		// The pool starts with one connection and may drop to zero idle connections. Every borrow
		// is checked with a cheap single-row query. The evictor runs every 900000 ms (15 minutes)
		// and may close connections idle for 6000000 ms (100 minutes).
		DataToolDataSource jcc = new DataToolDataSource();
		jcc.setDriverClassName(DRIVER_DB2ZOS);
		jcc.setUrl(getConnectionURL(connection));
		jcc.setUsername(connection.getCredential().getDsUserName());
		jcc.setPassword(connection.getCredential().getDsPwd());
		jcc.setDatabaseConnection(connection);
		jcc.setInitialSize(1);
		jcc.setMinIdle(0);
		jcc
				.setValidationQuery("select current timezone from sysibm.sysdummy1");
		jcc.setTimeBetweenEvictionRunsMillis(15 * 60 * 1000);
		jcc.setMinEvictableIdleTimeMillis(100 * 60 * 1000);
		jcc.setTestOnBorrow(true);
		return jcc;

	}

	@Override
	protected String getConnectionURL(DatabaseConnection connection) {
		// Only the ID/password, LDAP and Kerberos auth types add anything; any other type yields
		// an empty string.
		int authType = connection.getAuthType();

		// create connection url
		StringBuilder sb = new StringBuilder();

		// add protocol
		if (authType == DatabaseConnection.DS_AUTH_TYPE_IDPASSWORD || authType == DatabaseConnection.DS_AUTH_TYPE_LDAP) {
			sb.append("jdbc:db2://");
			// add network info
			sb.append(connection.getServer().toLowerCase()).append(':').append(
					connection.getPort()).append('/').append(
					connection.getDatabaseName().toUpperCase());
			sb.append(":securityMechanism="
					+ connection.getSecurityMechanism() + ';');
		}
		// kerberos
		if (authType == DatabaseConnection.DS_AUTH_TYPE_KERBEROS) {
			// The Kerberos URL prefix and server principal come from Kerberos5Auth; properties are
			// appended after a colon and each ends with a semicolon.
			sb.append(Kerberos5Auth.getKerberosURL(connection));
			sb.append(":kerberosServerPrincipal=");
			sb.append(Kerberos5Auth.getServerPrincipal(connection));
			sb.append(";securityMechanism=");
			sb.append(connection.getSecurityMechanism());
			sb.append(";");
		}
		return sb.toString();
	}

	/**
	 * Returns the server's UTC offset in milliseconds, or 0 when the query returns no row.
	 */
	public int getTimeZoneOffset(Connection conn) throws ConnectionException {
		int timeZone = 0;
		String sql = "select current timezone from sysibm.sysdummy1";
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// CURRENT TIMEZONE is returned as a time duration (hhmmss)
				int timeZoneVal = rs.getInt(1);

				// The hhmmss value times 360 gives hours in ms and part of the minutes; adding
				// mmss times 240 brings the minutes to 600 per unit. For example 53000 (+5:30)
				// gives 19080000 + 720000 = 19800000 ms. Java's signed remainder keeps negative
				// zones right: -53000 gives -19800000.
				timeZone = timeZoneVal * 360 + (timeZoneVal % 10000) * 240;
			}
		} catch (SQLException e) {
			log.debug(e);
			String msg_code = "ADJC0074E";
			// SQL code -805 gets its own message code; every other failure uses the general one.
			if (e.getErrorCode() == -805) {
				msg_code = "ADJC0095E";
			}
			throw new DataToolsSQLException(
					new Object[] { e.getMessage() }, msg_code);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					log.debug(e);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					log.debug(e);
				}
			}
		}
		return timeZone;
	}

	/**
	 * This method is to return CommonAPIStoredProcedureResult object to wrap
	 * the output text from stored procedure
	 *
	 * @param conn,
	 *            db connection
	 * @param spName,
	 *            store procedure name
	 * @param operator,
	 *            api code
	 * @param verbose,
	 *            verbose level
	 * @param localeParam,
	 *            locale parameter
	 * @param inputText,
	 *            input parameter
	 * @param xpath,
	 *            filter xpath
	 * @return the wrapped output of the stored procedure
	 */
	@Override
	public CommonAPIStoredProcedureResult callSQLAPIStoredProcedure(
			Connection conn, String spName, int operator, int verbose,
			String localeParam, String inputText, String xpath)
			throws CommonStoredProcedureException {
		CommonAPIStoredProcedureResult result = new CommonAPIStoredProcedureResult();
		// The template's placeholder is replaced with the procedure name. Parameters 1 to 5 are
		// inputs and 6 and 7 are BLOB outputs holding the result text and the error text.
		String coreCommand = COMMON_SQLAPI_STORED_PROCEDURE_TEMPLATE;
		String command;

		ByteArrayInputStream inputTextContent = null;
		ByteArrayInputStream xpathContent = null;

		command = coreCommand
				.replace("%STORED_PROCEDURE_NAME%", spName);

		// "".endsWith(s) is true only for an empty s, so this test passes only when the trimmed
		// text is non-empty; blank or whitespace-only text sends no stream.
		if (inputText != null && !"".endsWith(inputText.trim())) {
			// getBytes() with no argument encodes with the platform default charset, while the
			// outputs are decoded as UTF-8.
			inputTextContent = new ByteArrayInputStream(inputText.getBytes());
		}

		if (xpath != null && !"".endsWith(xpath.trim())) {
			xpathContent = new ByteArrayInputStream(xpath.getBytes());
		}
		CallableStatement stmt = null;
		try {
			stmt = conn.prepareCall(command);
			stmt.registerOutParameter(6, java.sql.Types.BLOB);
			stmt.registerOutParameter(7, java.sql.Types.BLOB);

			stmt.setInt(1, operator);
			stmt.setInt(2, verbose);
			// A null or blank locale is sent as SQL NULL rather than an empty string.
			if (localeParam == null || "".equals(localeParam.trim())) {
				stmt.setNull(3, java.sql.Types.VARCHAR);
			} else {
				stmt.setString(3, localeParam);
			}

			if (inputTextContent == null) {
				stmt.setBinaryStream(4, null, 0);
			} else {
				// available() on a fresh ByteArrayInputStream is the full array length, so the
				// whole text is sent.
				stmt.setBinaryStream(4, inputTextContent, inputTextContent
						.available());
			}

			if (xpathContent == null) {
				stmt.setBinaryStream(5, null, 0);
			} else {
				stmt.setBinaryStream(5, xpathContent, xpathContent
						.available());
			}

			log.debug("execute stored procedure:\t" + command);
			stmt.execute();

			// Only parameter 6 is read on success; if it is NULL, setOutput is never called on the
			// result.
			Blob blob = stmt.getBlob(6);
			if(blob != null){
				String outText = utf8Blob2String(blob);
				result.setOutput(outText);
			}
		} catch (SQLException e) {
			// -5035 is general code for SP execute error, so release the
			// error_text from 2nd output parameter
			log.debug(e);
			// The error text in parameter 7 is read before the SQL code is examined. A failure to
			// read it is only logged, and error_text stays null.
			String error_text = null;
			if (stmt != null) {
				Blob errorBlob = null;
				try {
					errorBlob = stmt.getBlob(7);
					if (errorBlob != null) {
						error_text = utf8Blob2String(errorBlob);
					}
				} catch (SQLException e1) {
					log.debug(e1);
				}
			}

			// -5035 is the general execution error, so the procedure's own error text is attached
			// to the warning.
			if (e.getErrorCode() == -5035) {
				throw new CommonStoredProcedureException(new String[] {
						spName }, "ADJC0038W", error_text);
			}

			int errorCode = e.getErrorCode();
			// Authorization and package errors get specific message codes; any other SQL code
			// becomes ADJC0082E with the driver's message.
			if(-471 == errorCode ||
					-551 == errorCode ||
					-552 == errorCode ||
					-805 == errorCode){
				throw wrapSpecialProcedureException(spName, errorCode);				
			}
			throw new CommonStoredProcedureException(new Object[] { e
					.getMessage() }, "ADJC0082E");
		} finally {
			if (inputTextContent != null) {
				try {
					inputTextContent.close();
				} catch (IOException e2) {
					log.debug(e2);
				}
			}

			if (xpathContent != null) {
				try {
					xpathContent.close();
				} catch (IOException e2) {
					log.debug(e2);
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					log.debug(e1);
				}
			}
		}
		return result;
	}

	private String utf8Blob2String(Blob blob) throws SQLException {
		String result = null;
		try {
			// JDBC blob positions start at 1, so this reads the whole blob from its first byte.
			byte[] data = blob.getBytes(1, (int)blob.length());
			result = new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required of every JVM, so this path, which would return null, is
			// not expected to run.
			log.debug(e);
		}
		return result;
	}
	
	@Override
	protected String getStoredProcedureName(int apiCode) {
		// Maps the three known API codes to procedure names; any other code returns null.
		switch (apiCode) {
		case COMMON_SQLAPI_SP_GET_SYSTEM_INFO:
			return COMMON_SQLAPI_SP_GET_SYSTEM_INFO_STRING;
		case COMMON_SQLAPI_SP_GET_MESSAGE:
			return COMMON_SQLAPI_SP_GET_MESSAGE_STRING;
		case COMMON_SQLAPI_SP_GET_CONFIG:
			return COMMON_SQLAPI_SP_GET_CONFIG_STRING;
		}
		return null;
	}

	/**
	 * Config ITM Agent with hostName, port, DB2 SSID specified in connection.
	 * 
	 * @param connection
	 * @param conn
	 * @param apiCode
	 * @throws CommonStoredProcedureException
	 */
	@Override
	public void callITMAgentSetConfigStoredProcedure(
			DatabaseConnection connection, Connection conn, int apiCode)
			throws CommonStoredProcedureException {
		// sqlCode is still 0 when the host address lookup fails, so the ADJC0069E message always
		// carries 0.
		int sqlCode = 0;
		CallableStatement stmt = null;
		String errText = null;
		try {
			// One statement serves every call in this method; executeConfigStoreProcedure rebinds
			// all parameters each time, so it can be reused for the clear-then-configure sequence.
			stmt = conn.prepareCall("{CALL FPEITA.ITMA_SET_CONFIG(?,?,?,?,?,?)}");
			String hostName = null;
			try {
				hostName = ServerHelper.getServerAddress();
			} catch (DataToolsRuntimeException ex) {
				throw new CommonStoredProcedureException(
						new String[] { String.valueOf(sqlCode) }, "ADJC0069E");
			}
			int port = DB2ZOS_TEMS_PORT;
			switch (apiCode) {
			case CONFIG_ITMAGENT_ACTION:
				// set the desired configuration for the agent
				sqlCode = executeConfigStoreProcedure(stmt, hostName, port,
						null, ITMAGENT_SET_CONFIG_ACTION_CONFIG);
				// 0 and 1501 both count as success for a plain configure.
				if (sqlCode == 0 || sqlCode == 1501) {
					break;
				}
				// Codes other than -1502 go to the mapper, which throws for the codes it lists and
				// returns quietly for the rest, ending this action.
				if (sqlCode != -1502) {
					wrapperExceptionBasedOnConfigSPSqlCode(connection, sqlCode,
							connection.getServer());
					break;
				}
				// -1502: clear the existing configuration and set it again
			case RECONFIG_ITMAGENT_ACTION:
				// The clear step passes a null host and port 0, which executeConfigStoreProcedure
				// binds as SQL NULL. Only 0 and 1505 let the reconfigure go on.
				sqlCode = executeConfigStoreProcedure(stmt, null, 0, null, ITMAGENT_SET_CONFIG_ACTION_CLEAR);
				if (sqlCode != 0 && sqlCode != 1505) {
					wrapperExceptionBasedOnConfigSPSqlCode(connection, sqlCode,
							connection.getServer());
					break;
				}
				sqlCode = executeConfigStoreProcedure(stmt, hostName, port,
						null, ITMAGENT_SET_CONFIG_ACTION_CONFIG);
				// The result of the second configure goes straight to the mapper, so a repeated
				// -1502 now throws ITMAConfigAgentException instead of retrying.
				wrapperExceptionBasedOnConfigSPSqlCode(connection, sqlCode,
						connection.getServer());
				break;
			case CLEAR_ITMAGENT_ACTION:
				// Unlike the clear step of a reconfigure, this clear passes the host and port.
				sqlCode = executeConfigStoreProcedure(stmt, hostName, port,
						null, ITMAGENT_SET_CONFIG_ACTION_CLEAR);
				// -1506 is accepted here with a debug log, although the mapper would throw
				// ADJC0068E for it.
				if ((sqlCode == 0) || (sqlCode == 1505) || (sqlCode == -1506)) {
					log
							.debug("Clear agent configuration with warning, sqlCode: "
									+ sqlCode);
				} else {
					wrapperExceptionBasedOnConfigSPSqlCode(connection, sqlCode,
							connection.getServer());
				}
				break;
			default:
				break;
			}
		} catch (SQLException e) {
			int errorCode = e.getErrorCode();
			// -805 is not listed here, so it ends up as ADJC0082E in this method.
			if(-471 == errorCode ||
					-551 == errorCode ||
					-552 == errorCode){
				throw wrapSpecialProcedureException(DATATOOLS_SQLAPI_SP_ITM_SET_CONFIG, errorCode);				
			}
			throw new CommonStoredProcedureException(new Object[] { e
					.getMessage() }, "ADJC0082E");
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					log.debug(e);
				}
			}
		}
	}

	/**
	 * Builds the exception but does not throw it, so callers write "throw
	 * wrapSpecialProcedureException(...)". -805 gets ADJC0093E without the procedure name, and any
	 * unlisted code gets the same code as -552.
	 */
	private CommonStoredProcedureException wrapSpecialProcedureException(String procedureName, int errorCode) {
		if(-471 == errorCode){
			return new CommonStoredProcedureException(new String[] { procedureName }, "ADJC0085E", procedureName);
		} else if (-551 == errorCode){
			return new CommonStoredProcedureException(new String[] { procedureName }, "ADJC0086E", procedureName);
		} else if (-552 == errorCode){
			return new CommonStoredProcedureException(new String[] { procedureName }, "ADJC0087E", procedureName);
		} else if(-805 == errorCode){
			return new CommonStoredProcedureException("ADJC0093E");
		}else {
			return new CommonStoredProcedureException(new String[] { procedureName }, "ADJC0087E", procedureName);
		}
	}
	
	@Override
	public void wrapconfigAgentException(CommonStoredProcedureException ex,
			DatabaseConnection connection, ChangeType type)
			throws ConnectionException {
		// Every branch throws, so this method never returns normally. For example a cause with
		// ADJC0086E and type UPDATE becomes ADJC0067W.
		String errMsgText = ex.getMessage();
		String errXMLText = ex.getXmlMessage();
		String errCode = ex.getErrorCode();
		if ("ADJC0085E".equals(errCode)) {
			String msgCode = null;
			if (type == ChangeType.ADD) {
				msgCode = "ADJC0072W";
			} else if (type == ChangeType.UPDATE) {
				msgCode = "ADJC0066W";
			} else {
				msgCode = "ADJC0078E";
			}
			// The three procedure-specific codes pass the exception's XML message as the argument,
			// while the generic branch passes the plain message.
			throw new ConnectionLogicException(new Object[] { errXMLText },
					msgCode, connection);
		} else if ("ADJC0086E".equals(errCode)){
			String msgCode = null;
			if (type == ChangeType.ADD) {
				msgCode = "ADJC0073W";
			} else if (type == ChangeType.UPDATE) {
				msgCode = "ADJC0067W";
			} else {
				msgCode = "ADJC0080E";
			}
			throw new ConnectionLogicException(new Object[] { errXMLText },
					msgCode, connection);
		} else if ("ADJC0087E".equals(errCode)){
			String msgCode = null;
			if (type == ChangeType.ADD) {
				msgCode = "ADJC0074W";
			} else if (type == ChangeType.UPDATE) {
				msgCode = "ADJC0068W";
			} else {
				msgCode = "ADJC0081E";
			}
			throw new ConnectionLogicException(new Object[] { errXMLText },
					msgCode, connection);
		} else if (errCode.startsWith("ADJ")) {
			// Other codes with the ADJ prefix are rethrown with their own code and message, and
			// only the exception type changes.
			throw new ConnectionLogicException(errMsgText, errCode,
					connection);
		} else {
			String msgCode = null;
			if (type == ChangeType.ADD) {
				msgCode = "ADJC0071W";
			} else if (type == ChangeType.UPDATE) {
				msgCode = "ADJC0065W";
			} else {
				msgCode = "ADJC0082E";
			}
			throw new ConnectionLogicException(new Object[] { errMsgText },
					msgCode, connection);
		}

	}

	/**
	 * Parameters 1 and 2 are in/out (bound and also registered as outputs), 3 and 4 are inputs, 5
	 * is the returned SQL code and 6 is a text message that is only logged. A null host, a zero
	 * port and a blank desiredDS2 are bound as SQL NULL.
	 */
	private int executeConfigStoreProcedure(CallableStatement stmt,
			String hostName, int port, String desiredDS2, int action)
			throws SQLException {
		String debugMessage = "==============Call ITM Agent procedure "
				+ "with hostname " + hostName + " action " + action;
		log.debug(debugMessage);

		if (hostName == null) {
			stmt.setNull(1, java.sql.Types.VARCHAR);
		} else {
			stmt.setString(1, hostName);
		}

		stmt.registerOutParameter(1, java.sql.Types.VARCHAR);

		if (port == 0) {
			stmt.setNull(2, java.sql.Types.INTEGER);
		} else {
			stmt.setInt(2, port);
		}
		stmt.registerOutParameter(2, java.sql.Types.INTEGER);
		stmt.setInt(3, action);

		if (desiredDS2 == null || desiredDS2.trim().equals("")) {
			stmt.setNull(4, java.sql.Types.VARCHAR);
		} else {
			stmt.setString(4, desiredDS2);
		}

		stmt.registerOutParameter(5, java.sql.Types.INTEGER);
		stmt.registerOutParameter(6, java.sql.Types.VARCHAR);

		stmt.execute();

		String retChar = stmt.getString(6);
		if (retChar != null) {
			log.debug(retChar);
		}

		int retSQLCode = -1503;
		if (stmt != null) {
			// JDBC getInt returns 0 for SQL NULL, so a procedure that leaves parameter 5 empty
			// reads as success.
			retSQLCode = stmt.getInt(5);
		}

		return retSQLCode;
	}

	/**
	 * Each caller passes connection.getServer() as hostName, so these messages name the database
	 * server. 0 and every unlisted code return without error.
	 */
	private void wrapperExceptionBasedOnConfigSPSqlCode(
			DatabaseConnection connection, int sqlCode, String hostName)
			throws CommonStoredProcedureException {
		switch (sqlCode) {
		case 0:
			break;

		case -1500:
			throw new CommonStoredProcedureException(new String[] { hostName },
					"ADJC0064E");

		case -1502:
			throw new ITMAConfigAgentException(
					new String[] { connection.getServer() }, "ADJC0065E");

		case -1503:
			throw new CommonStoredProcedureException(new String[] { hostName },
					"ADJC0066E");

		case -1504:
			throw new CommonStoredProcedureException("ADJC0067E");

		case -1506:
			throw new CommonStoredProcedureException(new String[] { hostName },
					"ADJC0068E");
		default:
			break;
		}
	}

	@Override
	public void configAgent(DatabaseConnection connection,
			java.sql.Connection conn) throws CommonStoredProcedureException {
		java.sql.Connection jdbcConnection = conn;

		// With no caller connection, one is opened here and closed in the finally block; a
		// connection supplied by the caller is left open.
		if (conn == null) {
			try {
				jdbcConnection = this.getConnection(connection);
			} catch (ConnectionException e) {
				throw new CommonStoredProcedureException(e.getMessage(), e
						.getErrorCode());
			}
		}
		try {
			// Metadata is gathered first, so a failure there stops before the agent is touched.
			this.getDataBaseMataInfo(connection, jdbcConnection);
			this.callITMAgentSetConfigStoredProcedure(connection, jdbcConnection,
					CONFIG_ITMAGENT_ACTION);
		} finally {
			if (conn == null) {
				closeConnection(jdbcConnection);
			}
		}
	}

	private void getDataBaseMataInfo(DatabaseConnection connection,
			java.sql.Connection jdbcConnection) throws CommonStoredProcedureException {
		try {

			CommonAPIStoredProcedureResult result = null;

			/** get sub sys name. */
			result = callSQLAPIStoredProcedure(jdbcConnection, COMMON_SQLAPI_SP_GET_CONFIG, COMMON_SQLAPI_STORED_PROCEDURE_MAJOR_VERSION,
					COMMON_SQLAPI_STORED_PROCEDURE_MINOR_VERSION, "en_US",
					null,
					"/plist/dict/key[.='DB2 Subsystem Specific Information']/following-sibling::dict/key[2]");
			// The first filtered lookup yields the subsystem name. Only when it is non-empty are
			// the instance name and the database level, taken as "major.minor" from JDBC metadata,
			// set.
			String subSysNameVal = result.getOutput();
			if (null != subSysNameVal && !"".equals(subSysNameVal)) {
				String msg = "db2 sub system=" + subSysNameVal;
				log.debug(msg);
				connection.setInstanceName(subSysNameVal);

				/** get database level */
				DatabaseMetaData dbMetaData = jdbcConnection.getMetaData();
				connection.setDatabaseLevel(dbMetaData.getDatabaseMajorVersion()
						+ "." + dbMetaData.getDatabaseMinorVersion());
			}
			/** get system name */
			String System_version_xpath =
					"/plist/dict/key[.='DB2 Subsystem Specific Information']/following-sibling::dict"
							+ "/key[.='"
							+ subSysNameVal
							+ "']"
							+ "/following-sibling::dict[1]"
							+ "/key[.='DB2 Subsystem Status Information']/following-sibling::dict[1]"
							+ "/key[.='System Name']/following-sibling::dict[1]"
							+ "/key[.='Value']/following-sibling::string[1]";
			result = helper.callSQLAPIStoredProcedure(jdbcConnection, COMMON_SQLAPI_SP_GET_CONFIG, COMMON_SQLAPI_STORED_PROCEDURE_MAJOR_VERSION,
					COMMON_SQLAPI_STORED_PROCEDURE_MINOR_VERSION, "en_US", null, System_version_xpath);
			String systemNameVal = result.getOutput();

			if (null != systemNameVal && !"".equals(systemNameVal)) {
				String msg = "System Name:" + systemNameVal;
				log.debug(msg);
				connection.setSystemName(systemNameVal);
			}

		} catch (SQLException e) {
			// Only SQLExceptions, such as those from getMetaData, are wrapped here;
			// stored-procedure failures pass through as they are.
			log.debug(e);
			throw new CommonStoredProcedureException(e.getMessage(),
					"ADJC0071E");
		}
	}

	@SuppressWarnings("unused")
	private Document parseXmlString(String xmlString, boolean isValidate)
			throws ParserConfigurationException, SAXException, IOException {
		try {
			StringReader sr = new StringReader(xmlString);
			InputSource source = new InputSource(sr);

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setValidating(isValidate);
			factory.setNamespaceAware(true);
			factory.setIgnoringElementContentWhitespace(true);
			factory.setIgnoringComments(true);
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			DocumentBuilder parser = factory.newDocumentBuilder();
			Document doc = parser.parse(source);

			return doc;

		} catch (SAXException e) {
			log.debug(e);
		} catch (ParserConfigurationException e) {
			log.debug(e);
		} catch (IOException e) {
			log.debug(e);
		}
		return null;

	}

	@Override
	protected Connection getConnection(String connectionUrl, String user,
			String password) throws SQLException {
		// Depends on the driver loaded in the static block being registered with DriverManager.
		return DriverManager.getConnection(connectionUrl, user, password);
	}

	@Override
	protected void wrapSQLException(SQLException e) throws ConnectionException {
		// Every path throws. -4214 and -567 count as authentication failures.
		int errorCode = e.getErrorCode();
		String message = e.getMessage();
		if (errorCode == -4214
				|| errorCode == -567) {
			throw new DataServerAuthenticationException(new Object[] { message },
					"ADJC0071E");
		} else if (errorCode == -99999
				|| errorCode == -4461) {
			// For -99999 and -4461, the message counts as an authentication failure only when it
			// holds "[11232]" or "[11233]" past its first character; otherwise it falls to
			// ADJC0070E.
			if (message.indexOf("[11232]") > 0) {
				throw new DataServerAuthenticationException(new Object[] { message },
						"ADJC0071E");
			}
			if(message.indexOf("[11233]") > 0){
				throw new DataServerAuthenticationException(new Object[] { message },
						"ADJC0071E");
			}
		}
		throw new DataToolsSQLException(new Object[] { message }, "ADJC0070E");
	}

	@Override
	public void isSupport(DatabaseConnection connection, Connection conn,
			ChangeType type) throws ConnectionException {
		// A 64-bit Linux host is rejected before the server version is even read.
		if (isLinux64) {
			// for 64bit Linux, DB2Z not work, so throw exception
			String msgCode = null;
			if (type == ChangeType.ADD) {
				msgCode = "ADJC0075W";
			} else if (type == ChangeType.UPDATE) {
				msgCode = "ADJC0076W";
			} else {
				// any other change type
				msgCode = "ADJC0094E";
			}

			throw new DataServerVersionCheckException(msgCode, connection);
		}

		int majorVersion = 0;
		int minorVersion = 0;
		String versionMessage = "";
		try {
			DatabaseMetaData metaData = conn.getMetaData();
			majorVersion = metaData.getDatabaseMajorVersion();
			minorVersion = metaData.getDatabaseMinorVersion();
			versionMessage = metaData.getDatabaseProductVersion();
		} catch (SQLException e) {
			log.debug(e);
			throw new DataToolsSQLException(new Object[] { e.getMessage() },
					"ADJC0074E");
		}

		// set the database level
		connection.setDatabaseLevel(majorVersion + "." + minorVersion);
		boolean isSupportHealthMonitor = false;
		// DB2 z/OS 8.1 support health monitor, DB2 z/OS 7.1 support data
		// repository
		if (majorVersion == HM_SUPPORT_MARJOR_VERSION) {
			isSupportHealthMonitor = minorVersion >= HM_SUPPORT_MINOR_VERSION;
		} else if (majorVersion > HM_SUPPORT_MARJOR_VERSION) {
			// Future version also support
			isSupportHealthMonitor = true;
		}
		if (isSupportHealthMonitor) {
			return;
		}

		boolean isSupportRD = majorVersion > RD_SUPPORT_MARJOR_VERSION
				|| (majorVersion == RD_SUPPORT_MARJOR_VERSION && minorVersion >= RD_SUPPORT_MINOR_VERSION);
		if (isSupportRD) {
			// supports data repository only
			String msgCode = null;
			if (type == ChangeType.ADD) {
				msgCode = "ADJC0006W";
			} else if (type == ChangeType.UPDATE) {
				msgCode = "ADJC0007W";
			} else {
				// any other change type
				msgCode = "ADJC0092E";
			}

			throw new DataServerVersionCheckException(
					new Object[] { versionMessage }, msgCode, connection);
		} else {
			// not support either
			String msgCode = null;
			if (type == ChangeType.ADD) {
				msgCode = "ADJC0090E";
			} else if (type == ChangeType.UPDATE) {
				msgCode = "ADJC0007E";
			} else {
				// any other change type
				msgCode = "ADJC0091E";
			}
			// The unsupported case passes connection.escape() rather than the connection itself.
			throw new VersionNotSupportException(
					new Object[] { versionMessage }, msgCode, connection
							.escape());
		}
	}

	public ResultSet executeCommand(Connection conn, 
				String commandName, String options, ArrayList<String> objectNameList) throws DataToolsSQLException {
		
		// Delegates directly, with no extra handling here.
		return AdminCommandDB2.executeCommand(conn, commandName, options,
				objectNameList);
	}

}
