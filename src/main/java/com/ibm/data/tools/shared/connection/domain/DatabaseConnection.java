/*
 * Holds the settings of one data server connection: host, port, database name, a type flag,
 * credential and authentication details, plus display text. The server's IP address is resolved
 * lazily and cached, and setServer clears the cache; getUniqueKey combines that IP with port and
 * database name. escape and unEscape change this object in place, switching connName and comment
 * between JavaScript-safe and plain form, and escape also blanks the password. clone copies the
 * bean by its properties and copies the credential separately, so the copy does not share it.
 */
package com.ibm.data.tools.shared.connection.domain;

import com.ibm.data.tools.shared.DataToolsBaseObject;
import com.ibm.data.tools.shared.net.ServerHelper;
import com.ibm.data.tools.shared.security.JavaScriptHelper;

import java.io.Serializable;

import org.apache.commons.beanutils.BeanUtils;

public class DatabaseConnection extends DataToolsBaseObject implements Serializable, Cloneable
{
	private static final long serialVersionUID = 8996680510240647940L;

	/**
	 * Each type constant is a distinct single bit, from 0x01 up to 0x40.
	 */
	public static final int DATABASE_DB2ZOS = 0x01;

	public static final int DATABASE_DB2LUW = 0x02;
	
	public static final int DATABASE_DB2I5OS = 0x04;

	public static final int DATABASE_INFORMIX = 0x08;

	public static final int DATABASE_ORACLE = 0x10;
	
	public static final int DATABASE_SQLSERVER = 0x20;

	public static final int DATABASE_UNKNOWN = 0x40;

	private String dataServerId = "";

	/**
	 * Holds one of the DATABASE_* values; those constants are int, so setDatabaseType callers must
	 * cast to short.
	 */
	private short databaseType;

	private String server = "";

	private String databaseLevel = "";

	private int port;

	private String databaseName = "";

	private String systemName = "";
	
	private DataServerCredential credential;

	private String connName = "";
	
	private String comment = "";

    private String instanceName = "";
	
	private int isEnabled4HM;

	private int isEnabled4RD;

	/**
	 * Unlike the database types, these authentication kinds are plain sequential codes 1 to 3, not
	 * bits.
	 */
	public static final int DS_AUTH_TYPE_IDPASSWORD = 0x01;

	public static final int DS_AUTH_TYPE_KERBEROS = 0x02;
    
	public static final int DS_AUTH_TYPE_LDAP = 0x03;

	private int authType;

	private int securityMechanism;

	private String additionalSecurityInfo = "";

	private long lastUpdateTime;

	private int timeZoneOffset;
	
	/**
	 * null means not yet resolved. setServer resets it to null so the next read resolves the new
	 * host.
	 */
	private String dataServerIP = null;
	
	public String getDataServerIp( )
	{
		 
		if( dataServerIP == null )
		{
			try
			{
				if( ServerHelper.isHostLocal( server ) )
				{
					dataServerIP = "127.0.0.1";
					return dataServerIP;
					 
				}
				dataServerIP = ServerHelper.getIpFromHostName( server );
				return dataServerIP;
			}
			catch ( Exception e )
			{
				// Set the value as the server host name
				dataServerIP = server;
				return server;
			}
		}
		return dataServerIP;
	}
	
	public void setDataServerIp( String ip )
	{
		dataServerIP = ip;
		
	}
	

    public int getTimeZoneOffset()
    {
	return timeZoneOffset;
    }

    public void setTimeZoneOffset(int timeZoneOffset)
    {
	this.timeZoneOffset = timeZoneOffset;
    }

    public int getAuthType()
    {
	return authType;
    }

    public void setAuthType(int authType)
    {
	this.authType = authType;
    }

    public int getSecurityMechanism()
    {
	return securityMechanism;
    }

    public void setSecurityMechanism(int securityMechanism)
    {
	this.securityMechanism = securityMechanism;
    }

    public String getAdditionalSecurityInfo()
    {
	return additionalSecurityInfo;
    }

    public void setAdditionalSecurityInfo(String additionalSecurityInfo)
    {
	this.additionalSecurityInfo = additionalSecurityInfo;
    }

    public String getComment() {
	return comment;
    }

    public void setComment(String comment) {
	this.comment = comment;
    }

    public String getDataServerId() {
	return dataServerId;
    }

    public void setDataServerId(String dataServerId) {
	this.dataServerId = dataServerId;
    }

    public String getInstanceName() 
    {
	return instanceName;
    }

    public void setInstanceName(String instanceName) 
    {
	this.instanceName = instanceName;
    }

    public String getConnName() {
	return connName;
    }

    public void setConnName(String desc) {
	this.connName = desc;
    }

    public long getLastUpdateTime() 
    {
        return lastUpdateTime;
    }
    public void setLastUpdateTime(long lastUpdateTime) 
    {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getIsEnabled4HM() {
	return isEnabled4HM;
    }

    public void setIsEnabled4HM(int isEnabled4HM) {
	this.isEnabled4HM = isEnabled4HM;
    }

    public int getIsEnabled4RD() {
	return isEnabled4RD;
    }

    public void setIsEnabled4RD(int isEnabled4RD) {
	this.isEnabled4RD = isEnabled4RD;
    }

    public DataServerCredential getCredential() {
	return credential;
    }

    public void setCredential(DataServerCredential credential) {
	this.credential = credential;
    }

    public String getDatabaseName() {
	return databaseName;
    }

    public void setDatabaseName(String databaseName) {
	this.databaseName = databaseName;
    }

    public short getDatabaseType() {
	return this.databaseType;
    }

    public void setDatabaseType(short databaseType) {
	this.databaseType = databaseType;
    }

    public String getServer() {
	return server;
    }

    public void setServer(String server) {
        // Clearing the cache first keeps getDataServerIp from returning the old host's address.
        dataServerIP = null;
	this.server = server;
    }

    public int getPort() {
	return port;
    }

    public void setPort(int port) {
	this.port = port;
    }

    public String getDatabaseLevel() {
	return this.databaseLevel;
    }

    public void setDatabaseLevel(String databaseLevel) {
	this.databaseLevel = databaseLevel;
    }

	public String getUniqueKey()
	{
		return new StringBuilder(getDataServerIp()).append(":").append(getPort()).append(":").append(getDatabaseName()).toString();
	}
	
	/**
	 * Changes this object and returns it for chaining. The password is cleared on the credential
	 * object this instance holds, so call it on a clone if the original must keep its password.
	 */
	public DatabaseConnection escape()
	{
		if ( connName != null && ! connName.equals("") )
		{
			setConnName(JavaScriptHelper.sanitizeJavaScriptString(connName));
		}
		if ( comment != null && ! comment.equals("") )
		{
			setComment(JavaScriptHelper.sanitizeJavaScriptString(comment));
		}
		if ( getCredential() != null )
		{
			getCredential().setDsPwd("");
		}
		return this;
	}

	/**
	 * Reverses only the text sanitizing; a password blanked by escape is not restored.
	 */
	public DatabaseConnection unEscape()
	{
		if ( connName != null && ! connName.equals("") )
		{
			setConnName(JavaScriptHelper.desanitizeJavaScriptString(connName));
		}
		if ( comment != null && ! comment.equals("") )
		{
			setComment(JavaScriptHelper.desanitizeJavaScriptString(comment));
		}
		return this;
	}
	
	@Override
	public DatabaseConnection clone() throws CloneNotSupportedException
	{
	    DatabaseConnection conn = null;
	    try
	    {
	        // cloneBean copies each readable and writable property, so reading dataServerIp can
	        // trigger a host lookup on the source. Object-valued properties are copied by
	        // reference, which is why the credential gets its own clone on the next line.
	        conn = (DatabaseConnection) BeanUtils.cloneBean(this);
	        conn.setCredential(getCredential() == null ? null : (DataServerCredential) BeanUtils.cloneBean(getCredential()));
	    } catch (Exception e)
	    {
	        // Any reflection or copy failure is rethrown as the checked
	        // CloneNotSupportedException, with the original kept as its cause.
	        throw (CloneNotSupportedException) new CloneNotSupportedException(e.getMessage()).initCause(e);
	    }
	    return conn; 
	}

	public String getSystemName() 
	{
		return systemName;
	}
	
	public void setSystemName(String systemName) 
	{
		this.systemName = systemName;
	}
}
