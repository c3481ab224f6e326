/*
 * Unchecked exception type for persistence failures, carrying only a message.
 */
package com.ibm.data.tools.shared.persistence;

import com.ibm.data.tools.shared.DataToolsRuntimeException;

@SuppressWarnings("serial")
public class PersistenceException extends DataToolsRuntimeException {

	public PersistenceException(String msg) {
		super(msg);
	}

}
