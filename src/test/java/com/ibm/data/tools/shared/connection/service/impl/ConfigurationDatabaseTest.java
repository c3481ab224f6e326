/*
 * Checks that getting ConnectionServiceImpl's instance sets up the configuration database. The
 * instance is a singleton, and building a second factory over the same properties file goes
 * through. Read through a separate ConfigurationDataSource, the three SHARED tables exist, and the
 * connection list starts out empty.
 */
package com.ibm.data.tools.shared.connection.service.impl;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.data.tools.shared.connection.service.ConnectionService;
import com.ibm.data.tools.shared.persistence.ConfigurationDataSource;
import com.ibm.data.tools.shared.persistence.ConfigurationDatabaseService;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class ConfigurationDatabaseTest {

	@Test
	public void schemaIsCreatedOnceAndConnectionListStartsEmpty() throws Exception {
		ConnectionService service = ConnectionServiceImpl.getInstance();
		assertSame(service, ConnectionServiceImpl.getInstance());
		// a second factory finds the schema and does not run the DDL again
		new ConnectionServiceImpl.ConnectionServiceFactory("datatoolsconsole.properties");

		ConfigurationDatabaseService database = new ConfigurationDatabaseService();
		database.setJdbcTemplate(new JdbcTemplate(new ConfigurationDataSource("datatoolsconsole.properties")));
		assertTrue(database.doesTableExist("SHARED.DATASERVER"));
		assertTrue(database.doesTableExist("SHARED.CREDENTIAL"));
		assertTrue(database.doesTableExist("SHARED.MESSAGE"));
		assertTrue(service.getConnections("").isEmpty());
	}
}
