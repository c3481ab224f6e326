/*
 * Stores data-server connection records through a DAO, checks them before they are saved, and
 * opens JDBC connections to those servers through a helper picked by server type. Write paths
 * follow one pattern: the request is unescaped, a per-server lock is taken, the record is
 * validated and checked for conflicts, a live connection is tested, the record is saved, and the
 * result is escaped back with its password blanked. Three pieces of state are shared by all
 * callers: the couldNewConnection counter that caps how many servers exist, the lockContainer map
 * of per-server locks, and credentialCache, which carries a password from an add or update to a
 * later enable or reconfig call. Observers get a ConnectionNotifyBean either on a background
 * thread or inline. The single instance comes from getInstance, and its nested factory wires the
 * DAO over a JdbcTemplate and creates the schema when the connection table is missing.
 */
package com.ibm.data.tools.shared.connection.service.impl;

import com.ibm.data.tools.shared.DataToolsBaseObject;
import com.ibm.data.tools.shared.DataToolsConstants;
import com.ibm.data.tools.shared.DataToolsEnvironment;
import com.ibm.data.tools.shared.DataToolsRuntimeException;
import com.ibm.data.tools.shared.connection.ConnectionException;
import com.ibm.data.tools.shared.connection.dao.ConnectionDAO;
import com.ibm.data.tools.shared.connection.dao.impl.ConnectionDAODerbyImpl;
import com.ibm.data.tools.shared.connection.dataserver.DataServerHelper;
import com.ibm.data.tools.shared.connection.dataserver.DataServerHelperFactory;
import com.ibm.data.tools.shared.connection.domain.DataServerCredential;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;
import com.ibm.data.tools.shared.connection.exception.CommonStoredProcedureException;
import com.ibm.data.tools.shared.connection.exception.ConfigAgentConflictException;
import com.ibm.data.tools.shared.connection.exception.ConfigAgentException;
import com.ibm.data.tools.shared.connection.exception.ConnectionNotExistException;
import com.ibm.data.tools.shared.connection.exception.DataServerVersionCheckException;
import com.ibm.data.tools.shared.connection.exception.DataToolsSQLException;
import com.ibm.data.tools.shared.connection.exception.ITMAConfigAgentException;
import com.ibm.data.tools.shared.connection.exception.JDBCConnectionExcetption;
import com.ibm.data.tools.shared.connection.exception.NotifiedException;
import com.ibm.data.tools.shared.connection.exception.ValidationException;
import com.ibm.data.tools.shared.connection.exception.VersionNotSupportException;
import com.ibm.data.tools.shared.connection.service.ConnectionService;
import com.ibm.data.tools.shared.logging.LoggingHelper;
import com.ibm.data.tools.shared.persistence.ConfigurationDataSource;
import com.ibm.data.tools.shared.persistence.ConfigurationDatabaseService;
import com.ibm.data.tools.shared.security.JavaScriptHelper;
import com.ibm.data.tools.shared.util.UUIDHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * addObserver below overrides the Observable method and stores into the private observers list,
 * and every notification sent by this class walks that list rather than Observable's own registry.
 */
public class ConnectionServiceImpl extends Observable implements ConnectionService {

	/**
	 * Compares the ids a client already knows with the store and returns three lists. Example: the
	 * client knows [a,b,c], the store holds [b,c,d], and the ids changed since timeStamp are
	 * [c,d]. That gives DELETE=[a], UPDATE=[c] and ADD=[d]. The caller's serverIdList is changed
	 * in place and returned as the UPDATE list.
	 */
	public HashMap<ChangeType,List<String>> getChanges(long timeStamp, List<String> serverIdList){
		//delete-Y update-Y add-Y
		HashMap<ChangeType, List<String>> changeMap = new HashMap<ChangeType, List<String>>();
		//delete
		List<String> updatedServerIdList = this.connectionDAO.getChangedServerIds(timeStamp);
		// The copy must be taken before the retainAll below shrinks serverIdList; otherwise the
		// delete set would be computed from the already reduced list. Passing 0 as the timestamp
		// is what supplies the full set of current ids.
		List<String> deletedServerIdList  = new ArrayList <String>(serverIdList);
		deletedServerIdList.removeAll(this.connectionDAO.getChangedServerIds(0));
		changeMap.put(ChangeType.DELETE, deletedServerIdList);
		//update
		serverIdList.retainAll(updatedServerIdList);
		changeMap.put(ChangeType.UPDATE, serverIdList);
		//add
		updatedServerIdList.removeAll(serverIdList);
		changeMap.put(ChangeType.ADD, updatedServerIdList);
		return changeMap;
	}
	
	/**
	 * Instances are made only by ConnectionServiceFactory, which also injects the DAO before any
	 * method can be used.
	 */
	private ConnectionServiceImpl() {
	}

	/**
	 * A static value shared by every instance. getLock reads and rewrites it on each call.
	 */
	private static long lastChangeTimeStamp = System.currentTimeMillis();
	/**
	 * Seeds the server counter from the size of the list that the DAO returns for an empty user. A
	 * lookup failure is only logged and leaves the counter unchanged.
	 */
	private void init() {
		try {
			List lista = this.getConnections("");
			this.couldNewConnection = lista != null ? lista.size() : 0;
		} catch (ConnectionException e) {
			this.log.debug(e);
		}
	}

	/**
	 * Maps each connection's unique key to the lock that serializes add, update, enable and
	 * reconfig for that server. It is only touched inside the synchronized getLock.
	 */
	Map<String, ReentrantLock> lockContainer = new HashMap<String, ReentrantLock>();
	/**
	 * Returns the same lock for the same unique key, creating it on first use. Because every call
	 * refreshes the timestamp, the whole map is cleared only after a gap of more than 3,600,000 ms
	 * (one hour) with no calls.
	 */
	private synchronized ReentrantLock getLock(DatabaseConnection dbInfo) {
		if (System.currentTimeMillis() - lastChangeTimeStamp > 1000 * 60 * 60) {
			lockContainer.clear();
		}
		lastChangeTimeStamp = System.currentTimeMillis();
		ReentrantLock lock = lockContainer.get(dbInfo.getUniqueKey());
		if (lock == null) {
			lock = new ReentrantLock();
			lockContainer.put(dbInfo.getUniqueKey(), lock);
		}
		return lock;
	}
	
	/**
	 * Maps a user id to the last plain password used by an add or update. Enable and reconfig read
	 * the entry and remove it, so each stored value is used at most once.
	 */
	private Map<String,String> credentialCache = Collections.synchronizedMap(new HashMap<String,String>());
	/**
	 * Only forces creation of the singleton.
	 */
	public static void main(String[] args) {
		getInstance();
	}
	/**
	 * Replaces the observer list by reference. Both the inline and the background notifications
	 * iterate whatever list is set here.
	 */
	public void setObservers(List observers) {
		this.observers = observers;
	}

	/**
	 * Adds a new server record and returns it escaped, with its password blanked. The lock is
	 * tried without waiting, so a second add for the same key fails at once. The counter is
	 * reserved before the slow connection test, and every failure path after that returns the
	 * reserved slot. The helper tests the connection, reads the server's time-zone offset, and the
	 * record is inserted with HM disabled; isSupport runs only after the insert.
	 */
	public DatabaseConnection addConnection(DatabaseConnection connInfo) throws ConnectionException {
		Connection jdbcConnection = null;
		connInfo.getCredential().setAuthUserName(DataToolsEnvironment.getUserId());
		connInfo = unEscape(connInfo);
		ReentrantLock connLock = getLock(connInfo);
		// tryLock() without a timeout, unlike update, enable and reconfig, which wait up to five
		// seconds.
		if(!connLock.tryLock()){
			throw new ValidationException("ADJC0088E");
		}
		this.log.debug("[perf] add connection begin");
		try {
			isValidation(connInfo);
			isConflict(connInfo);
		} catch (Exception e) {
			connLock.unlock();
			throw e;
		}
		synchronized(this){
			// The check and the increment sit in one monitor block, so two concurrent adds cannot
			// both take the last free slot under MAX_COUNT_DATASERVER.
			if(this.couldNewConnection>=MAX_COUNT_DATASERVER){
				connLock.unlock();
				throw new ValidationException("ADJC0036E");
			}
			this.couldNewConnection++;
			jdbcConnection = null;
		}
		try {
			// A new GUID replaces any id the caller sent, so every add creates a distinct record.
			connInfo.setDataServerId(UUIDHelper.createGUIDStr());
			DataServerHelper helper = DataServerHelperFactory.createDSHelper(connInfo);
			jdbcConnection = helper.testConnection(connInfo);
			connInfo.setTimeZoneOffset(helper.getTimeZoneOffset(jdbcConnection));
			connInfo.setIsEnabled4HM(DISABLED_HM);
			// On a duplicate key, insertDatabaseConnection returns the slot itself and throws a
			// plain ConnectionException, which none of the catches below handle, so the count is
			// not decremented twice.
			insertDatabaseConnection(connInfo);
			// The version check runs after the insert, which is why the VersionNotSupportException
			// path must delete the row it just stored.
			helper.isSupport(connInfo, jdbcConnection, ChangeType.ADD);
		} catch (VersionNotSupportException e){
			// The counter goes down by the number of rows actually deleted: 1 if the insert had
			// succeeded, 0 if nothing was stored.
			int rowCount = connectionDAO.deleteDataServer(new String[]{connInfo.getDataServerId()});
			synchronized (this) { this.couldNewConnection = this.couldNewConnection - rowCount; }
			throw e;
		} catch (JDBCConnectionExcetption e){
			synchronized (this) { this.couldNewConnection--; }
			throw e;
		} catch (DataToolsSQLException e){
			connectionDAO.deleteDataServer(new String[]{connInfo.getDataServerId()});// delete dataserver related records.
			synchronized (this) { this.couldNewConnection--; } // whether or not this add stored its row, it gives its count back
			throw e;
		} finally{
			// Runs on success and on every failure, so the JDBC connection is always closed and
			// the per-server lock always released.
			closeJdbcConnection(jdbcConnection);
			connLock.unlock();
			this.log.debug("[pref] add connection finished");
		}
		// The cache must be written before escape on the next line blanks the password on this
		// same object.
		this.credentialCache.put(DataToolsEnvironment.getUserId(), connInfo.getCredential().getDsPwd());
		return escape(connInfo);
	}

	/**
	 * Turns a DataIntegrityViolationException from the insert into code ADJC0072E and gives back
	 * the slot that addConnection reserved.
	 */
	private void insertDatabaseConnection(DatabaseConnection connInfo) throws ConnectionException {
		try {
			this.connectionDAO.insertConnection(connInfo);
		} catch (DataIntegrityViolationException e) {
			this.log.debug(e);
			synchronized (this) { this.couldNewConnection--; }
			throw new ConnectionException("ADJC0072E");
		}
	}
	/**
	 * Same error mapping as the insert, but it leaves the server counter alone because no new
	 * server is created.
	 */
	private void updateDatabaseConnection(DatabaseConnection connInfo) throws ConnectionException {
		try {
			this.connectionDAO.updateConnection(connInfo);
		} catch (DataIntegrityViolationException e) {
			this.log.debug(e);
			throw new ConnectionException("ADJC0072E");
		}
	}

	/**
	 * Looks the server up for the given portal user whatever its HM/RD state, and returns the
	 * first match or null. DAO errors are rethrown with code ADJC1100E.
	 */
	public DatabaseConnection getConnection(String portalUser, String connId)
			throws ConnectionException {
		try {
			String[] dataServerIds = { connId };
			List<DatabaseConnection> dbInfoList = new ArrayList<DatabaseConnection>();
			dbInfoList = this.connectionDAO.getConnections(portalUser, CONN_HMRD_ENABLED_IGNORED,
					dataServerIds);
			if ((dbInfoList != null) && (dbInfoList.size() > 0)) {
				return dbInfoList.get(0);
			}
		} catch (DataAccessException e) {
			this.log.debug(e);
			throw new ConnectionException(
					e.getLocalizedMessage(), "ADJC1100E");
		}
		return null;
	}
	
	/**
	 * Queries under the credential's auth user name, then attaches the supplied credential to the
	 * record so the later connect uses it.
	 */
	private DatabaseConnection getConnection(DataServerCredential dsCredential, String dataServerId) throws ConnectionException {
		try {
			String[] dataServerIds = { dataServerId };
			List<DatabaseConnection> dbInfoList = new ArrayList<DatabaseConnection>();
			dbInfoList = this.connectionDAO.getConnections(dsCredential.getAuthUserName(), CONN_HMRD_ENABLED_IGNORED, dataServerIds);
			if ((dbInfoList != null) && (dbInfoList.size() > 0)) {
				DatabaseConnection dbConnection = dbInfoList.get(0);
				dbConnection.setCredential(dsCredential);
				return dbConnection;
			}
		} catch (DataAccessException e) {
			this.log.debug(e);
			throw new ConnectionException(e.getLocalizedMessage(), "ADJC1100E");
		}
		return null;
	}

	/**
	 * Thin wrapper that converts DAO access errors into ConnectionException with code ADJC1100E.
	 */
	public List<DatabaseConnection> getConnections(String portalUser)
			throws ConnectionException {
		try {
			return this.connectionDAO.getConnections(portalUser);
		} catch (DataAccessException e) {
			this.log.debug(e);
			throw new ConnectionException(
					e.getLocalizedMessage(), "ADJC1100E");
		}
	}

	/**
	 * Delegates to the two-argument overload with an empty portal user.
	 */
	public List<DatabaseConnection> getConnections(int auditLevel)
			throws ConnectionException {
		List lista = new ArrayList();
		try{
		lista = getConnections("",auditLevel);
		}catch(DataAccessException e){
			this.log.debug(e);
			throw new ConnectionException(
					e.getLocalizedMessage(), "ADJC1100E");
		}
	
		return lista;
	}

	public List<DatabaseConnection> getConnections(String portalUser,
			int auditLevel) throws ConnectionException {
		try {
			return this.connectionDAO.getConnections(portalUser, auditLevel);
		} catch (DataAccessException e) {
			this.log.debug(e);
			throw new ConnectionException(
					e.getLocalizedMessage(), "ADJC1100E");
		}
	}

	/**
	 * Paged variant: the DAO is handed the id to start from and the number of rows wanted.
	 */
	public List<DatabaseConnection> getConnections(String portalUser,
			int auditLevel, String beginDataServerId, int requestedCount)
			throws ConnectionException {
		try {
			return this.connectionDAO.getConnections(portalUser, auditLevel, beginDataServerId, requestedCount);
		} catch (DataAccessException e) {
			this.log.debug(e);
			throw new ConnectionException(
					e.getLocalizedMessage(), "ADJC1100E");
		}
	}
	/**
	 * Looks the server up with an empty portal user and the HM/RD state ignored. A blank id is
	 * rejected, and DAO errors are wrapped with an empty error code.
	 */
	public DatabaseConnection getConnection(String dataServerId) throws ConnectionException {
		if ((dataServerId == null) || (dataServerId.equals("")))
			throw new ConnectionException("ADJC0005E");
		List<DatabaseConnection> dbConnectionList = new ArrayList<DatabaseConnection>();
		try {
			String[] dataServerIds = { dataServerId };
			dbConnectionList = this.connectionDAO.getConnections("", CONN_HMRD_ENABLED_IGNORED, dataServerIds);
			if ((dbConnectionList != null) && (dbConnectionList.size() > 0)) {
				return dbConnectionList.get(0);
			}
		} catch (DataAccessException e) {
			this.log.debug(e);
			throw new ConnectionException(
					e.getLocalizedMessage(), "");
		}
		return null;
	}
	/**
	 * A blank portal user throws, while a blank server id just returns null.
	 */
	public DataServerCredential getConnectionCredential(String portalUser,
			String dataServerId) throws ConnectionException {
		if ((portalUser == null) || (portalUser.equals("")))
			throw new ConnectionException("ADJC0005E");
		if ((dataServerId == null) || (dataServerId.equals(""))) {
			return null;
		}
		try {
			return this.connectionDAO.getCredentialInfo(portalUser,
					dataServerId);
		} catch (DataAccessException e) {
			this.log.debug(e);
			throw new ConnectionException(
					e.getLocalizedMessage(), "ADJC1100E");
		}
	}

	/**
	 * Deletes the given servers and returns the input array unchanged. Null or empty input is
	 * returned as is. Before deleting, it notifies observers about the servers that have HM
	 * enabled, closes the connection pools for each server type involved, and logs an audit line.
	 */
	public String[] removeConnection(String portalUser, String[] dataServerIds)
			throws ConnectionException {
		if ((dataServerIds == null) || (dataServerIds.length == 0))
			return dataServerIds;
		int integerSuccessDeleteConnNum = 0;
		String userId = DataToolsEnvironment.getUserId();
		// Only servers whose HM flag is enabled are reported to observers as deleted.
		List idList = this.connectionDAO.getDatabaseConnectionIdsByHMStatus(portalUser, dataServerIds, CONN_HM_ENABLED);
		if (idList.size() > 0) {
			AsynchronizedNotifyObservers anOb = new AsynchronizedNotifyObservers(idList, this.observers,ConnectionService.NotifyType.DELETE_DATASERVER);
			// Observers run on a separate thread, so they may be called before or after the delete
			// below commits.
			anOb.start();
		}
		List<Integer> serverTypeList = this.connectionDAO.getDataServerType(dataServerIds);
		if (serverTypeList != null) {
			for (Integer type : serverTypeList) {
		        // Each helper type gets the whole id array, not only the ids of its own type.
		        DataServerHelperFactory.createDSHelper(type.intValue()).closePooling(dataServerIds);
			}
		}
		// A failure while building the audit entry is only logged and does not stop the delete.
		try {
			List audittList = this.connectionDAO.getDatabaseConnectionsBasicInfo(dataServerIds);
			this.log.info("[" + userId + "] delete" + audittList);
		} catch (Exception e1) {
			this.log.debug("audit error");
		}
		// The delete and the count subtraction share the monitor that addConnection uses for its
		// reservation, so the counter moves only by the rows actually removed.
		synchronized (this) {
			integerSuccessDeleteConnNum = this.connectionDAO
					.deleteDataServer(dataServerIds);
			this.couldNewConnection = this.couldNewConnection
					- integerSuccessDeleteConnNum;
		}
		return dataServerIds;
	}

	/**
	 * Closes the pools of every server type the DAO reports. A null or empty type list does
	 * nothing.
	 */
	private void closePooling() {
		List<Integer> serverTypeList = this.connectionDAO.getDataServerType();
		if ((serverTypeList != null) && (serverTypeList.size() > 0)){
			for (Integer type : serverTypeList)
		        DataServerHelperFactory.createDSHelper(type.intValue()).closePooling();
		}
	}

	/**
	 * Background thread that hands one ConnectionNotifyBean to each observer, passing null as the
	 * Observable argument.
	 */
	private class AsynchronizedNotifyObservers extends Thread {
		List<DatabaseConnection> dbConnections;
		List<Observer> observers;
		ConnectionService.NotifyType operType;

		public AsynchronizedNotifyObservers(List<DatabaseConnection> dbConnections, List<Observer> observers,ConnectionService.NotifyType operType) {
			this.dbConnections = dbConnections;
			this.observers = observers;
			this.operType = operType;
		}

		public void run() {
			ConnectionServiceImpl.ConnectionNotifyBean connectionErrorBean = new ConnectionServiceImpl.ConnectionNotifyBean();
			connectionErrorBean.setOperType(this.operType);
			connectionErrorBean.setDbList(this.dbConnections);
			try {
				// The loop sits inside the try, so a DataToolsRuntimeException from one observer
				// is logged and the remaining observers are skipped.
				for (int i = 0; i < this.observers.size(); i++)
					this.observers.get(i).update(null,connectionErrorBean);
			} catch (DataToolsRuntimeException e) {
				ConnectionServiceImpl.this.log.debug(e);
			}
		}
	}

	/**
	 * Stores the credential only when opening a connection with it returns a non-null connection;
	 * that connection is closed in the finally block. DAO errors become code ADJC1100E.
	 */
	public void setConnectionCredential(String portalUser, DataServerCredential credential) throws ConnectionException {
		if ((portalUser == null) || (portalUser.equals("")))
			throw new ConnectionException("ADJC0005E");
		Connection jdbcConnection = null;
		try {
			jdbcConnection = getJdbcConnection(portalUser, credential);
			if (jdbcConnection != null) {
				this.connectionDAO.updateCredential(portalUser, credential);
			}
		} catch (ConnectionException e) {
			this.log.debug(e);
			throw e;
		} catch (DataAccessException e) {
			this.log.debug(e);
			throw new ConnectionException(
					e.getLocalizedMessage(), "ADJC1100E");
		} finally {
			try {
				if (jdbcConnection != null)
					jdbcConnection.close();
			} catch (SQLException e) {
				this.log.debug(e);
			}
		}
	}

	/**
	 * Updates an existing server; actionType decides how much checking is done.
	 * NO_CRITICAL_CREDENTIAL_INFO_CHANGED saves without connecting. CREDENTIAL_INFO_CHANGED tests
	 * the connection, saves, and notifies UPDATE_CRENDENTIAL.
	 * BOTH_CRITICAL_CREDENTIAL_INFO_CHANGED and CRITICAL_INFO_CHANGED also run the version check,
	 * save with HM disabled, and notify UPDATE_CRITICAL_INFO. For the no-connect and
	 * credential-only cases, a DS_NOT_EXISTED result from the DAO becomes
	 * ConnectionNotExistException.
	 */
	public DatabaseConnection updateConnection(DatabaseConnection connectionInfo, int actionType)
			throws ConnectionException {
		connectionInfo.getCredential().setAuthUserName(DataToolsEnvironment.getUserId());
		connectionInfo = unEscape(connectionInfo);
		ReentrantLock connLock = getLock(connectionInfo);
		boolean gotLock = false;
		try {
			// Waits up to five seconds for another operation on the same server. Both a timeout
			// and an interrupt end with code ADJC0088E.
			gotLock = connLock.tryLock(5L, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new ConnectionException(e, "ADJC0088E");
		}
		if(gotLock == false){
			throw new ConnectionException("ADJC0088E");
		}
		Connection jdbcConnection;
		try {
			isValidation(connectionInfo);
			isConflict(connectionInfo);
			// Must run before the blank-password test below, so an empty password from the client
			// is first replaced by the stored one.
			resetPassword(connectionInfo);
			// A password that is still blank is refused only when no record exists for the id. In
			// every other case the password, blank or not, is cached for the current user.
			if("".equals(connectionInfo.getCredential().getDsPwd().trim()) && getConnection(connectionInfo.getDataServerId())==null){
				throw new ConnectionNotExistException("ADJC0075E");
			} else{
				this.credentialCache.put(DataToolsEnvironment.getUserId(), connectionInfo.getCredential().getDsPwd());
			}
			if (actionType == NO_CRITICAL_CREDENTIAL_INFO_CHANGED) {
				if (this.connectionDAO.updateConnection(connectionInfo) != ConnectionDAO.DS_NOT_EXISTED)
					return escape(connectionInfo);
				throw new ConnectionNotExistException("ADJC0075E");
			}
			DataServerHelper helper = DataServerHelperFactory.createDSHelper(connectionInfo);
			jdbcConnection = null;
			// If the test fails, any connection that was opened is closed before rethrowing; the
			// outer finally still releases the lock.
			try {
				jdbcConnection = helper.testConnection(connectionInfo);
				connectionInfo.setTimeZoneOffset(helper.getTimeZoneOffset(jdbcConnection));
			} catch (ConnectionException e) {
				closeJdbcConnection(jdbcConnection);
				throw e;
			}
			if (actionType == CREDENTIAL_INFO_CHANGED) {
				try {
					if (this.connectionDAO.updateConnection(connectionInfo) != ConnectionDAO.DS_NOT_EXISTED) {
						List<DatabaseConnection> list = new ArrayList<DatabaseConnection>();
						list.add(connectionInfo);
						AsynchronizedNotifyObservers anOb = new AsynchronizedNotifyObservers(list,
								this.observers,
								ConnectionService.NotifyType.UPDATE_CRENDENTIAL);
						anOb.start();
						return escape(connectionInfo);
					}
					throw new ConnectionNotExistException("ADJC0075E");
				} finally {
					closeJdbcConnection(jdbcConnection);
				}
			}
			// The if has no braces; the whole try statement below is its body.
			if ((actionType == BOTH_CRITICAL_CREDENTIAL_INFO_CHANGED) || (actionType == CRITICAL_INFO_CHANGED))
				try {
					helper.isSupport(connectionInfo, jdbcConnection, ChangeType.UPDATE);
					connectionInfo.setIsEnabled4HM(DISABLED_HM);
					updateDatabaseConnection(connectionInfo);
					List<DatabaseConnection> list = new ArrayList<DatabaseConnection>();
					list.add(connectionInfo);
					AsynchronizedNotifyObservers anOb = new AsynchronizedNotifyObservers(list, this.observers,ConnectionService.NotifyType.UPDATE_CRITICAL_INFO);
					anOb.start();
				} catch (VersionNotSupportException e){
					// A server whose version is not supported is removed from the store, and the
					// counter drops by the number of rows deleted.
					int rowCount = connectionDAO.deleteDataServer(new String[]{connectionInfo.getDataServerId()});
					synchronized (this) { this.couldNewConnection = this.couldNewConnection - rowCount; }
					throw e;
				} catch (DataServerVersionCheckException e) {
					List<DatabaseConnection> list = new ArrayList<DatabaseConnection>();
					list.add(connectionInfo);
					connectionInfo.setIsEnabled4HM(DISABLED_HM);
					updateDatabaseConnection(connectionInfo);
					if (connectionInfo.getIsEnabled4HM() == ENABLED_HM) {
						AsynchronizedNotifyObservers anOb = new AsynchronizedNotifyObservers(list,this.observers,ConnectionService.NotifyType.UPDATE_DATASERVER);
						anOb.start();
					} else {
						AsynchronizedNotifyObservers anOb = new AsynchronizedNotifyObservers(list,this.observers,ConnectionService.NotifyType.UPDATE_CRITICAL_INFO);
						anOb.start();
					}
					closeJdbcConnection(jdbcConnection);
					throw e;
				} finally {
					closeJdbcConnection(jdbcConnection);
				}
		} finally{
			connLock.unlock();
		}
		return escape(connectionInfo);
	}
	
	/**
	 * Acts only when the password is exactly the empty string. It then copies the stored password
	 * for the same auth user and server, and only if that stored value is not empty.
	 */
	private void resetPassword(DatabaseConnection dbInfo){
		if("".equals(dbInfo.getCredential().getDsPwd())){
			DataServerCredential credInfo = this.connectionDAO.getCredentialInfo(dbInfo.getCredential().getAuthUserName(), dbInfo.getDataServerId());
			if(credInfo!=null && !"".equals(credInfo.getDsPwd())){
				dbInfo.getCredential().setDsPwd(credInfo.getDsPwd());
			}
		}
	}
	
	/**
	 * True when the portal's timestamp differs from the newest stored update time or the row count
	 * differs. Example: portal 100 and store 100 with 5 rows against 5 gives false, while 4 rows
	 * against 5 gives true. A DAO error is reported as no change.
	 */
	public boolean isDataServerChanged(long portalTimestamp, int dataServerNum) {
		try {
			if (portalTimestamp != this.connectionDAO.getUpdateTime(ConnectionDAO.MAX_DS_UPDATETIME, ""))
				return true;
			if (this.connectionDAO.getRecordCount(ConnectionDAO.DATABASECONNECTION_TABLE) == dataServerNum)
				return false;
			return true;
		} catch (DataAccessException e) {
			this.log.debug(e);
		}
		return false;
	}

	/**
	 * Returns null when nothing changed and the user's full list otherwise.
	 */
	public List refreshDataServers(long portalTimestamp, String portalUser,
			int dataServerNum) throws ConnectionException {
		List dbInfoList = null;
		try {
			if (isDataServerChanged(portalTimestamp, dataServerNum))
				dbInfoList = getConnections(portalUser);
		} catch (DataAccessException e) {
			this.log.debug(e);
			return null;
		}
		return dbInfoList;
	}

	/**
	 * True only when the portal's timestamp is strictly older than that server's stored update
	 * time. Equal or newer timestamps, and DAO errors, give false.
	 */
	public boolean isDataServerChanged(String dataServerId, long portalTimestamp) throws ConnectionException {
		if ((dataServerId == null) || (dataServerId.equals("")))
			throw new ConnectionException("ADJC0005E");
		try {
			if (portalTimestamp < this.connectionDAO.getUpdateTime(ConnectionDAO.SPECIAL_DS_UPDATETIME,
					dataServerId))
				return true;
		} catch (DataAccessException e) {
			this.log.debug(e);
			return false;
		}
		return false;
	}

	/**
	 * Turns HM on for an existing server while holding its lock (five-second wait). It fills in
	 * the password from the one-shot cache or the store, connects, reads the time zone, checks
	 * support, configures the agent, marks HM enabled, tells observers inline, and then saves.
	 * Each failure type is saved and mapped to its own exception before being rethrown.
	 */
	public DatabaseConnection enableConnectionDatabaseMonitoring(DatabaseConnection connectionInfo, boolean isCachedPwd)
			throws ConnectionException {
		// block another tab to enable health dashboard
		// lock (cannot allow health dashboard is queue)
		connectionInfo.getCredential().setAuthUserName(DataToolsEnvironment.getUserId());
		ReentrantLock connLock = getLock(connectionInfo);
		this.log.debug("enable begin");
		boolean gotLock = false;
		try {
			gotLock = connLock.tryLock(5L, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new ConnectionException(e, "ADJC0088E");
		}
		if(gotLock == false){
			throw new ConnectionException("ADJC0088E");
		}
		DatabaseConnection connLint;
		try{
			// A count of zero means the id has no record; this is checked before any connection is
			// attempted.
			if (this.connectionDAO.getDupicateInfo(ConnectionDAO.DS_DATASEVERID_DUPLICATE, connectionInfo.getDataServerId()) == 0) {
				throw new ValidationException("ADJC0032E");
			}
			connLint = unEscape(connectionInfo);
			DataServerHelper helper = DataServerHelperFactory.createDSHelper(connLint);
			if(isCachedPwd){
				String tmp = this.credentialCache.get(DataToolsEnvironment.getUserId());
				// The entry is removed even when it is blank, so a cached password serves at most
				// one enable or reconfig.
				this.credentialCache.remove(DataToolsEnvironment.getUserId());
				if(tmp!=null && !tmp.trim().equals("")){
					connLint.getCredential().setDsPwd(tmp);
				}
			}
			String pwdLint = connLint.getCredential().getDsPwd();
			// resetPassword fills the password only when it is exactly empty, so a whitespace-only
			// value reaching here stays as it is.
			if(pwdLint==null || "".equals(pwdLint.trim())){
				resetPassword(connLint);
			}
			Connection jdbcConnection = null;
			try {
				this.log.debug("[perf] enable get connection being");
				jdbcConnection =  helper.getConnection(connLint);
				connLint.setTimeZoneOffset(helper.getTimeZoneOffset(jdbcConnection));
				// The flag stays disabled until configAgent succeeds, so any failure before that
				// point saves the record with HM off.
				connLint.setIsEnabled4HM(DISABLED_HM);
				helper.isSupport(connLint, jdbcConnection, ChangeType.ENABLEHM);
				
				this.log.debug("[perf] enable get config agent being");
				helper.configAgent(connLint, jdbcConnection);
				connLint.setIsEnabled4HM(ENABLED_HM);
				this.log.debug("[perf] Notify Health Monitoring begin");
				// Observers are told inline before the save. If one throws
				// DataToolsRuntimeException, the catch below resets HM to disabled and saves that
				// state instead.
				notifyObservers(ConnectionService.NotifyType.UPDATE_DATASERVER, connLint);
				updateDatabaseConnection(connLint);
				this.log.debug("pperf] NotifyHealth Monitoring end");
			} catch (VersionNotSupportException e){
				int rowCount = connectionDAO.deleteDataServer(new String[]{connLint.getDataServerId()});
				synchronized (this) { this.couldNewConnection = this.couldNewConnection - rowCount; }
				throw e;
			} catch (DataServerVersionCheckException e) {
				updateDatabaseConnection(connLint);
				connLint.escape();
				throw e;
			} catch (ITMAConfigAgentException e) {
				// When the credential is not flagged, the password goes back into the cache so a
				// following reconfig call, which reads the cache under the same condition, can use
				// it.
				if(!connLint.getCredential().getIsCredential()){
					this.credentialCache.put(DataToolsEnvironment.getUserId(), connLint.getCredential().getDsPwd());
				}
				updateDatabaseConnection(connLint);
				throw new ConfigAgentConflictException(e.getErrorCode(), escape(connLint));
			} catch (CommonStoredProcedureException e) {
				updateDatabaseConnection(connLint);
				throw new ConfigAgentException(e, e.getErrorCode(), escape(connLint));
			} catch (DataToolsRuntimeException e) {
				connLint.setIsEnabled4HM(DISABLED_HM);
				updateDatabaseConnection(connLint);
				this.log.debug("Notified Health Monitoring failed" + e);
				throw new NotifiedException(e, "ADJC0083E", escape(connLint));
			} finally { 
				closeJdbcConnection(jdbcConnection);
			}
		
		} finally{
			connLock.unlock();
		}
		return escape(connLint);
	}


	/**
	 * Reruns the agent configuration stored procedure with RECONFIG_ITMAGENT_ACTION under the
	 * per-server lock, marks HM enabled, notifies ADD_DATASERVER inline, and then saves. Unlike
	 * enable, none of the failure paths here write the record.
	 */
	public DatabaseConnection reconfigDatabaseMonitoring(DatabaseConnection connectionInfo) throws ConnectionException {
		DataServerHelper helper = DataServerHelperFactory.createDSHelper(connectionInfo);
		// block another tab config health dashboard
		// lock (cannot allow health dashboard is queue)
		DatabaseConnection connLint = unEscape(connectionInfo);
		ReentrantLock connLock = getLock(connLint);
		boolean gotLock = false;
		try {
			gotLock = connLock.tryLock(5L, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new ConnectionException(e, "ADJC0088E");
		}
		if(gotLock == false){
			throw new ConnectionException("ADJC0088E");
		}
		
		try{
			
			if(!connLint.getCredential().getIsCredential()){
				String tmp = this.credentialCache.get(DataToolsEnvironment.getUserId());
				this.credentialCache.remove(DataToolsEnvironment.getUserId());
				if(tmp!=null && !tmp.trim().equals("")){
					connLint.getCredential().setDsPwd(tmp);
				}
			}
			// Runs unconditionally, but it only acts when the password is still exactly empty
			// after the cache lookup.
			resetPassword(connLint);
			Connection jdbcConnection = null;
			try {
				jdbcConnection = helper.getConnection(connLint);
			} catch (ConnectionException e) {
				throw e;
			}
			try { 
				DataServerHelper dsHelper = DataServerHelperFactory.createDSHelper(connLint);
				dsHelper.callITMAgentSetConfigStoredProcedure(connLint, jdbcConnection, DataServerHelper.RECONFIG_ITMAGENT_ACTION);
				connLint.setIsEnabled4HM(ENABLED_HM);
				notifyObservers(ConnectionService.NotifyType.ADD_DATASERVER, connLint);
				updateDatabaseConnection(connLint);
			} catch (ITMAConfigAgentException e) {
				throw new ConfigAgentConflictException(e.getErrorCode(),  escape(connLint));
			} catch (CommonStoredProcedureException e) {
				throw new ConfigAgentException(e, e.getErrorCode(), escape(connLint));
			} catch (DataToolsRuntimeException e) {
				// The flag change stays in memory and is returned escaped inside the exception; no
				// save happens on this path.
				connLint.setIsEnabled4HM(DISABLED_HM);
				this.log.debug("Notified Health Monitoring failed" + e);
				throw new NotifiedException(e, "ADJC0083E", escape(connLint));
			} finally { 
				closeJdbcConnection(jdbcConnection);
			}
		} finally{
			connLock.unlock();
		}
		return escape(connLint);
	}
	/**
	 * Requires exactly one matching record and does not take the per-server lock. Observers are
	 * told UPDATE_DATASERVER on a background thread before the store is updated, and a
	 * DataIntegrityViolationException becomes code ADJC0008E.
	 */
	public DatabaseConnection disableConnectionDatabaseMonitoring(DatabaseConnection connectionInfo) throws ConnectionException {
		String dataServerId = connectionInfo.getDataServerId();
		DatabaseConnection connLint = unEscape(connectionInfo);
		if (this.connectionDAO.getDupicateInfo(ConnectionDAO.DS_DATASEVERID_DUPLICATE, dataServerId) != 1)
			throw new ConnectionException("ADJC0032E");
		connLint.setIsEnabled4HM(DISABLED_HM);
		List<DatabaseConnection> list = new ArrayList<DatabaseConnection>();
		list.add(connLint);
		AsynchronizedNotifyObservers anOb = new AsynchronizedNotifyObservers(
				list, this.observers,
				ConnectionService.NotifyType.UPDATE_DATASERVER);
		anOb.start();
		try {
			this.connectionDAO.updateConnection(connLint);
		} catch (DataIntegrityViolationException e) {
			this.log.debug(e);
			throw new ConnectionException("ADJC0008E");
		}
		return escape(connLint);
	}

	/**
	 * Looks up the user's stored credential for the server and delegates to the credential
	 * overload.
	 */
	public Connection getJdbcConnection(String dataServerId,
			String portalUser) throws ConnectionException {
		if (this.connectionDAO.getDupicateInfo(ConnectionDAO.DS_DATASEVERID_DUPLICATE, dataServerId) != 1) {
			throw new ConnectionException("ADJC0032E");
		}
		if ((dataServerId == null) || (dataServerId.equals("")))
			throw new ConnectionException("ADJC0054E");
		if ((portalUser == null) || (portalUser.equals(""))) {
			throw new ConnectionException("ADJC0055E");
		}
		try {
			return getJdbcConnection(dataServerId, getConnectionCredential(portalUser, dataServerId));
		} catch (ConnectionException e) {
			this.log.debug(e);
			throw e;
		}
	}

	/**
	 * Loads the record with the given credential attached. When the auth type is 0, it fills the
	 * auth settings from the comma-separated share info. Example: "3,9,x" sets auth type 3,
	 * security mechanism 9 and additional info "x", and the third part is optional. A blank
	 * password is replaced with the stored one before connecting. It returns null if the record is
	 * not found.
	 */
	public Connection getJdbcConnection(String dataServerId,
			DataServerCredential dsCredential) throws ConnectionException {
		if (this.connectionDAO.getDupicateInfo(ConnectionDAO.DS_DATASEVERID_DUPLICATE, dataServerId) != 1) {
			throw new ConnectionException("ADJC0032E");
		}
		if ((dataServerId == null) || (dataServerId.equals("")))
			throw new ConnectionException("ADJC0005E");
		DatabaseConnection dbInfo = getConnection(dsCredential, dataServerId);
		if (dbInfo == null) {
			return null;
		}
		if(dbInfo.getAuthType()==0){
			String authInfo = this.connectionDAO.getDataServerShareInfo(dataServerId);
			String[] authInfoList = authInfo.split(",");
			dbInfo.setAuthType(Integer.parseInt(authInfoList[0]));
			dbInfo.setSecurityMechanism(Integer.parseInt(authInfoList[1]));
			if(authInfoList.length>2){
				dbInfo.setAdditionalSecurityInfo(authInfoList[2]);
			}
		}
		if (dbInfo.getCredential().getDsPwd().equals(""))
			dbInfo.getCredential().setDsPwd(this.connectionDAO.getStoredConnectionPwd(dbInfo.getDataServerId(), dbInfo.getCredential().getAuthUserName()));
		try
		{
			return getJdbcConnection(dbInfo); 
		}catch (ConnectionException e) {
			this.log.debug(e);
			throw e;
		}
	}

	/**
	 * The helper chosen for this connection's server type opens the connection.
	 */
	public Connection getJdbcConnection(DatabaseConnection connectionInfo)
			throws ConnectionException {
		DataServerHelper helper = DataServerHelperFactory.createDSHelper(connectionInfo);
		return helper.getConnection(connectionInfo);
	}

	/**
	 * Unlike the other wrappers, DAO errors become a ConnectionException carrying only the message
	 * and no error code.
	 */
	public void updateCredentialInfo(String portalUser, DataServerCredential credential) throws ConnectionException {
		if ((portalUser == null) || (portalUser.equals("")))
			throw new ConnectionException("ADJC0005E");
		try {
			this.connectionDAO.updateCredential(portalUser, credential);
		} catch (DataAccessException e) {
			this.log.debug(e);
			throw new ConnectionException(e.getMessage());
		}
	}

	/**
	 * Closing errors are logged and not thrown, so this can be called from finally blocks without
	 * hiding the original exception.
	 */
	public void closeJdbcConnection(Connection jdbcConnection) throws ConnectionException {
		try {
			if (jdbcConnection != null)
				jdbcConnection.close();
		} catch (Exception e) {
			this.log.debug(e);
		}
	}

	/**
	 * Counts distinct portal users other than portalUser who hold credentials on any of the given
	 * servers. Ids that do not match exactly one record are skipped. Example: s1 has users [u,a,b]
	 * and s2 has [a,c], with portalUser u. That builds "a,b,c,", trimmed to "a,b,c", which gives
	 * 3.
	 */
	public int referCredentialCount(String[] dataServerIds, String portalUser)
			throws ConnectionException {
		List credentialRefList;
		String portalUserList = "";
		String curPortalUser = "";
		if (dataServerIds == null)
			throw new ConnectionException("ADJC0005E");
		if ((portalUser == null) || (portalUser.equals(""))) {
			throw new ConnectionException("ADJC0055E");
		}
		try {
			for (int i = 0; i < dataServerIds.length; i++) {
				credentialRefList=new ArrayList();
				if (this.connectionDAO.getDupicateInfo(ConnectionDAO.DS_DATASEVERID_DUPLICATE, dataServerIds[i]) != 1) {
					continue;
				}
				credentialRefList = this.connectionDAO.referCredentialList(dataServerIds[i]);
				if ((credentialRefList == null) || (credentialRefList.size() <= 0))
					continue;
				for (int j = 0; j < credentialRefList.size(); j++) {
					curPortalUser = ((Map) credentialRefList.get(j)).get("CREDENTIAL_PORTAL_USER").toString();
					// Adding a leading comma lets the first entry match, and the trailing comma
					// makes only whole names match, so "ab" is not mistaken for an already listed
					// "a".
					if ((("," + portalUserList).indexOf("," + curPortalUser + ",") < 0)
							&& (!curPortalUser.equals(portalUser)))
						portalUserList = portalUserList + curPortalUser + ",";
				}
			}
			if (portalUserList.length() > 0) {
				if (portalUserList.charAt(portalUserList.length() - 1) == ',') {
					portalUserList = portalUserList.substring(0,	portalUserList.length() - 1);
				}
				String[] shareUserIds = portalUserList.split(",");
				return shareUserIds.length;
			}
		} catch (DataAccessException e) {
			this.log.debug(e);
			throw new ConnectionException(e.getLocalizedMessage(), "ADJC1100E");
		}

		return 0;
	}

	/**
	 * Merges the per-server HM/RD state across all ids and returns IS_RDHM_ENABLED as soon as both
	 * flags have been seen, even if they came from different servers. Example: s1 HM and s2 RD
	 * gives IS_RDHM_ENABLED on the second step. An empty array gives 0 and a null array throws.
	 */
	private int enabledHMRD(String[] dataServerId) throws ConnectionException {
		int enabledHM = 0;

		boolean hmEnabledFlag = false;
		boolean rdEnabledFlag = false;

		if (dataServerId != null) {
			try {
				for (int i = 0; i < dataServerId.length; i++) {
					enabledHM = this.connectionDAO.isEnabled(dataServerId[i]);

					if (enabledHM == IS_RDHM_ENABLED) {
						hmEnabledFlag = true;
						rdEnabledFlag = true;
					}

					if (enabledHM == IS_HM_ENABLED) {
						hmEnabledFlag = true;
					}

					if (enabledHM == IS_RD_ENABLED) {
						rdEnabledFlag = true;
					}

					if ((hmEnabledFlag == true) && (rdEnabledFlag == true)) {
						return IS_RDHM_ENABLED;
					}
				}
			} catch (DataAccessException e) {
				this.log.debug(e);
				throw new ConnectionException(
						"referCredentialCount error");
			}
		} else {
			throw new ConnectionException("ADJC0005E");
		}

		if (hmEnabledFlag == true) {
			return IS_HM_ENABLED;
		}

		if (rdEnabledFlag == true) {
			return IS_RD_ENABLED;
		}

		return 0;
	}

	/**
	 * Keeps only the ids that match exactly one record and returns "status,count". The status
	 * comes from enabledHMRD and the count from referCredentialCount, and the result is "0,0" when
	 * no id survives. It runs under the same monitor as the counter updates.
	 */
	public String getReferenceInfo(String[] datasourceUuids, String portalUser) throws ConnectionException {
		if (datasourceUuids == null)
			throw new ConnectionException("ADJC0005E");
		if ((portalUser == null) || (portalUser.equals(""))) {
			throw new ConnectionException("ADJC0055E");
		}

		List datasourceUuidsListNew = new ArrayList();
		int statusFlag = 0;
		synchronized (this) {
			for (int i = 0; i < datasourceUuids.length; i++) {
				if (this.connectionDAO.getDupicateInfo(ConnectionDAO.DS_DATASEVERID_DUPLICATE, datasourceUuids[i]) == 1) {
					datasourceUuidsListNew.add(datasourceUuids[i]);
				}
			}
			if ((datasourceUuidsListNew != null)
					&& (datasourceUuidsListNew.size() > 0)) {
				datasourceUuids = new String[datasourceUuidsListNew.size()];
				datasourceUuids = (String[]) datasourceUuidsListNew
						.toArray(datasourceUuids);
				statusFlag = enabledHMRD(datasourceUuids);
				int size = referCredentialCount(datasourceUuids, portalUser);
				return statusFlag + "," + size;
			}
			return "0,0";
		}
	}
	
	public DatabaseConnection verifyConnection4HM(DatabaseConnection connectionInfo)
			throws ConnectionException {
		return null;
	}

	public DatabaseConnection verifyConnection4RD(DatabaseConnection connectionInfo)
			throws ConnectionException {
		return null;
	}
	
	public DatabaseConnection verifyConnection(DatabaseConnection conn,
			int funcTypeFlag)
			throws ConnectionException {
		DatabaseConnection dbConn = null;
		Connection jdbcConn = null;
		if (conn != null) {
			dbConn = conn;
			DataServerHelper helper = DataServerHelperFactory.createDSHelper(conn);
			try {
				jdbcConn = helper.getConnection(conn);
				if (funcTypeFlag == 0) {
					return dbConn;
				}
				int max = 4;
				int min = 0;
				int nums = (int) (Math.random() * max);
				nums = min + nums;
				if (nums == 3) {
					dbConn.setInstanceName("Instance" + (int) (Math.random() * max));
					dbConn.setIsEnabled4HM(ENABLED_HM);
				}
				if(nums==2){
					throw new ConnectionException("", "ADJC0033E");
				}
				if (nums == 1)
					throw new ConnectionException("", "ADJC0034E");
			} catch (ConnectionException e) {
				this.log.debug(e);
				throw new ConnectionException(e.getMessage());
			} finally {
				try {
					if (jdbcConn != null)
						jdbcConn.close();
				} catch (SQLException e) {
					this.log.debug(e);
				}
			}
		}
		return dbConn;
	}
	/**
	 * Like getConnectionCredential, except that a blank server id throws code ADJC0055E instead of
	 * returning null.
	 */
	public DataServerCredential getDataServerCredential(String portalUser, String dataServerId)
			throws ConnectionException {
		DataServerCredential dsCredential = null;
		if ((portalUser == null) || (portalUser.equals("")))
			throw new ConnectionException("ADJC0005E");
		if ((dataServerId == null) || (dataServerId.equals(""))) {
			throw new ConnectionException("ADJC0055E");
		}
		try {
			dsCredential = this.connectionDAO.getCredentialInfo(portalUser,
					dataServerId);
		} catch (DataAccessException e) {
			this.log.debug(e);
			throw new ConnectionException(e.getLocalizedMessage(), "ADJC1100E");
		}
		return dsCredential;
	}

	/**
	 * Returns false when the stored user name or password is empty, or when the DAO fails; returns
	 * true only when both are present.
	 */
	public boolean containsCredential(String portalUser, String dataServerId)
			throws ConnectionException {
		if ((portalUser == null) || (portalUser.equals("")))
			throw new ConnectionException("ADJC0005E");
		if ((dataServerId == null) || (dataServerId.equals(""))) {
			throw new ConnectionException("ADJC0055E");
		}
		DataServerCredential credential = null;
		try {
			credential = this.connectionDAO.getCredentialInfo(portalUser,
					dataServerId);
			if (credential.getDsUserName().equals(""))
				return false;
			if (credential.getDsPwd().equals("")) {
				return false;
			}
		} catch (DataAccessException e) {
			this.log.debug(e);
			return false;
		}

		return true;
	}
	
	/**
	 * The leading and trailing .* make matches() true when the name contains any listed character
	 * anywhere. Inside the class, '|' is literal, so >, <, :, *, ?, /, ", | and backslash are all
	 * rejected. For example, "db:1" is rejected.
	 */
	private boolean containInvalidChar(String connName) {
		String regex = ".*[>|<|:|*|?|/|\"|||\\\\].*";
		Pattern pat = Pattern.compile(regex);

		Matcher mat = pat.matcher(connName);
		boolean rs = mat.matches();
		return rs;
	}

	private boolean isIPv4(String ipAddress) {
		String ipSegment = new StringBuilder().append("(").append("(2[0-4]\\d)|(25[0-5])").append(")|(")
				.append("1\\d{2}").append(")|(").append("[1-9]\\d").append(")|(").append("\\d").append(")")
				.toString();

		String ipRegex = "(" + ipSegment + ")\\.(" + ipSegment + ")\\."
				+ "(" + ipSegment + ")\\.(" + ipSegment + ")";

		Pattern pattern = Pattern.compile(ipRegex);
		Matcher matcher = pattern.matcher(ipAddress);

		return matcher.matches();
	}

	/**
	 * Needs a colon and at most 39 characters, the length of eight four-digit groups plus seven
	 * colons. "::" is accepted directly. Any address with more than one "::" is rejected before
	 * the regex runs. For example, "fe80::1" has one and matches the compressed pattern, while
	 * "1::2::3" fails.
	 */
	private boolean isIPv6(String ipAddress) {
		boolean flag = false;
		String ipSegment = "(\\p{XDigit}{1,4})";
		String ipv6_1 = "^(" + ipSegment + ":){7}" + ipSegment + "$";
		String ipv6_2 = "^(" + ipSegment + "(:|::)){0,6}" + ipSegment
				+ "$";

		String ipv6_3 = "^(::(" + ipSegment + ":){0,5}" + ipSegment + ")$";

		String ipRegex = "^(" + ipv6_1 + ")|(" + ipv6_3 + ")|(" + ipv6_2
				+ ")$";
		if ((ipAddress.indexOf(":") != -1) && (ipAddress.length() <= 39)) {
			String str = ipAddress;
			int count = 0;

			if (ipAddress.equals("::")) {
				return true;
			}
			// Each pass cuts the string just after one "::", so count ends as the number of
			// non-overlapping "::" occurrences.
			while (str.indexOf("::") != -1) {
				str = str.substring(str.indexOf("::") + 2, str.length());
				count++;
			}

			if (count <= 1)
				flag = ipAddress.matches(ipRegex);
		}
		return flag;
	}

	/**
	 * Compares the portal's id-to-timestamp map with the store. It returns null when the newest
	 * timestamps and the counts both agree. Otherwise it marks an id UPDATE_DATASERVER when its
	 * time differs, DELETE_DATASERVER when the store lacks it, and ADD_DATASERVER when only the
	 * store has it. Example: portal {a:5,b:7} against store {a:5,b:9,c:3} gives b update and c
	 * add.
	 */
	public Map<String, ConnectionService.NotifyType> hasChanged(Map<String, Long> portalInfo) {
		long timelimit = 0L;
		long maxTime = 0L;

		long lastUpdateTimeFromPortal = 0L;

		String dbVal = "";

		int dataServerNumFromPortal = portalInfo.size();

		String[] dataServerId = new String[dataServerNumFromPortal];
		int i = 0;
		for (String uuid : portalInfo.keySet()) {
			dataServerId[i] = uuid;
			i++;
			lastUpdateTimeFromPortal = portalInfo.get(uuid).longValue();
			if (lastUpdateTimeFromPortal > maxTime) {
				maxTime = lastUpdateTimeFromPortal;
			}
		}

		Map dbInfo = this.connectionDAO.getDataServerLastUpdateTime(null);

		int dataServerNumFromDatabase = dbInfo.size();

		long lasteUpdateTimeFromDatabase = this.connectionDAO.getUpdateTime(ConnectionDAO.MAX_DS_UPDATETIME, "");

		Map dataServerNeedRefresh = new HashMap();

		// This shortcut only looks at the maximum time and the count, not at individual ids.
		if ((maxTime == lasteUpdateTimeFromDatabase)
				&& (dataServerNumFromDatabase == dataServerNumFromPortal)) {
			return null;
		}

		for (String uuid : portalInfo.keySet()) {
			lastUpdateTimeFromPortal = portalInfo.get(uuid).longValue();
			if (dbInfo.get(uuid) != null) {
				if (((Long) dbInfo.get(uuid)).longValue() != lastUpdateTimeFromPortal) {
					dataServerNeedRefresh.put(uuid, ConnectionService.NotifyType.UPDATE_DATASERVER);
				}
				// Removing matched ids leaves only the store-only ids in dbInfo, which the final
				// loop reports as added.
				dbInfo.remove(uuid);
			} else {
				dataServerNeedRefresh.put(uuid, ConnectionService.NotifyType.DELETE_DATASERVER);
			}

		}

		for (String uuid : (Set<String>) dbInfo.keySet()) {
			dataServerNeedRefresh.put(uuid, ConnectionService.NotifyType.ADD_DATASERVER);
		}

		return dataServerNeedRefresh;
	}

	/**
	 * Argument passed to Observer.update. It starts with NO_CHANGE and an empty list until the
	 * sender sets both fields.
	 */
	public class ConnectionNotifyBean extends DataToolsBaseObject {
		private ConnectionService.NotifyType operType = ConnectionService.NotifyType.NO_CHANGE;

		private List<DatabaseConnection> dbList = new ArrayList();
		
		public List<DatabaseConnection> getDbList() {
			return this.dbList;
		}

		public void setDbList(List<DatabaseConnection> list) {
			this.dbList = list;
		}

		public ConnectionService.NotifyType getOperType() {
			return this.operType;
		}

		public void setOperType(ConnectionService.NotifyType operType) {
			this.operType = operType;
		}

	}

	private ReentrantLock addLock = new ReentrantLock();
	private Log log = LogFactory.getLog(ConnectionServiceImpl.class);

	private List<Observer> observers = new ArrayList();

	/**
	 * Tracks how many server records exist so that add can enforce MAX_COUNT_DATASERVER. Every
	 * increment and decrement in this class is done inside a synchronized(this) block.
	 */
	private volatile int couldNewConnection = 0;

	/**
	 * Static, but set through an instance setter. getInstance asks it first on every call.
	 */
	private static ObjectFactory factory;

	private static ConnectionService connectionService = null;
	private static final String CONNECTION_TABLE_NAME = "SHARED.DATASERVER";

	private ConnectionDAO connectionDAO;

	private LoggingHelper loggingHelper;

	/**
	 * Notifies inline on the caller's thread, so a DataToolsRuntimeException from an observer
	 * reaches the caller. Enable and reconfig catch that exception to mark HM as failed.
	 */
	public void notifyObservers(ConnectionNotifyBean message) {
		for (int i = 0; i < this.observers.size(); i++)
			this.observers.get(i).update(null, message);
	}

	/**
	 * When a factory is set, its object replaces the cached instance on each call. If there is no
	 * factory or it returns null, the config-file path is used, and that path builds the instance
	 * only once.
	 */
	public static synchronized ConnectionService getInstance() {
		if (factory != null) {
			connectionService = (ConnectionService) factory.getObject();
			if (connectionService != null)
				return connectionService;
		}
		connectionService = getInstance(DataToolsConstants.DEFAULT_CONFIG_FILE);
		return connectionService;
	}

	/**
	 * Once an instance exists, later calls return it and ignore configFile.
	 */
	public static synchronized ConnectionService getInstance(String configFile) {
		if (connectionService == null)
			connectionService = new ConnectionServiceFactory(configFile).getInstance();
		return connectionService;
	}

	public void setLoggingHelper(LoggingHelper loggingHelper) {
		this.loggingHelper = loggingHelper;
	}

	public void setFactory(ObjectFactory objectFactory) {
		factory = objectFactory;
	}

	public void setConnectionDAO(ConnectionDAO dao) {
		this.connectionDAO = dao;
	}

	/**
	 * Builds the service, wires a DAO and a ConfigurationDatabaseService over one JdbcTemplate for
	 * the config file's data source, and creates the schema from a bundled DDL resource when the
	 * connection table does not exist.
	 */
	static class ConnectionServiceFactory {
		private final Log log = LogFactory.getLog(ConnectionServiceImpl.ConnectionServiceFactory.class);
		ConnectionServiceImpl connectionServiceImpl;

		String configFile = null;

		public ConnectionServiceFactory(String config) {
			this.connectionServiceImpl = new ConnectionServiceImpl();
			this.configFile = config;
			initConnectionService();
		}

		public ConnectionService getInstance() {
			return this.connectionServiceImpl;
		}

		private void initConnectionService() {
			ConfigurationDataSource dataSource = new ConfigurationDataSource(
					this.configFile);
			JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
			ConnectionDAODerbyImpl dao = new ConnectionDAODerbyImpl();
			dao.setJdbcTemplate(jdbcTemplate);
			LoggingHelper helper = LoggingHelper.getInstance();
			this.connectionServiceImpl.setLoggingHelper(helper);
			this.connectionServiceImpl.setConnectionDAO(dao);

			ConfigurationDatabaseService configurationDatabaseService = new ConfigurationDatabaseService();
			configurationDatabaseService.setJdbcTemplate(jdbcTemplate);
			// Returns early when SHARED.DATASERVER already exists, so the DDL runs only against a
			// fresh configuration database.
			if (configurationDatabaseService
					.doesTableExist(CONNECTION_TABLE_NAME))
				return;
			BufferedReader reader = null;
			try {
				InputStream input = ConnectionServiceImpl.class
						.getResourceAsStream("datatoolsconsoleshared.ddl");
				reader = new BufferedReader(
						new InputStreamReader(input));
				StringBuffer fileText = new StringBuffer();

				String line = null;
				while ((line = reader.readLine()) != null) {
					// Lines are joined with spaces so a statement can span several lines. The text
					// is then split on ';'. Example: "CREATE A (x INT);" and "CREATE B;" on two
					// lines become the two statements "CREATE A (x INT)" and " CREATE B".
					fileText.append(line).append(" ");
				}

				String ddl = fileText.toString().trim();
				if (ddl.endsWith(";")) {
					ddl = ddl.substring(0, ddl.length() - 1);
				}
				String[] queries = ddl.split(";");
				configurationDatabaseService.executeDDL(queries);
			} catch (IOException e) {
				this.log.debug(e);
			} finally {
				try {
					if (reader != null)
						reader.close();
				} catch (IOException e) {
					this.log.debug(e);
				}
			}
		}
	}
	
	public synchronized void addObserver(Observer o) {
		this.observers.add(o);
	}
	
	/**
	 * A whitespace-only user is rejected as well, because the value is trimmed before its length
	 * is checked.
	 */
	private void checkPortalUser(String portalUser) throws ConnectionException{
		if ((portalUser == null) || (portalUser.trim().length() < 1)) {
			throw new ConnectionException("ADJC0055E");//Credential's portalUser can't be null
		}
	}
	
	/**
	 * Checks run in order and the first failure throws its own code. The portal user must not be
	 * blank. Comment, portal user, data-server user and password may be at most 255 characters
	 * each. The database name is required, at most 128 characters, must not start with a digit and
	 * must be ASCII only. The connection name defaults to the database name and must avoid the
	 * listed characters. The port must be 0 to 65535, and the server must be valid IPv6 or IPv4
	 * where the tests below apply.
	 */
	private void isValidation(DatabaseConnection connectionInfo) throws ConnectionException {
		
		String credentialPortalUser = connectionInfo.getCredential().getAuthUserName();
		checkPortalUser(credentialPortalUser);
		if (connectionInfo.getComment().length() > 255) {
			throw new ValidationException("ADJC0058E");
		}
		if (credentialPortalUser.length() > 255) {
			throw new ValidationException("ADJC0059E");
		}
		if (connectionInfo.getCredential().getDsUserName().length() > 255) {
			throw new ValidationException("ADJC0060E");
		}
		if (connectionInfo.getCredential().getDsPwd().length() > 255) {
			throw new ValidationException("ADJC0061E");
		}
		connectionInfo.setDatabaseName(connectionInfo.getDatabaseName());
		String databaseName = connectionInfo.getDatabaseName();
		if ((databaseName == null) || (databaseName.equals(""))) {
			throw new ValidationException("ADJC0056E");
		}
		if (databaseName.length() > 128) {
			throw new ValidationException("ADJC0057E");
		}
		char tmp = databaseName.charAt(0);
		if ((tmp >= '0') && (tmp <= '9')) {
			throw new ValidationException("ADJC0047E");
		}
		for (int index = 0; index < databaseName.length(); index++) {
			tmp = databaseName.charAt(index);
			// A char code of 128 or more gives a non-zero quotient, so any non-ASCII character is
			// rejected. For example, 'é' is 233, and 233/128 = 1.
			if (tmp / 128 != 0) {
				throw new ValidationException("ADJC0050E");
			}
		}
		String internalname = connectionInfo.getConnName();
		if ((internalname == null) || (internalname.equals(""))) {
			// A blank connection name takes the database name before the invalid-character check,
			// so the database name is checked by the same rules.
			connectionInfo.setConnName(databaseName);
			internalname = databaseName;
		}
		if (containInvalidChar(internalname)) {
			throw new ValidationException("ADJC0048E");
		}

		int connectionPort = connectionInfo.getPort();
		if ((connectionPort < 0) || (connectionPort > 65535)) {
			throw new ValidationException("ADJC0049E");
		}
		String serverName = connectionInfo.getServer();
		// A colon anywhere after the first character sends the value to the IPv6 check. A value
		// that starts with a digit must be IPv4, while one that starts with a letter is taken as a
		// host name with no further check.
		if (serverName.indexOf(":") > 0) {
			if (!isIPv6(serverName))
				throw new ValidationException("ADJC0051E");
		}
		else if ((serverName.charAt(0) >= '0') && (serverName.charAt(0) <= '9')
				&& (!isIPv4(serverName))) {
			throw new ValidationException("ADJC0052E");
		}
	}
	
	/**
	 * Wraps a single connection in a bean and notifies observers inline.
	 */
	private void notifyObservers(ConnectionService.NotifyType operType, DatabaseConnection conn) throws DataToolsRuntimeException{
		List<DatabaseConnection> list = new ArrayList();
		list.add(conn);
		ConnectionNotifyBean connectionErrorBean = new ConnectionNotifyBean();
		connectionErrorBean.setOperType(operType);
		connectionErrorBean.setDbList(list);
		notifyObservers(connectionErrorBean);
	}
	/**
	 * The name conflict is checked first and reported as code ADJC0072E. A duplicate connection
	 * then gives ADJC0015E for the DATABASE_DB2ZOS type and ADJC0008E for any other type.
	 */
	private void isConflict(DatabaseConnection connectionInfo) throws ConnectionException {
		if (this.connectionDAO.getDupicateConnNameInfo(connectionInfo) > 0) {
			throw new ValidationException("ADJC0072E");
		}
		if (this.connectionDAO.isDuplication(connectionInfo) > 0) {
			if (connectionInfo.getDatabaseType() == DatabaseConnection.DATABASE_DB2ZOS) {
				throw new ValidationException("ADJC0015E");
			}
			throw new ValidationException("ADJC0008E");
		}
	}
	
	/**
	 * Changes the object in place: it sanitizes non-empty names and comments for JavaScript and
	 * always blanks the password. Callers must therefore read or cache the password before calling
	 * this.
	 */
	private DatabaseConnection escape(DatabaseConnection connectionInfo){
		String name = connectionInfo.getConnName();
		if(name!=null && !name.equals("")){
			name = JavaScriptHelper.sanitizeJavaScriptString(name);
			connectionInfo.setConnName(name);
		}
		
		String comment = connectionInfo.getComment();
		if(comment!=null && !comment.equals("")){
			comment = JavaScriptHelper.sanitizeJavaScriptString(comment);
			connectionInfo.setComment(comment);
		}
		connectionInfo.getCredential().setDsPwd("");
		return connectionInfo;
	}
	
	/**
	 * Reverses escape's name and comment sanitizing in place and returns the same object, so
	 * callers that reassign the result still hold the object they passed in. The password is left
	 * untouched.
	 */
	private DatabaseConnection unEscape(DatabaseConnection connectionInfo){
		String name = connectionInfo.getConnName();
		if(name!=null && !name.equals("")){
			name = JavaScriptHelper.desanitizeJavaScriptString(name);
			connectionInfo.setConnName(name);
		}
		
		String comment = connectionInfo.getComment();
		if(comment!=null && !comment.equals("")){
			comment = JavaScriptHelper.desanitizeJavaScriptString(comment);
			connectionInfo.setComment(comment);
		}
		return connectionInfo;
	}
}
