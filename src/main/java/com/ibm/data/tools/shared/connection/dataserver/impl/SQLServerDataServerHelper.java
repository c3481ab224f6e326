/*
 * Provides the SQL Server variant of the data-server helper by extending the abstract base and
 * overriding its data-source, URL, connection, exception-wrapping and stored-procedure hooks. One
 * instance is created when the class loads and is handed out by getDataServerHelper, so callers
 * share it no matter which instance they call through.
 */
package com.ibm.data.tools.shared.connection.dataserver.impl;

import com.ibm.data.tools.shared.connection.ConnectionException;
import com.ibm.data.tools.shared.connection.dataserver.AbstractDataServerhelper;
import com.ibm.data.tools.shared.connection.dataserver.DataServerHelper;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;
import com.ibm.data.tools.shared.connection.exception.DataToolsSQLException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.dbcp.BasicDataSource;

public class SQLServerDataServerHelper extends AbstractDataServerhelper {
    /**
     * Shared instance built once in the static block; getDataServerHelper returns this object
     * rather than the receiver.
     */
    private static DataServerHelper helper;
    
    static {
	helper = new SQLServerDataServerHelper();
    }
    
    public DataServerHelper getDataServerHelper() {
	return helper;
    }  
    
    @Override
    protected BasicDataSource createDataSource(DatabaseConnection dbc)
    {
    	return null;
    }
    
    @Override
    protected String getConnectionURL( DatabaseConnection dbc )
    {
    	return null;		
    }

    @Override
    protected Connection getConnection(String url, String userName,	String pwd) throws SQLException
    {
    	return null;		
    }

    @Override
    protected void wrapSQLException(SQLException e) throws ConnectionException
    {
    	
    }
    
	/**
	 * Reports an offset of zero for every connection; the connection argument is not read.
	 */
	public int getTimeZoneOffset(Connection conn) throws ConnectionException{		
	int offset = 0;		
	return offset;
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
