/*
 * Exception type that adds no state of its own and passes an optional message unchanged to
 * DataToolsRuntimeException.
 */
package com.ibm.data.tools.shared.util;

import com.ibm.data.tools.shared.DataToolsRuntimeException;

public class PreferencesException extends DataToolsRuntimeException{
	public PreferencesException(){
		super();
	}

	public PreferencesException(String message){
		super(message);
	}
}
