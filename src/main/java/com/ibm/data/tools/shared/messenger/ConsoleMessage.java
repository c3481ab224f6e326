/*
 * Serializable bean for one console message: its text, the portlet and user it belongs to, and
 * when it was added. ConsoleMessengerImpl.addMessage fills messageUUID and timestamp, and fills
 * portalUser when it is blank, before the DAO stores the message, so a caller's values there are
 * replaced.
 */
package com.ibm.data.tools.shared.messenger;

import java.io.Serializable;
import java.util.Date;

/**
 * A message shown in the console's message area and kept in its history.
 */
public class ConsoleMessage implements Serializable {

	private static final long serialVersionUID = -2783925404916390377L;

	private int type;

	private String systemId;

	private String description;

	private String recommendation;

	private String portletName;

	/**
	 * Milliseconds since the epoch, set from System.currentTimeMillis when the message is added;
	 * addMessage leaves date as the caller set it.
	 */
	private long timestamp;

	private Date date;

	private String messageUUID;

	/**
	 * Owner of the message; lookups select by this value, and addMessage puts in the current user
	 * when it is null or empty.
	 */
	private String portalUser;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRecommendation() {
		return recommendation;
	}

	public void setRecommendation(String recommendation) {
		this.recommendation = recommendation;
	}

	public String getPortletName() {
		return portletName;
	}

	public void setPortletName(String portletName) {
		this.portletName = portletName;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getMessageUUID() {
		return messageUUID;
	}

	public void setMessageUUID(String messageUUID) {
		this.messageUUID = messageUUID;
	}

	public String getPortalUser() {
		return portalUser;
	}

	public void setPortalUser(String portalUser) {
		this.portalUser = portalUser;
	}
}
