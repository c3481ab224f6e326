package com.ibm.data.tools.shared;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * This is a simple utility class that allows you to read a message from a resource key.
 */
public class ResourceBundleReader {

	/** The log. */
	private static Log log = LogFactory.getLog(ResourceBundleReader.class);

	/** The default locale. */
	private static Locale DEFAULT_LOCALE = Locale.ENGLISH;

	/** The bundle list. */
	private final static Map<String, ResourceBundle> bundleList = Collections.synchronizedMap(new WeakHashMap<String, ResourceBundle>());
	/**
	 * Gets the resource bundle using the current locale
	 * 
	 * @param bundleName
	 *            the bundle name
	 * 
	 * @return Resource Bundle for the given bundle name
	 */
	
	 public static ResourceBundle getResourceBundle(String bundleName)
	 { 
		 ResourceBundle bundle = null;
		 Locale locale = DataToolsEnvironment.getLocale();
		 if(locale == null) { locale = DEFAULT_LOCALE; }
	  
		 // Cache key is the bundle name plus the locale, e.g. "msgs" with English gives "msgs_en".
		 // The key string is held nowhere else, so the weak map may drop the entry at any
		 // collection.
		 bundle = bundleList.get(bundleName + "_" + locale.toString());
		 if(bundle == null) { 
			try {
				// Try the thread context class loader first, then fall back to the loader of this
				// class.
				bundle = ResourceBundle.getBundle(bundleName, locale, Thread.currentThread().getContextClassLoader()); 
			} catch (MissingResourceException e) { 
				// Log the initial failure then try the classloader that loaded this
				// class.
				log.debug("Failed to get resource bundle with bundle name "
						+ bundleName + " using classloader " //$NON-NLS-1$
						+ Thread.currentThread().getContextClassLoader());
				try {
					bundle = ResourceBundle.getBundle(bundleName, locale, ResourceBundleReader.class.getClassLoader()); 
				} catch (MissingResourceException e2) { 
					// Log the second failure then give up
					log.debug("Failed to get resource bundle with bundle name " //$NON-NLS-1$
							+ bundleName + " using classloader " //$NON-NLS-1$
							+ ResourceBundleReader.class.getClassLoader());
					bundle = null; }
				}
			// A failed lookup stores null, which get() cannot tell from a missing entry, so it is
			// retried on every call.
			bundleList.put(bundleName + "_" + locale.toString(), bundle);
		} 
		 return bundle; 
	 }


	/**
	 * Gets the message.
	 * 
	 * @param raw
	 *            the raw
	 * @param bundle
	 *            the bundle
	 * 
	 * @return the message
	 */
	public static String getMessage(String raw, ResourceBundle bundle) {
		// Any exception yields null, including a null bundle from a failed lookup or a missing
		// key, so callers must handle null.
		try {
			return bundle.getString(raw);
		} catch (Exception e) {
			log.debug("Fail to get nl message for key " + raw);
			return null;
		}
	}

	/**
	 * Gets the message.
	 * 
	 * @param raw
	 *            the raw
	 * @param bundleName
	 *            the bundle name
	 * 
	 * @return the message
	 */
	public static String getMessage(String raw, String bundleName) {
		return getMessage(raw, getResourceBundle(bundleName));
	}

	/**
	 * Gets the message.
	 * 
	 * @param raw
	 *            the raw
	 * @param exception
	 *            the exception
	 * 
	 * @return the message
	 */
	public static String getMessage(String raw, DataToolsException exception) {
		return getMessage(raw, exception.fetchBaseBundleName());
	}

}
