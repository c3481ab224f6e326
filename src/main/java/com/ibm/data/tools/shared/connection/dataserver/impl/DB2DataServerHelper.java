/*
 * Connects to DB2 servers and wraps DB2-specific behaviour for the shared data-server helper. It
 * builds JDBC URLs and pooled data sources, reads the server time-zone offset, and checks the
 * server version against two thresholds. It also calls SQL API stored procedures that return BLOB
 * output and runs the ITMAGENT_SET_CONFIG procedure. DB2 SQL codes are mapped to message-keyed
 * exceptions. configAgent chains the parts: it first fills instance name and level from the
 * system-info procedure's plist XML, then clears and reconfigures the agent through
 * executeConfigStoreProcedure and checks the resulting code.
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
import com.ibm.data.tools.shared.connection.service.ConnectionService;
import com.ibm.data.tools.shared.net.ServerHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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
import java.sql.Types;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DB2DataServerHelper extends AbstractDataServerhelper {

	/**
	 * Thresholds for isSupport: a server above 9.5, or 9.5 with a fix number above 0, passes
	 * without exception; versions from 8.2 up to that point raise a warning-style version
	 * exception.
	 */
	public static final int HM_SUPPORT_MARJOR_VERSION = 9;

	public static final int HM_SUPPORT_MINOR_VERSION = 5;

	public static final int RD_SUPPORT_MARJOR_VERSION = 8;

	public static final int RD_SUPPORT_MINOR_VERSION = 2;

	/**
	 * Eagerly created shared instance handed out by getDataServerHelper.
	 */
	private static DB2DataServerHelper helper = new DB2DataServerHelper();

	public static final short AUTH_TYPE_SERVER = 3;

	public static final short AUTH_TYPE_SERVER_ENCRYPT = 9;

	public static final short AUTH_TYPE_DATA_ENCRYPT = (short) 13;

	public static final short AUTH_TYPE_KERBEROS = (short) 11;

	public static final short AUTH_TYPE_KRB_SERVER_ENCRYPT = 9;

	private static final Log log = LogFactory.getLog(DB2DataServerHelper.class);

	static {
		// Loads the DB2 driver class once when this class is initialised; a missing driver is only
		// logged, so the failure shows up later when a connection is attempted.
		try {
			Class.forName(DRIVER_DB2LUW);
		} catch (ClassNotFoundException cnfe) {
			log.error(cnfe);
		}
	}

	public static DataServerHelper getDataServerHelper() {
		return helper;
	}

	@Override
	protected BasicDataSource createDataSource(DatabaseConnection dbconnection) {
		// DataToolDataSource also carries the DatabaseConnection the pool was built for.
		DataToolDataSource dataSource = new DataToolDataSource();
		dataSource.setDriverClassName(DRIVER_DB2LUW);
		dataSource.setUrl(getConnectionURL(dbconnection));

		dataSource.setUsername(dbconnection.getCredential().getDsUserName());
		dataSource.setPassword(dbconnection.getCredential().getDsPwd());

		dataSource.setDatabaseConnection(dbconnection);

		// Pool starts with one connection and may shrink to zero idle ones. Each borrowed
		// connection is tested with the same CURRENT TIMEZONE query used by getTimeZoneOffset.
		dataSource.setInitialSize(1);
		dataSource.setMinIdle(0);
		dataSource.setValidationQuery("select current timezone from sysibm.sysdummy1");

		// set the eviction run
		dataSource.setTimeBetweenEvictionRunsMillis(15 * 60 * 1000l);
		// set the eviction time.
		dataSource.setMinEvictableIdleTimeMillis(100 * 60 * 1000l);
		dataSource.setTestOnBorrow(true);
		return dataSource;
	}

	@Override
	protected String getConnectionURL(DatabaseConnection dbConnection) {

		// Only three auth types produce a URL; any other value returns an empty string.
		int authType = dbConnection.getAuthType();
		StringBuilder url = new StringBuilder();
		if (authType == DatabaseConnection.DS_AUTH_TYPE_IDPASSWORD || authType == DatabaseConnection.DS_AUTH_TYPE_LDAP) {
			url.append("jdbc:db2://").append(dbConnection.getServer().toLowerCase());
			url.append(":").append(dbConnection.getPort()).append("/").append(dbConnection.getDatabaseName().toUpperCase());
			url.append(":securityMechanism=" + dbConnection.getSecurityMechanism() + ';');
		}
		if (authType == DatabaseConnection.DS_AUTH_TYPE_KERBEROS) {
			// Kerberos URLs take their base from Kerberos5Auth and add the server principal before
			// the security mechanism, each property ending with ';'.
			url.append(Kerberos5Auth.getKerberosURL(dbConnection));
			url.append(":kerberosServerPrincipal=");
			url.append(Kerberos5Auth.getServerPrincipal(dbConnection));
			url.append(";securityMechanism=");
			url.append(String.valueOf(dbConnection.getSecurityMechanism()));
			url.append(";");
		}
		return url.toString();
	}

	public int getTimeZoneOffset(Connection connection) throws ConnectionException {
		// Stays 0 when the query returns no row.
		int offset = 0;
		String preSql = "select current timezone from sysibm.sysdummy1";
		PreparedStatement preStmt = null;
		ResultSet rs = null;
		try {
			preStmt = connection.prepareStatement(preSql);
			rs = preStmt.executeQuery();
			if (rs.next()) {
				// CURRENT TIMEZONE is a decimal hhmmss value; convert it to milliseconds
				int tempValue = rs.getInt(1);
				// Worked value: 53000 (+05:30) gives 53000*360 = 19080000 plus 3000*240 = 720000,
				// total 19800000 ms, which is 5.5 hours. A whole-hour value such as 50000
				// contributes only the first term.
				offset = tempValue * 360 + tempValue % 10000 * 240;
			}
		} catch (SQLException e) {
			log.debug(e);
			// SQL failures are rethrown under a message key; the result set and statement are
			// closed in finally either way.
			throw new DataToolsSQLException(new Object[] { e.getMessage() }, "ADJC0074E");
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
					log.debug(sqle);
				}
			}
			if (preStmt != null) {
				try {
					preStmt.close();
				} catch (SQLException sqle) {
					log.debug(sqle);
				}

			}
		}
		return offset;
	}

	@Override
	public CommonAPIStoredProcedureResult callSQLAPIStoredProcedure(Connection connection, int iFunction, int iVersion,
			int iPlatForm, String language, String input1, String input2) throws CommonStoredProcedureException {
		// The procedure name fills the placeholder in the shared call template. Parameters 1 to 5
		// are inputs and 6 and 7 are BLOB outputs.
		String spName = getStoredProcedureName(iFunction);
		CommonAPIStoredProcedureResult result = new CommonAPIStoredProcedureResult();
		String preSql = COMMON_SQLAPI_STORED_PROCEDURE_TEMPLATE;
		preSql = preSql.replace("%STORED_PROCEDURE_NAME%", spName);

		ByteArrayInputStream inputStream1 = null;
		ByteArrayInputStream inputStream2 = null;
		// Comparing "" against the trimmed text is true only when the input is blank, so null or
		// whitespace-only inputs get no stream and are sent as SQL NULL.
		if (input1 != null && !"".endsWith(input1.trim())) {
			// Encoded with the platform default charset, while the output BLOBs are decoded as
			// UTF-8.
			inputStream1 = new ByteArrayInputStream(input1.getBytes());
		}

		if (input2 != null && !"".endsWith(input2.trim())) {
			inputStream2 = new ByteArrayInputStream(input2.getBytes());
		}

		CallableStatement cstemnt = null;
		try {
			cstemnt = connection.prepareCall(preSql);
			// register output
			cstemnt.registerOutParameter(6, Types.BLOB);
			cstemnt.registerOutParameter(7, Types.BLOB);

			// set value
			cstemnt.setInt(1, iVersion);
			cstemnt.setInt(2, iPlatForm);

			if (language == null || "".equals(language.trim())) {
				cstemnt.setNull(3, Types.VARCHAR);
			} else {
				cstemnt.setString(3, language);
			}
			if (inputStream1 == null) {
				cstemnt.setBinaryStream(4, null, 0);
			} else {
				// available() on a fresh ByteArrayInputStream equals the full byte count, so the
				// whole input is sent.
				cstemnt.setBinaryStream(4, inputStream1, inputStream1.available());
			}
			if (inputStream2 == null) {
				cstemnt.setBinaryStream(5, null, 0);
			} else {
				cstemnt.setBinaryStream(5, inputStream2, inputStream2.available());
			}
			log.debug("execute stored procedure:\t" + preSql);
			cstemnt.execute();
			// check output
			Blob out = cstemnt.getBlob(6);
			// A null output BLOB leaves the result's output unset.
			if (out != null) {
				result.setOutput(utf8Blob2String(out));
			}

		} catch (SQLException e) {
			log.debug(e);
			String warningMessage = null;
			// Before mapping the error, tries to pull the warning text from parameter 7. Errors
			// doing so are only logged, so the original SQLException still decides what is thrown.
			if (cstemnt != null) {

				Blob warningOut = null;
				try {
					warningOut = cstemnt.getBlob(7);
					if (warningOut != null) {
						warningMessage = utf8Blob2String(warningOut);
					}
				} catch (SQLException sqlE) {
					log.debug(sqlE);
				}

			}

			// SQL code -5035 is reported as ADJC0038W, carrying the procedure name and the warning
			// text from parameter 7.
			if (e.getErrorCode() == -5035) {
				throw new CommonStoredProcedureException(new String[] { spName }, "ADJC0038W", warningMessage);
			}

			int errorCode = e.getErrorCode();
			// These three codes get dedicated message keys through wrapSpecialProcedureException;
			// any other code is rethrown with its numeric code as the error code.
			if (-440 == errorCode || errorCode == -551 || errorCode == -552) {
				throw wrapSpecialProcedureException(spName, errorCode);
			}

			throw new CommonStoredProcedureException(e.getMessage(), String.valueOf(e.getErrorCode()));
		} finally {
			if (inputStream1 != null) {
				try {
					inputStream1.close();
				} catch (IOException e) {
					log.debug(e);
				}
			}
			if (inputStream2 != null) {
				try {

					inputStream2.close();
				} catch (IOException e) {
					log.debug(e);
				}
			}
			if (cstemnt != null) {
				try {
					cstemnt.close();
				} catch (SQLException e) {
					log.debug(e);
				}
			}
		}
		return result;
	}

	private String utf8Blob2String(Blob blob) throws SQLException {
		String str = null;

		try {
			// Reads the entire BLOB from position 1, since JDBC BLOB positions are 1-based, and
			// decodes it as UTF-8. The int cast limits this to BLOBs under 2 GB.
			byte[] buf = blob.getBytes(1, (int) blob.length());
			str = new String(buf, "utf-8");
		} catch (UnsupportedEncodingException uee) {
			log.debug(uee);
		}
		return str;
	}

	@Override
	protected String getStoredProcedureName(int iFunction) {
		String spName = null;
		switch (iFunction) {
		case COMMON_SQLAPI_SP_GET_SYSTEM_INFO:
			spName = COMMON_SQLAPI_SP_GET_SYSTEM_INFO_STRING;
			break;
		case COMMON_SQLAPI_SP_GET_MESSAGE:
			spName = COMMON_SQLAPI_SP_GET_MESSAGE_STRING;
			break;
		case COMMON_SQLAPI_SP_GET_CONFIG:
			spName = COMMON_SQLAPI_SP_GET_CONFIG_STRING;
			break;
		}
		return spName;
	}

	@Override
	public void callITMAgentSetConfigStoredProcedure(DatabaseConnection newDb, Connection connection, int action)
			throws CommonStoredProcedureException {
		CallableStatement cstemnt = null;
		int hasExceptionType = 0;
		String sql = null;
		int newItmaStatus = 0;
		String currentHostname = null;
		int newHasServer = -1;
		try {
			// One prepared call is reused for every execution below; only its parameters change
			// between runs.
			sql = "{CALL SYSPROC.ITMAGENT_SET_CONFIG(?,?,?,?,?)}";
			cstemnt = connection.prepareCall(sql);

			try {
				// The local server address is what gets registered as the agent host. Failing to
				// obtain it aborts with ADJC0069E before any procedure runs.
				currentHostname = ServerHelper.getServerAddress();
			} catch (DataToolsRuntimeException e) {
				throw new CommonStoredProcedureException(new String[] { String.valueOf(hasExceptionType) },
						"ADJC0069E");
			}

			int newITMAPort = DB2LUW_TEMS_PORT;

			// An action value other than the three cases executes nothing and returns normally.
			switch (action) {
			case CONFIG_ITMAGENT_ACTION:
				// add
				newHasServer = executeConfigStoreProcedure(cstemnt, null, 0, null, ITMAGENT_SET_CONFIG_ACTION_CLEAR);
				// 1505 is treated as success
				if (newHasServer == 0 || newHasServer == 1505) {
					newItmaStatus = executeConfigStoreProcedure(cstemnt, currentHostname, newITMAPort, null, ITMAGENT_SET_CONFIG_ACTION_CONFIG);
					wrapperExceptionBasedOnConfigSPSqlCode(newDb, newItmaStatus, newDb.getServer());
				} else {
					wrapperExceptionBasedOnConfigSPSqlCode(newDb, newHasServer, newDb.getServer());
				}
				break;
			case RECONFIG_ITMAGENT_ACTION:
				// update
				newHasServer = executeConfigStoreProcedure(cstemnt, null, 0, null, ITMAGENT_SET_CONFIG_ACTION_CLEAR);
				if (newHasServer == 0 || newHasServer == 1505) {
					newItmaStatus = executeConfigStoreProcedure(cstemnt, currentHostname, newITMAPort, null, ITMAGENT_SET_CONFIG_ACTION_CONFIG);
					wrapperExceptionBasedOnConfigSPSqlCode(newDb, newItmaStatus, newDb.getServer());
				} else {
					wrapperExceptionBasedOnConfigSPSqlCode(newDb, newHasServer, newDb.getServer());
				}
				break;
			case CLEAR_ITMAGENT_ACTION:
				// delete
				newHasServer = executeConfigStoreProcedure(cstemnt, currentHostname, newITMAPort, null, ITMAGENT_SET_CONFIG_ACTION_CLEAR);
				if (newHasServer == 0 || newHasServer == 1505 || newHasServer == -1506) {
					log.debug("Clear agent configuration with warning, sqlCode: " + newHasServer);
				} else {
					wrapperExceptionBasedOnConfigSPSqlCode(newDb, newHasServer, newDb.getServer());

				}
				break;
			}
		} catch (SQLException sqle) {
			// wrap some special error codes
			int erroCode = sqle.getErrorCode();
			// Mirrors the special-code handling in callSQLAPIStoredProcedure, naming the ITM
			// set-config procedure in the message.
			if (-440 == erroCode || erroCode == -551 || erroCode == -552) {
				throw wrapSpecialProcedureException(DATATOOLS_SQLAPI_SP_ITM_SET_CONFIG, erroCode);
			}
			throw new CommonStoredProcedureException(new Object[] { sqle.getMessage() }, "ADJC0082E");
		}

		finally {
			if (cstemnt != null) {
				try {
					cstemnt.close();
				} catch (SQLException e) {
					log.debug(e);
				}
			}
		}
	}

	/**
	 * -440 maps to ADJC0085E and -551 to ADJC0086E; any other code maps to ADJC0087E, which the
	 * shown callers only reach with -552. wrapconfigAgentException later turns these keys into
	 * action-specific messages.
	 */
	private CommonStoredProcedureException wrapSpecialProcedureException(String sqlStatements, int errorCode) {
		if (-440 == errorCode) {
			return new CommonStoredProcedureException(new String[] { sqlStatements }, "ADJC0085E",
					sqlStatements);
		} else if (-551 == errorCode) {
			return new CommonStoredProcedureException(new String[] { sqlStatements }, "ADJC0086E",
					sqlStatements);
		} else {
			return new CommonStoredProcedureException(new String[] { sqlStatements }, "ADJC0087E",
					sqlStatements);
		}
	}

	@Override
	public void wrapconfigAgentException(CommonStoredProcedureException commonSPException, DatabaseConnection dbConnection,
			ConnectionService.ChangeType actionType) throws ConnectionException {
		// The XML message carries the procedure name for the three special keys; other cases use
		// the plain message text.
		String detailmessage = commonSPException.getMessage();
		String xmlMessage = commonSPException.getXmlMessage();
		String errorCode = commonSPException.getErrorCode();
		// Each special key is translated per change type: ADD and UPDATE get warning keys, and
		// anything else, such as delete, gets an error key.
		if ("ADJC0085E".equals(errorCode)) {
			String messageKey;
			if (actionType == ConnectionService.ChangeType.ADD) {
				messageKey = "ADJC0072W";
			} else if (actionType == ConnectionService.ChangeType.UPDATE) {
				messageKey = "ADJC0066W";
			} else {
				messageKey = "ADJC0078E";
			}
			throw new ConnectionLogicException(new Object[] { xmlMessage }, messageKey, dbConnection);
		} else if ("ADJC0086E".equals(errorCode)) {
			String messageKey;
			if (actionType == ConnectionService.ChangeType.ADD) {
				messageKey = "ADJC0073W";
			} else if (actionType == ConnectionService.ChangeType.UPDATE) {
				messageKey = "ADJC0067W";
			} else {
				messageKey = "ADJC0080E";
			}
			throw new ConnectionLogicException(new Object[] { xmlMessage }, messageKey, dbConnection);
		} else if ("ADJC0087E".equals(errorCode)) {
			String messageKey;
			if (actionType == ConnectionService.ChangeType.ADD) {
				messageKey = "ADJC0074W";
			} else if (actionType == ConnectionService.ChangeType.UPDATE) {
				messageKey = "ADJC0068W";
			} else {
				messageKey = "ADJC0081E";
			}
			throw new ConnectionLogicException(new Object[] { xmlMessage }, messageKey, dbConnection);
		}
		// if the error code starts with ADJ, the exception's
		// message already belongs to that error code; just throw it out
		else if (errorCode.startsWith("ADJ")) {
			throw new ConnectionLogicException(detailmessage, errorCode, dbConnection);
		} else {
			String messageKey;
			if (actionType == ConnectionService.ChangeType.ADD) {
				messageKey = "ADJC0071W";
			} else if (actionType == ConnectionService.ChangeType.UPDATE) {
				messageKey = "ADJC0065W";
			} else {
				messageKey = "ADJC0082E";
			}
			// Errors not already under an ADJ key, such as raw SQL codes from
			// callSQLAPIStoredProcedure, fall back to a generic per-action key.
			throw new ConnectionLogicException(new Object[] { detailmessage }, messageKey, dbConnection);
		}
	}

	// for itma configure sp, the ouput parameter is different.
	private int executeConfigStoreProcedure(CallableStatement cstemnt, String currentHostname, int newITMAPort, String itmaid,
			int actionIndex) throws SQLException {
		log.debug("==============Call ITM Agent procedure with hostname " + currentHostname + " action " + actionIndex);
		// A null host or port 0 is sent as SQL NULL; the clear step relies on this when it passes
		// null and 0.
		if (currentHostname == null) {
			cstemnt.setNull(1, Types.VARCHAR);
		} else {
			cstemnt.setString(1, currentHostname);
		}
		if (newITMAPort == 0) {
			cstemnt.setNull(2, Types.INTEGER);
		} else {
			cstemnt.setInt(2, newITMAPort);
		}
		// Every shown caller passes a null id, so parameter 3 is always sent as NULL.
		if (itmaid == null || itmaid.trim().equals("")) {
			cstemnt.setNull(3, Types.VARCHAR);
		} else {
			cstemnt.setString(3, itmaid);
		}
		cstemnt.setInt(4, actionIndex);
		// Parameter 5 is the procedure's status code, which callers check against 0, 1505 and the
		// negative codes handled in wrapperExceptionBasedOnConfigSPSqlCode.
		cstemnt.registerOutParameter(5, Types.INTEGER);
		cstemnt.execute();
		if (cstemnt != null) {
			return cstemnt.getInt(5);
		} else {
			return -1503;
		}
	}

	// wrapper the exception information based on the ITMAGENT_SET_CONFIG stored procedure's sqlcode
	private void 
	wrapperExceptionBasedOnConfigSPSqlCode(DatabaseConnection connection, int sqlCode, String server) throws CommonStoredProcedureException {
		// 0 means success. Codes not listed here, including 1505 and other positive values, also
		// return without an exception.
		if (sqlCode == 0) {
			return;
		}
		if (-1500 == sqlCode) {
			throw new CommonStoredProcedureException(new String[] { server }, "ADJC0064E");
		}
		switch (sqlCode) {
		case -1502:
			// This code uses the ITMA-specific exception type, while the other codes use the
			// generic stored-procedure exception.
			throw new ITMAConfigAgentException(new String[] { connection.getServer() }, "ADJC0065E");
		case -1503:
			throw new CommonStoredProcedureException(new String[] { server }, "ADJC0066E");
		case -1504:
			throw new CommonStoredProcedureException("ADJC0067E");
		case -1506:
			throw new CommonStoredProcedureException(new String[] { server }, "ADJC0068E");
		default:
			break;
		}
	}

	@Override
	public void configAgent(DatabaseConnection newDb, Connection connection) throws CommonStoredProcedureException {
		// Tracks only a connection opened here, so closeConnection never closes one supplied by
		// the caller; it receives null in that case.
		Connection opened = null;
		if (connection == null) {
			try {
				connection = opened = getConnection(newDb);
			} catch (ConnectionException e) {
				throw new CommonStoredProcedureException(e.getMessage(), e.getErrorCode());
			}
		}
		try {
			// Instance name and level are filled in before configuring the agent.
			getDataBaseMataInfo(newDb, connection);
			callITMAgentSetConfigStoredProcedure(newDb, connection, CONFIG_ITMAGENT_ACTION);
		} finally {
			closeConnection(opened);
		}
	}

	// for DB2 , need call stored procedure.
	private void getDataBaseMataInfo(DatabaseConnection newDb, Connection connection) throws CommonStoredProcedureException {
		try {
			// Asks the system-info procedure for en_US output with no extra input. The major and
			// minor version constants fill the version and platform parameters.
			CommonAPIStoredProcedureResult result = callSQLAPIStoredProcedure(connection, COMMON_SQLAPI_SP_GET_SYSTEM_INFO, COMMON_SQLAPI_STORED_PROCEDURE_MAJOR_VERSION,
					COMMON_SQLAPI_STORED_PROCEDURE_MINOR_VERSION, "en_US", null, null);
			String out = result.getOutput();
			if (out != null && !out.equals("")) {
				Document document = parseXmlString(out, false);

				// get DB2 Instance
				Node node = org.apache.xpath.XPathAPI
						.selectSingleNode(
								document,
								"/child::plist/child::dict/child::dict/child::key[.='Instance Name']/following-sibling::dict/child::key[.='Value']/following-sibling::string");
				// When no instance name is found, both fields of newDb keep their current values.
				if (node != null) {
					Node childnode = node.getFirstChild();
					String db2InstanceName = childnode.getNodeValue();
					log.debug("db2InstanceName=" + db2InstanceName);
					node = org.apache.xpath.XPathAPI
							.selectSingleNode(
									document,
									"/child::plist/child::dict/child::dict/child::key[.='Service level']/following-sibling::dict/child::key[.='Value']/following-sibling::string");
					childnode = node == null ? null : node.getFirstChild();
					// If the service-level entry is missing, the level already stored on the
					// connection is kept.
					String db2Level = childnode == null ? newDb.getDatabaseLevel() : childnode.getNodeValue();
					log.debug("db2Level=" + db2Level);
					newDb.setInstanceName(db2InstanceName);
					newDb.setDatabaseLevel(db2Level);
				}
			}
		} catch (IOException e) {
			log.debug(e);
			throw new CommonStoredProcedureException(e.getMessage(), "ADJC0071E");
		} catch (TransformerException e) {
			log.debug(e);
			throw new CommonStoredProcedureException(e.getMessage(), "ADJC0071E");
		} catch (ParserConfigurationException e) {
			log.debug(e);
			throw new CommonStoredProcedureException(e.getMessage(), "ADJC0071E");
		} catch (SAXException e) {
			log.debug(e);
			throw new CommonStoredProcedureException(e.getMessage(), "ADJC0071E");
		}
	}

	private Document parseXmlString(String str, boolean isDTDValidation) throws ParserConfigurationException, SAXException,
			IOException {
		try {
			StringReader stringReader = new StringReader(str);
			InputSource inputSource = new InputSource(stringReader);
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			// Validation is off for the only shown caller. External general and parameter
			// entities, external DTD loading and entity-reference expansion are disabled below.
			domFactory.setValidating(isDTDValidation);
			domFactory.setNamespaceAware(true);
			domFactory.setIgnoringElementContentWhitespace(true);
			domFactory.setIgnoringComments(true);
			// do not resolve external entities or DTDs
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			domFactory.setExpandEntityReferences(false);
			DocumentBuilder db = domFactory.newDocumentBuilder();
			Document document = db.parse(inputSource);
			return document;
		} catch (SAXException saxe) {
			log.debug(saxe);
			throw saxe;
		} catch (ParserConfigurationException pce) {
			log.debug(pce);
			throw pce;
		} catch (IOException e) {
			// An IOException is only logged, and the method then returns null instead of a
			// document.
			log.debug(e);
		}
		return null;
	}

	@Override
	protected Connection getConnection(String url, String userName, String password) throws SQLException {
		// Connects straight through DriverManager, bypassing the pooled data source built by
		// createDataSource.
		return DriverManager.getConnection(url, userName, password);
	}

	@Override
	protected void wrapSQLException(SQLException e) throws ConnectionException {
		int errorCode = e.getErrorCode();
		String errorMessage = e.getMessage();

		// These codes are treated as authentication failures.
		if (errorCode == -4214 || errorCode == -567) {
			throw new DataServerAuthenticationException(new Object[] { errorMessage }, "ADJC0071E");
		}
		// For these codes, only messages containing the bracketed reason [11232] or [11233] count
		// as authentication failures. indexOf must be above 0, so a tag at the very start of the
		// message is not matched.
		if (errorCode == -99999 || errorCode == -4461) {
			if (errorMessage.indexOf("[11232]") > 0) {
				throw new DataServerAuthenticationException(new Object[] { errorMessage },
						"ADJC0071E");
			}
			if (errorMessage.indexOf("[11233]") > 0) {
				throw new DataServerAuthenticationException(new Object[] { errorMessage },
						"ADJC0071E");
			}
		}

		// Everything else becomes a general SQL exception under ADJC0070E.
		throw new DataToolsSQLException(new Object[] { errorMessage }, "ADJC0070E");
	}

	private int getFixNumber(String prodVersion) {
		int fix = 0;
		if (prodVersion == null || "".equals(prodVersion.trim())) {
			return fix;
		}
		try {
			// Takes only the last character as the fix number; a version string ending in "5"
			// yields 5. A non-digit last character is logged and leaves 0.
			fix = Integer.valueOf(prodVersion.substring(prodVersion.length() - 1));
		} catch (Exception e) {
			log.debug(e);
		}
		return fix;
	}

	@Override
	public void isSupport(DatabaseConnection dbConnection, Connection connection, ConnectionService.ChangeType changeType)
			throws ConnectionException {
		int prodMarjorVersion = 0;
		int prodMinorVersion = 0;
		int fixPackNumber = 0;
		String prodVersion = null;

		try {
			// Metadata failures stop the check with ADJC0074E before the level is recorded.
			DatabaseMetaData dbmd = connection.getMetaData();
			prodMarjorVersion = dbmd.getDatabaseMajorVersion();
			prodMinorVersion = dbmd.getDatabaseMinorVersion();
			prodVersion = dbmd.getDatabaseProductVersion();
			fixPackNumber = getFixNumber(prodVersion);
		} catch (SQLException e) {
			log.error(e);
			throw new DataToolsSQLException(new Object[] { e.getMessage() }, "ADJC0074E");
		}
		// The level is stored on the connection before the checks, so even rejected servers keep
		// their major.minor level, for example "9.5".
		dbConnection.setDatabaseLevel(prodMarjorVersion + "." + prodMinorVersion);

		// Examples: 9.7 or 10.1 pass; 9.5 passes only with a fix number of 1 or more; 9.5 with fix
		// 0 falls through to the next check.
		boolean isHMSupport = prodMarjorVersion > HM_SUPPORT_MARJOR_VERSION
				|| (prodMarjorVersion == HM_SUPPORT_MARJOR_VERSION && prodMinorVersion > HM_SUPPORT_MINOR_VERSION)
				|| (prodMarjorVersion == HM_SUPPORT_MARJOR_VERSION && prodMinorVersion == HM_SUPPORT_MINOR_VERSION && fixPackNumber > 0);
		if (isHMSupport) {
			return;
		}

		// Covers 8.2 and later below the first threshold, and also 9.5 with fix 0. Anything older,
		// such as 8.1, is unsupported.
		boolean isRDSupport = prodMarjorVersion == RD_SUPPORT_MARJOR_VERSION ? prodMinorVersion >= RD_SUPPORT_MINOR_VERSION
				: prodMarjorVersion > RD_SUPPORT_MARJOR_VERSION;
		if (isRDSupport) {
			String messageKey;
			if (changeType == ConnectionService.ChangeType.ADD) {
				messageKey = "ADJC0063W";
			} else if (changeType == ConnectionService.ChangeType.UPDATE) {
				messageKey = "ADJC0064W";
			} else {
				// for DELETE
				messageKey = "ADJC0076E";
			}

			// Even a server at the lower threshold ends in an exception whose key depends on the
			// change type; callers must treat it as a warning outcome.
			throw new DataServerVersionCheckException(new Object[] { prodVersion }, messageKey, dbConnection);
		} else {
			String messageKey;
			if (changeType == ConnectionService.ChangeType.ADD) {
				messageKey = "ADJC0090E";
			} else if (changeType == ConnectionService.ChangeType.UPDATE) {
				messageKey = "ADJC0007E";
			} else {
				// for DELETE
				messageKey = "ADJC0091E";
			}
			// Unsupported versions are reported with an escaped copy of the connection instead of
			// the connection itself.
			throw new VersionNotSupportException(new Object[] { prodVersion }, messageKey, dbConnection.escape());
		}

	}

	public ResultSet executeCommand(Connection connection, String containerImplCommand, String commandName,
			ArrayList<String> commandFilterList) throws DataToolsSQLException {
		return null;
	}
}
