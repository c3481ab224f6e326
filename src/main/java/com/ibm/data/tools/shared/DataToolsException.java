/*
 * Checked exception that carries an error code and optional format arguments. When no explicit
 * message text is given, getMessage builds one from a resource bundle. That bundle is named, by
 * default, after the exception's package plus ".nl." plus its simple class name. The bundle is
 * looked up with the code plus "_d" for the description, the bare code for the title and the code
 * plus "_r" for the recommendation. Arguments in dynamicContent are applied with MessageFormat to
 * whichever text is chosen, whether explicit or looked up.
 */
package com.ibm.data.tools.shared;

import java.text.MessageFormat;

public class DataToolsException extends Exception {

	private static final long serialVersionUID = -147586622974088185L;

	/**
	 * Filled with the default by fetchBaseBundleName on first use unless setBaseBundleName has
	 * already set it.
	 */
	private String baseBundleName;

	private String errorCode;
	private Object [] dynamicContent;
	

	public DataToolsException(String messageKey) {
		this.errorCode = messageKey;
	}

	public DataToolsException(Throwable cause, String messageKey) {
		
		// Passing a null message keeps Throwable from using the cause's toString as the message,
		// so getMessage falls back to the bundle lookup.
		super(null, cause);
		this.errorCode = messageKey;
	}

	public DataToolsException(String message, String messageKey) {
		super(message);
		this.errorCode = messageKey;
	}

	public DataToolsException(Throwable cause, String message, String messageKey) {
		super(message, cause);
		this.errorCode = messageKey;
		
	}

	public DataToolsException(Object[] dynamicContext, String messageKey) {
		this.dynamicContent = dynamicContext;
		this.errorCode = messageKey;
	}

	public DataToolsException(Object[] dynamicContext,  String message, String messageKey) {
		super(message);
		this.dynamicContent = dynamicContext;
		this.errorCode = messageKey;
		
	}

	public String getMessage() {
		String text = super.getMessage();
		// Blank or whitespace-only text counts as absent, so the description key errorCode + "_d"
		// is tried first, then the title.
		if(text == null || text.trim().equals("")) {
			text = ResourceBundleReader.getMessage(this.errorCode + "_d", fetchBaseBundleName());
			if (text == null) {
				text = getTitle();
			}
			// Example: description "Table {0} not found" with dynamicContent {"T1"} gives "Table
			// T1 not found"; if both lookups give null, null is returned unformatted.
			if (text != null && dynamicContent != null) {
				text = MessageFormat.format(text, dynamicContent);
			}
		} else if(dynamicContent != null) {
			text = MessageFormat.format(text, dynamicContent);
		}
		return text;
	}

	public String getLocalizedMessage() {
		return getMessage();
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getRecommendation() {
		return ResourceBundleReader.getMessage(this.errorCode + "_r", fetchBaseBundleName());
	}

	public String getTitle() {
		return ResourceBundleReader.getMessage(this.errorCode, fetchBaseBundleName());

	}

	public String fetchBaseBundleName() {
		// getClass() is the runtime type, so for this class the default is
		// "com.ibm.data.tools.shared.nl.DataToolsException" and a subclass gets its own bundle.
		baseBundleName = getBaseBundleName() == null ? getClass().getPackage().getName() + ".nl."
				+ getClass().getSimpleName() : baseBundleName;
		return baseBundleName;
	}

	public void setBaseBundleName(String baseBundleName) {
		this.baseBundleName = baseBundleName;
	}

	public Object[] getDynamicContent() {
		return dynamicContent;
	}

	public void setDynamicContent(Object[] dynamicContent) {
		this.dynamicContent = dynamicContent;
	}

	protected String getBaseBundleName() {
		return baseBundleName;
	}
	
}
