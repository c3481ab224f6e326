/*
 * Upper-cases a user name when names are case insensitive, decided by a system property or,
 * without it, by the operating system.
 */
package com.ibm.data.tools.shared.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserHelper{
	
	private static  Log log = LogFactory.getLog(UserHelper.class);	
	public static String foldCase(String userName){
		// Without the property, user names are case insensitive on Windows only.
		String isCaseSensitive = System.getProperty("com.ibm.lwi.security.username.caseSensitive");
		if (isCaseSensitive == null)
		{
			if (System.getProperty("os.name").startsWith("Windows"))
				isCaseSensitive = "false";
			else
				isCaseSensitive = "true";
		}
		// Any value other than false, in any letter case, keeps the name as given.
		if(isCaseSensitive.equalsIgnoreCase("FALSE"))
		{
			log.debug("the user name is case insensitive, uppercase the portuser name");
			return userName.toUpperCase();
		}
		return userName;
	}
}
