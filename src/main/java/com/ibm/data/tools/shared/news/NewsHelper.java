/*
 * Fetches a locale-specific news fragment over HTTP and returns it only when it has the expected
 * wrapper. getNews POSTs form fields with a fixed product number, the five VersionHelper values
 * and the locale. It returns the body only when the body is wrapped in a div whose id is news, and
 * it escapes the opening angle bracket of tags outside a small set. The constructor loads a
 * classpath properties file to set the host fields and the sendlog flag, and getInstance keeps one
 * lazily created shared instance. generator is a separate helper that returns the Base64 form of
 * an MD5 digest.
 */
package com.ibm.data.tools.shared.news;

import com.ibm.data.tools.shared.DataToolsConstants;
import com.ibm.data.tools.shared.util.VersionHelper;
import com.ibm.misc.BASE64Encoder;

import java.io.ByteArrayOutputStream;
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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NewsHelper
{
	private static Log log = LogFactory.getLog(NewsHelper.class);

	private static final String LOG_SENDER_WAS_HOST = "news-service.example:9080";
	private static final String LOG_SENDER_LOGTRACE_CONTEXT = "DataToolsWebService";
	private static final String LOG_SENDER_TRANSFER_STYLE = "rest";
	private static final String LOG_SENDER_INSERTDATA_INTERFACE = "getNews";
	private static final String LOG_SENDER_IS_SENDLOG = "shared.logging.sendlog";

	/**
	 * Sent as the product form field, so every request reports product 1.
	 */
	private final int PRODUCT_NO = 1;

	/**
	 * These four fields build the request URL; they are assigned only after the properties file
	 * loads, so a ConfigurationException leaves them empty.
	 */
	private String hostName = "";
	private String contextName = "";
	private String transStyle = "";
	private String insertMethod = "";
	private boolean issendlog = true;

	/**
	 * Only getInstance assigns this; calling a public constructor directly gives an independent
	 * instance.
	 */
	private static NewsHelper newsHelper;

	/*
	 * construct
	 */
	public NewsHelper()
	{
		this(DataToolsConstants.DEFAULT_CONFIG_FILE);
	}
	
	/**
	 * Digests the string's bytes in the platform default charset and Base64-encodes the 16-byte
	 * MD5 result; returns null if MD5 is unavailable.
	 */
	public String generator(String str)
	{
		String result = null;
		try
		{
			byte[] plaintext = str.getBytes(); 
			byte[] digest = MessageDigest.getInstance("MD5").digest(plaintext);
			BASE64Encoder b64str = new BASE64Encoder();
			result = b64str.encode(digest);
		}
		catch (NoSuchAlgorithmException nsae)
		{
			log.error(nsae.toString());
		}
		return result;
	}
	/*
	 * construct
	 */
	public NewsHelper(String fileName)
	{
		InputStream in = getClass().getClassLoader().getResourceAsStream(fileName);
		PropertiesConfiguration config = new PropertiesConfiguration();
		
		try 
		{
			config.load(in);
			hostName = LOG_SENDER_WAS_HOST;
			contextName = LOG_SENDER_LOGTRACE_CONTEXT;
			transStyle = LOG_SENDER_TRANSFER_STYLE;
			insertMethod = LOG_SENDER_INSERTDATA_INTERFACE;
			// Any value other than "true", in any case, turns sending off.
			if (!(config.getString(LOG_SENDER_IS_SENDLOG).equalsIgnoreCase("true")))
			{
				this.issendlog = false;
			}
		}
		catch (ConfigurationException e)
		{
			log.error(e);
			// A failed load also turns sending off.
			issendlog = false;
		}
		finally
		{
			if (in != null)
			{
				try 
				{
					in.close();
				} 
				catch (IOException e)
				{
					log.debug(e);				}
			}
		}
	}

	/*
	 * return the instance
	 */
	public synchronized static NewsHelper getInstance(String fileName)
	{
		// Synchronized, so concurrent first calls create one instance; later calls ignore fileName
		// and return the first instance.
		if (newsHelper == null) 
		{
			log.debug("no instance, new an object");
			newsHelper = new NewsHelper(fileName);
		}
		return newsHelper;
	}
	
	/*
	 * get news
	 */
	public String getNews(String locale)
	{
		HttpURLConnection conn = null;
		InputStream inStream = null;
		try 
		{
			URL url = null;

			url = new URL("http://" + hostName + "/" + contextName + "/" + transStyle + "/" + insertMethod);
			conn = (HttpURLConnection) url.openConnection();	
			byte[] bt = new byte[1024];
			int intByte = 0;
			
			String version = String.valueOf( VersionHelper.getVersion() );
			String release = String.valueOf( VersionHelper.getRelease() );
			String modification = String.valueOf( VersionHelper.getModification() );
			String fix = String.valueOf( VersionHelper.getFix() );
			String build = String.valueOf( VersionHelper.getBuild() );

            // Construct data for post method.
            StringBuilder msg = new StringBuilder(URLEncoder.encode("product","UTF-8") + "=" + URLEncoder.encode(String.valueOf(PRODUCT_NO),"UTF-8"));
            // Each name and value is URL-encoded, giving for example
            // product=1&version=9&...&locale=en_US.
            msg.append("&" + URLEncoder.encode("version","UTF-8") + "=" + URLEncoder.encode(version,"UTF-8"));
            msg.append("&" + URLEncoder.encode("release","UTF-8") + "=" + URLEncoder.encode(release,"UTF-8"));
            msg.append("&" + URLEncoder.encode("modification","UTF-8") + "=" + URLEncoder.encode(modification,"UTF-8"));
            msg.append("&" + URLEncoder.encode("fix","UTF-8") + "=" + URLEncoder.encode(fix,"UTF-8"));
            msg.append("&" + URLEncoder.encode("build","UTF-8") + "=" + URLEncoder.encode(build,"UTF-8"));
            msg.append("&" + URLEncoder.encode("locale","UTF-8") + "=" + URLEncoder.encode(locale,"UTF-8"));
            
            log.debug(msg.toString());

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("User-Agent", "datatoolsconsole");
			// The character count equals the byte count because URL-encoded form data is ASCII.
			conn.setRequestProperty("Content-Length", Integer.toString(msg.toString().length()));
			conn.setDoInput(true);
			conn.setDoOutput(true);
			
			// Post data
			OutputStream outStream = conn.getOutputStream();
			outStream.write(msg.toString().getBytes());
			outStream.close();

			// Get response, decoded as a whole
			inStream = conn.getInputStream();
			ByteArrayOutputStream strbufContent = new ByteArrayOutputStream();
			// Reads up to 1024 bytes per pass until read returns -1; the whole body is buffered
			// before UTF-8 decoding, so multibyte characters split across reads stay intact.
			while ((intByte = inStream.read(bt)) > -1)
			{
				strbufContent.write(bt, 0, intByte);
			}

			String res = strbufContent.toString("UTF-8");

			log.debug(res);
			
			// The last '<' should start the closing tag and the first '>' should end the opening
			// tag.
			int sIndex = res.lastIndexOf('<');
			int eIndex = res.indexOf('>');
			
			// A body with no tag at all is rejected as empty rather than null.
			if ( sIndex == -1 || eIndex == -1)
			{
				return "";
			}
			
			// str1 is the opening tag and str2 is the closing tag; the text between them is
			// returned with every '<' turned into "&lt;" unless it starts a bare ul, li, p, br, b
			// or i tag (or its closing form), so <script> or <p class=x> become text.
			String str1 = res.substring(0, eIndex + 1);
			String str2 = res.substring(sIndex);

			// Whitespace and quotes are stripped before comparing, so <div id="news"> becomes
			// <divid=news> and matches case-insensitively; the closing tag must be exactly </div>
			// apart from whitespace.
			if( str1.replaceAll("\\s*" , "").replace("\"", "").replaceAll("'", "").compareToIgnoreCase("<DIVID=NEWS>") != 0 || str2.replaceAll("\\s*", "").compareToIgnoreCase("</DIV>") != 0)
			{
				return "";
			}
			
			// only list markup is shown as markup: any other tag is shown as text
			return str1 + res.substring(eIndex + 1, sIndex).replaceAll("<(?!/?(ul|li|p|br|b|i)>)", "&lt;") + str2;
		}
		catch (FileNotFoundException fileNotFoundexc) 
		{
			// HttpURLConnection.getInputStream throws this for a 404 response.
			log.error(fileNotFoundexc);
		} 
		catch (IOException ioexc) 
		{
            // Any other I/O failure is logged and the method falls through to return null.
            log.warn(ioexc);
            log.error(ioexc);
		}
		finally
		{
			// Runs on every exit, including the early empty-string returns, so the stream and
			// connection are always released.
			if (inStream != null)
			{
				try 
				{
					inStream.close();
				} 
				catch (IOException e)
				{
					log.debug(e);
				}
			}
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		// Null signals a failed fetch, while "" signals a response in the wrong format;
		// NewsServiceImpl refetches only on null.
		return null;
	}

}
