package com.ibm.data.tools.shared.messenger;

import java.util.List;

/**
 * The interface of the console messenger: keeps the messages shown to the portal users.
 */
public interface ConsoleMessenger {

	/**
	 * Store a new message; it gets its UUID, its timestamp and, where unset, the current user.
	 */
	public void addMessage(ConsoleMessage message);

	/**
	 * @return the user's messages, newest first
	 */
	public List<ConsoleMessage> getAllMessages(String portalUser);

	/**
	 * @return the user's messages of one portlet (of all portlets when portletName is null), newest first
	 */
	public List<ConsoleMessage> getRecentMessages(String portalUser, String portletName);

	/**
	 * Remove the messages older than the given number of hours.
	 * @return count of purged messages
	 */
	public int purgeOldMessages(int thresholdInHours);
}
