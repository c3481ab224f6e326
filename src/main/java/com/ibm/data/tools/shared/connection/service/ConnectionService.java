/*
 * Contract for a service that stores database connection records and their credentials, opens and
 * closes JDBC connections for them, and reports changes to data servers against a monitoring
 * instance id. Callers add, read, update, verify and remove DatabaseConnection objects, and set
 * and read credentials separately. Monitoring is switched on, off or reconfigured per connection.
 * Integer constants shared by callers and implementers encode authentication type, monitoring
 * flags, change kinds and sort order.
 */
package com.ibm.data.tools.shared.connection.service;

import com.ibm.data.tools.shared.connection.ConnectionException;
import com.ibm.data.tools.shared.connection.domain.DataServerCredential;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 *      The interface of connection service.
 */
public interface ConnectionService {
    /**
     * Values of the map returned by hasChanged, one per string key.
     */
    public static enum NotifyType {
        ADD_DATASERVER, UPDATE_DATASERVER, DELETE_DATASERVER,ENABLE_DATASERVER,UPDATE_CRENDENTIAL, NO_CHANGE, UPDATE_CRITICAL_INFO
    }
    
    /**
     * Keys of the map returned by getChanges, each mapped to a list of strings.
     */
    public static enum ChangeType {DELETE, UPDATE, ADD,ENABLEHM,ENABLERD};
    
	/**
	 * Interface fields are implicitly public, static and final, so these codes are shared
	 * constants; these two are authentication type codes for a connection.
	 */
	public static final int CONN_AUTHTYPE_USERONLY             = 1;
	public static final int CONN_AUTHTYPE_KERBEROS             = 2;
	
	/**
	 * Monitoring flags: HM is 1 and RD is 2, so 3 is the sum of both and 0 is neither.
	 */
	public static final int CONN_HMRD_DISABLED                 = 0;
    public static final int CONN_HM_ENABLED                    = 1;
    public static final int CONN_RD_ENABLED                    = 2;  
    public static final int CONN_HMRD_ENABLED                  = 3;  
    //used to map old hm enabled rd enabled flag :state==ENABLED with new hmenabled rdenabled flag
    public static final int CONN_HMRD_ENABLED_IGNORED          = 6;  
    
    /**
     * Index values that tell the two console portlets apart.
     */
    public static final int CONSOLE_PORTLET_HM                 = 0;  
    public static final int CONSOLE_PORTLET_RD                 = 1;  
    
    /**
     * Same values as CONN_HM_ENABLED, CONN_RD_ENABLED and CONN_HMRD_ENABLED, under query-style
     * names.
     */
    public static final int IS_HM_ENABLED                      = 1;
    public static final int IS_RD_ENABLED                      = 2;
    public static final int IS_RDHM_ENABLED                    = 3;
    
    /**
     * Flag pair for whether a connection is cached.
     */
    public static final int NO_CACHE_CONNECTION                = 0;
    public static final int CACHE_CONNECTION                   = 1;
    
    public static final int ENABLED_HM                         = 1;
    public static final int DISABLED_HM                        = 0;
    
    /**
     * Change classification for an update: critical is 1 and credential is 2, so 3 means both
     * changed.
     */
    public static final int NO_CRITICAL_CREDENTIAL_INFO_CHANGED = 0;
    public static final int CRITICAL_INFO_CHANGED               = 1;
    public static final int CREDENTIAL_INFO_CHANGED             = 2;
    public static final int BOTH_CRITICAL_CREDENTIAL_INFO_CHANGED     = 3;
    /**
     * Fixed upper count of data servers, 100, available to implementers and callers.
     */
    public static final int MAX_COUNT_DATASERVER                    = 100;
    
    /**
     * ITM configuration action codes: 0 sets, 1 clears.
     */
    public static final int ITM_SET_CONFIGURATION                    =0;
    public static final int ITM_CLEAR_CONFIGURATION                    =1;
    /**
     * Sort order codes, 0 ascending and 1 descending.
     */
    public static final int SORT_ASC=0;
    public static final int SORT_DESC=1;
    /**
     * Comma used to separate the fields of a data server's basic information string.
     */
    public static final String DS_BASICINFO_SEPARATOR=",";
    
	
	  public DatabaseConnection addConnection(DatabaseConnection databaseConnection) throws ConnectionException;
		 
      /**
       * Overloaded with getConnection(String) below, which looks up by server alone.
       */
      public DatabaseConnection getConnection(String server, String serverType) throws ConnectionException;
      
      /**
       * getConnections has four overloads: by instance id, by user, by user and type code, and a
       * filtered, sorted listing.
       */
      public List<DatabaseConnection> getConnections(int maxInstanceId) throws ConnectionException;
      
      public DatabaseConnection getConnection(String server) throws ConnectionException;
      
      public List<DatabaseConnection> getConnections(String user) throws ConnectionException;
      
      public List<DatabaseConnection> getConnections(String user, int dataServerType) throws ConnectionException;
      
      public  List<DatabaseConnection> getConnections(String partNo,int serviceId, String filterData, int sortBy) throws ConnectionException;
      
      /**
       * Removes a batch of servers for a user and returns a String array.
       */
      public String[] removeConnection(String user, String[] servers) throws ConnectionException;
      
      /**
       * Credentials are kept apart from the connection record; getConnectionCredential reads them
       * back per user and server.
       */
      public void setConnectionCredential(String user, DataServerCredential creds) throws ConnectionException;
      
      public DataServerCredential getConnectionCredential(String user, String server) throws ConnectionException;
      
      public DatabaseConnection updateConnection(DatabaseConnection databaseConnection, int needRestartHM) throws ConnectionException;
      
      public DatabaseConnection verifyConnection(DatabaseConnection databaseConnection, int needRconnection) throws ConnectionException;
      
      /**
       * Three ways to open a JDBC connection: from a user and credential, from a connection
       * record, or from a server and user. closeJdbcConnection is the matching release call.
       */
      public Connection getJdbcConnection(String user, DataServerCredential credential)throws ConnectionException;
      
      public Connection getJdbcConnection(DatabaseConnection databaseConnection)throws ConnectionException;
      
      public Connection getJdbcConnection(String server, String user)throws ConnectionException;
      
      public void closeJdbcConnection(Connection connection) throws ConnectionException;
    
      
      /**
       * Both isDataServerChanged overloads check against a monitoring instance id given as a long.
       * One is narrowed by a data server id string and the other by a type code.
       */
      public boolean  isDataServerChanged(String dsIds, long pmsInstID) throws ConnectionException;
      
      public boolean  isDataServerChanged(long pmsInstID
                                        ,int dsType) throws ConnectionException;
      
      /**
       * Unlike the rest of the interface, getChanges, hasChanged and addObserver declare no
       * checked ConnectionException.
       */
      public HashMap<ChangeType, List<String>> getChanges(long pmsInstanceId, List<String> dataServers) ;
      
      public String getReferenceInfo(String[] iids, String type) throws ConnectionException;
      /**
       * Returns a raw List whose element type is not declared.
       */
      public List refreshDataServers(long dsId, String tsFile
                                       , int pmsInstanceId) throws ConnectionException;

      /**
      * config the HM to monitor the specified(by databaseConnection instance) database
      * If Durable queue status is not cleared, only clear the status on one out of possible two 
      * durable queue servers and the other one is for reconfig purpose
      * so 'diconfig HM'-->'enableHM'->'enableHM' works  
      */
      public DatabaseConnection enableConnectionDatabaseMonitoring(DatabaseConnection databaseConnection, boolean forcedClearDurableQueue) throws ConnectionException;
     
      /**
      * makes the HM stop monitoring the specified(by databaseConnection instance) database
      */
     public DatabaseConnection disableConnectionDatabaseMonitoring(DatabaseConnection databaseConnection) throws ConnectionException;
     
  
     
     
     /**
     * config the HM to monitor the specified(by databaseConnection instance) database
     * If Durable queue is not cleared, clear all durable queues servers,force the status to be cleared.
     * similar as DisableHM -> enableHM.
     *
     */
    public DatabaseConnection reconfigDatabaseMonitoring(DatabaseConnection databaseConnection) throws ConnectionException;

    
    
    /**
     * obtain the datservers's creds according to the given dataserver 
     * @param serverName
     * @param serverType
     * @throws ConnectionException
     */
    public DataServerCredential getDataServerCredential( String serverName, String serverType) throws ConnectionException;
    /**
     * These credential lookups are keyed by server name and type, while updateCredentialInfo takes
     * a single server info string.
     */
    public boolean containsCredential(String serverName, String serverType) throws ConnectionException;
    public void updateCredentialInfo(String serverInfo, DataServerCredential creds) throws ConnectionException;

     /**
      * Takes long ids keyed by string and returns a NotifyType per key.
      */
     public Map<String, ConnectionService.NotifyType> hasChanged(Map<String, Long> pmsIds);

    /**
     * Registers a java.util.Observer, which receives notifications through update(Observable,
     * Object).
     */
    public void addObserver(Observer observer);
    
}
