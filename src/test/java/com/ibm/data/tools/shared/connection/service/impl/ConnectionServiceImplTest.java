/*
 * Each test runs as portal user alice on the shared ConnectionServiceImpl singleton: setUp runs
 * its private init again by reflection, and removeAll deletes every stored connection afterwards,
 * so each test starts from an empty list. connection() builds a user ID/password connection on
 * localhost; the database name and type pick the server's answer, with HMDB succeeding and RDDB,
 * OLDDB and NODB failing in different ways. Outcomes are checked through the error codes of
 * ConnectionException subclasses, through private fields read with ReflectionTestUtils, and
 * through the agent procedure called over JDBC as if from a second console.
 */
package com.ibm.data.tools.shared.connection.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.data.tools.shared.DataToolsEnvironment;
import com.ibm.data.tools.shared.connection.ConnectionException;
import com.ibm.data.tools.shared.connection.dao.ConnectionDAO;
import com.ibm.data.tools.shared.connection.dataserver.DataServerHelperFactory;
import com.ibm.data.tools.shared.connection.domain.DataServerCredential;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;
import com.ibm.data.tools.shared.connection.exception.DataServerAuthenticationException;
import com.ibm.data.tools.shared.connection.exception.DataServerVersionCheckException;
import com.ibm.data.tools.shared.connection.exception.DataToolsSQLException;
import com.ibm.data.tools.shared.connection.exception.ValidationException;
import com.ibm.data.tools.shared.connection.exception.VersionNotSupportException;
import com.ibm.data.tools.shared.connection.service.ConnectionService;
import com.ibm.data.tools.shared.net.ServerHelper;

import com.ibm.data.tools.shared.util.UriPathHelper;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The data server connections and their health monitoring through ConnectionServiceImpl as the program creates it, against the
 * data-server stand-in (stubs/servers/dataservers.txt).
 */
public class ConnectionServiceImplTest {

	/**
	 * The same object serves every test, and its state lives on between them, which is why setUp
	 * and removeAll reset it.
	 */
	private ConnectionService service;

	@Before
	public void setUp() {
		DataToolsEnvironment.setUserId("alice");
		service = ConnectionServiceImpl.getInstance();
		// init is not public, so it is called through ReflectionTestUtils.
		ReflectionTestUtils.invokeMethod(service, "init");
	}

	@After
	public void removeAll() throws Exception {
		// The IDs are collected first and then removed in a single call as alice.
		List<String> ids = new ArrayList<String>();
		for (DatabaseConnection connection : service.getConnections("")) {
			ids.add(connection.getDataServerId());
		}
		service.removeConnection("alice", ids.toArray(new String[0]));
	}

	/**
	 * Defaults: localhost, user ID/password authentication, security mechanism 3 and a credential
	 * marked as stored; callers change fields afterwards to reach other cases.
	 */
	static DatabaseConnection connection(String name, int type, int port, String database, String user, String password) {
		DatabaseConnection connection = new DatabaseConnection();
		connection.setConnName(name);
		connection.setDatabaseType((short) type);
		connection.setServer("localhost");
		connection.setPort(port);
		connection.setDatabaseName(database);
		connection.setAuthType(DatabaseConnection.DS_AUTH_TYPE_IDPASSWORD);
		connection.setSecurityMechanism(3);
		DataServerCredential credential = new DataServerCredential();
		credential.setDsUserName(user);
		credential.setDsPwd(password);
		credential.setIsCredential(true);
		connection.setCredential(credential);
		return connection;
	}

	private String addHmdb() throws ConnectionException {
		return service.addConnection(connection("hm", 2, 50000, "HMDB", "db2inst1", "passw0rd")).getDataServerId();
	}

	/** Calls the stand-in's ITMAGENT_SET_CONFIG as another console would. */
	private int agent(Connection jdbc, String host, int action) throws Exception {
		// The fifth parameter is registered as an INTEGER out value and returned as the result
		// code; the tests compare it with 0, -1502 and -1506.
		CallableStatement call = jdbc.prepareCall("{CALL SYSPROC.ITMAGENT_SET_CONFIG(?,?,?,?,?)}");
		call.setString(1, host);
		call.setInt(2, 1918);
		call.setNull(3, Types.VARCHAR);
		call.setInt(4, action);
		call.registerOutParameter(5, Types.INTEGER);
		call.execute();
		return call.getInt(5);
	}

	/**
	 * The add must fail with a ConnectionException carrying exactly this code; if it succeeds, the
	 * failure message names the connection.
	 */
	private void assertRefused(DatabaseConnection connection, String errorCode) {
		try {
			service.addConnection(connection);
			fail("added " + connection.getConnName());
		} catch (ConnectionException e) {
			assertEquals(errorCode, e.getErrorCode());
		}
	}

	@Test
	public void addsListsAndGetsConnection() throws Exception {
		// The database is given as "hmdb" and listed as "HMDB", so the name comes back in upper
		// case. The password is empty both in the returned object and in the list.
		DatabaseConnection added = service.addConnection(connection("hm", 2, 50000, "hmdb", "db2inst1", "passw0rd"));
		assertEquals("", added.getCredential().getDsPwd());
		String id = added.getDataServerId();

		List<DatabaseConnection> list = service.getConnections("alice");
		assertEquals(1, list.size());
		DatabaseConnection listed = list.get(0);
		assertEquals(id, listed.getDataServerId());
		assertEquals("HMDB", listed.getDatabaseName());
		// The expected offset is 5 h 30 min: 5 × 3 600 000 + 30 × 60 000 = 19 800 000 ms.
		assertEquals(5 * 3600000 + 30 * 60000, listed.getTimeZoneOffset());
		assertTrue(listed.getCredential().getIsCredential());
		assertEquals("db2inst1", listed.getCredential().getDsUserName());
		assertEquals("", listed.getCredential().getDsPwd());
		assertEquals("hm", service.getConnection(id).getConnName());
		assertEquals("db2inst1", service.getConnection("alice", id).getCredential().getDsUserName());
		// bob holds no credential of his own, so his view of the connection has isCredential
		// false.
		assertFalse(service.getConnection("bob", id).getCredential().getIsCredential());
	}

	@Test
	public void updatesConnectionByAction() throws Exception {
		// As the test observes it: action 0 saves the name and comment and keeps the password.
		// Action 2 with a wrong password throws and keeps the old one, and with the right password
		// and isCredential false it removes the stored credential. Action 1 with RDDB throws
		// ADJC0064W, yet the new database and its level are read back afterwards.
		String id = addHmdb();
		DatabaseConnection connection = service.getConnection("alice", id);
		connection.setComment("renamed <only>");
		connection.setConnName("hm2");
		service.updateConnection(connection, 0);
		// The comment is stored with < and > turned into the character references &#060; and
		// &#062;.
		assertEquals("renamed &#060;only&#062;", service.getConnection(id).getComment());
		assertEquals("passw0rd", service.getConnectionCredential("alice", id).getDsPwd());

		connection = service.getConnection("alice", id);
		connection.getCredential().setDsPwd("wrong");
		try {
			service.updateConnection(connection, 2);
			fail();
		} catch (DataServerAuthenticationException e) {
			assertEquals("passw0rd", service.getConnectionCredential("alice", id).getDsPwd());
		}
		connection.getCredential().setDsPwd("passw0rd");
		connection.getCredential().setIsCredential(false);
		service.updateConnection(connection, 2);
		assertFalse(service.containsCredential("alice", id));

		connection = service.getConnection("alice", id);
		connection.getCredential().setDsUserName("db2inst1");
		connection.getCredential().setDsPwd("passw0rd");
		connection.getCredential().setIsCredential(true);
		connection.setDatabaseName("RDDB");
		try {
			service.updateConnection(connection, 1);
			fail();
		} catch (DataServerVersionCheckException e) {
			assertEquals("ADJC0064W", e.getErrorCode());
		}
		// Although updateConnection threw, the new database name and level "9.1" were stored.
		assertEquals("RDDB", service.getConnection(id).getDatabaseName());
		assertEquals("9.1", service.getConnection(id).getDatabaseLevel());
	}

	@Test
	public void removesConnectionWithItsCredentials() throws Exception {
		String id = addHmdb();
		assertTrue(service.containsCredential("alice", id));
		// removeConnection returns the removed IDs, and the connection's credentials go with it.
		assertEquals(id, service.removeConnection("alice", new String[] { id })[0]);
		assertNull(service.getConnection(id));
		assertFalse(service.containsCredential("alice", id));
		assertTrue(service.getConnections("").isEmpty());
	}

	@Test
	public void keepsCredentialsPerPortalUser() throws Exception {
		String id = addHmdb();
		DataServerCredential bob = new DataServerCredential();
		bob.setAuthUserName("bob");
		bob.setDsUserName("db2inst1");
		bob.setDsPwd("wrong");
		try {
			service.setConnectionCredential(id, bob);
			fail();
		} catch (DataServerAuthenticationException e) {
			assertFalse(service.containsCredential("bob", id));
		}
		bob.setDsPwd("passw0rd");
		service.setConnectionCredential(id, bob);
		assertTrue(service.containsCredential("bob", id));
		assertEquals("passw0rd", service.getConnectionCredential("bob", id).getDsPwd());
		assertFalse(service.containsCredential("carol", id));

		bob.setDsUserName("BOBUSER");
		service.updateCredentialInfo(id, bob);
		assertEquals("BOBUSER", service.getDataServerCredential("bob", id).getDsUserName());
		assertEquals("db2inst1", service.getDataServerCredential("alice", id).getDsUserName());
		assertEquals("0,1", service.getReferenceInfo(new String[] { id, "no-such-id" }, "alice"));
		assertEquals("0,0", service.getReferenceInfo(new String[] { "no-such-id" }, "alice"));
		for (String user : new String[] { "brian", "ian" }) { // a name inside another is a user of its own
			bob.setAuthUserName(user);
			bob.setDsUserName("db2inst1");
			service.setConnectionCredential(id, bob);
		}
		assertEquals("0,3", service.getReferenceInfo(new String[] { id }, "alice"));
	}

	@Test
	public void answersLookupsOfNothingAndNotifiesObservers() throws Exception {
		// The DAO comes from the private field; lookups of an unknown ID or an empty array give 0
		// or empty results instead of throwing.
		ConnectionDAO dao = (ConnectionDAO) ReflectionTestUtils.getField(service, "connectionDAO");
		assertEquals(0, dao.getSecutiryType("no-such-id"));
		assertTrue(dao.getDataServerLastUpdateTime(new String[0]).isEmpty());
		assertTrue(dao.getDataServerType(new String[0]).isEmpty());

		DatabaseConnection withoutCredential = connection("hm", 2, 50000, "HMDB", "db2inst1", "passw0rd");
		withoutCredential.setCredential(null);
		// clone and escape both work on a connection whose credential is null.
		assertEquals("hm", withoutCredential.clone().getConnName());
		assertEquals("HMDB", withoutCredential.escape().getDatabaseName());

		final List<Object> notified = new ArrayList<Object>();
		service.addObserver(new Observer() {
			public void update(Observable source, Object bean) {
				notified.add(bean);
			}
		});
		ConnectionServiceImpl impl = (ConnectionServiceImpl) service;
		// ConnectionNotifyBean is an inner class, so it is created through the service instance;
		// the observer receives exactly that bean.
		ConnectionServiceImpl.ConnectionNotifyBean bean = impl.new ConnectionNotifyBean();
		impl.notifyObservers(bean);
		assertEquals(Collections.singletonList(bean), notified);
	}

	@Test
	public void verifiesConnection() throws Exception {
		DatabaseConnection connection = connection("hm", 2, 50000, "HMDB", "db2inst1", "passw0rd");
		// With action 0, verifyConnection returns the connection when the server accepts it; a
		// wrong password gives a ConnectionException whose error code holds the refusal text.
		assertEquals("hm", service.verifyConnection(connection, 0).getConnName());
		connection.getCredential().setDsPwd("wrong");
		try {
			service.verifyConnection(connection, 0);
			fail();
		} catch (ConnectionException e) {
			assertTrue(e.getErrorCode().contains("refused the user ID or password"));
		}
	}

	@Test
	public void detectsChanges() throws Exception {
		// A server counts as changed when its last update time is later than the given one: time
		// itself gives false, time - 1 gives true. hasChanged gives null while the portal map
		// matches the store, and refreshDataServers gives null with 1 but the full list of one
		// with 0.
		String id = addHmdb();
		DatabaseConnection stored = service.getConnection(id);
		long time = stored.getLastUpdateTime();
		Map<String, Long> portal = new HashMap<String, Long>();
		portal.put(id, time);
		assertNull(service.hasChanged(portal));
		assertFalse(service.isDataServerChanged(time, 1));
		assertNull(service.refreshDataServers(time, "alice", 1));
		assertEquals(1, service.refreshDataServers(time, "alice", 0).size());
		assertFalse(service.isDataServerChanged(id, time));
		assertTrue(service.isDataServerChanged(id, time - 1));

		// The pause makes sure the update gets a later last update time than time.
		Thread.sleep(5);
		service.updateConnection(service.getConnection("alice", id), 0);
		String other = service.addConnection(connection("krb", 2, 50001, "KRBDB", "db2inst1", "passw0rd")).getDataServerId();
		assertFalse(service.isDataServerChanged(id, service.getConnection(id).getLastUpdateTime()));
		portal.put("gone", time);
		// The map is compared with the store: a known ID with a newer time is UPDATE, a stored ID
		// missing from the map is ADD, and a map key the store lacks ("gone") is DELETE.
		// getChanges gives the same three lists for the ID list.
		Map<String, ConnectionService.NotifyType> changes = service.hasChanged(portal);
		assertEquals(ConnectionService.NotifyType.UPDATE_DATASERVER, changes.get(id));
		assertEquals(ConnectionService.NotifyType.ADD_DATASERVER, changes.get(other));
		assertEquals(ConnectionService.NotifyType.DELETE_DATASERVER, changes.get("gone"));
		assertTrue(service.isDataServerChanged(time, 2));

		HashMap<ConnectionService.ChangeType, List<String>> changeLists = service.getChanges(time,
				new ArrayList<String>(Arrays.asList(id, "gone")));
		assertEquals(Collections.singletonList("gone"), changeLists.get(ConnectionService.ChangeType.DELETE));
		assertEquals(Collections.singletonList(id), changeLists.get(ConnectionService.ChangeType.UPDATE));
		assertEquals(Collections.singletonList(other), changeLists.get(ConnectionService.ChangeType.ADD));
	}

	@Test
	public void handsOutJdbcConnections() throws Exception {
		String id = addHmdb();
		// The JDBC connection is live, and closeJdbcConnection closes it.
		Connection jdbc = service.getJdbcConnection(id, "alice");
		ResultSet rs = jdbc.prepareStatement("select current timezone from sysibm.sysdummy1").executeQuery();
		assertTrue(rs.next());
		assertEquals(53000, rs.getInt(1));
		service.closeJdbcConnection(jdbc);
		assertTrue(jdbc.isClosed());

		DataServerCredential bob = new DataServerCredential();
		bob.setAuthUserName("bob");
		bob.setDsUserName("db2inst1");
		bob.setDsPwd("passw0rd");
		// A credential object can be given in place of a portal user name; an unknown server ID
		// fails with ADJC0032E.
		service.closeJdbcConnection(service.getJdbcConnection(id, bob));
		try {
			service.getJdbcConnection("no-such-id", "alice");
			fail();
		} catch (ConnectionException e) {
			assertEquals("ADJC0032E", e.getErrorCode());
		}
	}

	@Test
	public void enablesDisablesAndReconfiguresHealthMonitoring() throws Exception {
		String id = addHmdb();
		// Enabling sets isEnabled4HM to 1 and stores the instance name and the level read from the
		// server; getReferenceInfo then reports "1,0".
		DatabaseConnection enabled = service.enableConnectionDatabaseMonitoring(service.getConnection("alice", id), false);
		assertEquals(1, enabled.getIsEnabled4HM());
		DatabaseConnection stored = service.getConnection(id);
		assertEquals(1, stored.getIsEnabled4HM());
		assertEquals("db2inst1", stored.getInstanceName());
		assertEquals("DB2 v9.7.0.4", stored.getDatabaseLevel());
		assertEquals("1,0", service.getReferenceInfo(new String[] { id }, "alice"));
		DatabaseConnection withPassword = service.getConnection("alice", id);
		withPassword.setCredential(service.getConnectionCredential("alice", id));
		DataServerHelperFactory.createDSHelper(2).configAgent(withPassword, null); // on a connection of its own
		assertEquals("DB2 v9.7.0.4", withPassword.getDatabaseLevel());

		// Opened before the try, so the finally block always has it to close; all agent calls
		// share it.
		Connection jdbc = service.getJdbcConnection(id, "alice");
		try {
			// the agent reports to this console: another console can neither take nor clear it
			assertEquals(-1502, agent(jdbc, "other-console", 0));
			assertEquals(-1506, agent(jdbc, "other-console", 1));

			service.disableConnectionDatabaseMonitoring(service.getConnection("alice", id));
			assertEquals(0, service.getConnection(id).getIsEnabled4HM());

			// After disabling, this console's host gets 0 for action 1, and then the other console
			// gets 0 for action 0. Reconfiguring sets isEnabled4HM back to 1, and the other
			// console is refused with -1502 again.
			assertEquals(0, agent(jdbc, ServerHelper.getServerAddress(), 1));
			assertEquals(0, agent(jdbc, "other-console", 0));
			service.reconfigDatabaseMonitoring(service.getConnection("alice", id));
			assertEquals(1, service.getConnection(id).getIsEnabled4HM());
			assertEquals(-1502, agent(jdbc, "other-console", 0));
		} finally {
			service.closeJdbcConnection(jdbc);
		}
	}

	@Test
	public void refusesHealthMonitoringOfDataRepositoryOnlyServer() throws Exception {
		try {
			service.addConnection(connection("rd", 2, 50000, "RDDB", "db2inst1", "passw0rd"));
			fail();
		} catch (DataServerVersionCheckException e) {
			assertEquals("ADJC0063W", e.getErrorCode());
			assertTrue(e.getMessage().contains("SQL09010"));
		}
		DatabaseConnection kept = service.getConnections("alice").get(0);
		assertEquals("RDDB", kept.getDatabaseName());
		try {
			service.enableConnectionDatabaseMonitoring(kept, false);
			fail();
		} catch (DataServerVersionCheckException e) {
			assertEquals("ADJC0076E", e.getErrorCode());
		}
		assertEquals(0, service.getConnection(kept.getDataServerId()).getIsEnabled4HM());
	}

	@Test
	public void removesConnectionOfUnsupportedVersion() throws Exception {
		try {
			service.addConnection(connection("old", 2, 50000, "OLDDB", "db2inst1", "passw0rd"));
			fail();
		} catch (VersionNotSupportException e) {
			assertEquals("ADJC0090E", e.getErrorCode());
		}
		assertTrue(service.getConnections("").isEmpty());
	}

	@Test
	public void refusesWrongPasswordAndUnknownDatabase() throws Exception {
		try {
			service.addConnection(connection("hm", 2, 50000, "HMDB", "db2inst1", "wrong"));
			fail();
		} catch (DataServerAuthenticationException e) {
			assertEquals("ADJC0071E", e.getErrorCode());
		}
		try {
			service.addConnection(connection("nodb", 2, 50000, "NODB", "db2inst1", "passw0rd"));
			fail();
		} catch (DataToolsSQLException e) {
			assertEquals("ADJC0070E", e.getErrorCode());
			assertTrue(e.getMessage().contains("-4499"));
		}
		assertEquals(0, ReflectionTestUtils.getField(service, "couldNewConnection")); // failed adds give their count back
		try {
			service.addConnection(connection("ora", 16, 1521, "ORCL", "system", "wrong"));
			fail();
		} catch (DataServerAuthenticationException e) {
			assertTrue(e.getMessage().contains("ORA-01017"));
		}
		assertTrue(service.getConnections("").isEmpty());
	}

	@Test
	public void validatesConnections() throws Exception {
		assertRefused(connection("c", 2, 50000, "", "u", "p"), "ADJC0056E");
		assertRefused(connection("c", 2, 50000, "1DB", "u", "p"), "ADJC0047E");
		assertRefused(connection("a|b", 2, 50000, "HMDB", "u", "p"), "ADJC0048E");
		assertRefused(connection("c", 2, 70000, "HMDB", "u", "p"), "ADJC0049E");
		DatabaseConnection ipv4 = connection("c", 2, 50000, "HMDB", "u", "p");
		ipv4.setServer("256.1.1.1");
		assertRefused(ipv4, "ADJC0052E");
		DatabaseConnection ipv6 = connection("c", 2, 50000, "HMDB", "u", "p");
		ipv6.setServer("fe80::1::2");
		assertRefused(ipv6, "ADJC0051E");

		DataToolsEnvironment.setUserId("");
		DatabaseConnection withoutUser = connection("c", 2, 50000, "HMDB", "u", "p");
		assertRefused(withoutUser, "ADJC0055E");
		// Even after a refusal, the lock kept in lockContainer under the connection's unique key
		// is found unlocked.
		assertFalse(((Map<String, ReentrantLock>) ReflectionTestUtils.getField(service, "lockContainer")).get(withoutUser.getUniqueKey()).isLocked());
		DataToolsEnvironment.setUserId("alice");

		addHmdb();
		// "HM" differs from "hm" only in case and is still refused with ADJC0072E; "hm-again" on
		// the same server, port and database (given in lower case) is refused with ADJC0008E.
		assertRefused(connection("HM", 2, 50000, "OLDDB", "db2inst1", "passw0rd"), "ADJC0072E");
		assertRefused(connection("hm-again", 2, 50000, "hmdb", "db2inst1", "passw0rd"), "ADJC0008E");
		assertEquals(1, service.getConnections("").size());
	}

	@Test
	public void servesDb2ForZosAndItsCommands() throws Exception {
		DatabaseConnection zos = connection("zos", 1, 446, "DSNLOC", "sysadm", "passw0rd");
		try {
			service.addConnection(zos);
			fail();
		} catch (DataServerVersionCheckException e) {
			assertEquals("ADJC0075W", e.getErrorCode()); // DB2 for z/OS from 64-bit Linux
		}
		// Although the add threw ADJC0075W, the connection was kept, and reconfiguring turns
		// monitoring on.
		String id = service.getConnections("alice").get(0).getDataServerId();
		service.reconfigDatabaseMonitoring(service.getConnection("alice", id));
		assertEquals(1, service.getConnection(id).getIsEnabled4HM());

		Connection jdbc = service.getJdbcConnection(id, "alice");
		try {
			ArrayList<String> output = new ArrayList<String>();
			// DISPLAY DDF fills four output lines, including location and system and the agent
			// address of this console at port 1918. STOP DDF throws, and the reused output list
			// then has the refusal as its first line.
			DataServerHelperFactory.createDSHelper(1).executeCommand(jdbc, "DISPLAY DDF", null, output);
			assertEquals(4, output.size());
			assertTrue(output.get(1).contains("LOCATION=DSNLOC SYSTEM=SYS1"));
			assertEquals("MONITORING AGENT REPORTS TO " + ServerHelper.getServerAddress() + ":1918", output.get(2));
			try {
				DataServerHelperFactory.createDSHelper(1).executeCommand(jdbc, "STOP DDF", null, output);
				fail();
			} catch (DataToolsSQLException e) {
				assertTrue(output.get(0).contains("'-STOP DDF' IS NOT SERVED"));
			}

			DatabaseConnection configured = service.getConnection("alice", id);
			// With a JDBC connection given, configAgent fills in the instance name DSN9 and the
			// system name SYS1.
			DataServerHelperFactory.createDSHelper(1).configAgent(configured, jdbc);
			assertEquals("DSN9", configured.getInstanceName());
			assertEquals("SYS1", configured.getSystemName());
			DatabaseConnection withPassword = service.getConnection("alice", id);
			withPassword.setCredential(service.getConnectionCredential("alice", id));
			DataServerHelperFactory.createDSHelper(1).configAgent(withPassword, null); // on a connection of its own
			assertEquals("SYS1", withPassword.getSystemName());
		} finally {
			service.closeJdbcConnection(jdbc);
		}
	}

	@Test
	public void connectsWithKerberosAndOracle() throws Exception {
		// Kerberos connection without a stored credential. The realm OTHER.ORG is refused with the
		// realm named in the message. No krb5.conf named after the connection's ID is left behind,
		// and the type 2 helper's lock is free again.
		DatabaseConnection kerberos = connection("krb", 2, 50001, "KRBDB", "", "");
		kerberos.getCredential().setIsCredential(false);
		kerberos.setAuthType(DatabaseConnection.DS_AUTH_TYPE_KERBEROS);
		kerberos.setSecurityMechanism(11);
		kerberos.setAdditionalSecurityInfo("db2srv/kdc.example.com@OTHER.ORG");
		try {
			service.addConnection(kerberos);
			fail();
		} catch (DataServerAuthenticationException e) {
			assertTrue(e.getMessage().contains("OTHER.ORG"));
		}
		File kerberosDirectory = new File(UriPathHelper.DATATOOLS_KERBEROS_DIRECTORY);
		assertFalse(new File(kerberosDirectory, kerberos.getDataServerId() + "krb5.conf").exists());
		assertFalse(((ReentrantLock) ReflectionTestUtils.getField(DataServerHelperFactory.createDSHelper(2), "lock")).isLocked());
		kerberos.setAdditionalSecurityInfo("db2srv/kdc.example.com@EXAMPLE.COM");
		// File.delete removes only an empty directory, so this also shows that no file was left in
		// it.
		assertTrue(kerberosDirectory.delete());
		try {
			service.addConnection(kerberos);
			fail();
		} catch (DataToolsSQLException e) {
			assertEquals("ADJC0070E", e.getErrorCode()); // the krb5.conf could not be written
		} finally {
			// Recreated in finally so that later adds and tests find the directory even if an
			// assertion fails.
			assertTrue(kerberosDirectory.mkdir());
		}
		DatabaseConnection added = service.addConnection(kerberos);
		// The stored offset is -5 h, that is -18 000 000 ms, and no credential is kept for the
		// Kerberos connection.
		assertEquals(-5 * 3600000, service.getConnection(added.getDataServerId()).getTimeZoneOffset());
		assertFalse(service.containsCredential("alice", added.getDataServerId()));

		try {
			// A type 16 server with the right password is refused with ADJC0063W but kept, so two
			// connections remain.
			service.addConnection(connection("ora", 16, 1521, "ORCL", "system", "manager"));
			fail();
		} catch (DataServerVersionCheckException e) {
			assertEquals("ADJC0063W", e.getErrorCode()); // Oracle: data repository only
		}
		assertEquals(2, service.getConnections("").size());
	}
}
