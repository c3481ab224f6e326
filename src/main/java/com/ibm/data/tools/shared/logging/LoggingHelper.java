/*
 * Sends the full stack trace of a thrown exception to a remote HTTP service as a form-encoded
 * POST, but only when a flag in a classpath properties file is "true". One shared instance is
 * created lazily by getInstance. Its constructor reads that file once, so later calls ignore any
 * other file name. postLog always logs the exception locally, then builds the target URL from
 * fixed constants and posts the product and version fields, the trace, and a Base64 MD5 digest of
 * the trace. handleClientLog only writes a client-supplied message to the server log as a warning.
 */
package com.ibm.data.tools.shared.logging;

import com.ibm.data.tools.shared.DataToolsConstants;
import com.ibm.data.tools.shared.util.VersionHelper;
import com.ibm.misc.BASE64Encoder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

   /*
    * Description: This class would send exception and trace to a statistic server

    */
public class LoggingHelper  {

    private static final String LOG_DEFAUL_ENCODING="UTF-8";
	private static Log log = LogFactory.getLog(LoggingHelper.class);
	
	  /**
	   * Hashes the text's bytes, taken in the platform default charset, with MD5 and returns the
	   * Base64 form of the digest. It returns null if the MD5 algorithm cannot be found.
	   */
	  private String generator(String TEXT) {
          byte[] uniqueKey = TEXT.getBytes();
          byte[] hash = null;
          String encoedTxt=null;
          try {
               hash = MessageDigest.getInstance("MD5").digest(uniqueKey);
               BASE64Encoder enc=new BASE64Encoder(); 
               encoedTxt=enc.encode(hash);
          } catch (NoSuchAlgorithmException e) {
              log.debug(e);
           } 
          return encoedTxt;

      } 
	
	private static final String LOG_SENDER_WAS_HOST="logservice.example:9080";
	private static final String LOG_SENDER_LOGTRACE_CONTEXT="DataToolsWebService";
	private static final String LOG_SENDER_TRANSFER_STYLE="rest/WebService";
	private static final String LOG_SENDER_INSERTDATA_INTERFACE="addLog";
	//this property define if we sending log out of the company
	private static final String LOG_SENDER_IS_SENDLOG="shared.logging.sendlog";
	
	/**
	 * Sent as the PRODUCT form field, so every post carries "1".
	 */
	private final int PRODUCT_NO=1;
	private String hostName="";
	private String contextName="";
	private String transStyle="";
	private String insertMethod="";
	private boolean issendlog=false;

	private static LoggingHelper loggingHelper;
	/**
	 * The four connection fields get their constant values only after the properties load
	 * succeeds. On a ConfigurationException they stay "" and sending is turned off. A missing
	 * property yields null, which fails the case-insensitive "true" test, so sending stays off.
	 */
	private LoggingHelper(String configFileName)
	{
		 InputStream is = this.getClass().getClassLoader().getResourceAsStream(configFileName);
		 PropertiesConfiguration  config = new PropertiesConfiguration();
		 try{
				config.load(is);
				hostName=LOG_SENDER_WAS_HOST;
				contextName=LOG_SENDER_LOGTRACE_CONTEXT;
				transStyle=LOG_SENDER_TRANSFER_STYLE;
				insertMethod=LOG_SENDER_INSERTDATA_INTERFACE;
				String temp=config.getString(LOG_SENDER_IS_SENDLOG);
				if("true".equalsIgnoreCase(temp))
				{
					issendlog=true;
				}
				else
				{
					issendlog=false;
				}
				
		 }
		 catch(ConfigurationException e)
		 {
			 log.error(e);
			 issendlog=false;
		 }
		 
		 finally
		 {
			// Closes the stream whether or not loading succeeded; the null check covers a resource
			// that was not found on the classpath.
			try {
				if(is!=null)
					is.close();
			} catch (IOException e) {
				log.debug(e);
			}
		 }
		
	}
	
	
	/**
	 * Synchronized so that concurrent first calls cannot build two instances. After the first
	 * call, configFileName has no effect.
	 */
	public synchronized static LoggingHelper getInstance(String configFileName)
	{
		if(loggingHelper==null)
		{
			log.debug("no logging helper instance,new a singleton");
			loggingHelper=new LoggingHelper(configFileName);
		}
		return loggingHelper;
	}
	
	
	public synchronized static LoggingHelper getInstance()
	{
		return LoggingHelper.getInstance(DataToolsConstants.DEFAULT_CONFIG_FILE);
	}
	/**
	 * The exception is logged at info before the send check, so it is recorded locally even when
	 * posting is disabled.
	 */
	public void postLog(Throwable e)
	{
			log.info("An exception occurred in the product. The following exception information will be sent to Examplecorp for problem determination and fixing.",e);
			String message=ExceptionUtils.getFullStackTrace(e);
			if(!issendlog)
			{
				//if log is not allowed sending out, exist directly
				return;
			}
			HttpURLConnection conn=null;
			try
			{
				String urlStr="http://"+ hostName+"/"+contextName
				  														+"/"+ transStyle+"/"+ insertMethod;
				
				URL url=new URL(urlStr);
			
				conn=(HttpURLConnection)url.openConnection();

				byte[] content=new byte[1024];
				int ret=0;
				String productNo=String.valueOf(PRODUCT_NO);
				String version=String.valueOf( VersionHelper.getVersion());
				String release=String.valueOf( VersionHelper.getRelease());
				String modification=String.valueOf( VersionHelper.getModification());
				String buildID=String.valueOf( VersionHelper.getFix());
				String md5=String.valueOf(VersionHelper.getBuild());
				
				// Each name and value is URL-encoded as UTF-8 and joined with "&", giving a body
				// such as "PRODUCT=1&VERSION=...&LOG=...&MD5_HASH=...". MD5_HASH is the digest of
				// the same trace that is sent in LOG.
				StringBuilder data = new StringBuilder(URLEncoder.encode("PRODUCT", LOG_DEFAUL_ENCODING) + "=" + URLEncoder.encode(productNo, LOG_DEFAUL_ENCODING));
		        data.append("&" + URLEncoder.encode("VERSION", LOG_DEFAUL_ENCODING) + "=" + URLEncoder.encode(version, LOG_DEFAUL_ENCODING));
		        data.append("&" + URLEncoder.encode("RELEASE", LOG_DEFAUL_ENCODING) + "=" + URLEncoder.encode(release, LOG_DEFAUL_ENCODING));
		        data.append("&" + URLEncoder.encode("MODIFICATION", LOG_DEFAUL_ENCODING) + "=" + URLEncoder.encode(modification, LOG_DEFAUL_ENCODING));
		        data.append("&" + URLEncoder.encode("FIX", LOG_DEFAUL_ENCODING) + "=" + URLEncoder.encode(buildID, LOG_DEFAUL_ENCODING));
		        data.append("&" + URLEncoder.encode("BUILD", LOG_DEFAUL_ENCODING) + "=" + URLEncoder.encode(md5, LOG_DEFAUL_ENCODING));
		        data.append("&" + URLEncoder.encode("LOG", LOG_DEFAUL_ENCODING) + "=" + URLEncoder.encode(message, LOG_DEFAUL_ENCODING));
		        data.append("&" + URLEncoder.encode("MD5_HASH", LOG_DEFAUL_ENCODING) + "=" + URLEncoder.encode(generator(message), LOG_DEFAUL_ENCODING));
		        conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("User-Agent", "datatoolsconsole");
				conn.setRequestProperty("Content-Length",Integer.toString(data.toString().length()));
		        conn.setDoInput(true);
		        conn.setDoOutput(true);
		        OutputStream out = conn.getOutputStream();
		        out.write(data.toString().getBytes());
		        out.close();
		        // Reads the reply in 1024-byte chunks until read returns -1, and keeps it only for
		        // the debug log.
		        InputStream in = conn.getInputStream();
				StringBuffer buffer=new StringBuffer();
				while((ret=in.read(content))>(-1))
				{
					buffer.append(new String(content, 0, ret));
				}
				in.close();
				log.debug(buffer.toString());
			}
			catch (FileNotFoundException fn)
			{
				// FileNotFoundException is caught before its parent IOException. Both are only
				// logged at debug, so I/O failures never reach the caller.
				log.debug(fn);
			}
			catch (IOException ioe) {
				log.debug(ioe);
			}
			finally
			{
				// Releases the connection on every path, including failures after openConnection.
				if(conn!=null)
				{
					conn.disconnect();
				}
			}
	    }

	/**
	 * Tags the message so that client-reported warnings can be told apart from server ones in the
	 * same log.
	 */
	public void handleClientLog(String message) {
		
		// Any client message is logged on the server side.
		log.warn("[Client Warning]:\t"+message);
		
	}

}
