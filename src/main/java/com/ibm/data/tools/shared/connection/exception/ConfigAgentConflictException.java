/*
 * Subtype of ConfigAgentException that adds no state of its own. Each of its six constructors
 * forwards its arguments unchanged, so the stored DatabaseConnection, the cause-type name, and the
 * message, recommendation and title taken from a CommonStoredProcedureException cause all behave
 * as in the parent.
 */
package com.ibm.data.tools.shared.connection.exception;

import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;

public class ConfigAgentConflictException extends ConfigAgentException {

	public ConfigAgentConflictException(Object[] dynamicContent,
			String messageKey, DatabaseConnection databaseConnection) {
		super(dynamicContent, messageKey, databaseConnection);
	}

	public ConfigAgentConflictException(Object[] dynamicContent,
			String messageKey, String msgCode,
			DatabaseConnection databaseConnection) {
		super(dynamicContent, messageKey, msgCode, databaseConnection);
	}

	public ConfigAgentConflictException(String messageKey,
			DatabaseConnection databaseConnection) {
		super(messageKey, databaseConnection);
	}

	public ConfigAgentConflictException(String messageKey, String msgCode,
			DatabaseConnection databaseConnection) {
		super(messageKey, msgCode, databaseConnection);
	}

	/**
	 * The parent constructor reads the class name of the cause, so the exception argument must not
	 * be null.
	 */
	public ConfigAgentConflictException(Throwable exception,
			String messageKey, DatabaseConnection databaseConnection) {
		super(exception, messageKey, databaseConnection);
	}

	public ConfigAgentConflictException(Throwable exception,
			String messageKey, String msgCode,
			DatabaseConnection databaseConnection) {
		super(exception, messageKey, msgCode, databaseConnection);
	}

}
