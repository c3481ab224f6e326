/*
 * Stand-in for IBM's DB2 JDBC driver (com.ibm.db2.jcc.DB2Driver): connects to the stand-in
 * DB2 data servers of stubs/servers/dataservers.txt (see standin.dataserver.DataServer).
 */
package com.ibm.db2.jcc;

import java.sql.DriverManager;
import java.sql.SQLException;

import standin.dataserver.DataServerDriver;

public class DB2Driver extends DataServerDriver {

	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public DB2Driver() {
		super("jdbc:db2:");
	}
}
