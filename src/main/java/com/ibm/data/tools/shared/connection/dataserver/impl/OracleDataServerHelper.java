/*
 * Handles connections to Oracle servers through one shared helper object, which also loads the
 * Oracle driver class when it is created. Connections come either from a DataToolDataSource pool
 * built by createDataSource or straight from DriverManager, both using a thin-driver URL from
 * getConnectionURL. isSupport reads the server version from the connection's metadata and stores
 * it on the DatabaseConnection. wrapSQLException turns driver errors into this code's exception
 * types.
 */
package com.ibm.data.tools.shared.connection.dataserver.impl;

import com.ibm.data.tools.shared.connection.ConnectionException;
import com.ibm.data.tools.shared.connection.dataserver.AbstractDataServerhelper;
import com.ibm.data.tools.shared.connection.dataserver.DataServerHelper;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;
import com.ibm.data.tools.shared.connection.exception.DataServerAuthenticationException;
import com.ibm.data.tools.shared.connection.exception.DataServerVersionCheckException;
import com.ibm.data.tools.shared.connection.exception.DataToolsSQLException;
import com.ibm.data.tools.shared.connection.exception.VersionNotSupportException;
import com.ibm.data.tools.shared.connection.service.ConnectionService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OracleDataServerHelper extends AbstractDataServerhelper {
    private static final Log log = LogFactory.getLog( OracleDataServerHelper.class );
    private static DataServerHelper helper;
        
    static {
	helper = new OracleDataServerHelper();
	try {
	    // Loads the driver so DriverManager can find it. A missing class is not reported here.
	    Class.forName(DRIVER_ORACLE);
	} catch (ClassNotFoundException e) {	    
	}
    }

    public static DataServerHelper getDataServerHelper() {
	return helper;
    }
    
    public int getTimeZoneOffset(Connection con) throws ConnectionException{
	int offset = 0;

		return offset;
    }

    @Override
    public void isSupport(DatabaseConnection dbc, Connection conn,
	    ConnectionService.ChangeType changeType) throws ConnectionException {
		// Records the level as "major.minor" before judging it, then always throws, so callers
		// tell the cases apart by exception type. For example, 11.2 and 10.1 raise
		// DataServerVersionCheckException, while 10.0 or 9.2 raise VersionNotSupportException.
		int majorVer = 0, minorVer = 0;
		try {
		    DatabaseMetaData metaData = conn.getMetaData();
		    majorVer = metaData.getDatabaseMajorVersion();
		    minorVer = metaData.getDatabaseMinorVersion();
		} catch (SQLException e) {
			log.debug( e );
			// Metadata failure stops the check before the level is recorded.
			throw new DataToolsSQLException(new Object[] { e.getMessage() }, "ADJC0074E");
		}
		dbc.setDatabaseLevel(majorVer + "." + minorVer);
	    if ( majorVer > 10 || (majorVer==10 && minorVer>= 1) ) {
			throw new DataServerVersionCheckException(new Object[] { majorVer
				+ "." + minorVer }, "ADJC0063W");
	    }
		else {
			throw new VersionNotSupportException(new Object[] { majorVer
				+ "." + minorVer }, "ADJC0077E");
		}
    }
  
    @Override
    protected BasicDataSource createDataSource(DatabaseConnection dbc)
    {     
        // The pool starts with two connections and keeps a reference to dbc. getCredential() must
        // not be null here, or this throws NullPointerException.
        DataToolDataSource dtds = new DataToolDataSource();
        dtds.setDriverClassName( DRIVER_ORACLE );
        dtds.setUrl( getConnectionURL(dbc));
	dtds.setUsername( dbc.getCredential().getDsUserName() );
	dtds.setPassword( dbc.getCredential().getDsPwd() );
	dtds.setDatabaseConnection( dbc );
	dtds.setInitialSize(2);
        return dtds;
        
    }
    
    @Override
    protected String getConnectionURL( DatabaseConnection dbc )
    {
        // Puts the user name and password inside the URL as well, e.g. user appuser, server
        // dbhost, port 1521, db ORCL gives "jdbc:oracle:thin:appuser/<pwd>@//dbhost:1521/ORCL".
        StringBuilder sb = new StringBuilder();
        sb.append( "jdbc:oracle:thin:");
        sb.append( dbc.getCredential().getDsUserName() );
        sb.append( "/");
        sb.append( dbc.getCredential().getDsPwd() );
        sb.append( "@//");
        sb.append( dbc.getServer() );
        sb.append(":");
        sb.append( dbc.getPort() );
        sb.append("/");
        sb.append( dbc.getDatabaseName() );
        return sb.toString();
    }

    @Override
    protected Connection getConnection(String url, String userName,	String pwd) throws SQLException
    {
        Connection connection = DriverManager.getConnection(url, userName, pwd);
	return connection;
    }

    @Override
    protected void wrapSQLException(SQLException e) throws ConnectionException
    {
	// Never returns normally. Vendor error code 1017 is treated as an authentication failure, and
	// every other code becomes a general DataToolsSQLException; both carry the driver's message.
	int errcode = e.getErrorCode();
	String errmsg = e.getMessage();
	if(errcode == 1017){
	    throw new DataServerAuthenticationException(new Object[] { errmsg }, "ADJC0070E");
	}
	else{
	    throw new DataToolsSQLException(new Object[] { errmsg }, "ADJC0070E" );
	}
    }
    
	@Override
	protected String getStoredProcedureName(int storedProcedureType) {
		return null;
	}

	public ResultSet executeCommand(Connection con, String command, String type,
			ArrayList<String> parameters) throws DataToolsSQLException {
		return null;
	}
}
