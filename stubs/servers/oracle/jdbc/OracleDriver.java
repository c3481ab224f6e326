/*
 * Stand-in for Oracle's JDBC driver (oracle.jdbc.OracleDriver): connects to the stand-in
 * Oracle databases of stubs/servers/dataservers.txt (see standin.dataserver.DataServer).
 */
package oracle.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;

import standin.dataserver.DataServerDriver;

public class OracleDriver extends DataServerDriver {

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public OracleDriver() {
		super("jdbc:oracle:thin:");
	}
}
