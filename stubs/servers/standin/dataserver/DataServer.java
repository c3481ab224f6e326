/*
 * Stand-in for the DB2 for Linux/UNIX/Windows, DB2 for z/OS and Oracle data servers, which cannot be
 * had here. It serves the databases of dataservers.txt from memory: it checks the user and password
 * (or the Kerberos realm), answers the statements that the console's data server helpers issue with
 * values from the catalog and from its own state (where each monitoring agent reports to), and fails
 * any other statement, or any statement on a closed connection, as the real server and driver would.
 * The JDBC objects are java.lang.reflect.Proxy instances.
 */
package standin.dataserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.serial.SerialBlob;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

/**
 * Loads the catalog once, at class initialization, keyed by upper-cased address, and keeps each
 * database's agent setting in that shared object, so an agent configured through one connection
 * shows in every later connection to the same database.
 */
public class DataServer {

	private static final Pattern DB2_URL = Pattern.compile("jdbc:db2://([^:/]+):(\\d+)/([^:;]+)(?::(.*))?");
	private static final Pattern ORACLE_URL = Pattern.compile("jdbc:oracle:thin:([^/]*)/(.*)@//([^:/]+):(\\d+)/(.+)");
	private static final Pattern DEFAULT_REALM = Pattern.compile("\\s*default_realm\\s*=\\s*(\\S+)\\s*");
	private static final Map<String, DataServer> CATALOG = load();

	private final String address;
	private final String platform;
	private final String user;
	private final String password;
	private final String version;
	private final String productVersion;
	private final String instance;
	private final String level;
	private final int timeZone;
	private final String realm;

	/** The host and port the monitoring agent of this database reports to; no host: not configured. */
	private String agentHost;
	private int agentPort;

	private DataServer(String[] fields) {
		address = fields[0];
		platform = fields[1];
		user = fields[2];
		password = fields[3];
		version = fields[4];
		productVersion = fields[5];
		instance = fields[6];
		level = fields[7];
		timeZone = Integer.parseInt(fields[8]);
		realm = fields[9];
	}

	private static Map<String, DataServer> load() {
		Map<String, DataServer> catalog = new HashMap<String, DataServer>();
		InputStream catalogFile = DataServer.class.getResourceAsStream("/dataservers.txt");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(catalogFile, StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					DataServer server = new DataServer(line.trim().split("\\s*\\|\\s*", -1));
					catalog.put(server.address.toUpperCase(), server);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return catalog;
	}

	static Connection connect(String url, Properties info) throws SQLException {
		Matcher db2 = DB2_URL.matcher(url);
		Matcher oracle = ORACLE_URL.matcher(url);
		if (db2.matches()) {
			DataServer server = find(db2.group(1), db2.group(2), db2.group(3), false);
			if (String.valueOf(db2.group(4)).contains("securityMechanism=11;")) {
				server.checkKerberos();
			} else {
				server.checkPassword(info.getProperty("user"), info.getProperty("password"));
			}
			return server.connection(url);
		}
		if (oracle.matches()) {
			DataServer server = find(oracle.group(3), oracle.group(4), oracle.group(5), true);
			server.checkPassword(oracle.group(1), oracle.group(2));
			return server.connection(url);
		}
		throw new SQLException("Invalid database URL syntax: " + url + ". ERRORCODE=-4461", "42815", -4461);
	}

	private static DataServer find(String host, String port, String database, boolean oracle) throws SQLException {
		DataServer server = CATALOG.get((host + ":" + port + "/" + database).toUpperCase());
		if (server != null && server.isOracle() == oracle) {
			return server;
		}
		if (oracle) {
			throw new SQLException("ORA-12514: TNS:listener does not currently know of service requested", "08006", 12514);
		}
		throw new SQLException("Error opening socket to server " + host + " on port " + port
				+ " for database " + database + ": Connection refused. ERRORCODE=-4499", "08001", -4499);
	}

	private boolean isOracle() {
		return platform.equals("ORACLE");
	}

	private void checkPassword(String givenUser, String givenPassword) throws SQLException {
		if (user.equalsIgnoreCase(givenUser) && password.equals(givenPassword)) {
			return;
		}
		if (isOracle()) {
			throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017);
		}
		throw new SQLException("Connection authorization failure occurred. Reason: User ID or Password invalid."
				+ " ERRORCODE=-4214", "28000", -4214);
	}

	private void checkKerberos() throws SQLException {
		String conf = System.getProperty("java.security.krb5.conf");
		String defaultRealm = null;
		try {
			if (conf != null && new File(conf).isFile()) {
				for (String line : Files.readAllLines(new File(conf).toPath())) {
					Matcher matcher = DEFAULT_REALM.matcher(line);
					if (matcher.matches()) {
						defaultRealm = matcher.group(1);
					}
				}
			}
		} catch (IOException e) {
			throw new SQLException(e);
		}
		if (realm.isEmpty() || !realm.equals(defaultRealm)) {
			throw new SQLException("Kerberos authentication failed: no ticket of realm " + defaultRealm
					+ " is accepted by " + address + ". ERRORCODE=-4214", "28000", -4214);
		}
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(DataServer.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/** The answer of a method that the stand-in does not serve: Object's own, else zero, false or null. */
	private static Object other(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "equals":
			return proxy == args[0];
		case "hashCode":
			return System.identityHashCode(proxy);
		case "toString":
			return method.getDeclaringClass().getSimpleName() + " of the data-server stand-in";
		default:
			Class<?> type = method.getReturnType();
			if (type == boolean.class) {
				return false;
			}
			return type == void.class || !type.isPrimitive() ? null : Array.get(Array.newInstance(type, 1), 0);
		}
	}

	private Connection connection(final String url) {
		final boolean[] closed = { false };
		return (Connection) proxy(Connection.class, (proxy, method, args) -> {
			switch (method.getName()) {
			case "createStatement":
			case "prepareStatement":
			case "prepareCall":
				if (closed[0]) {
					throw new SQLException("Invalid operation: connection is closed. ERRORCODE=-4470", "08003", -4470);
				}
				return new Statement(args == null ? null : (String) args[0]).proxy;
			case "getMetaData":
				// Metadata is returned even after close, whereas JDBC's Connection.getMetaData
				// throws SQLException when called on a closed connection.
				return metaData(url);
			case "close":
				closed[0] = true;
				return null;
			case "isClosed":
				return closed[0];
			// The timeout argument is ignored, so a negative timeout gives an answer here, unlike
			// JDBC's isValid, which throws SQLException for it.
			case "isValid":
				return !closed[0];
			// This is true whatever the caller does, because setAutoCommit falls through to other
			// and is ignored, whereas a JDBC connection starts in auto-commit mode but
			// setAutoCommit(false) turns it off.
			case "getAutoCommit":
				return true;
			default:
				return other(proxy, method, args);
			}
		});
	}

	private DatabaseMetaData metaData(final String url) {
		final String[] majorMinor = version.split("\\.");
		return (DatabaseMetaData) proxy(DatabaseMetaData.class, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getDatabaseMajorVersion":
				return Integer.valueOf(majorMinor[0]);
			case "getDatabaseMinorVersion":
				return Integer.valueOf(majorMinor[1]);
			case "getDatabaseProductVersion":
				return productVersion;
			case "getDatabaseProductName":
				return isOracle() ? "Oracle" : platform.equals("ZOS") ? "DB2" : "DB2/LINUXX8664";
			case "getURL":
				return url;
			default:
				return other(proxy, method, args);
			}
		});
	}

	private static ResultSet resultSet(final Object[]... rows) {
		final int[] row = { -1 };
		return (ResultSet) proxy(ResultSet.class, (proxy, method, args) -> {
			switch (method.getName()) {
			case "next":
				return ++row[0] < rows.length;
			case "getInt":
				// Only column indexes are served: getInt, getString or getObject by column label
				// fails with ClassCastException, whereas JDBC's ResultSet accepts labels.
				return ((Number) rows[row[0]][(Integer) args[0] - 1]).intValue();
			case "getString":
				// A null cell gives the text "null" here, whereas JDBC's getString returns null
				// for SQL NULL.
				return String.valueOf(rows[row[0]][(Integer) args[0] - 1]);
			case "getObject":
				return rows[row[0]][(Integer) args[0] - 1];
			default:
				return other(proxy, method, args);
			}
		});
	}

	/** The reply of SYSPROC.GET_SYSTEM_INFO: the plist whose values DB2DataServerHelper reads. */
	private String systemInformation() {
		return "<plist version=\"1.0\"><dict><key>Instance Information</key><dict>"
				+ "<key>Instance Name</key><dict><key>Value</key><string>" + instance + "</string></dict>"
				+ "<key>Service level</key><dict><key>Value</key><string>" + level + "</string></dict>"
				+ "</dict></dict></plist>";
	}

	/** The configuration of a z/OS subsystem that SYSPROC.GET_CONFIG evaluates its XPath against. */
	private String subsystemConfiguration() {
		return "<plist version=\"1.0\"><dict><key>DB2 Subsystem Specific Information</key><dict>"
				+ "<key>Display Name</key><string>DB2 Subsystem Specific Information</string>"
				+ "<key>" + instance + "</key><dict><key>DB2 Subsystem Status Information</key><dict>"
				+ "<key>System Name</key><dict><key>Value</key><string>" + level + "</string></dict>"
				+ "</dict></dict></dict></dict></plist>";
	}

	/**
	 * ITMAGENT_SET_CONFIG and ITMA_SET_CONFIG: action 0 sets the host the agent reports to, action 1
	 * clears it (only when held by the host given, if one is given).
	 */
	private synchronized int configureAgent(String host, Integer port, int action) {
		if (action == 0) {
			if (agentHost != null && !agentHost.equalsIgnoreCase(host)) {
				return -1502;
			}
			agentHost = host;
			agentPort = port == null ? 0 : port;
			return 0;
		}
		if (agentHost == null) {
			return 1505;
		}
		if (host != null && !host.equalsIgnoreCase(agentHost)) {
			return -1506;
		}
		agentHost = null;
		return 0;
	}

	private synchronized String agent() {
		return agentHost == null ? "NOT CONFIGURED" : "REPORTS TO " + agentHost + ":" + agentPort;
	}

	/** A statement of one connection: its parameters in, its output parameters and result set out. */
	private class Statement implements InvocationHandler {

		final CallableStatement proxy = (CallableStatement) proxy(CallableStatement.class, this);
		final Map<Integer, Object> in = new HashMap<Integer, Object>();
		final Map<Integer, Object> out = new HashMap<Integer, Object>();
		final String sql;
		ResultSet resultSet;

		Statement(String sql) {
			this.sql = sql;
		}

		public Object invoke(Object self, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			// A set call that names its parameter by a String, instead of an index, falls through
			// to other and is dropped, whereas a real CallableStatement binds it.
			if (name.startsWith("set") && args != null && args.length > 1 && args[0] instanceof Integer) {
				Object value = name.equals("setNull") ? null : args[1];
				in.put((Integer) args[0], value instanceof InputStream ? read((InputStream) value) : value);
				return null;
			}
			switch (name) {
			case "execute":
				run(args == null ? sql : (String) args[0]);
				return resultSet != null;
			case "executeQuery":
				run(args == null ? sql : (String) args[0]);
				// This gives null when the statement produces no result set, whereas JDBC's
				// executeQuery never returns null and throws SQLException for such a statement.
				return resultSet;
			case "getResultSet":
				return resultSet;
			case "getMoreResults":
				return false;
			case "getUpdateCount":
				return -1;
			case "getInt":
				// A getInt by parameter name finds no entry in the index-keyed map and gives 0,
				// whereas a real CallableStatement returns the named output value.
				return out.get(args[0]) == null ? 0 : ((Number) out.get(args[0])).intValue();
			case "getString":
			case "getBlob":
				return out.get(args[0]);
			default:
				return other(self, method, args);
			}
		}

		private String read(InputStream input) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int count = input.read(buffer); count > 0; count = input.read(buffer)) {
				bytes.write(buffer, 0, count);
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}

		private void run(String statement) throws SQLException {
			String text = statement.replaceAll("[{}]", "").replaceAll("\\s+", " ").trim().toUpperCase();
			resultSet = null;
			if (text.equals("SELECT CURRENT TIMEZONE FROM SYSIBM.SYSDUMMY1") && !isOracle()) {
				resultSet = resultSet(new Object[] { timeZone });
			} else if (text.startsWith("CALL SYSPROC.GET_SYSTEM_INFO(") && platform.equals("LUW")) {
				out.put(6, new SerialBlob(systemInformation().getBytes(StandardCharsets.UTF_8)));
			} else if (text.startsWith("CALL SYSPROC.GET_CONFIG(") && platform.equals("ZOS")) {
				out.put(6, new SerialBlob(evaluate((String) in.get(5)).getBytes(StandardCharsets.UTF_8)));
			} else if (text.startsWith("CALL SYSPROC.ITMAGENT_SET_CONFIG(") && platform.equals("LUW")) {
				out.put(5, configureAgent((String) in.get(1), (Integer) in.get(2), (Integer) in.get(4)));
			} else if (text.startsWith("CALL FPEITA.ITMA_SET_CONFIG(") && platform.equals("ZOS")) {
				out.put(5, configureAgent((String) in.get(1), (Integer) in.get(2), (Integer) in.get(3)));
			} else if (text.startsWith("CALL SYSPROC.ADMIN_COMMAND_DB2(") && platform.equals("ZOS")) {
				command(((String) in.get(1)).trim().toUpperCase());
			} else if (isOracle()) {
				throw new SQLException("ORA-00942: table or view does not exist", "42000", 942);
			} else if (text.startsWith("CALL ")) {
				throw new SQLException("No authorized routine of type PROCEDURE having compatible arguments was found"
						+ " for " + statement + ". SQLCODE=-440", "42884", -440);
			} else {
				throw new SQLException(statement + " is not served by " + address + ". SQLCODE=-204", "42704", -204);
			}
		}

		private String evaluate(String xpath) throws SQLException {
			try {
				return XPathFactory.newInstance().newXPath().evaluate(xpath, DocumentBuilderFactory.newInstance()
						.newDocumentBuilder().parse(new InputSource(new StringReader(subsystemConfiguration()))));
			} catch (Exception e) {
				throw new SQLException("GET_CONFIG failed: " + e.getMessage() + ". SQLCODE=-5035", "38000", -5035);
			}
		}

		/** ADMIN_COMMAND_DB2: DISPLAY commands report on the subsystem; the IFI refuses any other command. */
		private void command(String command) {
			for (int parameter = 5; parameter <= 11; parameter++) {
				out.put(parameter, 0);
			}
			if (command.startsWith("-DISPLAY")) {
				resultSet = resultSet(new Object[] { 1, "DSNL080I -" + instance + " " + command.substring(1) + " REPORT FOLLOWS:" },
						new Object[] { 2, "DSNL083I LOCATION=" + address.substring(address.indexOf('/') + 1)
								+ " SYSTEM=" + level + " VERSION=" + productVersion },
						new Object[] { 3, "MONITORING AGENT " + agent() },
						new Object[] { 4, "DSN9022I -" + instance + " '" + command + "' NORMAL COMPLETION" });
			} else {
				out.put(6, 8);
				out.put(7, 15075353);
				out.put(12, "DSN9010I -" + instance + " '" + command + "' IS NOT SERVED: ONLY -DISPLAY COMMANDS ARE");
			}
		}
	}
}
