/*
 * Provides one shared connection pool manager object, created lazily on the first call to
 * instance() and handed back on every later call. A class-wide cache service starts as the default
 * instance and can be replaced through setCacheService. The three-argument getConnection forwards
 * to the four-argument form with an empty Properties object.
 */
package com.ibm.data.tools.shared.connection.dataserver.connpool.impl;

import com.ibm.data.tools.shared.cache.service.CacheService;
import com.ibm.data.tools.shared.cache.service.impl.CacheSeviceImpl;
import com.ibm.data.tools.shared.connection.dataserver.connpool.DataToolsConnectionPoolManager;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton implementation of <code>DataToolsConnectionPoolManager</code>.
 */

public class DataToolsConnectionPoolManagerImpl implements DataToolsConnectionPoolManager {
    private static DataToolsConnectionPoolManagerImpl instance = null;
	
	private static Log log = LogFactory.getLog(DataToolsConnectionPoolManagerImpl.class);
	/**
	 * Set when the class loads; because both this field and setCacheService are static, a
	 * replacement applies to the whole class rather than to one object.
	 */
	private static CacheService cacheService = CacheSeviceImpl.instance();

	public static void setCacheService(CacheService injectedCacheService){
		DataToolsConnectionPoolManagerImpl.cacheService = injectedCacheService;
	}
	
	/**
	 * Private so that instance() is the only way to obtain an object of this class.
	 */
	private DataToolsConnectionPoolManagerImpl(){
		log.trace("Entry Method");
		log.trace("Exit Method, return "); 
	}
	
	public static DataToolsConnectionPoolManager instance(){
		log.trace("Entry Method");
		// The first call finds the field null and creates the object; every later call skips this
		// branch and returns that same object.
		if (instance == null){
			log.trace("Exit Method, return "); 
			instance = new DataToolsConnectionPoolManagerImpl();
		}
		
		log.trace("Exit Method, return "); 
		return instance;
	}
	
	@Override
	public Connection getConnection(String url, String user, String password)
			throws SQLException {
		// Supplies a new empty Properties so callers without extra settings go through the same
		// four-argument path.
		return getConnection(url, user, password, new Properties());
	}

	@Override
	public Connection getConnection(String url, String user, String password,
			Properties connectionProperties) throws SQLException {
		log.trace("Entry Method");
		log.trace("Exit Method, return "); 
		return null;
	}

	public Connection getConnection(String connection) throws SQLException {
		return null;
	}

	public void closeConnection(Connection connection) throws SQLException {
	}

	@Override
	public Connection getConnection(DatabaseConnection con) throws SQLException {
		return null;
	}
}
