package com.ibm.data.tools.hm.common.domain;

import com.ibm.data.tools.shared.DataToolsException;

/**
 * The Class HealthMonitorException.
 */
public class HealthMonitorException extends DataToolsException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -5260346402626567353L;
	protected String baseBundleName = "com.ibm.data.tools.hm.common.nl.HealthMonitor";

	@Override
	public String fetchBaseBundleName() {

		return baseBundleName;
	}

	/**
	 * Instantiates a new health monitor exception.
	 * 
	 * @param messageKey
	 *            the message key
	 */
	public HealthMonitorException(String messageKey) {
		super(messageKey);
		this.setBaseBundleName(baseBundleName);
	}

	/**
	 * Instantiates a new health monitor exception.
	 * 
	 * @param messageKey
	 *            the message key
	 * @param message
	 *            the message
	 */
	public HealthMonitorException(String messageKey, String message) {
		super(message, messageKey);
		this.setBaseBundleName(baseBundleName);
	}

	/**
	 * Instantiates a new health monitor exception.
	 * 
	 * @param cause
	 *            the cause
	 * @param messageKey
	 *            the message key
	 */
	public HealthMonitorException(Throwable cause, String messageKey) {
		super(cause, messageKey);
	}

	/**
	 * Instantiates a new health monitor exception.
	 * 
	 * @param cause
	 *            the cause
	 * @param messageKey
	 *            the message key
	 * @param message
	 *            the message
	 */
	public HealthMonitorException(Throwable cause, String messageKey,
			String message) {

		super(cause, message, messageKey);

	}

	/**
	 * Instantiates a new health monitor exception.
	 * 
	 * @param dynamicContent
	 *            the dynamic content
	 * @param messageKey
	 *            the message key
	 */
	public HealthMonitorException(Object[] dynamicContent, String messageKey) {
		super(dynamicContent, messageKey);
	}

}
