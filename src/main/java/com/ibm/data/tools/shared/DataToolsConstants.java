package com.ibm.data.tools.shared;

/**
 * Shared system constants.
 */
public final class DataToolsConstants {
	
	/** The config path value. */
	public static String DATATOOLSCONSOLE_CONFIG_PATH = "";
	
	/** The shared jar path. */
	public static String DATATOOLSCONSOLE_SAHREDJAR_PATH = "";

	/** The key of the config path. */
	public static final String DATATOOLS_CONSOLE_CONFIG_PATH = "com.ibm.data.tools.console.config.path";
	
	/** The Constant DATATOOLSCONSOLE_SESSION_PORTALUSER_KEY. */
	public static final String DATATOOLSCONSOLE_SESSION_PORTALUSER_KEY = "portalUserName";

	
	public static final String DEFAULT_CONFIG_FILE = "datatoolsconsole.properties";
	public static final String TRACE_ENTRY_METHOD = "Entry Method";
	public static final String TRACE_EXIT_METHOD = "Exit Method, return ";
	
	
}
