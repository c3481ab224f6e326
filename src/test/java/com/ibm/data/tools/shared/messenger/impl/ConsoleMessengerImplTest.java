/*
 * Runs the console messenger against the Derby DAO on the configuration database. setUp wires a
 * new DAO and messenger for each test, then purges with an age of zero so the exact counts
 * asserted below see only that test's rows. Messages are added for the user held in
 * DataToolsEnvironment, or for an explicit portal user, and read back per user, newest first, with
 * an optional portlet filter.
 */
package com.ibm.data.tools.shared.messenger.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.data.tools.shared.DataToolsEnvironment;
import com.ibm.data.tools.shared.connection.service.impl.ConnectionServiceImpl;
import com.ibm.data.tools.shared.messenger.ConsoleMessage;
import com.ibm.data.tools.shared.messenger.dao.impl.ConsoleMessengerDAODerbyImpl;
import com.ibm.data.tools.shared.persistence.ConfigurationDataSource;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class ConsoleMessengerImplTest {

	private ConsoleMessengerDAODerbyImpl dao;
	private ConsoleMessengerImpl messenger;

	@Before
	public void setUp() {
		// Must run before the JdbcTemplate below is built; otherwise the DAO's queries have no
		// database to run against.
		ConnectionServiceImpl.getInstance(); // creates the configuration database
		dao = new ConsoleMessengerDAODerbyImpl();
		dao.setJdbcTemplate(new JdbcTemplate(new ConfigurationDataSource("datatoolsconsole.properties")));
		messenger = new ConsoleMessengerImpl();
		messenger.setConsoleMessengerDAO(dao);
		// An age limit of zero removes every stored message, so rows left by an earlier test or
		// run cannot change the counts.
		messenger.purgeOldMessages(0);
	}

	/**
	 * Builds an unsaved message with only type, system id, portlet and description set; the tests
	 * then show that addMessage supplies the UUID and timestamp, and the user where none is set.
	 */
	private ConsoleMessage message(String portlet, String description) throws InterruptedException {
		Thread.sleep(5); // distinct timestamps
		ConsoleMessage message = new ConsoleMessage();
		message.setType(1);
		message.setSystemId("ADJC0070E");
		message.setPortletName(portlet);
		message.setDescription(description);
		return message;
	}

	@Test
	public void addsAndListsNewestFirstPerUser() throws Exception {
		DataToolsEnvironment.setUserId("alice");
		messenger.addMessage(message("health", "first"));
		messenger.addMessage(message("connections", "second"));
		// An explicit portal user is kept by addMessage in place of the environment's "alice", so
		// this row is listed for bob and not for alice.
		ConsoleMessage forBob = message("health", "for bob");
		forBob.setPortalUser("bob");
		messenger.addMessage(forBob);

		List<ConsoleMessage> messages = messenger.getAllMessages("alice");
		assertEquals(2, messages.size());
		assertEquals("second", messages.get(0).getDescription());
		assertEquals("first", messages.get(1).getDescription());
		assertTrue(messages.get(0).getTimestamp() > messages.get(1).getTimestamp());
		// addMessage writes the generated UUID back into the object it was given.
		assertNotNull(forBob.getMessageUUID());
		assertEquals(1, messenger.getAllMessages("bob").size());

		// The portlet name filters the user's messages; a null portlet, as on the last line,
		// returns both of alice's messages.
		List<ConsoleMessage> health = messenger.getRecentMessages("alice", "health");
		assertEquals(1, health.size());
		assertEquals("first", health.get(0).getDescription());
		assertEquals(2, messenger.getRecentMessages("alice", null).size());
	}

	@Test
	public void purgesOnlyOldMessages() throws Exception {
		DataToolsEnvironment.setUserId("alice");
		ConsoleMessage old = message("health", "old");
		old.setMessageUUID("old-message");
		old.setPortalUser("alice");
		// The old row goes straight to the DAO with its UUID, user and timestamp set by hand;
		// three hours back is 10,800,000 ms before now.
		old.setTimestamp(System.currentTimeMillis() - 3 * 60 * 60 * 1000L);
		dao.insertMessage(old);
		messenger.addMessage(message("health", "new"));

		// An age limit of 2 removes the three-hour-old row and keeps the one just added; the
		// return value is the number of rows removed.
		assertEquals(1, messenger.purgeOldMessages(2));
		List<ConsoleMessage> messages = messenger.getAllMessages("alice");
		assertEquals(1, messages.size());
		assertEquals("new", messages.get(0).getDescription());
	}
}
