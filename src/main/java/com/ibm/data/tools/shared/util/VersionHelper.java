/*
 * Reports the product's built-in version numbers, build stamp and localized product and component
 * names, and compares dotted version strings and build-level strings. The version text from
 * getVersionLevel and getBuildLevel comes from the same constants that compareCurrentVersionLevel
 * and compareCurrentBuildLevel can parse back, so values produced here can be compared later. Name
 * lookups go through one resource bundle and fall back to built-in English text when the bundle or
 * key cannot be read.
 */
package com.ibm.data.tools.shared.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VersionHelper
{
    // format for full version.
    private static final String FULL_VERSION_FORMAT = "V.R.M.F-bB";
    // format for short version.
    private static final String VERSION_FORMAT = "V.R.M.F";
    
	/**
	 * These four numbers fill the V, R, M and F slots of the version formats; BUILD_NO fills the b
	 * slot of the full format.
	 */
	private static final int VERSION = 1; 
	private static final int RELEASE = 1;
	private static final int MODIFICATION = 1; 
	private static final int FIX = 0;
	private static final int BUILD_NO = 114;
	
	private static final Calendar BUILD_TIME = new GregorianCalendar(2008, 11, 10, 5, 12, 1);
	
	// product level (short version)
	private static final String PRODUCT_LEVEL = "1.2"; 
	
	/**
	 * Keys looked up in the resource bundle named by VERSION_HELPER_BASEBUNDLE_NAME, not display
	 * text.
	 */
	private static final String PRODUCT_LONG_NAME = "product_long_name";
	private static final String PRODUCT_SHORT_NAME = "product_short_name";
	private static final String COMPONENT_LONG_NAME = "component_long_name";
	private static final String COMPONENT_SHORT_NAME = "component_short_name";
	
	/**
	 * Results of the compare methods, given as the first argument relative to the second; INVALID
	 * signals null or unparsable input.
	 */
	public final static int COMPARISON_BIGGER = 1;
	public final static int COMPARISON_EQUAL = 0;
	public final static int COMPARISON_SMALLER = -1;
	public final static int COMPARISON_INVALID = -2;
	
	private static final String VERSION_HELPER_BASEBUNDLE_NAME = "com.ibm.data.tools.shared.util.nl.VersionHelper";
	
	private static  Log log = LogFactory.getLog(VersionHelper.class);
	
	/**
	 * Return version.
	 * 
	 * @return the version
	 */
	public static int getVersion()
	{
		return VERSION;
	}
	
	/**
	 * Return release.
	 * 
	 * @return the release
	 */
	public static int getRelease()
	{
		return RELEASE;
	}
	
	/**
	 * Return modification.
	 * 
	 * @return the modification
	 */
	public static int getModification()
	{
		return MODIFICATION;
	}
	
	/**
	 * Return fix.
	 * 
	 * @return the fix
	 */
	public static int getFix()
	{
		return FIX;
	}
	
	/**
	 * Return build.
	 * 
	 * @return the build
	 */
	public static int getBuild()
	{
		return BUILD_NO;
	}
	
	/**
	 * Return build time.
	 * 
	 * @return the buildtime
	 */
	public static Calendar getBuildDate()
	{
		return BUILD_TIME;
	}
	
	/**
	 * Return build number.
	 * 
	 * @return the build date and the build number, as yyyyMMdd_nnnn
	 */
	public static String getBuildNumber()
	{
		// Joins the build date and the zero-padded build number, for example BUILD_NO 114 gives
		// the suffix _0114.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		final String dateStr = sdf.format(BUILD_TIME.getTime());
		final String buildStr = String.format("%04d", BUILD_NO);
		return dateStr + "_" + buildStr;
	}

	/**
	 * Get full version.
	 * 
	 * @return short version and build number, for example : 1.1.1.0-b114
	 */
	public static String getBuildLevel()
	{
        String formatString = FULL_VERSION_FORMAT.
            replaceFirst("[vV]", Matcher.quoteReplacement("%1$d")).
            replaceFirst("[rR]", Matcher.quoteReplacement("%2$d")).
            replaceFirst("[mM]", Matcher.quoteReplacement("%3$d")).
            replaceFirst("[fF]", Matcher.quoteReplacement("%4$d")).
            replaceFirst("[bB][bB]", Matcher.quoteReplacement("b%5$02d"));
        return String.format(Locale.US, formatString, VERSION, RELEASE, MODIFICATION, FIX, BUILD_NO);
	}
	
	/**
	 * return the short version.
	 */
	public static String getVersionLevel()
	{
        String formatString = VERSION_FORMAT.
            replaceFirst("[vV]", Matcher.quoteReplacement("%1$d")).
            replaceFirst("[rR]", Matcher.quoteReplacement("%2$d")).
            replaceFirst("[mM]", Matcher.quoteReplacement("%3$d")).
            replaceFirst("[fF]", Matcher.quoteReplacement("%4$d"));
        return String.format(Locale.US, formatString, VERSION, RELEASE, MODIFICATION, FIX);
	}
	
	/**
	 * return the product level.
	 */
	public static String getProductLevel()
	{
		return PRODUCT_LEVEL;
	}
	
	public static String getProductLongName()
    {
        return getProductLongName(Locale.ENGLISH);
    }

    public static String getProductLongName(Locale userLocale)
    {
        String productLongName = getTranslatedString(PRODUCT_LONG_NAME, userLocale);
        // A null from the bundle lookup means the bundle or key was missing, so the English
        // default is used.
        return (productLongName != null) ? productLongName : "IBM Data Studio";
    }
	
    public static String getProductShortName()
    {
        return getProductShortName(Locale.ENGLISH);
    }

	public static String getProductShortName(Locale userLocale)
    {
        String productShortName = getTranslatedString(PRODUCT_SHORT_NAME, userLocale);
        return (productShortName != null) ? productShortName : "Data Studio";

    }
	
	/*
	 * compareCurrentVersionLevel(java.lang.String,java.lang.String)
	 */
	public static int compareCurrentVersionLevel(String InputVersionLevel1,String InputVersionLevel2) {

		// Either value null makes the comparison meaningless, so INVALID is returned before any
		// parsing.
		if (InputVersionLevel1==null ||  InputVersionLevel2==null){
			return VersionHelper.COMPARISON_INVALID;	
		}
		
		// Text that matches ignoring case is EQUAL even when it is not numeric, since this check
		// comes before parsing.
		if(InputVersionLevel2.equalsIgnoreCase(InputVersionLevel1)){
			return VersionHelper.COMPARISON_EQUAL;	
		}
							
			try{
			    // The regex character class splits on a literal dot, because a bare dot would
			    // match any character.
			    String[] v = InputVersionLevel1.split("[.]");
			    String[] version = InputVersionLevel2.split("[.]");				    
			    // a part that one version does not have counts as 0
			    for(int i=0;i<Math.max(v.length, version.length);i++){
			    	// A missing part counts as 0, so 1.2 and 1.2.0 compare EQUAL. Parts compare as
			    	// numbers: 1.10 against 1.9 gives BIGGER at the second part.
			    	int part = i < v.length ? Integer.parseInt(v[i]) : 0;
			    	int versionPart = i < version.length ? Integer.parseInt(version[i]) : 0;
			    	if (part>versionPart){
			    		return VersionHelper.COMPARISON_BIGGER;
			    	}
			    	else if(part<versionPart){
			    		return VersionHelper.COMPARISON_SMALLER;
			    	}				    	
			     }
			   
			   }catch(Exception e){
				   // A non-numeric part such as 1.a, or an empty string, makes parseInt throw, and
				   // the comparison reports INVALID.
				   log.debug(e);
				   return VersionHelper.COMPARISON_INVALID;
			   }
			 return VersionHelper.COMPARISON_EQUAL;
	}
	
	
	public static int compareCurrentBuildLevel(String InputBuildLevel1,String InputBuildLevel2){
		if(InputBuildLevel2==null || InputBuildLevel1==null){
			return VersionHelper.COMPARISON_INVALID;	
		}
		if(InputBuildLevel2.equalsIgnoreCase(InputBuildLevel1)){
			return VersionHelper.COMPARISON_EQUAL;	
		}	
		 try{
			   String[] buildLevel = InputBuildLevel2.split("[-]");				 
			   String[] b = InputBuildLevel1.split("[-]");
			   
			   // The version parts decide first; only equal versions fall through to the build
			   // number, and INVALID from that call is passed on.
			   int i = compareCurrentVersionLevel(b[0], buildLevel[0]);
			   if(i!=VersionHelper.COMPARISON_EQUAL){
				   return i;
			   }
			   
			   // substring(1) drops the leading b, so b114 becomes 114. Input with no hyphen makes
			   // the index access throw, which the catch turns into INVALID.
			   int buildNumber=Integer.parseInt(buildLevel[1].substring(1));
			   int i_BUILD_NO=Integer.parseInt(b[1].substring(1));
			   
			   if(i_BUILD_NO>buildNumber){
				   return VersionHelper.COMPARISON_BIGGER;
			   }
			   else if(i_BUILD_NO==buildNumber){
				   return VersionHelper.COMPARISON_EQUAL;
			   }
			   else{
				   return VersionHelper.COMPARISON_SMALLER;
			   }
			
		   }catch(Exception e){
			// Covers both number parsing and missing build tags, so any malformed build level
			// yields INVALID.
			log.debug("failed to compare build level " + e.toString());
		    return VersionHelper.COMPARISON_INVALID;
		   }	
	}

	public static String getComponentLongName()
    {
        return getComponentLongName(Locale.ENGLISH);
    }

    public static String getComponentLongName(Locale userLocale)
    {
        String componentLongName = getTranslatedString(COMPONENT_LONG_NAME, userLocale);
        return (componentLongName != null) ? componentLongName : "IBM Data Studio Administration Console";
    }
    
    public static String getComponentShortName()
    {
        return getComponentShortName(Locale.ENGLISH);
    }

    public static String getComponentShortName(Locale userLocale)
    {
        String componentShortName = getTranslatedString(COMPONENT_SHORT_NAME, userLocale);
        return (componentShortName != null) ? componentShortName : "Data Studio Administration Console";
    }


    private static String getTranslatedString(String key, Locale userLocale)
    {
        String translatedString = null;

        try
        {
            // The bundle is resolved with the usual locale fallback to the base bundle; a missing
            // bundle or key throws and leaves the result null.
            ResourceBundle rb = ResourceBundle.getBundle(VERSION_HELPER_BASEBUNDLE_NAME, userLocale);
            translatedString = rb.getString(key);
        }
        catch (Exception e)
        {
        	log.debug(e);
        }
        return translatedString;
    }

}
