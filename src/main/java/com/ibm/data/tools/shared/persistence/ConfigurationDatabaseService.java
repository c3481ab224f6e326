/*
 * Runs SQL through a Spring JdbcTemplate against a Derby database. Setting the template checks for
 * a marker table, and if it is absent, runs Derby system procedures that turn on built-in
 * authentication with the data source's own user and password. executeDDL batches caller-supplied
 * statements. Table checks count matching rows in sys.systables, with names upper-cased and
 * quote-escaped.
 */
package com.ibm.data.tools.shared.persistence;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class ConfigurationDatabaseService
{

    public ConfigurationDatabaseService ()
    {

    }

    private Log log = LogFactory.getLog (ConfigurationDatabaseService.class);

    /**
     * A null or empty array is rejected with PersistenceException; database errors are rethrown as
     * PersistenceException carrying only the message.
     */
    public void executeDDL (String datastoreSqlDdl[])
        throws PersistenceException
    {

        if ((datastoreSqlDdl != null) && (datastoreSqlDdl.length >= 1))
        {
            try
            {
                jdbcTemplate.batchUpdate (datastoreSqlDdl);
            }
            catch (DataAccessException se)
            {
                log.debug (se);
                throw new PersistenceException (se.getMessage ());
            }
        }
        else
        {
            // Empty ddl string can not create configuration tables.
            log.debug ("empty ddl string, can not create db objects");
            throw new PersistenceException ("no ddl statement specified");
        }
    }

    // Doubles single quotes so a value cannot end the SQL string literal.
    private static String escapeSql (String value)
    {
        // Example: O'Brien becomes O''Brien.
        return value == null ? null : value.replace ("'", "''");
    }

    private boolean secureLocalDB () throws PersistenceException
    {
        // The cast requires a DBCP BasicDataSource behind the template; another type throws
        // ClassCastException.
        BasicDataSource ds = (BasicDataSource) this.jdbcTemplate.getDataSource ();
        String userName = ds.getUsername ();
        String passWord = ds.getPassword ();

        //set user and psw for database
        String requireAuthentication = "CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.connection.requireAuthentication', 'true')";
        String authenticationProvider = "CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.authentication.provider', 'BUILTIN')";
        // Example: user app with password pw sets property derby.user.app to 'pw'.
        String setUser = "CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.user." + escapeSql (userName) + "' , '" + escapeSql (passWord) + "')";
        String propertiesOnly = "CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.database.propertiesOnly','true')";
        // Run in this order so the user exists under built-in authentication before propertiesOnly
        // makes database-level properties the only ones Derby uses.
        String[] secureSQL = { requireAuthentication, authenticationProvider, setUser, propertiesOnly };

        try
        {
            jdbcTemplate.batchUpdate (secureSQL);
        }
        catch (DataAccessException e)
        {
            log.error ("Fail to secure derby DB", e);
            throw new PersistenceException (e.getMessage ());
        }
        return true;
    }

    private void initializeConfigurationDatabase (String[] ddl) throws PersistenceException
    {

    }

    public boolean doesTableExist (String tableName)
    {
        // Derby stores unquoted table names in upper case, so the name is upper-cased; only a
        // count of exactly 1 means the table exists.
        String tableExistDDL = "select count(*) from sys.systables where tablename='" + escapeSql (tableName.toUpperCase ()) + "'";
        try
        {
            int resultrow = this.jdbcTemplate.queryForInt (tableExistDDL);
            //check if the table exist
            if (resultrow == 1)
            {
                return true;
            }
        }
        catch (DataAccessException e)
        {
            // A failed query is reported as a missing table.
            log.error (e);
        }
        return false;
    }

    private boolean isDatabaseInitialized ()
    {
        return doesTableExist (DEFAULT_CHECKED_TABLE_NAME);
    }

    public void backupConfigurationDatabase (String archivePath) throws PersistenceException
    {

    }

    public void resotreConfigurationDatabase (String archivePath) throws PersistenceException
    {

    }

    public void shutdownLocalDB () throws PersistenceException
    {

    }

    public void setJdbcTemplate (JdbcTemplate jdbcTemplate)
    {
        this.jdbcTemplate = jdbcTemplate;
        // Derby is secured only when the marker table is missing; this setter must run before any
        // other method, since all of them use the template.
        if (!isDatabaseInitialized ())
        {
            this.secureLocalDB ();
        }
    }

    private boolean containsTables (String[] tables)
    {
        StringBuffer checkedTables = new StringBuffer (
                "select count(*) from sys.systables where tablename in (");
        // Null and empty names are skipped, and each kept name is appended as 'NAME', followed by
        // a space.
        for (int i = 0; i < tables.length; i++)
        {
            if ((tables[i] != null) && !tables[i].equals (""))
            {
                checkedTables.append ('\'').append (escapeSql (tables[i].toUpperCase ())).append ("', ");
            }
        }
        // Removes the last comma, so {"a","b"} gives ... in ('A', 'B' ).
        checkedTables.deleteCharAt (checkedTables.length () - 2).append (')');
        int resultrow = this.jdbcTemplate.queryForInt (checkedTables.toString ());

        // Skipped entries still count in tables.length, so {"a",""} with A present gives 1 against
        // 2 and returns false.
        return tables.length == resultrow;
    }

  
    private JdbcTemplate jdbcTemplate;
    /**
     * Marker table whose presence means the database was already set up.
     */
    private static final String DEFAULT_CHECKED_TABLE_NAME = "shared.dataserver";
}
