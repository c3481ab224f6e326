/*
 * Prepares Kerberos settings for one data server connection. initKerberosFileENV splits the
 * connection's additional security info into realm and KDC host, writes a krb5.conf file named
 * after the data server id, and points the JVM-wide java.security.krb5.conf property at it.
 * restoreKerberosFileENV deletes that same file but leaves the property alone. getKerberosURL
 * builds a DB2 JDBC URL, and getServerPrincipal takes the principal part of the security info.
 */
package com.ibm.data.tools.shared.connection.dataserver.impl;

import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;
import com.ibm.data.tools.shared.connection.exception.DataToolsSQLException;
import com.ibm.data.tools.shared.util.UriPathHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Kerberos5Auth
{
    private static Log log = LogFactory.getLog(Kerberos5Auth.class);  

    public static void initKerberosFileENV(DatabaseConnection dbc) throws DataToolsSQLException
    {
	PrintWriter pw = null;
	FileWriter fw = null;
	try
	{
	    String kerberosDir = UriPathHelper.DATATOOLS_KERBEROS_DIRECTORY;
	    // The per-server name keeps files for different data servers apart; restoreKerberosFileENV
	    // must build the identical path.
	    String filePath = kerberosDir + "/" + dbc.getDataServerId()
		    + "krb5.conf";
	    String secInfo = dbc.getAdditionalSecurityInfo();
	    // Expected format: servicePrincipal/kdc@realm
	    String realm = secInfo.replaceAll("(.*)@(.*?)", "$2");
	    // Gives the text between the last '/' and the '@' after it, so the example above yields
	    // "kdchost". Input without that shape comes back whole.
	    String kdc = secInfo.replaceAll("(.*)/(.*?)@(.*)", "$2");
	    int tmpi = realm.indexOf(".");
	    String domainRealm = realm;
	    if (tmpi != -1)
	    {
		// Keeps the leading dot, so "CORP.LOCAL" becomes ".LOCAL" and the domain_realm entry reads
		// ".LOCAL=CORP.LOCAL".
		domainRealm = realm.substring(tmpi);
	    }
	    fw = new FileWriter(filePath);
	    pw = new PrintWriter(fw);
	    pw.println("# %Z%%M%\t%I% %W% %G% %U%");
	    pw.println("# @(#) krb5.conf");
	    pw
		    .println("#----------------------------------------------------------------------------------");
	    pw.println("");
	    pw.println("[libdefaults]");
	    pw.println("	default_realm           =" + realm);
	    pw.println("	default_tkt_enctypes    =aes256-cts-hmac-sha1-96 aes128-cts-hmac-sha1-96");
	    pw.println("	default_tgs_enctypes    =aes256-cts-hmac-sha1-96 aes128-cts-hmac-sha1-96");
	    pw.println("	default_checksum 	= hmac-sha1-96-aes256");
	    pw.println("	kdc_timesync 		= 0");
	    pw.println("	kdc_default_options 	= 0x40000010");
	    pw.println("	clockskew 		= 300");
	    pw.println("	check_delegate 		= 0");
	    pw.println("	ccache_type 		= 3");
	    pw.println("	kdc_timeout 		= 6000");
	    pw.println("[realms]");
	    pw.println("	" + realm + "= {");
	    pw.println("	        kdc  =  " + kdc);
	    pw.println("	}");
	    pw.println("[domain_realm]");
	    pw.println(domainRealm + "=" + realm);
	    pw.close();
	    fw.close();
	    // Only set after the file is fully written and closed. The property is process-wide, so
	    // the last call wins for every connection in the JVM.
	    System.setProperty("java.security.krb5.conf", filePath);
	} catch (IOException e)
	{
	    log.error(e);
	    throw new DataToolsSQLException(new Object[] { e.getMessage() }, "ADJC0070E");
	}
	finally
	{
	    // Closes again in case an exception skipped the closes above; closing a writer that is
	    // already closed has no effect.
	    try
	    {
		if (pw != null)
		{
		    pw.close();
		}
	    } catch (Exception e)
	    {
		log.error(e);
	    }
	    try
	    {
		if (fw != null)
		{
		    fw.close();
		}
	    } catch (IOException e)
	    {
		log.error(e);
	    }
	}
    }

    public static void restoreKerberosFileENV(DatabaseConnection dbc)
    {
	String kerberosDir = UriPathHelper.DATATOOLS_KERBEROS_DIRECTORY;
	String filePath = kerberosDir + "/" + dbc.getDataServerId()
		+ "krb5.conf";
	File tempKerberosFile = new File(filePath);
	// The boolean result is ignored, so a missing file is not an error here.
	tempKerberosFile.delete();
    }

    public static String getKerberosURL(DatabaseConnection dbc)
    {
	String dsURL = "";
	String server = dbc.getServer();
	String dbName = dbc.getDatabaseName();
	dsURL = "jdbc:db2://" + server + ":" + dbc.getPort() + "/"
		+ dbName.toUpperCase();
	return dsURL;
    }
    
    public static String getServerPrincipal(DatabaseConnection dbc){
	String secInfo = dbc.getAdditionalSecurityInfo();
	String servicePrincipal = "";
	servicePrincipal = secInfo.replaceAll("(.*?)/(.*)", "$1");
	return servicePrincipal;
    }
}
