/*
 * Declares data access for stored database connections. It covers reading connections per user
 * name, with optional narrowing by status, filter or data server IDs; inserting, updating and
 * deleting data servers; reading and updating per-user credentials; duplicate checks; and reading
 * update times, record counts and server types. Callers depend only on these signatures and the
 * int codes declared with them.
 */
package com.ibm.data.tools.shared.connection.dao;

import com.ibm.data.tools.shared.connection.domain.DataServerCredential;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;

import java.util.List;
import java.util.Map;

public interface ConnectionDAO {

	/**
	 * There are four duplicate codes, valued 1 to 4. The insert/update, delete and update-time
	 * groups below reuse 1 and 2, so an int on its own does not show which group it belongs to.
	 */
	public static final int DS_INFO_DUPLICATE = 1;
	public static final int CONN_NAME_DUPLICATE = 2;
	public static final int USERCONN_INFO_DUPLICATE = 3;
	public static final int DS_DATASEVERID_DUPLICATE = 4;
	
	public static final int USERCONN_INFO_INSERT = 1;
	public static final int USERCONN_INFO_UPDATE = 2;

	public static final int DEL_CONN_CONFIRM = 1;
	
	public static final int DEL_CONN_NOCONFIRM = 2;

	public static final int SPECIAL_DS_UPDATETIME = 1;
	public static final int MAX_DS_UPDATETIME = 2;

	public static final int DATABASECONNECTION_TABLE = 1;

	/**
	 * At -10000 this code lies outside the small positive values of every other group here, so it
	 * cannot be mistaken for any of them.
	 */
	public static final int DS_NOT_EXISTED = -10000;

	/**
	 * Four overloads narrow the same lookup: by user alone, then by status, then by a filter
	 * string with its type, or by an array of data server IDs.
	 */
	public List<DatabaseConnection> getConnections(String userName);

	public List<DatabaseConnection> getConnections(String userName, int status);

	public List<DatabaseConnection> getConnections(String userName, int status, String filter, int filterType);

	public List<DatabaseConnection> getConnections(String userName, int status, String[] dataServerids);

	public DatabaseConnection insertConnection(DatabaseConnection conn);

	public int deleteDataServer(String[] dataServerIds);

	public String[] deleteDataServer(String[] dataServerIds, int delType);

	public int updateConnection(DatabaseConnection itue);
	
	public DataServerCredential getCredentialInfo(String userName, String dataServerId);
	
	public int getSecutiryType(String dataServerId);
	
	public void updateCredential(String userName, DataServerCredential credential);
	
	public int getDupicateInfo(int type, String params);
	
	public List getDupicateConnectionInfo(int type, String id);
	
	public int isEnabled(String dataServerId);

	public List referCredentialList(String dataServerId);

	public long getUpdateTime(int type, String dataServerId);

	public void updateEnabledHMAndInstanceName( String dataServerId,
			int enableHM, String userName);

	public int getRecordCount(int recordType);

	public String getDataServerShareInfo(String dataserverId);

	public String getStoredConnectionPwd(String dataServerId, String userName);

	public Map<String, Long> getDataServerLastUpdateTime(String[] dataServerId);

	public int getDupicateConnNameInfo(DatabaseConnection conn);

	int isDuplication(DatabaseConnection newInfo);

	public List<Integer> getDataServerType(String[] dataserverids);
	/**
	 * The no-argument form takes no server IDs, unlike the array form above it.
	 */
	public List<Integer> getDataServerType();
	

	public List<String> getDatabaseConnectionsBasicInfo(String[] ids);
	
	public List<String> getChangedServerIds(long serialversionUID);

	public List<DatabaseConnection> getDatabaseConnectionIdsByHMStatus(String serverType,String[] serverNames,
			int enableHM);

	
}
