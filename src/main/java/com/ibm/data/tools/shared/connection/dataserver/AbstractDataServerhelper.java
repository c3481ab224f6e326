/*
 * Opens JDBC connections for a DatabaseConnection and keeps a cache of pooled DBCP data sources,
 * keyed by data-server id, that later calls reuse. getConnection looks in the cache first. On a
 * miss, or when the user and password don't match the cache, it falls back to testConnection.
 * testConnection opens a direct connection through the subclass's getConnection(url, user, pwd),
 * then starts a DataSourceTask thread that builds or refreshes the cache entry from a clone of the
 * connection details. Each entry holds pools per upper-cased user name and evicts the least
 * recently borrowed one when full. ClosePoolingTask threads close and drop entries, and both task
 * kinds synchronize on the cache map.
 */
package com.ibm.data.tools.shared.connection.dataserver;

import com.ibm.data.tools.shared.DataServerMessage;
import com.ibm.data.tools.shared.DataToolsRuntimeException;
import com.ibm.data.tools.shared.connection.ConnectionException;
import com.ibm.data.tools.shared.connection.dataserver.impl.Kerberos5Auth;
import com.ibm.data.tools.shared.connection.domain.CommonAPIStoredProcedureResult;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;
import com.ibm.data.tools.shared.connection.exception.CommonStoredProcedureException;
import com.ibm.data.tools.shared.connection.exception.JDBCConnectionExcetption;
import com.ibm.data.tools.shared.connection.service.ConnectionService;
import com.ibm.data.tools.shared.net.ServerHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract dataserver helper class 
 *
 */
public abstract class AbstractDataServerhelper implements DataServerHelper {

	private final Log log = LogFactory
			.getLog(AbstractDataServerhelper.class);
	
	/**
	 * Threading Lock
	 */
	private final ReentrantLock lock = new ReentrantLock();
	
	/**
	 * Cached DataSource
	 */
	private Map<String,CachedDataSource> dataSourceCache = new ConcurrentHashMap<String, CachedDataSource>();
	
	/**
	 * Abstract Dataserver helper constructor
	 */
	public AbstractDataServerhelper() {
		super();
		
	}
			
	/** 
	 * Connection test method
	 */
	@Override
	public Connection testConnection(DatabaseConnection dbConnection)
			throws ConnectionException {
		// Stays null if getConnection throws, and closeConnection ignores null, so the catch block
		// can call it either way.
		Connection connection = null;	
		int authType = dbConnection.getAuthType();
		try {
			// Only Kerberos connections take the lock. It keeps one thread at a time between
			// setting up and restoring the Kerberos file environment inside this helper.
			if ( authType == DatabaseConnection.DS_AUTH_TYPE_KERBEROS){
				 lock.lock();
				 Kerberos5Auth.initKerberosFileENV(dbConnection);
			}
			connection = getConnection(getConnectionURL(dbConnection),
					dbConnection.getCredential().getDsUserName(), dbConnection.getCredential().getDsPwd());		
		} catch (SQLException e) {
			log.debug(e);
			closeConnection(connection);
			// The subclass turns the SQLException into a ConnectionException for the caller.
			wrapSQLException(e);
		} finally{
			// Restore runs in finally, so the environment set up for Kerberos is undone even when
			// connecting fails.
			if ( authType == DatabaseConnection.DS_AUTH_TYPE_KERBEROS){
				 Kerberos5Auth.restoreKerberosFileENV(dbConnection);
			}
			// The guard is needed because only the Kerberos path locked, and unlock by a thread
			// that doesn't hold the lock throws IllegalMonitorStateException.
			if (lock.isHeldByCurrentThread()) lock.unlock();
		}

		try {
			// The pool is built on a separate thread from a clone, so the caller gets its
			// connection without waiting for pool creation. Failures there are only logged.
			DatabaseConnection copy = dbConnection.clone();
			new DataSourceTask(copy).start();
		} catch (Exception e) {
			log.debug(e);
		}
		// The returned connection is the direct one, not a pooled one, and the caller is
		// responsible for closing it.
		return connection;
	}

	/**
	 * create Connection
	 * @param databaseURL
	 * @param userName
	 * @param password
	 * @return
	 * @throws java.sql.SQLException
	 */
	protected abstract Connection getConnection(String databaseURL,
			String userName, String password) throws SQLException;

	/**
	 * wrap SQL Exception
	 * @param e
	 * @throws ConnectionException
	 */
	protected abstract void wrapSQLException(SQLException e)
			throws ConnectionException;

	/**
	 * get Connection URL
	 * @param dbConnection
	 * @return
	 */
	protected abstract String getConnectionURL(DatabaseConnection dbConnection);

	/**
	 * create datasource
	 * @param dbConnection
	 * @return
	 */
	protected abstract BasicDataSource createDataSource(
			DatabaseConnection dbConnection);

	
	/**
	 * DataSource Task
	 *
	 */
	private class DataSourceTask extends Thread {
		/**
		 * DatabaseConnection
		 */
		private DatabaseConnection dbConnection = null;

		/**
		 * DataSourceTask Constructor
		 * @param dbConnection
		 */
		public DataSourceTask(DatabaseConnection dbConnection) {
			this.dbConnection = dbConnection;
		}

		public void run() {
			// Locks on the same map as ClosePoolingTask, so creating, replacing or closing an
			// entry is never interleaved with a close-all or close-some run.
			synchronized (dataSourceCache) {
				CachedDataSource cachedSource = 
					dataSourceCache.get(dbConnection.getDataServerId());
				// The first connection for this server id creates an entry holding a single pool
				// for the connecting user.
				if (cachedSource == null) {
					dataSourceCache.put(dbConnection.getDataServerId(), 
							new CachedDataSource(dbConnection, createDataSource(
											dbConnection)));
				} else {
					// If the type, IP, database name, port, security settings or id differ, every
					// pool of the old entry is closed. A new entry containing only this user's
					// pool then replaces it.
					if (cachedSource.isNeedReConstruct(dbConnection)) {
						cachedSource.close();
						CachedDataSource newCachedSource = new CachedDataSource(
								dbConnection, createDataSource(
										dbConnection));
						dataSourceCache.put(dbConnection.getDataServerId(),
								newCachedSource);
					} else {
						// The server settings are unchanged, so update only adds a pool for a new
						// user or rebuilds the pool of a user whose password changed.
						cachedSource.update(dbConnection);
					}
				}
			}
		}
	}

	/**
	 * colse Connection
	 * @param connection
	 */
	protected void closeConnection(Connection connection) {
		// Close failures are only logged, so this can run in catch and finally blocks without
		// hiding the exception already in flight.
		try {
			if (connection != null)
				connection.close();
		} catch (Exception e) {
			log.debug(e);
		}
	}

	public CommonAPIStoredProcedureResult callSQLAPIStoredProcedure(
			Connection conn, int spType, int version_number,
			int release_number, String requestInfo_1, String requestInfo_2,
			String requestInfo_3) throws CommonStoredProcedureException {
		// Maps the type code to a procedure name through the subclass and delegates to the
		// name-based overload.
		return callSQLAPIStoredProcedure(conn,
				this.getStoredProcedureName(spType), version_number,
				release_number, requestInfo_1, requestInfo_2, requestInfo_3);
	}

	protected abstract String getStoredProcedureName(int spType);

	public CommonAPIStoredProcedureResult callSQLAPIStoredProcedure(
			DatabaseConnection dsConn, int spType, int version_number,
			int release_number, String requestInfo_1, String requestInfo_2,
			String requestInfo_3) throws CommonStoredProcedureException,
			ConnectionException {
		Connection jdbcConn = null;
		try {
			// May yield a pooled or a direct connection. Closing it in finally returns a DBCP
			// pooled connection to its pool rather than ending it.
			jdbcConn = this.getConnection(dsConn);
			return callSQLAPIStoredProcedure(jdbcConn, spType, version_number,
					release_number, requestInfo_1, requestInfo_2, requestInfo_3);
		} finally {
			this.closeConnection(jdbcConn);
		}
	}

	public CommonAPIStoredProcedureResult callSQLAPIStoredProcedure(
			Connection conn, String spName, int version_number,
			int release_number, String requestInfo_1, String requestInfo_2,
			String requestInfo_3) throws CommonStoredProcedureException {
		 return null;
	}

	public CommonAPIStoredProcedureResult callSQLAPIStoredProcedure(
			DatabaseConnection dsConn, String spName, int version_number,
			int release_number, String requestInfo_1, String requestInfo_2,
			String requestInfo_3) throws CommonStoredProcedureException,
			ConnectionException {
		Connection jdbcConn = null;
		try {
			jdbcConn = this.getConnection(dsConn);
			return callSQLAPIStoredProcedure(jdbcConn, spName, version_number,
					release_number, requestInfo_1, requestInfo_2, requestInfo_3);
		} finally {
			this.closeConnection(jdbcConn);
		}
	}

	@Override
	public Object[] executeStoredProcedure(String name, Object[] paramValues,
			int[] paramModes, int[] paramTypes) throws CommonStoredProcedureException {
		return new Object[0];
	}

	@Override
	public CommonAPIStoredProcedureResult callSQLAPIStoredProcedure(
			DatabaseConnection dsConn, int spType, int version_number,
			int release_number, String requestInfo_1, String requestInfo_2)
			throws CommonStoredProcedureException, ConnectionException {
		// The five-argument form passes null as the third request info.
		return this.callSQLAPIStoredProcedure(dsConn, spType, version_number,
				release_number, requestInfo_1, requestInfo_2, null);
	}

	@Override
	public CommonAPIStoredProcedureResult callSQLAPIStoredProcedure(
			Connection conn, int spType, int version_number,
			int release_number, String requestInfo_1, String requestInfo_2)
			throws CommonStoredProcedureException {
		// Same as the DatabaseConnection variant: null fills the third request info.
		return this.callSQLAPIStoredProcedure(conn, spType, version_number,
				release_number, requestInfo_1, requestInfo_2, null);
	}

	@Override
	public void callITMAgentSetConfigStoredProcedure(
			DatabaseConnection dsConn, Connection jdbcConn, int action)
			throws CommonStoredProcedureException {

	}

	@Override
	public void configAgent(
			DatabaseConnection dsConn, Connection jdbcConn)
			throws CommonStoredProcedureException {
	}

	/**
	 * One entry per data-server id. It stores the server settings that isNeedReConstruct compares,
	 * and up to three pools. dataSourceMap, borrowTimeMap and userAndPassword all share the same
	 * upper-cased user-name keys.
	 */
	private class CachedDataSource {

		/**
		 * Max data source of one server
		 */
		final static int maxDataSourceOfoneServer = 3;
		
		/**
		 * Data source map
		 */
		Map<String, BasicDataSource> dataSourceMap = new HashMap<String, BasicDataSource>();

		/**
		 * Borrow time map
		 */
		Map<String, Long> borrowTimeMap = new HashMap<String, Long>();;

		/**
		 * User And Password map
		 */
		Map<String, String> userAndPassword = new HashMap<String, String>();
		
		/**
		 * Borrow lock
		 */
		Lock borrowLock = new ReentrantLock();
		
		/**
		 * Update lock
		 */
		Lock updateLock = new ReentrantLock();
		
		/**
		 * Server Id
		 */
		private String serverId;
		
		/**
		 * Datbase type
		 */
		private int databaseType;
		
		/**
		 * Database I P
		 */
		private String databaseIP;
		
		/**
		 * Database Name
		 */
		private String databaseName;
		
		/**
		 * Port
		 */
		private int port;
		
		/**
		 * Security mechanism
		 */
		private int securityMechanism;
		
		/**
		 * Additional Security Info
		 */
		private String additionalSecurityInfo;
		
		/**
		 * Get dataSource
		 * @param dbConnection
		 * @return
		 */
		public BasicDataSource getDataSource(DatabaseConnection dbConnection) {
			// Looks up the user case-insensitively, so "dbuser" and "DBUSER" share a pool, and
			// returns null when that user has no pool. The pool is returned even if borrowLock
			// isn't acquired within one second; in that case the borrow time just isn't refreshed.
			boolean locked = false;
			BasicDataSource dataSource = null;
			String userName = dbConnection.getCredential().getDsUserName()
					.toUpperCase();
			if ((dataSource = dataSourceMap.get(userName)) != null) {
				try {
					locked = borrowLock.tryLock(1, TimeUnit.SECONDS);
					if (locked)
						this.updateLastBorrowTime(userName);
				} catch (Exception e) {
					log.debug(e);
				} finally {
					if (locked)
						borrowLock.unlock();
				}
				return dataSource;
			} else {
				return null;
			}
		}

		/**
		 * Update last borrow time
		 * @param userName
		 */
		private void updateLastBorrowTime(String userName) {
			// Wall-clock milliseconds; findLRU treats the smallest value as least recently used.
			borrowTimeMap.put(userName, System.currentTimeMillis());
		}

		/**
		 * Cached DataSource constructor
		 * @param dbConnection
		 * @param dataSource
		 */
		public CachedDataSource(DatabaseConnection dbConnection,
				BasicDataSource dataSource) {
			// A new entry starts with exactly one pool, for the user whose connection triggered
			// it, stamped as borrowed now.
			String userName = dbConnection.getCredential().getDsUserName()
					.toUpperCase();
			dataSourceMap.put(userName, dataSource);
			borrowTimeMap.put(userName, System.currentTimeMillis());
			userAndPassword.put(userName, dbConnection.getCredential()
					.getDsPwd());
			serverId = dbConnection.getDataServerId();
			databaseType = dbConnection.getDatabaseType();
			databaseIP = dbConnection.getDataServerIp();
			databaseName = dbConnection.getDatabaseName();
			port = dbConnection.getPort();
			securityMechanism = dbConnection.getSecurityMechanism();
			additionalSecurityInfo = dbConnection.getAdditionalSecurityInfo();
		}

		/**
		 * Update Method
		 * @param dbConnection
		 */
		public void update(DatabaseConnection dbConnection) {
			String userName = dbConnection.getCredential().getDsUserName()
					.toUpperCase();
			String pwd = dbConnection.getCredential().getDsPwd();
			// A null stored password means this user has no pool yet in this entry.
			String oldPwd = userAndPassword.get(userName);
			if (oldPwd == null) {
				try {
					updateLock.lock();
					// With fewer than three pools a new one is simply added. Otherwise the least
					// recently borrowed user's pool is evicted first, keeping the count at three.
					if (dataSourceMap.size() < maxDataSourceOfoneServer) {
						dataSourceMap.put(userName,
								createDataSource(dbConnection));
						userAndPassword.put(userName, pwd);
						this.updateLastBorrowTime(userName);
					} else {
						String removeKey = findLRU();
						try {
							// A failure to close the evicted pool is logged, and the entry is
							// dropped from all three maps regardless.
							dataSourceMap.get(removeKey).close();
						} catch (SQLException e) {
							log.debug(e);
						}
						dataSourceMap.remove(removeKey);
						borrowTimeMap.remove(removeKey);
						userAndPassword.remove(removeKey);
						userAndPassword.put(userName, pwd);
						dataSourceMap.put(userName,
								createDataSource(dbConnection));
						this.updateLastBorrowTime(userName);
					}
				} finally {
					updateLock.unlock();
				}
			} else if (!oldPwd.equals(pwd)) {
				try {
					updateLock.lock();
					try {
						dataSourceMap.get(userName).close();
					} catch (SQLException e) {
						log.debug(e);
					}
					userAndPassword.put(userName, pwd);
					dataSourceMap.put(userName,
							createDataSource(dbConnection));
					this.updateLastBorrowTime(userName);
				} finally {
					updateLock.unlock();
				}
			}
		}

		/**
		 * Find LRU (Least Recently Used)
		 * @return
		 */
		private String findLRU() {
			// Starts the minimum search at the current time. With borrow times A=100, B=250, C=180
			// and now=1000, A replaces 1000, B and C are not smaller than 100, so A is returned.
			String removeKey = "";
			long currentTime = System.currentTimeMillis();
			for (String key : borrowTimeMap.keySet()) {
				long value = borrowTimeMap.get(key);
				if (currentTime > value) {
					removeKey = key;
					currentTime = value;
				}
			}
			return removeKey;
		}

		/**
		 * Close method
		 */
		public void close() {
			// Each pool's failure is caught as Throwable and logged, so one bad pool doesn't stop
			// the rest from closing.
			for (BasicDataSource dataSource : dataSourceMap.values()) {
				try {
					dataSource.close();
				} catch (Throwable e) {
					log.info(e);
				}
			}
			dataSourceMap.clear();
			borrowTimeMap.clear();
		}

		/**
		 * Valid user
		 * @param dbConnection
		 * @return
		 */
		boolean isValidateUser(DatabaseConnection dbConnection) {
			// Returns true only when a non-null password equals the one stored for the upper-cased
			// user. An unknown user has no stored password, so the result is false.
			if (dbConnection == null || dbConnection.getCredential() == null) {
				return false;
			}
			String userName = dbConnection.getCredential().getDsUserName()
					.toUpperCase();
			String pwd = dbConnection.getCredential().getDsPwd();
			return pwd != null
					&& pwd.equals(this.userAndPassword.get(userName));
		}

		/**
		 * Check if need Re-construct
		 * @param dbConnection
		 * @return
		 */
		boolean isNeedReConstruct(DatabaseConnection dbConnection) {
			// Any single differing setting is enough to discard the whole entry and all its user
			// pools.
			return databaseType != dbConnection.getDatabaseType()
					|| !databaseIP.equals(dbConnection.getDataServerIp())
					|| !databaseName.equals(dbConnection.getDatabaseName())
					|| port != dbConnection.getPort()
					|| securityMechanism != dbConnection.getSecurityMechanism()
					|| !additionalSecurityInfo.equals(dbConnection
							.getAdditionalSecurityInfo())
					|| !serverId.equals(dbConnection.getDataServerId());
		};
	}

	@Override
	public Connection getConnection(DatabaseConnection dsConn)
			throws ConnectionException {
		Connection conn = null;
		// A cached entry means a pool was built before for this server id, possibly by an earlier
		// testConnection.
		CachedDataSource cachedDataSource = dataSourceCache.get(dsConn.getDataServerId());
		if (cachedDataSource == null) {
			try {
				// On a miss, the host is resolved to an IP and stored on dsConn. The new cache
				// entry records it as databaseIP, which isNeedReConstruct later compares.
				String ip = ServerHelper.getIpFromHostName(dsConn.getServer());
				dsConn.setDataServerIp(ip);
			} catch (DataToolsRuntimeException e) {
				log.debug(e);
				// A resolution failure is reported as a JDBC connection exception carrying message
				// code ADJC0051E.
				throw new JDBCConnectionExcetption(e,"ADJC0051E");
			}			
			try {
				conn = this.testConnection(dsConn);
			} catch (ConnectionException se) {
				closeConnection(conn);
				log.debug(se);
				throw se;
			}
		} else {
			// Credentials don't match the cache, so a direct connection is opened. Its
			// DataSourceTask adds or rebuilds this user's pool.
			if (!cachedDataSource.isValidateUser(dsConn)) {
				try {
					conn = this.testConnection(dsConn);
				} catch (ConnectionException se) {
					closeConnection(conn);
					log.debug(se);
					throw se;
				}
			} else {
				// If the user has no pool here, or the pool fails to hand out a connection, the
				// exception falls through to the catch.
				try {
					conn = cachedDataSource.getDataSource(dsConn).getConnection();
				} catch (Exception se) {
					closeConnection(conn);
					log.debug(se);
					// The fallback opens a direct connection and schedules a cache refresh. Any
					// ConnectionException from it propagates to the caller.
					conn = testConnection(dsConn);
				}
			}
		}
		return conn;
	}

	/**
	 * Close Pooling
	 * @param servers
	 */
	public synchronized void closePooling(String[] servers) {
		// A null or empty list does nothing; closePooling() with no arguments closes every entry.
		if (servers == null || servers.length < 1)
			return;
		try {
			// Closing happens on a background thread, so pools may still be open when this
			// returns.
			new ClosePoolingTask(servers).start();
		} catch (Exception e) {
			log.debug(e);
		}
	}

	/**
	 * Close Pooling Task
	 * 
	 */
	private class ClosePoolingTask extends Thread {
		/**
		 * Server Ids
		 */
		private String[] serverIds = null;

		/**
		 * Close Pooling Task construcotk
		 * 
		 * @param servers
		 */
		public ClosePoolingTask(String[] servers) {
			serverIds = servers;
		}

		/**
		 * Close Pooling Task construcotr
		 */
		public ClosePoolingTask() {
			// A null id list tells run to close and clear the whole cache.
			serverIds = null;
		}

		public void run() {
			// Uses the same monitor as DataSourceTask, so an entry can't be rebuilt while it is
			// being closed.
			synchronized (dataSourceCache) {
				if (serverIds == null) {
					for (CachedDataSource cachedDataSource : dataSourceCache.values()) {
						if (cachedDataSource != null)
							cachedDataSource.close();
					}
					dataSourceCache.clear();
				} else {
					CachedDataSource cachedDataSource;
					for (int i = 0; i < serverIds.length; i++) {
						// Ids with no entry are skipped; each found entry is removed from the
						// cache and then has its pools closed.
						cachedDataSource = dataSourceCache.get(serverIds[i]);
						dataSourceCache.remove(serverIds[i]);
						if (cachedDataSource != null)
							cachedDataSource.close();
					}
				}
			}
		}

	}

	@Override
	public void wrapconfigAgentException(
			CommonStoredProcedureException e,
			DatabaseConnection dsConn, ConnectionService.ChangeType changeType)
			throws ConnectionException {
	}

	@Override
	public synchronized void closePooling() {
		// Starts an asynchronous close of every cached entry.
		new ClosePoolingTask().start();
	}

	@Override
	public void isSupport(DatabaseConnection dsConn,
			Connection jdbcConn, ConnectionService.ChangeType changeType)
			throws ConnectionException {
		
	}

	@Override
	public DataServerMessage getDataServerMessage(Connection dsc,
			SQLException e, String message) {
		return null;
	}
}
