/*
 * Stores and reads database connection definitions in two tables through Spring's JdbcTemplate.
 * SHARED.DATASERVER holds one row per data server, and SHARED.CREDENTIAL holds login rows keyed by
 * portal user and data server id. Public methods turn a DatabaseConnection into the row holders
 * DataServer and DSCredential, packing host, port, database name and IP into one comma-separated
 * basic-info column, and map rows back by splitting that column. insertConnection and
 * updateConnection lock this instance and write the data server row before the credential row; an
 * update first confirms the data server still exists, then inserts, updates or deletes the
 * credential row depending on whether one exists and whether the connection carries a credential.
 */
package com.ibm.data.tools.shared.connection.dao.impl;

import com.ibm.data.tools.shared.connection.dao.ConnectionDAO;
import com.ibm.data.tools.shared.connection.domain.DataServerCredential;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;
import com.ibm.data.tools.shared.connection.service.ConnectionService;
import com.ibm.data.tools.shared.security.JavaScriptHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

/**
 * The only instance state is the logger and the template, so the synchronized blocks in
 * insertConnection and updateConnection lock the DAO object itself and serialize those two methods
 * across all callers sharing this instance.
 */
public class ConnectionDAODerbyImpl implements ConnectionDAO {

    private final Log log = LogFactory.getLog(ConnectionDAODerbyImpl.class);

    /**
     * Injected through setJdbcTemplate and read by every query method without a null check, so it
     * must be set before the first call.
     */
    private JdbcTemplate jdbcTemplate;

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Passes the ignored HM/RD status, no id filter, credentials filled, and an empty order
     * column; the private overload skips ORDER BY for an empty column, so rows come back in
     * database order.
     */
    public List<DatabaseConnection> getConnections(String portalUser) {
        return getConnections(portalUser, ConnectionService.CONN_HMRD_ENABLED_IGNORED, false, null, "", 0);
    }

    /**
     * Same as the one-argument form but filters by hmStatus; an empty order column again means no
     * ORDER BY.
     */
    public List<DatabaseConnection> getConnections(String portalUser, int hmStatus) {
        return getConnections(portalUser, hmStatus, false, null, "", 0);
    }

    /**
     * The order column is only used if it is a plain word; direction 1 or more sorts descending,
     * anything lower ascending.
     */
    public List<DatabaseConnection> getConnections(String portalUser, int hmStatus, String order_column, int direction) {
        return getConnections(portalUser, hmStatus, false, null, order_column, direction);
    }

    /**
     * Restricts the result to the given ids; a null array means no id filter, while a zero-length
     * array adds no WHERE but still switches the status filter to its AND form.
     */
    public List<DatabaseConnection> getConnections(String portalUser, int hmStatus, String[] dsList) {
        return getConnections(portalUser, hmStatus, false, dsList, "", 0);
    }

    /**
     * @param ignoreAuther if true, no credential is filled into the returned connections.
     */
    private List<DatabaseConnection> getConnections(final String portalUser, final int hmStatus,
            final boolean ignoreAuther, String[] dsList, String order_column, int direction) {

        // The SQL text and its bound values are built side by side, so paramList and paramTypeList
        // must keep exactly the order of the ? markers appended to normalSql.
        final StringBuilder normalSql = new StringBuilder("");
        List paramList = new ArrayList();
        List paramTypeList = new ArrayList();
        normalSql.append("SELECT A.DATASERVER_ID,A.DATASERVER_TYPE, DATASERVER_BASIC_INFO,");
        normalSql.append("A.DATASERVER_LEVEL,A.DATASERVER_AUTHENTICATION_TYPE ,A.DATASERVER_SECURITY_TYPE,");
        normalSql
                .append("A.DATASERVER_AUTHENTICATION_INFO ,A.DATASERVER_CONNECTION_NAME,A.DATASERVER_COMMENT,");
        normalSql
                .append("A.DATASERVER_LAST_UPDATE,A.DATASERVER_INSTANCE_NAME,A.DATASERVER_HM_ENABLED,");
        normalSql
                .append("A.DATASERVER_RD_ENABLED,A.DATASERVER_TIMEZONEOFFSET,B.CREDENTIAL_PORTAL_USER ,B.CREDENTIAL_USER_ID,B.CREDENTIAL_PASSWORD\n");
        // The LEFT OUTER JOIN keeps data servers that have no credential for this portal user;
        // because the portal user test sits in the ON clause and not in WHERE, such servers still
        // appear with null credential columns.
        normalSql.append("FROM \"SHARED.DATASERVER\" A LEFT OUTER JOIN \"SHARED.CREDENTIAL\" B\n");
        normalSql.append("ON A.DATASERVER_ID=B.DATASERVER_ID ");
        normalSql.append("AND B.CREDENTIAL_PORTAL_USER =?\n");
        // The portal user is always parameter one, matching the only ? in the ON clause.
        paramList.add(portalUser);
        paramTypeList.add(Types.CHAR);
        boolean isDsListExist = false;
        // restrict the result to the given data server ids
        if (dsList != null) {
            // Set for any non-null array, even one of length zero, and used below to decide
            // whether the HM/RD condition opens with AND or WHERE.
            isDsListExist = true;
            int count = dsList.length;
            if (count > 0) {
                if (count == 1) {
                    // A single id uses = instead of a one-element IN list.
                    normalSql.append("WHERE A.DATASERVER_ID =?");
                    paramList.add(dsList[0]);
                    paramTypeList.add(Types.CHAR);
                } else {
                    normalSql.append("WHERE A.DATASERVER_ID IN(\n");
                    String dsIds = "";
                    for (int i = 0; i < count; i++) {
                        // One marker and one CHAR-typed value per id, so markers, values and types
                        // stay aligned.
                        dsIds += "?,";
                        paramList.add(dsList[i]);
                        paramTypeList.add(Types.CHAR);
                    }

                    // Drops the trailing comma: for three ids the loop builds "?,?,?," which
                    // becomes "?,?,?" and closes as "IN(?,?,?)".
                    if (dsIds.charAt(dsIds.length() - 1) == ',') {
                        dsIds = dsIds.substring(0, dsIds.length() - 1);
                    }
                    normalSql.append(dsIds + ") \n");
                }
            }
        }

        // Each of the four listed statuses appends a fixed 0/1 test on the HM and RD columns; any
        // other status value falls to default and adds no filter.
        switch (hmStatus) {
        case ConnectionService.CONN_HMRD_DISABLED:
            if (isDsListExist)
                normalSql.append("AND A.DATASERVER_HM_ENABLED=0 AND A.DATASERVER_RD_ENABLED=0");
            else
                normalSql.append("WHERE A.DATASERVER_HM_ENABLED=0 AND A.DATASERVER_RD_ENABLED=0");
            break;
        case ConnectionService.CONN_HM_ENABLED:
            if (isDsListExist)
                normalSql.append("AND A.DATASERVER_HM_ENABLED=1");
            else
                normalSql.append("WHERE A.DATASERVER_HM_ENABLED=1");
            break;
        case ConnectionService.CONN_RD_ENABLED:
            if (isDsListExist)
                normalSql.append("AND A.DATASERVER_RD_ENABLED=1");
            else
                normalSql.append("WHERE A.DATASERVER_RD_ENABLED=1");
            break;
        case ConnectionService.CONN_HMRD_ENABLED:
            if (isDsListExist)
                normalSql.append("AND A.DATASERVER_HM_ENABLED=1 AND A.DATASERVER_RD_ENABLED=1 ");
            else
                normalSql.append("WHERE A.DATASERVER_HM_ENABLED=1 AND A.DATASERVER_RD_ENABLED=1 ");
            break;
        default:
            break;
        }

        // the order column is concatenated into the SQL, so only plain identifiers are accepted
        if (order_column != null && !order_column.equals("") && order_column.matches("\\w+")) {
            normalSql.append(" ORDER BY A." + order_column);
            if (direction >= 1)
                normalSql.append(" DESC");
            else
                normalSql.append(" ASC");
        }

        // JdbcTemplate.query with argument types needs a primitive int array, so the boxed Types
        // codes are unboxed one by one in list order.
        Object[] args = paramList.toArray();
        int[] paramsType = new int[paramTypeList.size()];
        for (int i = 0; i < paramTypeList.size(); i++) {
            paramsType[i] = (Integer) paramTypeList.get(i);
        }

        return (List<DatabaseConnection>) jdbcTemplate.query(normalSql.toString(), args, paramsType,
                new RowMapper() {
                    // Called once per result row; each call builds a fresh DatabaseConnection and
                    // a fresh credential, so rows never share objects.
                    public Object mapRow(ResultSet rs, int rowNum)
                            throws SQLException {
                        DatabaseConnection rsFields = new DatabaseConnection();
                        DataServerCredential credential = new DataServerCredential();
                        rsFields.setDatabaseType(rs.getShort("DATASERVER_TYPE"));
                        // The basic-info column is "server,port,database,ip"; for
                        // "srv,50000,SAMPLE,srvip" this sets server srv, port 50000 and database
                        // SAMPLE, and the fourth part is not read here.
                        String[] basicInfo = rs.getString("DATASERVER_BASIC_INFO").split(",");
                        rsFields.setServer(basicInfo[0]);
                        rsFields.setPort(Integer.valueOf(basicInfo[1]));
                        rsFields.setDatabaseName(basicInfo[2]);
                        // Null when the join found no credential row for the requesting portal
                        // user.
                        String portalUserMatch = rs.getString("CREDENTIAL_PORTAL_USER");
                        // With ignoreAuther true the credential stays a default, empty object even
                        // when a row was joined.
                        if (null != portalUserMatch &&!portalUserMatch.equals("") &&!ignoreAuther) {
                            // fill the credential only for the requesting portal user,
                            // the password itself is never returned
                            if (portalUserMatch.equals(portalUser)) {
                                credential.setAuthUserName(rs.getString("CREDENTIAL_PORTAL_USER"));
                                credential.setDsUserName(rs.getString("CREDENTIAL_USER_ID"));
                                credential.setDsPwd(rs.getString("CREDENTIAL_PASSWORD"));
                                // isCredential becomes true only when both the stored user id and
                                // the stored password are non-empty.
                                if (credential.getDsUserName().length() > 0
                                        &&credential.getDsPwd().length() > 0) {
                                    credential.setIsCredential(true);
                                }
                            }
                            // Runs for every joined credential row, matched or not, and after
                            // isCredential was derived, so the flag still reports whether a
                            // password is stored.
                            credential.setDsPwd("");
                        }
                        // Set on every row, so callers get a credential object even when nothing
                        // was filled in.
                        rsFields.setCredential(credential);

                        rsFields.setDatabaseLevel(rs.getString("DATASERVER_LEVEL"));
                        // Connection name and comment pass through the JavaScript sanitizer before
                        // being returned; the other string columns are returned as read.
                        rsFields.setConnName(JavaScriptHelper.sanitizeJavaScriptString(rs.getString("DATASERVER_CONNECTION_NAME")));
                        rsFields.setComment(JavaScriptHelper.sanitizeJavaScriptString(rs.getString("DATASERVER_COMMENT")));
                        rsFields.setDataServerId(rs.getString("DATASERVER_ID"));
                        rsFields.setInstanceName(rs.getString("DATASERVER_INSTANCE_NAME"));
                        rsFields.setIsEnabled4HM(rs.getInt("DATASERVER_HM_ENABLED"));
                        rsFields.setIsEnabled4RD(rs.getInt("DATASERVER_RD_ENABLED"));
                        rsFields.setSecurityMechanism(rs.getInt("DATASERVER_SECURITY_TYPE"));
                        rsFields.setAdditionalSecurityInfo(rs.getString("DATASERVER_AUTHENTICATION_INFO"));
                        rsFields.setAuthType(rs.getInt("DATASERVER_AUTHENTICATION_TYPE"));
                        // Milliseconds as written by insertConnection or updateConnection from
                        // System.currentTimeMillis.
                        rsFields.setLastUpdateTime(rs.getLong("DATASERVER_LAST_UPDATE"));
                        rsFields.setTimeZoneOffset(rs.getInt("DATASERVER_TIMEZONEOFFSET"));
                        return rsFields;
                    }
                });

    }

    /**
     * insert connection in dataserver table
     * 
     * @param dataServer
     */
    private void insertDataServer(final DataServer dataServer) {
        // Fourteen columns and fourteen markers; the value array and the type array below follow
        // this column order position by position.
        String sql = "INSERT INTO \"SHARED.DATASERVER\"("
                + "DATASERVER_ID,DATASERVER_TYPE,DATASERVER_BASIC_INFO,"
                + "DATASERVER_LEVEL,DATASERVER_AUTHENTICATION_TYPE ,DATASERVER_SECURITY_TYPE,"
                + "DATASERVER_AUTHENTICATION_INFO ,DATASERVER_CONNECTION_NAME,DATASERVER_COMMENT,"
                + "DATASERVER_LAST_UPDATE,DATASERVER_INSTANCE_NAME,DATASERVER_HM_ENABLED," +
                   "DATASERVER_RD_ENABLED,DATASERVER_TIMEZONEOFFSET)"
                + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try {
            // Types are given explicitly: SMALLINT for type, authentication, security and the
            // HM/RD flags, BIGINT for last update and time zone offset, CHAR for the rest.
            jdbcTemplate.update(
                    sql,
                    new Object[] { dataServer.getDsId(), dataServer.getDsType(),
                                   dataServer.getBasicInfo(), dataServer.getDbLevel(),
                                   dataServer.getAuthType(), dataServer.getSecurityType(),
                                   dataServer.getAddAuInfo(), dataServer.getConnName(),
                                   dataServer.getComment(), dataServer.getLastUpdate(),
                                   dataServer.getInstanceName(), dataServer.getHmEnabled(),
                                   dataServer.getRdEnabled(), dataServer.getTimeZoneOffset() },
                    new int[] { Types.CHAR, Types.SMALLINT, Types.CHAR, Types.CHAR,
                                Types.SMALLINT, Types.SMALLINT, Types.CHAR, Types.CHAR,
                                Types.CHAR, Types.BIGINT, Types.CHAR, Types.SMALLINT,
                                Types.SMALLINT, Types.BIGINT });
        }
        catch (DataAccessException e) {
            // Logs and rethrows the same exception, so insertConnection stops before inserting a
            // credential row.
            log.error(e);
            throw e;
        }
    }

    /**
     * insert credential
     * 
     * @param dsCredential
     */
    private void insertCredential(final DSCredential dsCredential) {
        String sql = "INSERT INTO \"SHARED.CREDENTIAL\""
                + "(CREDENTIAL_PORTAL_USER,DATASERVER_ID,CREDENTIAL_USER_ID,CREDENTIAL_PASSWORD)"
                + " VALUES(?,?,?,?)";
        // Inserts without checking for an existing row; callers decide between insert and update
        // by counting rows with getDupicateInfo first.
        jdbcTemplate.update(sql, new Object[] { dsCredential.getAuName(),
                                                dsCredential.getDsID(), dsCredential.getUserId(),
                                                dsCredential.getPassword() }, new int[] {
                Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR });
    }

    /**
     * delete a record in credential table
     * 
     * @param dsCredential
     */
    private void deleteCredential(final DSCredential dsCredential) {
        // Removes at most the rows matching both portal user and data server id, leaving other
        // users' credentials for the same server in place.
        StringBuilder sql = new StringBuilder(
                "DELETE FROM \"SHARED.CREDENTIAL\" WHERE CREDENTIAL_PORTAL_USER=? AND DATASERVER_ID=?");
        jdbcTemplate.update(sql.toString(), new Object[] {
                                                     dsCredential.getAuName(),
                                                     dsCredential.getDsID() }, new int[] { Types.CHAR, Types.CHAR });
    }

    /**
     * insert one connection into the dataserver table, and into the credential
     * table if the connection carries a credential
     */
    public DatabaseConnection insertConnection(DatabaseConnection newDBConn) {
        // Serializes inserts and updates on this DAO instance so the check-then-write steps of one
        // call do not interleave with another's.
        synchronized (this) {
            // The timestamp and the upper-cased database name are set on the caller's object
            // before getDataServerInfo copies it, so both the stored basic info and the returned
            // object carry them.
            newDBConn.setLastUpdateTime(System.currentTimeMillis());
            newDBConn.setDatabaseName(newDBConn.getDatabaseName().toUpperCase());

            DataServer ds = getDataServerInfo(newDBConn);
            DSCredential dsc = getDSCredentialInfo(newDBConn);

            // The data server row goes in first; if it fails, the exception propagates and no
            // credential row is written.
            insertDataServer(ds);
            if (newDBConn.getCredential().getIsCredential()) {
                insertCredential(dsc);
            }

            // Returns the same object it was given, now with the new last update time and
            // upper-cased database name.
            return newDBConn;
        }
    }

    /**
     * delete the given data servers in one batch
     * 
     * @param dataServerIdArr
     * @return the total number of deleted rows
     */
    public int deleteDataServer(final String[] dataServerIdArr) {
        String delSql = "DELETE FROM \"SHARED.DATASERVER\" WHERE DATASERVER_ID=?";
        // One statement per id, reusing a single prepared DELETE; the batch size is the array
        // length, so an empty array runs no deletes.
        BatchPreparedStatementSetter batchStatement = new BatchPreparedStatementSetter() {
            public int getBatchSize() {
                return dataServerIdArr.length;
            }

            @Override
            public void setValues(PreparedStatement ps, int i) {
                try {
                    // An SQLException while binding the id is logged instead of being thrown out
                    // of the batch.
                    ps.setString(1, dataServerIdArr[i]);
                }
                catch (SQLException e) {
                    log.error(e);
                }
            }
        };
        // batchUpdate returns one count per statement; for ids that deleted 1, 0 and 1 rows the
        // result is 2.
        return sum(jdbcTemplate.batchUpdate(delSql, batchStatement));
    }

    private int sum(int[] vals) {
        // A null count array yields 0 instead of failing.
        if (null == vals) {
            return 0;
        }
        else {
            int sum = 0;
            for (int i = 0; i < vals.length; i++) {
                sum += vals[i];
            }
            return sum;
        }
    }
    
    public String[] deleteDataServer(String[] dsIds, int timezoneOffset) {
        return new String[0];
    }

    /**
     * update dataserver table
     * 
     * @param dataServer
     */
    private void updateDataServer(final DataServer dataServer) {

        // update dataserver table
        try {
            // Thirteen SET columns, with the data server id as the fourteenth parameter in the
            // WHERE clause.
            StringBuilder sql = new StringBuilder("UPDATE \"SHARED.DATASERVER\" SET\n");
            sql.append("DATASERVER_TYPE=?,");
            sql.append("DATASERVER_BASIC_INFO=?,");
            sql.append("DATASERVER_LEVEL=?,");
            sql.append("DATASERVER_AUTHENTICATION_TYPE =?,");
            sql.append("DATASERVER_SECURITY_TYPE=?,");
            sql.append("DATASERVER_AUTHENTICATION_INFO =?,");
            sql.append("DATASERVER_CONNECTION_NAME=?,");
            sql.append("DATASERVER_COMMENT=?,");
            sql.append("DATASERVER_LAST_UPDATE=?,");
            sql.append("DATASERVER_INSTANCE_NAME=?,");
            sql.append("DATASERVER_HM_ENABLED=?,");
            sql.append("DATASERVER_RD_ENABLED=?,");
            sql.append("DATASERVER_TIMEZONEOFFSET=? ");
            sql.append("\nWHERE DATASERVER_ID=?");
            jdbcTemplate.update(sql.toString(), new PreparedStatementSetter() {
                public void setValues(PreparedStatement ps)
                        throws SQLException {
                    // index runs from 1 to 14 in the same order as the SET list above, ending with
                    // the id for WHERE; reordering either side silently swaps column values.
                    int index = 1;
                    ps.setInt(index++, dataServer.getDsType());
                    ps.setString(index++, dataServer.getBasicInfo());
                    ps.setString(index++, dataServer.getDbLevel());
                    ps.setInt(index++, dataServer.getAuthType());
                    ps.setInt(index++, dataServer.getSecurityType());
                    ps.setString(index++, dataServer.getAddAuInfo());
                    ps.setString(index++, dataServer.getConnName());
                    ps.setString(index++, dataServer.getComment());
                    ps.setLong(index++, dataServer.getLastUpdate());
                    ps.setString(index++, dataServer.getInstanceName());
                    ps.setInt(index++, dataServer.getHmEnabled());
                    ps.setInt(index++, dataServer.getRdEnabled());
                    ps.setInt(index++, dataServer.getTimeZoneOffset());
                    ps.setString(index++, dataServer.getDsId());
                }
            });
        }
        catch (Throwable e) {
            // rethrow passes the original exception on unchanged, checked or not.
            throw rethrow(e);
        }
    }

    /**
     * Copies the caller's credential into a DSCredential and then either updates or inserts, so
     * this acts as an upsert keyed by portal user and data server id.
     */
    public void updateCredential(String dsId, DataServerCredential dsCredential) {
        DSCredential dsc;
        dsc = new DSCredential();
        dsc.setDsID(dsId);
        dsc.setAuName(dsCredential.getAuthUserName());
        dsc.setUserId(dsCredential.getDsUserName());
        dsc.setPassword(dsCredential.getDsPwd());

        // The key is joined as "portalUser,dsId", for example "u1,ds7"; getDupicateInfo splits it
        // on the comma and counts matching credential rows.
        if (getDupicateInfo(USERCONN_INFO_DUPLICATE, dsc.getAuName() + "," + dsc.getDsID()) > 0) {
            // a credential row already exists
            updateCredential(dsc);
        }
        else {
            // no credential row yet
            insertCredential(dsc);
        }
    }

    /**
     * update credential; an empty password leaves the stored password unchanged
     */
    private void updateCredential(final DSCredential dsCredential) {
        try {
            // The empty-password branch writes only the user id, keeping the stored password; any
            // other password replaces it together with the user id.
            if (dsCredential.getPassword().equals("")) {
                StringBuilder sql = new StringBuilder("UPDATE \"SHARED.CREDENTIAL\" SET\n");
                sql.append("CREDENTIAL_USER_ID=?");
                sql.append("\nWHERE CREDENTIAL_PORTAL_USER=?");
                sql.append(" AND DATASERVER_ID=?");
                jdbcTemplate.update(sql.toString(), new PreparedStatementSetter() {
                    public void setValues(PreparedStatement ps)
                            throws SQLException {
                        // Binding order matches the SQL: user id in SET, then portal user and data
                        // server id for WHERE.
                        int index = 1;
                        ps.setString(index++, dsCredential.getUserId());
                        ps.setString(index++, dsCredential.getAuName());
                        ps.setString(index++, dsCredential.getDsID());
                    }
                });
            }
            else {
                StringBuilder sql = new StringBuilder("UPDATE \"SHARED.CREDENTIAL\" SET\n");
                sql.append("CREDENTIAL_USER_ID=?,");
                sql.append("CREDENTIAL_PASSWORD=?");
                sql.append("\nWHERE CREDENTIAL_PORTAL_USER=?");
                sql.append(" AND DATASERVER_ID=?");
                jdbcTemplate.update(sql.toString(), new PreparedStatementSetter() {
                    public void setValues(PreparedStatement ps)
                            throws SQLException {
                        // Four parameters here: user id and password in SET, then portal user and
                        // data server id for WHERE.
                        int index = 1;
                        ps.setString(index++, dsCredential.getUserId());
                        ps.setString(index++, dsCredential.getPassword());
                        ps.setString(index++, dsCredential.getAuName());
                        ps.setString(index++, dsCredential.getDsID());
                    }
                });
            }
        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Update DataServer table.and then update Credential table.if updating
     * dataserver have problem , updating credential can not be executed
     */
    public int updateConnection(DatabaseConnection newDBConn) {
        synchronized (this) {
            // Upper-cases the database name and stamps the time before building the row holders,
            // as insertConnection does, so both paths store the same form.
            newDBConn.setDatabaseName(newDBConn.getDatabaseName().toUpperCase());
            newDBConn.setLastUpdateTime(System.currentTimeMillis());
            DataServer ds = getDataServerInfo(newDBConn);
            DSCredential dsc = getDSCredentialInfo(newDBConn);

            // the connection may have been deleted meanwhile, so check it first
            if (getDupicateInfo(DS_DATASEVERID_DUPLICATE, newDBConn.getDataServerId()) == 0) {
                // Nothing is written when the data server row is gone; callers tell this case
                // apart from success by the returned code.
                return DS_NOT_EXISTED;
            }

            // update DataServer table
            updateDataServer(ds);

            // update credential table
            String portalUser = newDBConn.getCredential().getAuthUserName();
            String dataServerId = newDBConn.getDataServerId();
            // Four cases: a row exists and a credential is given, update it; a row exists and none
            // is given, delete it; no row and a credential, insert one; no row and no credential,
            // write nothing.
            if (getDupicateInfo(USERCONN_INFO_DUPLICATE, portalUser + "," + dataServerId) != 0) {
                if (newDBConn.getCredential().getIsCredential()) {
                    // update credential
                    updateCredential(dsc);
                }
                else {
                    deleteCredential(dsc);
                }
            }
            else {
                if (newDBConn.getCredential().getIsCredential()) {
                    insertCredential(dsc);
                }
            }
        }
        // 1 signals that the data server row and credential handling completed; failures surface
        // as exceptions instead.
        return 1;
    }

    /**
     * get the enabled state from Dataserver table by DataServerId.
     * 
     * @param dataServerId
     * @return 0:disabled for all 1:HM enabled 2:RD enabled 3:HM and RD enabled
     */
    public int isEnabled(String dataServerId) {
        StringBuilder sql = new StringBuilder("");
        sql.append("SELECT DATASERVER_HM_ENABLED,DATASERVER_RD_ENABLED FROM \"SHARED.DATASERVER\" ");
        sql.append("WHERE DATASERVER_ID=?");
        // queryForMap expects exactly one row for the id.
        Map result = jdbcTemplate.queryForMap(sql.toString(),
                new Object[] { dataServerId });
        int ret = 0;
        /**
         * value table definition 0x0 disabled 0x1 HM enabled 0x2 RD enabled
         * 0x3 HM and RD enabled
         **/
        if (result != null) {
            // The column value goes through toString and parseInt, so whichever numeric type the
            // driver returns is read the same way; HM 1 and RD 0 give 1, both 1 give 3.
            if (Integer.parseInt(result.get("DATASERVER_HM_ENABLED").toString()) == 1) {
                ret += 0x01;
            }

            if (Integer.parseInt(result.get("DATASERVER_RD_ENABLED").toString()) == 1) {
                ret += 0x02;
            }
        }
        else {
            ret = 0;
        }
        return ret;
    }

    public List referCredentialList(String dataServerId) {
        // Returns one map per portal user that has both a non-empty user id and a non-empty
        // password stored for this data server, each keyed by CREDENTIAL_PORTAL_USER.
        String sql = "SELECT CREDENTIAL_PORTAL_USER FROM \"SHARED.CREDENTIAL\" WHERE DATASERVER_ID=?\n"
                + "AND CREDENTIAL_USER_ID <>''" + "\nAND CREDENTIAL_PASSWORD <>''";
        List<Map<String, Object>> credentialList = jdbcTemplate.queryForList(sql,
                new Object[] { dataServerId });
        return credentialList;
    }

    /**
     * check if a record is exists in db.just use count to return
     * 
     * @param type 1:check records in dataserver,the value should be the basic info
     *            2:check records in dataserver,the value should be the connName
     *            3:check records in credential,the value should be
     *            portalUser+","+dataServerId
     *            4:check records in dataserver,the value should be the dataServerId
     *            any other type returns 0
     * @param value
     * @return the number of matching records
     */
    public int getDupicateInfo(int type, String value) {
        StringBuilder sql = new StringBuilder("");
        Object[] args = null;
        String[] temp = null;
        switch (type) {
        case DS_INFO_DUPLICATE:
            // The column is upper-cased but the value is bound as given, so only an upper-case
            // value can match.
            sql = new StringBuilder(
                    "SELECT COUNT(*) FROM \"SHARED.DATASERVER\" WHERE UPPER(DATASERVER_BASIC_INFO) = ?");
            args = new Object[] { value };
            break;
        case CONN_NAME_DUPLICATE:
            sql = new StringBuilder(
                    "SELECT COUNT(*) FROM \"SHARED.DATASERVER\" WHERE DATASERVER_CONNECTION_NAME=?");
            args = new Object[] { value };
            break;
        case USERCONN_INFO_DUPLICATE:
            // For "u1,ds7" temp is {"u1","ds7"}; the arguments are swapped below because the SQL
            // names DATASERVER_ID first.
            temp = value.split(",");
            sql = new StringBuilder(
                    "SELECT COUNT(*) FROM \"SHARED.CREDENTIAL\" WHERE DATASERVER_ID=?").append(
                    " AND CREDENTIAL_PORTAL_USER=?");
            args = new Object[] { temp[1], temp[0] };
            break;
        case DS_DATASEVERID_DUPLICATE:
            sql = new StringBuilder("SELECT COUNT(*) FROM \"SHARED.DATASERVER\" ").append(
                    "WHERE DATASERVER_ID=?");
            args = new Object[] { value };
            break;
        default:
            return 0;
        }
        // Unknown types return 0 before any query runs, so a zero result does not prove the type
        // was valid.
        return jdbcTemplate.queryForInt(sql.toString(), args);
    }

    public int getDupicateConnNameInfo(DatabaseConnection dsConnection) {
        // Case-insensitive name match that skips the connection's own row; a null id is bound as
        // the empty string because a comparison with SQL NULL would match no row.
        String sql = "SELECT count(1) FROM \"SHARED.DATASERVER\" WHERE UPPER(DATASERVER_CONNECTION_NAME)=UPPER(?) and DATASERVER_ID<>?";
        return jdbcTemplate.queryForInt(sql, new Object[] {
                                                  dsConnection.getConnName(),
                                                  (null != dsConnection.getDataServerId()) ? dsConnection.getDataServerId()
                                                                                          : "" });
    }

    public List getDupicateConnectionInfo(int type, String value) {
        StringBuilder sql = new StringBuilder("");
        // The row mapper appends into this shared list and the list returned by query is ignored,
        // so baseInfo is the actual result.
        final List baseInfo = new ArrayList();
        RowMapper getAllSchema = null;
        switch (type) {
        case DS_INFO_DUPLICATE:
            sql.append(
                    "SELECT DATASERVER_BASIC_INFO FROM \"SHARED.DATASERVER\" WHERE UPPER(DATASERVER_BASIC_INFO) LIKE ?");
            getAllSchema = new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum)
                        throws SQLException {
                    baseInfo.add(rs.getString("DATASERVER_BASIC_INFO"));
                    return baseInfo;
                }
            };
            break;
        default:
            // Only DS_INFO_DUPLICATE is handled; every other type returns null, not an empty list.
            return null;
        }

        try {
            // The pattern is "%" plus value, a suffix match against the upper-cased column, so
            // value must be upper case to match, and any % or _ inside it acts as a wildcard.
            jdbcTemplate.query(sql.toString(), new Object[] { "%" + value }, getAllSchema);
            return baseInfo;
        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public void updateEnabledHMAndInstanceName(final String databaseId,
            final int isEnabled, final String instanceName) {
        try {
            // Changes only the HM flag and instance name; DATASERVER_LAST_UPDATE is left as it
            // was, so getChangedServerIds does not report this change.
            jdbcTemplate.update(
                    "UPDATE \"SHARED.DATASERVER\" SET DATASERVER_HM_ENABLED=?,DATASERVER_INSTANCE_NAME=? WHERE DATASERVER_ID=?",
                    new PreparedStatementSetter() {
                        public void setValues(PreparedStatement ps)
                                throws SQLException {
                            int index = 1;
                            ps.setInt(index++, isEnabled);
                            ps.setString(index++, instanceName);
                            ps.setString(index++, databaseId);
                        }
                    });
        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * return the last update time in milliseconds
     * 
     * @param type 1:data server lastUpdate
     *            2:return the newest update time in dataserver table
     * @param conn
     * @return 0 for any other type
     */
    public long getUpdateTime(int type, String conn) {
        StringBuilder sql = new StringBuilder("");

        switch (type) {
        case SPECIAL_DS_UPDATETIME:
            sql.append("SELECT DATASERVER_LAST_UPDATE FROM \"SHARED.DATASERVER\"");
            sql.append(" WHERE DATASERVER_ID=?");
            // Reads the stored timestamp of the single data server named by conn.
            return jdbcTemplate.queryForLong(sql.toString(), new Object[] { conn });
        case MAX_DS_UPDATETIME:
            sql.append("SELECT MAX(DATASERVER_LAST_UPDATE) FROM \"SHARED.DATASERVER\"");
            // Takes the newest timestamp over all rows; conn is not used in this case.
            return jdbcTemplate.queryForLong(sql.toString(), null);
        default:
            // Unknown types return 0 without querying.
            return 0;
        }
    }

    /**
     * @param type 1 -DataServer table
     * @return 0 for any other type
     */
    public int getRecordCount(int type) {
        StringBuilder sql = new StringBuilder("");
        switch (type) {
        case DATABASECONNECTION_TABLE:
            sql.append("SELECT COUNT(*) FROM \"SHARED.DATASERVER\"");
            // Counts every data server row; other types return 0 without querying.
            return jdbcTemplate.queryForInt(sql.toString(), null);
        default:
            return 0;
        }
    }

    public int getSecutiryType(String dataServer) {

        String sql = "SELECT DATASERVER_SECURITY_TYPE FROM \"SHARED.DATASERVER\" WHERE DATASERVER_ID=?";
        List result = jdbcTemplate.queryForList(sql, new Object[] { dataServer },
                new int[] { Types.CHAR });
        // The first row's security type is returned; an id with no row gives 0.
        if (result != null && result.size() > 0)
            return (Integer) ((Map) result.get(0)).get("DATASERVER_SECURITY_TYPE");
        else
            return 0;
    }

    public String getDataServerShareInfo(String dataServer) {

        String sql = "SELECT DATASERVER_AUTHENTICATION_TYPE ,DATASERVER_SECURITY_TYPE,DATASERVER_AUTHENTICATION_INFO  FROM \"SHARED.DATASERVER\" WHERE DATASERVER_ID=?";
        List dataServerInfo = jdbcTemplate.queryForList(sql, new Object[] { dataServer },
                new int[] { Types.CHAR });
        if (dataServerInfo != null && dataServerInfo.size() > 0) {
            StringBuilder authenInfo = new StringBuilder("");
            // Joins three columns with commas; authentication type 1, security type 2 and info
            // "abc" give "1,2,abc", and an id with no row gives the empty string.
            authenInfo.append(((Map) dataServerInfo.get(0)).get("DATASERVER_AUTHENTICATION_TYPE")).append(",");
            authenInfo.append(((Map) dataServerInfo.get(0)).get("DATASERVER_SECURITY_TYPE")).append(",");
            authenInfo.append((String) ((Map) dataServerInfo.get(0)).get("DATASERVER_AUTHENTICATION_INFO"));
            return authenInfo.toString();
        }
        else
            return "";
    }

    public String getStoredConnectionPwd(String dataServerId, String portalUser) {
        String sql = "SELECT CREDENTIAL_PASSWORD FROM \"SHARED.CREDENTIAL\" WHERE DATASERVER_ID=? AND CREDENTIAL_PORTAL_USER=?";
        // queryForMap expects exactly one credential row for this data server and portal user.
        Map psdMap = jdbcTemplate.queryForMap(sql, new Object[] { dataServerId,
                                                             portalUser },
                new int[] { Types.CHAR, Types.CHAR });
        if (psdMap != null) {
            return psdMap.get("CREDENTIAL_PASSWORD").toString();
        }

        else {
            return "";
        }
    }

    /**
     * @param dsIds
     * @return if dsIds is null,return all data server last update time
     */
    public Map<String, Long> getDataServerLastUpdateTime(String[] dsIds) {
        try {
            // A null array selects every data server row.
            if (dsIds == null) {
                StringBuilder sql = new StringBuilder(
                        "SELECT DATASERVER_ID,DATASERVER_LAST_UPDATE FROM \"SHARED.DATASERVER\"");
                final Map<String, Long> lastUpdates = new HashMap<String, Long>();
                RowMapper getAllSchema = new RowMapper() {
                    public Object mapRow(ResultSet rs, int rowNum)
                            throws SQLException {
                        lastUpdates.put(rs.getString("DATASERVER_ID"),
                                Long.valueOf(rs.getLong("DATASERVER_LAST_UPDATE")));
                        return lastUpdates;
                    }
                };
                jdbcTemplate.query(sql.toString(), getAllSchema);
                return lastUpdates;
            }
            // Returns early because "IN()" with no markers is not valid SQL.
            if (dsIds.length == 0) {
                return new HashMap<String, Long>();
            }

            StringBuilder sql = new StringBuilder(
                    "SELECT DATASERVER_ID,DATASERVER_LAST_UPDATE FROM \"SHARED.DATASERVER\"");
            sql.append(" WHERE DATASERVER_ID IN(\n");
            String sqlPar = "";
            List paraList = new ArrayList();
            List paraType = new ArrayList();
            // Builds one marker and one CHAR type per id; the trailing comma is then removed as in
            // getConnections.
            for (String id : dsIds) {
                sqlPar += "?,";
                paraList.add(id);
                paraType.add(Types.CHAR);
            }
            if (sqlPar.charAt(sqlPar.length() - 1) == ',')
                sqlPar = sqlPar.substring(0, sqlPar.length() - 1);
            sql.append(sqlPar + ")");
            Object[] args = paraList.toArray();
            int[] paramsType = new int[paraType.size()];
            for (int i = 0; i < paraType.size(); i++) {
                paramsType[i] = (Integer) paraType.get(i);
            }
            // The mapper fills this map keyed by data server id, so an id listed twice still
            // yields one entry and ids with no row are absent.
            final Map<String, Long> lastUpdates = new HashMap<String, Long>();
            RowMapper getAllSchema = new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum)
                        throws SQLException {
                    lastUpdates.put(rs.getString("DATASERVER_ID"),
                            Long.valueOf(rs.getLong("DATASERVER_LAST_UPDATE")));
                    return lastUpdates;
                }
            };

            jdbcTemplate.query(sql.toString(), args, paramsType,
                    getAllSchema);
            return lastUpdates;
        }
        catch (Throwable e) {
            throw rethrow(e);
        }

    }

    /**
     * Copies a DatabaseConnection into the row holder used by insertDataServer and
     * updateDataServer.
     */
    private DataServer getDataServerInfo(DatabaseConnection newDBConn) {
        DataServer dataServer = new DataServer();
        dataServer.setDsId(newDBConn.getDataServerId());
        dataServer.setDsType(newDBConn.getDatabaseType());
        // Builds "server,port,database,ip"; server srv, port 50000, database SAMPLE and IP srvip
        // give "srv,50000,SAMPLE,srvip", the form getConnections splits again.
        dataServer.setBasicInfo(newDBConn.getServer() + "," + newDBConn.getPort() + "," +
                newDBConn.getDatabaseName() + "," + newDBConn.getDataServerIp());
        dataServer.setDbLevel(newDBConn.getDatabaseLevel());
        dataServer.setConnName(newDBConn.getConnName());
        dataServer.setAuthType(newDBConn.getAuthType());
        dataServer.setSecurityType(newDBConn.getSecurityMechanism());
        dataServer.setAddAuInfo(newDBConn.getAdditionalSecurityInfo());
        dataServer.setComment(newDBConn.getComment());
        dataServer.setLastUpdate(newDBConn.getLastUpdateTime());
        dataServer.setInstanceName(newDBConn.getInstanceName());
        dataServer.setHmEnabled(newDBConn.getIsEnabled4HM());
        dataServer.setRdEnabled(newDBConn.getIsEnabled4RD());
        dataServer.setTimeZoneOffset(newDBConn.getTimeZoneOffset());
        return dataServer;
    }

    /**
     * One SHARED.DATASERVER row in memory; the string defaults are empty and numbers zero, which
     * only hold for fields no setter overwrites.
     */
    class DataServer {
        String dsId = "";

        short dsType;

        String basicInfo = "";

        String dbLevel = "";

        String connName = "";

        String comment = "";

        long lastUpdate;

        String instanceName = "";

        int hmEnabled = 0;

        int rdEnabled = 0;

        int authType = 0;

        int securityType = 0;

        String addAuInfo = "";

        int timeZoneOffset = 0;

        public int getTimeZoneOffset() {
            return timeZoneOffset;
        }

        public void setTimeZoneOffset(int timeZoneOffset) {
            this.timeZoneOffset = timeZoneOffset;
        }

        public int getAuthType() {
            return authType;
        }

        public void setAuthType(int authType) {
            this.authType = authType;
        }

        public int getSecurityType() {
            return securityType;
        }

        public void setSecurityType(int securityType) {
            this.securityType = securityType;
        }

        public String getAddAuInfo() {
            return addAuInfo;
        }

        public void setAddAuInfo(String addAuInfo) {
            this.addAuInfo = addAuInfo;
        }

        public String getBasicInfo() {
            return basicInfo;
        }

        public void setBasicInfo(String basicInfo) {
            this.basicInfo = basicInfo;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getConnName() {
            return connName;
        }

        public void setConnName(String connName) {
            this.connName = connName;
        }

        public String getDsId() {
            return dsId;
        }

        public void setDsId(String dsId) {
            this.dsId = dsId;
        }

        public short getDsType() {
            return dsType;
        }

        public void setDsType(short dsType) {
            this.dsType = dsType;
        }

        public int getHmEnabled() {
            return hmEnabled;
        }

        public void setHmEnabled(int hmEnabled) {
            this.hmEnabled = hmEnabled;
        }

        public String getInstanceName() {
            return instanceName;
        }

        public void setInstanceName(String instanceName) {
            this.instanceName = instanceName;
        }

        public long getLastUpdate() {
            return lastUpdate;
        }

        public void setLastUpdate(long lastUpdate) {
            this.lastUpdate = lastUpdate;
        }

        public int getRdEnabled() {
            return rdEnabled;
        }

        public void setRdEnabled(int rdEnabled) {
            this.rdEnabled = rdEnabled;
        }

        public String getDbLevel() {
            return dbLevel;
        }

        public void setDbLevel(String dbLevel) {
            this.dbLevel = dbLevel;
        }
    }

    /**
     * Returns a credential object in every case; with no matching row it is a fresh
     * DataServerCredential with its default values.
     */
    public DataServerCredential getCredentialInfo(String portalUser,
            String dataServerId) {
        try {
            // An empty portal user reads every credential row of the data server instead of one
            // user's row.
            if (portalUser.equals("")) {
                // credential of any portal user for this data server
                final String sql = "SELECT * FROM \"SHARED.CREDENTIAL\" WHERE DATASERVER_ID=?\n";
                final DataServerCredential dataServerCredential = new DataServerCredential();
                // processRow runs for each row and overwrites the same object, so with several
                // rows the result holds whichever row came last.
                jdbcTemplate.query(sql, new Object[] { dataServerId },
                        new RowCallbackHandler() {
                            public void processRow(ResultSet rs)
                                    throws SQLException {
                                dataServerCredential.setAuthUserName(rs.getString("CREDENTIAL_PORTAL_USER"));
                                dataServerCredential.setDsUserName(rs.getString("CREDENTIAL_USER_ID"));
                                dataServerCredential.setDsPwd(rs.getString("CREDENTIAL_PASSWORD"));
                                // As in getConnections, the flag is true only when both stored
                                // password and user id are non-empty, but here the password stays
                                // filled in.
                                if (rs.getString("CREDENTIAL_PASSWORD").length() > 0
                                        &&rs.getString("CREDENTIAL_USER_ID").length() > 0) {
                                    dataServerCredential.setIsCredential(true);
                                }
                                else {
                                    dataServerCredential.setIsCredential(false);
                                }
                            }
                        });
                return dataServerCredential;
            }
            else {
                final String sql = "SELECT * FROM \"SHARED.CREDENTIAL\" WHERE CREDENTIAL_PORTAL_USER=? AND DATASERVER_ID=?\n";
                final DataServerCredential credential = new DataServerCredential();
                // Portal user and data server id are bound in the order the WHERE clause names
                // them.
                jdbcTemplate.query(sql, new Object[] { portalUser,
                                                      dataServerId },
                        new RowCallbackHandler() {
                            public void processRow(ResultSet rs)
                                    throws SQLException {
                                credential.setAuthUserName(rs.getString("CREDENTIAL_PORTAL_USER"));
                                credential.setDsUserName(rs.getString("CREDENTIAL_USER_ID"));
                                credential.setDsPwd(rs.getString("CREDENTIAL_PASSWORD"));
                                if (rs.getString("CREDENTIAL_PASSWORD").length() > 0
                                        &&rs.getString("CREDENTIAL_USER_ID").length() > 0) {
                                    credential.setIsCredential(true);
                                }
                                else {
                                    credential.setIsCredential(false);
                                }
                            }
                        });
                return credential;
            }
        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Holds one SHARED.CREDENTIAL row; getAuName and setAuName read and write the portal user
     * field.
     */
    public class DSCredential {
        String portalUser = "";

        String dsID = "";

        String userId = "";

        String password = "";

        public String getAuName() {
            return portalUser;
        }

        public void setAuName(String portalUser) {
            this.portalUser = portalUser;
        }

        public String getDsID() {
            return dsID;
        }

        public void setDsID(String dsID) {
            this.dsID = dsID;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Portal user and data server id are always copied; user id and password stay the empty
     * defaults unless the connection's credential is flagged, which is enough for
     * deleteCredential.
     */
    private DSCredential getDSCredentialInfo(DatabaseConnection newDBConn) {
        DSCredential dscredential = new DSCredential();
        DataServerCredential dscredentialInfo = newDBConn.getCredential();
        dscredential.setAuName(dscredentialInfo.getAuthUserName());
        dscredential.setDsID(newDBConn.getDataServerId());
        if (newDBConn.getCredential().getIsCredential()) {
            dscredential.setUserId(dscredentialInfo.getDsUserName());
            dscredential.setPassword(dscredentialInfo.getDsPwd());           
        }
        return dscredential;

    }
    public int isDuplication(DatabaseConnection newDBConn) {
        // Counts other data servers whose basic info ends with ",port,database,ip",
        // case-insensitive; for port 50000, database SAMPLE and IP srvip the pattern is
        // "%,50000,SAMPLE,SRVIP", so a different host name with the same rest still counts.
        int result = jdbcTemplate
                .queryForInt(
                        "SELECT count(1) FROM \"SHARED.DATASERVER\" WHERE UPPER(DATASERVER_BASIC_INFO) like '%' || UPPER(?) and DATASERVER_ID<>?",
                        new Object[] {
                                "," + newDBConn.getPort() + "," + newDBConn.getDatabaseName() + "," +
                                        newDBConn.getDataServerIp(),
                                (null == newDBConn.getDataServerId()) ? ""
                                        : newDBConn.getDataServerId() });
        // When the host name differs from the IP, a second count matches rows starting with
        // "SERVER,port,database," such as "SRV,50000,SAMPLE,%", whatever IP they store.
        if (! newDBConn.getServer().equals(newDBConn.getDataServerIp())) {
            int result1 = jdbcTemplate.queryForInt("SELECT count(1) FROM \"SHARED.DATASERVER\" WHERE UPPER(DATASERVER_BASIC_INFO) like UPPER(?) || '%' and DATASERVER_ID<>?", new Object[] {
                    newDBConn.getServer().toUpperCase() + "," + newDBConn.getPort() + "," + newDBConn.getDatabaseName() + ",",
                    (null == newDBConn.getDataServerId()) ? "": newDBConn.getDataServerId() });
            // Keeps the larger of the two counts, so any positive result means at least one other
            // row matches by IP or by host name.
            result = (result > result1)? result: result1;
        }
        return result;
    }

    /**
     * Get the data server type.
     * 
     * @param dsIds
     * @return List<Integer> contain the distinct data server types
     */
    public List<Integer> getDataServerType(String[] dsIds) {
        // Returns early because an IN list with no markers is not valid SQL.
        if (dsIds.length == 0) {
            return new ArrayList<Integer>();
        }
        StringBuilder sql = new StringBuilder(
                "SELECT DISTINCT DATASERVER_TYPE FROM \"SHARED.DATASERVER\" WHERE DATASERVER_ID in (");
        for (int i = 0; i < dsIds.length; i++) {
            sql.append("?,");
        }
        // Removes the trailing comma from the marker list; for two ids the clause ends "in (?,?)".
        StringBuilder dataTypeSql = sql.delete(sql.length()-1, sql.length());
        dataTypeSql.append(")");
        // The ids are bound as untyped arguments, and DISTINCT returns each data server type once
        // even when several ids share it.
        return jdbcTemplate.queryForList(dataTypeSql.toString(), (Object[]) dsIds, Integer.class);
    }

    public List<Integer> getDataServerType() {
        String sql = "SELECT DISTINCT DATASERVER_TYPE FROM \"SHARED.DATASERVER\"";
        return jdbcTemplate.queryForList(sql, Integer.class);
    }

    public List<String> getDatabaseConnectionsBasicInfo(String[] dsIds) {
        if (dsIds.length == 0) {
            return new ArrayList<String>();
        }
        StringBuilder sql = new StringBuilder(
                "SELECT DATASERVER_BASIC_INFO FROM \"SHARED.DATASERVER\" WHERE DATASERVER_ID in (");
        for (int i = 0; i < dsIds.length; i++) {
            sql.append("?,");
        }
        StringBuilder basicInfoSql = sql.delete(sql.length()-1, sql.length());
        basicInfoSql.append(")");
        // One basic-info string per matching row, in the "server,port,database,ip" form.
        return jdbcTemplate.queryForList(basicInfoSql.toString(), (Object[]) dsIds, String.class);
    }

    public List<String> getChangedServerIds(long time) {
        String sql = "SELECT DATASERVER_ID FROM \"SHARED.DATASERVER\" WHERE DATASERVER_LAST_UPDATE > ? ";
        // Strictly greater than, so a server stamped exactly at the given millisecond is not
        // reported.
        return jdbcTemplate.queryForList(sql, new Object[]{time}, String.class);
    }

    public List<DatabaseConnection> getDatabaseConnectionIdsByHMStatus(String portalUser, String[] dsIds, int hmStatus) {
        // A null order column adds no ORDER BY, and credentials are filled for the given portal
        // user.
        return getConnections(portalUser, hmStatus, false, dsIds, null, 0);
    }

    // rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is
        // without being declared; the RuntimeException return type only lets callers write throw
        // rethrow(e) so the compiler treats the catch block as ending there.
        throw (T) thrown;
    }

}
