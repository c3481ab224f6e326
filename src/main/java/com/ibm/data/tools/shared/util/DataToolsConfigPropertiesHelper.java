package com.ibm.data.tools.shared.util;

import com.ibm.data.tools.shared.DataToolsConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataToolsConfigPropertiesHelper {
	private static Log log = LogFactory
			.getLog(DataToolsConfigPropertiesHelper.class);
	/**
	 * Loaded once when the class initializes, so later edits to the file are not seen.
	 */
	private static final Properties properties = getProperties();

	private static Properties getProperties() {
		Properties p = new Properties();
		// The class's own loader is tried first, then the thread context loader.
		InputStream input = DataToolsConfigPropertiesHelper.class
				.getClassLoader().getResourceAsStream(
						DataToolsConstants.DEFAULT_CONFIG_FILE);

		if (input == null) {
			input = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream(DataToolsConstants.DEFAULT_CONFIG_FILE);
		}
		if (input == null) {
			log.debug("couldn't find the config property file");
			// A missing file leaves an empty set. A failed load may leave it partly filled. In
			// both cases lookups give null or the default.
			return p;
		}
		try {
			p.load(input);
		} catch (IOException e) {
			log.debug("load config property file failed" + e);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				log.debug(e);
			}
		}
		return p;
	}

	/**
	 * Return the string value of the property.
	 * 
	 * @param key
	 *            the property key
	 * @return the string value of the property or null if the property of the
	 *         specified key doesn't exist.
	 */
	public static String getConfigProperty(String key) {
		return properties.getProperty(key);
	}

	/**
	 * Get config property of the given key, if not exists, return default value.
	 */
	public static String getConfigProperty(String key, String defaultValue) {
		String value = properties.getProperty(key);
		// A blank or whitespace-only value counts as absent.
		if (value == null || value.trim().equals("")) {
			value = defaultValue;
		}
		return value;
	}
}
