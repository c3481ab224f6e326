package com.ibm.data.tools.shared.connection.dataserver.connpool;

import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The <code>DataToolsConnectionPoolManager</code> interface is used for managing
 * connection pools for the purposes of the non-UI part of data tools.
 */

public interface DataToolsConnectionPoolManager {
	static final int CONNPOOL_PREPAREDSTATEMENT = 0;
	static final int CONNPOOL_CALLABLESTATEMENT = 1;
	
	static final String KERBEROS_SERVER_PRINCIPAL = "kerberosServerPrincipal";
	
	/**
	 * Cache region name for connection pools
	 */
	public static final String CACHE_CONNPOOL_REGION = "DSAC_CONNPOOL_REGION";
	
    /**
     * Return a connection from the connection pool for a given URL/user/password combination.
     * 
     * @param url The JDBC URL of the Database.
     * @param user The user ID for the connection
     * @param password The password for the connection
     * @return a connection to a Database
     * @throws SQLException If the connection cannot be established or if an error occurs while getting the connection
     */
	public Connection getConnection(String url, String user, String password) throws SQLException ;
	
    /**
     * Return a connection from the connection pool for a given URL/user/password combination.
     * 
     * @param url The JDBC URL of the Database.
     * @param user The user ID for the connection
     * @param password The password for the connection
	 * @param options The properties used to build the connection
     * @return a connection to a Database
     * @throws SQLException If the connection cannot be established or if an error occurs while getting the connection
     */
	public Connection getConnection(String url, String user, String password, Properties options) throws SQLException ;

    /**
     * Return a connection from the connection pool for a given connection object.
     * 
     * @param connection To be obtained
     * @return a connection to a Database
     * @throws SQLException If the connection cannot be established or if an error occurs while getting the connection
     */
	public Connection getConnection(String connection) throws SQLException ;
	
    /**
     * Return a connection from the connection pool for a given connection object.
     * 
     * @param con database connection
     * @return a connection to a Database
     * @throws SQLException If the connection cannot be established or if an error occurs while getting the connection
     */
    public Connection getConnection(DatabaseConnection con) throws SQLException;

    /**
     * Attempt to close the underlying connection and to return it to the connection pool.
     * @param connection a database connection
     * @throws SQLException if a database access error occurs
     */
    public void closeConnection(Connection connection) throws SQLException;

}
