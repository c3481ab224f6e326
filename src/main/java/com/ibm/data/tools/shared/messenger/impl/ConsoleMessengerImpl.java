/*
 * Stamps console messages and hands storage, lookup and purging to an injected
 * ConsoleMessengerDAO, so the DAO setter must be called before any other method.
 */
package com.ibm.data.tools.shared.messenger.impl;

import com.ibm.data.tools.shared.DataToolsEnvironment;
import com.ibm.data.tools.shared.messenger.ConsoleMessage;
import com.ibm.data.tools.shared.messenger.ConsoleMessenger;
import com.ibm.data.tools.shared.messenger.dao.ConsoleMessengerDAO;
import com.ibm.data.tools.shared.util.UUIDHelper;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsoleMessengerImpl implements ConsoleMessenger {

	private static Log log = LogFactory.getLog(ConsoleMessengerImpl.class);

	/** The most messages of one user returned at once. */
	private static final int MAX_MESSAGE_COUNT = 1000;

	private ConsoleMessengerDAO consoleMessengerDAO;

	public void setConsoleMessengerDAO(ConsoleMessengerDAO consoleMessengerDAO) {
		this.consoleMessengerDAO = consoleMessengerDAO;
	}

	/**
	 * Replaces any identifier and timestamp the caller set. When portalUser is null or "", it then
	 * sets the owner to the current user from DataToolsEnvironment, so each message inserted here
	 * has an id, a time and an owner.
	 */
	public void addMessage(ConsoleMessage message) {
		message.setMessageUUID(UUIDHelper.createGUIDStr());
		message.setTimestamp(System.currentTimeMillis());
		if (message.getPortalUser() == null || message.getPortalUser().equals("")) {
			message.setPortalUser(DataToolsEnvironment.getUserId());
		}
		log.debug("add message for " + message.getPortalUser());
		this.consoleMessengerDAO.insertMessage(message);
	}

	/**
	 * Caps the result at MAX_MESSAGE_COUNT, so a user with 1500 stored messages gets at most 1000;
	 * the DAO decides which ones.
	 */
	public List<ConsoleMessage> getAllMessages(String portalUser) {
		return this.consoleMessengerDAO.getAllMessages(portalUser, MAX_MESSAGE_COUNT);
	}

	public List<ConsoleMessage> getRecentMessages(String portalUser, String portletName) {
		return this.consoleMessengerDAO.getRecentMessages(portalUser, portletName);
	}

	public int purgeOldMessages(int thresholdInHours) {
		return this.consoleMessengerDAO.purgeOldMessages(thresholdInHours);
	}
}
