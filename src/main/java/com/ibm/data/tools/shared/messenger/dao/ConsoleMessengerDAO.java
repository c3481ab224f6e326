package com.ibm.data.tools.shared.messenger.dao;

import com.ibm.data.tools.shared.messenger.ConsoleMessage;

import java.util.List;

/**
 * DAO to access the message repository to get message information
 */
public interface ConsoleMessengerDAO {

	/**
	 * Add a new message to repository
	 */
	public void insertMessage(final ConsoleMessage msg);

	/**
	 * return all user's messages from storage
	 */
	public List<ConsoleMessage> getAllMessages(String portalUser, int maxRowCount);

	/**
	 * return a portal user's messages, optionally limited to one portlet
	 */
	public List<ConsoleMessage> getRecentMessages(String portalUser, String portletName);

	/**
	 * Purge out-of-date messages from storage
	 * @return count of purged rows.
	 */
	public int purgeOldMessages(int thresholdInHours);

}
