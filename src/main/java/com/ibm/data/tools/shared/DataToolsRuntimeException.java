/*
 * Unchecked counterpart of the checked error-code exception, carrying an error code and optional
 * format arguments. getMessage resolves text the same way: explicit message first, then the "_d"
 * description and bare-code title from a resource bundle, with MessageFormat arguments applied to
 * the result. The cause-only constructors leave errorCode null. Throwable then uses the cause's
 * toString as the message, so the bundle is skipped unless the cause itself is null.
 */
package com.ibm.data.tools.shared;

import java.text.MessageFormat;

public class DataToolsRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -323282124806347623L;
	private String baseBundleName;
	private String errorCode;
	/**
	 * No constructor here sets this, so formatting only happens after setDynamicContent has been
	 * called.
	 */
	private Object[] dynamicContent;

	public String getErrorCode() {
		return errorCode;
	}

	public DataToolsRuntimeException() {
		super();
	}

	public DataToolsRuntimeException(String messageKey) {
		 
		this.errorCode = messageKey;
	}

	public DataToolsRuntimeException(String message,  String messageKey) {
		super(message);
		this.errorCode = messageKey;
	}

	public DataToolsRuntimeException(Throwable cause) {
		super(cause);
	}

	public DataToolsRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataToolsRuntimeException(Throwable cause, String message, String messageKey) {
		super(message, cause);
		this.errorCode = messageKey;
	}

	public String getMessage() {
		String text = super.getMessage();
		// Same rule as the checked type: blank text falls back to the bundle, and a null
		// description falls back to getTitle.
		if(text == null || text.trim().equals("")) {
		
			text = ResourceBundleReader.getMessage(this.errorCode + "_d", fetchBaseBundleName());
			if (text == null) {
				text = getTitle();
			}
			if (text != null && dynamicContent != null) {
				text = MessageFormat.format(text, dynamicContent);
			}
		} else if(dynamicContent != null) {
			text = MessageFormat.format(text, dynamicContent);
		}
		return text;
	}

	public String fetchBaseBundleName() {
		// Stores the default into the field on first use; a later setBaseBundleName replaces it
		// because a non-null field is returned as is.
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

	public String getRecommendation() {
		return ResourceBundleReader.getMessage(this.errorCode + "_r", fetchBaseBundleName());
	}

	public String getTitle() {
		return ResourceBundleReader.getMessage(this.errorCode, fetchBaseBundleName());
	}

	protected String getBaseBundleName() {
		return baseBundleName;
	}

}
