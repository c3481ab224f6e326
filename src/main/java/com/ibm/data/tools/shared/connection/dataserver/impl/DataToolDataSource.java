package com.ibm.data.tools.shared.connection.dataserver.impl;

import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Pooled data source of a data server, carrying the connection information it was made for.
 */
public class DataToolDataSource extends BasicDataSource {

	private DatabaseConnection databaseConnection;

	public void setDatabaseConnection(DatabaseConnection databaseConnection) {
		this.databaseConnection = databaseConnection;
	}

}
