/*
 * Subclass of ConnectionLogicException, so every constructor still scrubs the connection's name,
 * comment and password before storing it. The three constructors with a runtimeException argument
 * also keep that exception. getMessage, getRecommendation and getTitle then test that single
 * field, so user-facing text can come from a lower-level runtime error while the connection
 * context stays attached.
 */
package com.ibm.data.tools.shared.connection.exception;

import com.ibm.data.tools.shared.DataToolsRuntimeException;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;

/**
 * Connection logic exception that can carry a DataToolsRuntimeException
 * whose message, recommendation and title take precedence over its own.
 */
public class ConnectionWrappedException extends ConnectionLogicException {
	/**
	 * Kept only in this field and never handed to the superclass as a cause. The first three
	 * constructors leave it null, which makes this class report exactly what
	 * ConnectionLogicException would.
	 */
	private DataToolsRuntimeException runtimeException = null;

	/**
	 * Its own serialization identifier, distinct from the parent's value.
	 */
	private static final long serialVersionUID = 7055777701851157439L;

	public ConnectionWrappedException(Object[] dynamicContent, String messageKey, DatabaseConnection databaseConnection) {
		super(dynamicContent, messageKey, databaseConnection);
	}

	public ConnectionWrappedException(String messageKey, DatabaseConnection databaseConnection) {
		super(messageKey, databaseConnection);
	}

	public ConnectionWrappedException(String messageKey, String msgCode, DatabaseConnection databaseConnection) {
		super(messageKey, msgCode, databaseConnection);
	}

	/**
	 * The runtime exception is stored after the parent has already scrubbed the connection; it
	 * takes no part in that step.
	 */
	public ConnectionWrappedException(Object[] dynamicContent, String messageKey, DatabaseConnection databaseConnection,
			DataToolsRuntimeException runtimeException) {
		super(dynamicContent, messageKey, databaseConnection);
		this.runtimeException = runtimeException;
	}

	public ConnectionWrappedException(String messageKey, DatabaseConnection databaseConnection,
			DataToolsRuntimeException runtimeException) {
		super(messageKey, databaseConnection);
		this.runtimeException = runtimeException;
	}

	public ConnectionWrappedException(String messageKey, String msgCode, DatabaseConnection databaseConnection,
			DataToolsRuntimeException runtimeException) {
		super(messageKey, msgCode, databaseConnection);
		this.runtimeException = runtimeException;
	}

	@Override
	public String getMessage() {
		String msg = null;
		// When the field is set, its message is returned even if that message is null; only a null
		// field falls back to the inherited message.
		if (runtimeException != null) {
			msg = runtimeException.getMessage();
		} else {
			msg = super.getMessage();
		}
		return msg;
	}

	@Override
	public String getRecommendation() {
		String recommendation = null;
		// The same rule as getMessage: a set runtime exception wins, even when it has no
		// recommendation.
		if (runtimeException != null) {
			recommendation = runtimeException.getRecommendation();
		} else {
			recommendation = super.getRecommendation();
		}
		return recommendation;
	}

	@Override
	public String getTitle() {
		String title = null;
		// Title selection follows the same field test, so all three accessors always draw from the
		// same source.
		if (runtimeException != null) {
			title = runtimeException.getTitle();
		} else {
			title = super.getTitle();
		}
		return title;
	}
}
