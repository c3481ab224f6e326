/*
 * Resolves which locale a resource bundle actually serves for a requested locale, and also returns
 * a fixed list of locale codes. getAvailableLocale loads the bundle through the given class loader
 * and returns the empty locale when the loaded locale differs in language or country.
 */
package com.ibm.data.tools.shared.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResourceBundleHelper
{
	private static Log logger  = LogFactory.getLog(ResourceBundleHelper.class);
	/**
	 * Root locale, with empty language and country, returned when no suitable match is found.
	 */
	private static Locale EMPTY_LOCALE = new Locale("");
	
	public static Locale getAvailableLocale(String baseBundleName, Locale locale, ClassLoader cl)
	{	
		ResourceBundle rb = ResourceBundle.getBundle(baseBundleName, locale, cl);
		Locale availableLocale = rb.getLocale();
		logger.debug("The check Locale is: " + locale + " ,and the available Locale is: " + availableLocale) ;
		// Example: asking for fr_CA when only fr exists yields fr, but pt_PT with pt_BR loaded
		// yields the empty locale.
		if(locale.equals(availableLocale))
		{
		   return locale;
		}
		else if(locale.getLanguage().equals(availableLocale.getLanguage()))
		{
			if( "".equals(availableLocale.getCountry()) || locale.getCountry().equals(availableLocale.getCountry()))
			{
			   return availableLocale;
			}
			else
			{
			   return EMPTY_LOCALE;
			}
		}
		else
		{
		   return EMPTY_LOCALE;
		}
	}
	
	private static Lock lock = new ReentrantLock();
	private static  Map<String, String[]> allAllAvailableLocalesMap = new HashMap<String, String[]>();
	public static String[] getAllAvailableLocales(String baseBundleName, ClassLoader cl)
	{
		String[] availableLocales = new String[]{"", 
		        "en", "zh_CN", "cs", "de", "es", "fr",
		        "hu", "it", "ja", "ko", "pl", "pt_BR",
		        "zh_TW", "ru"};
		
	    return availableLocales;
	}
}
