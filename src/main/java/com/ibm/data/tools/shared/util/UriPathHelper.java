/*
 * Computes, at class load, nested working directories under an install base and creates each on
 * disk. The base comes from system properties with a home-directory fallback, and each later path
 * extends the previous constant.
 */
package com.ibm.data.tools.shared.util;

import java.io.File;

public class UriPathHelper
{

	/**
	 * These initializers run in declaration order; moving one above the constant it reads would
	 * make it see null and build a path like "null/datatoolsdata".
	 */
	public static final String INSTALL_BASEPATH = getInstallPath();

	public static final String DATATOOLS_DATA_DIRECTORY = getDataRootPath();

	public static final String DATATOOLS_TEMP_DIRECTORY = getTempPath();
	
	public static final String DATATOOLS_KERBEROS_DIRECTORY = getKerberosPath();

	private static String getInstallPath()
	{
		String installpath = null ;
		if( System.getProperty("com.ibm.lwi.installArea") != null ){
			installpath = System.getProperty("com.ibm.lwi.installArea");
		}
		
		if( installpath == null || installpath.trim().equals("") ){
			installpath = System.getProperty("catalina.base");
		}
		
		if( installpath == null || installpath.trim().equals("") ){
			installpath = System.getProperty("user.home") ;
		}
		
		// Only one trailing separator is removed, e.g. "/opt/app/" becomes "/opt/app".
		if(installpath.endsWith("/") || installpath.endsWith("\\")){
			installpath = installpath.substring(0,installpath.length()-1) ;
		}
		
		return installpath.trim();
	}

	private static String getKerberosPath()
	{
		String path = DATATOOLS_TEMP_DIRECTORY + "/kerberos";
		prepareDirectory(path);
		return path;
	}

	private static String getDataRootPath()
	{
		String path = INSTALL_BASEPATH + "/datatoolsdata";
		prepareDirectory(path);
		return path;
	}

	private static String getTempPath()
	{
		String path = DATATOOLS_DATA_DIRECTORY + "/temp";
		prepareDirectory(path);
		return path;
	}

	private static void prepareDirectory(String path)
	{
		File f = new File(path);
		if (!f.exists())
		{
			f.mkdir();
		}
		else if (f.isFile())
		{
			// A plain file in the way is moved aside with a millisecond timestamp suffix so the
			// directory can take its name.
			f.renameTo(new File(path + System.currentTimeMillis()));
			f.mkdir();
		}

	}

	public static void main(String args[])
	{
		System.out.println(INSTALL_BASEPATH);
		System.out.println(DATATOOLS_DATA_DIRECTORY);
		System.out.println(DATATOOLS_TEMP_DIRECTORY);
		System.out.println(DATATOOLS_KERBEROS_DIRECTORY);
	}
}
