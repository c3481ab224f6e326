/*
 * Stand-in JDBC driver for the DB2 and Oracle data servers that cannot be had here: it accepts the
 * URLs of one prefix and hands the connection on to standin.dataserver.DataServer.
 */
package standin.dataserver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class DataServerDriver implements Driver {

	private final String prefix;

	protected DataServerDriver(String prefix) {
		this.prefix = prefix;
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(prefix);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		return acceptsURL(url) ? DataServer.connect(url, info) : null;
	}

	/**
	 * Lists no properties, where the DB2 and Oracle drivers list those they take.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
