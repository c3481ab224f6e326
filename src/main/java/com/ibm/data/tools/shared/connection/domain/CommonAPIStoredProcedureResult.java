/*
 * Holds the outcome of a stored-procedure call as a mutable bean: the output text plus two flags,
 * whether a higher version is supported and whether the requested local is available.
 */
package com.ibm.data.tools.shared.connection.domain;

public class CommonAPIStoredProcedureResult {
	/**
	 * Package-private fields, so classes in this package can set them without the setters.
	 */
	boolean higherVersionSupported;
	String output;
	boolean requestedLocalAvailable;
	
	
	
	public boolean isHigherVersionSupported() {
		return higherVersionSupported;
	}
	public void setHigherVersionSupported(boolean higherVersionSupported) {
		this.higherVersionSupported = higherVersionSupported;
	}
	public String getOutput() {
		return output;
	}
	public void setOutput(String output) {
		this.output = output;
	}
	public boolean isRequestedLocalAvailable() {
		return requestedLocalAvailable;
	}
	public void setRequestedLocalAvailable(boolean requestedLocalAvailable) {
		this.requestedLocalAvailable = requestedLocalAvailable;
	}
	
}
