package com.ibm.data.tools.shared.util;

import com.ibm.data.tools.shared.DataToolsConstants;
import com.ibm.data.tools.shared.persistence.ConfigurationDataSource;
import com.ibm.data.tools.shared.persistence.ConfigurationDatabaseService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * 
 * Something of a misnomer in the sense that multiple instances of this class are not provided.  There is only a 
 * single instance.
 *
 */
public class PreferencesHelper
{						   

	/**
	 * Set once in getInstance, with the same template that ConfigurationDatabaseService uses to
	 * check for and create the table.
	 */
	private JdbcTemplate jdbcTemplate;

	private static PreferencesHelper helper = null;
	
	Log log = LogFactory.getLog(PreferencesHelper.class) ;
	
	/**
	 * The dot is inside the quotes, so the table name is the single identifier SHARED.PREFERENCE
	 * and not schema SHARED with table PREFERENCE. Every query must quote it the same way. Rows
	 * with a null PREFERENCE_PORTAL_USER are global preferences.
	 */
	private static final String[] PREFERENCE_TABLE_DDL = new String[] { 
		"CREATE TABLE \"SHARED.PREFERENCE\"(" +
		" PREFERENCE_PORTAL_USER VARCHAR(256)," +
		" PREFERENCE_PREF_KEY VARCHAR(256) NOT NULL," +
		" PREFERENCE_PREF_VALUE VARCHAR(8192)," +
		" PREFERENCE_VERSIONING VARCHAR(20) NOT NULL)" };
	
	/**
	 * Passed to doesTableExist, so it must name the same table as the quoted identifier in the
	 * DDL.
	 */
	private static final String PREFERENCE_TABLE_NAME = "SHARED.PREFERENCE";
	
	/**
	 * Synchronized so that only one caller builds the instance and runs the table check. The first
	 * call opens the data source from the default config file and creates the table if it is
	 * missing. Later calls only return the stored instance.
	 */
	public static synchronized PreferencesHelper getInstance(){
		if( helper == null ){
		
			ConfigurationDataSource dataSource = new ConfigurationDataSource(DataToolsConstants.DEFAULT_CONFIG_FILE);

			JdbcTemplate template = new JdbcTemplate(dataSource);
			
			helper = new PreferencesHelper();
			helper.setJdbcTemplate(template);
			
			ConfigurationDatabaseService configurationDatabaseService = new ConfigurationDatabaseService();
			configurationDatabaseService.setJdbcTemplate(template);
			
			if (!configurationDatabaseService.doesTableExist(PREFERENCE_TABLE_NAME)) {
				configurationDatabaseService.executeDDL(PREFERENCE_TABLE_DDL);
			}
		}

		return helper;
	}
	
	private PreferencesHelper() {
		// empty constructor
	}
	
	/**
	 * 
	 * @param key the key of the preferences.
	 * @return value for the given key of global preferences.
	 */
	public String getValue(String key)
	{
		return getValueWithDefault( key, null);
	}
	
	/**
	 * getValueWithDefault(java.lang.String,java.lang.String)
	 * @param key the key of the preferences.
	 * @param defaultValue default value of preferences.
	 * @return value,default value for the given key if exists,else default value
	 */
	public String getValueWithDefault(String key, String defaultValue)
	{
		// A null or empty key returns the default without querying. A key of only blanks is still
		// queried.
		if( key == null || key.equals("")){
			return defaultValue;
		}
		
		String query = "select PREFERENCE_pref_value from \"SHARED.PREFERENCE\" where PREFERENCE_portal_user is null and PREFERENCE_pref_key=?";
		String value = null;		
		try{
			// Spring's queryForObject throws when zero or several rows match. Catching that here
			// turns a missing or duplicated key into the default value.
			value = jdbcTemplate.queryForObject(query, new Object[]{key}, String.class);
		} catch (DataAccessException e) {
			log.debug(e) ;
		}
		// A row whose stored value is SQL NULL also yields the default.
		return ((value!=null)?value:defaultValue);
	}
	
    /**
     * returns the value for the specified key, for the specified user
     * @param portalUser the portal user
     * @param key the key
     * @return null if it can't find the value.
     */
    public String getValue(String portalUser, String key)
    {
    	return getValueWithDefault(portalUser, key, null);
    }
    
    /**
     * getValueWithDefault(java.lang.String,java.lang.String,java.lang.String)
     * @param portalUser user who owns the preferences.
     * @param key the key of the user preferences.
     * @param defaultValue default value for the given user preference.
     * @return  value,default value for the given key if exists,else default value.
     */
    public String getValueWithDefault(String portalUser, String key, String defaultValue)
    {
    	// A null or blank user reads the global preference, not a per-user one.
    	if (portalUser == null || portalUser.trim().equals("")) {
    		return getValueWithDefault( key, defaultValue);
    	}
    	
    	String query = "select PREFERENCE_pref_value from \"SHARED.PREFERENCE\" where PREFERENCE_pref_key=? and PREFERENCE_portal_user=?";
    	String value = null;
    	try {    		
    		value = jdbcTemplate.queryForObject(query, new Object[]{key, portalUser},String.class);
    	} catch (DataAccessException e) {
    		log.debug(e) ;
    	}
    	
    	return (value!=null)?value:defaultValue ;  	
    }
    
	
	/**
     * creates an preference pair in the Global pref table
	 * @param key the key of the preferences.
	 * @param value  value of preferences.
	 * @throws PreferencesException
	 */
	public void setValue(String key, String value) throws PreferencesException
	{		
		// The count decides between update and insert, so each key has one global row. The count
		// is 0 or 1 because it counts the one distinct key.
		String cntQuery ="select count(distinct PREFERENCE_pref_key) from \"SHARED.PREFERENCE\" where PREFERENCE_portal_user is null and PREFERENCE_pref_key=?";
		String updateQuery = "update \"SHARED.PREFERENCE\" set PREFERENCE_pref_value=?,PREFERENCE_VERSIONING=? where PREFERENCE_portal_user is null and PREFERENCE_pref_key=?";
		String insertQuery="insert into \"SHARED.PREFERENCE\"(PREFERENCE_pref_key,PREFERENCE_pref_value,PREFERENCE_VERSIONING) values(?,?,?)";
		try{
			int count = jdbcTemplate.queryForInt(cntQuery,new Object[]{key});
			if( count == 0)
				jdbcTemplate.update(insertQuery, new Object []{key,value,VersionHelper.getVersionLevel()});
			else
				jdbcTemplate.update(updateQuery, new Object []{value,VersionHelper.getVersionLevel(),key});
		}catch (DataAccessException e) {
			throw new PreferencesException("Failed to set the preference with given key and value") ;
		}
	}
	
	/**
	 * creates an preference pair, insert into user Pref table
	 * @param portalUser portalUser who owns the preferences.
	 * @param key the key of the preferences.
	 * @param value value of preferences
	 * @throws PreferencesException
	 */
	public void setValue(String portalUser,String key, String value) throws PreferencesException
	{
		// Same count-then-write pattern as the global setValue, scoped to one user.
		String cntQuery ="select count(distinct PREFERENCE_pref_key) from \"SHARED.PREFERENCE\" where PREFERENCE_portal_user =? and PREFERENCE_pref_key=?";
		String updateQuery = "update \"SHARED.PREFERENCE\" set PREFERENCE_pref_value=? ,PREFERENCE_VERSIONING=? where PREFERENCE_portal_user =? and PREFERENCE_pref_key=?";
		String insertQuery="insert into \"SHARED.PREFERENCE\"(PREFERENCE_portal_user,PREFERENCE_pref_key,PREFERENCE_pref_value,PREFERENCE_VERSIONING) values(?,?,?,?)";
		try{
			int count = jdbcTemplate.queryForInt(cntQuery, new Object[]{portalUser,key});
			if(count ==0)
			{
				jdbcTemplate.update(insertQuery, new Object []{portalUser,key,value,VersionHelper.getVersionLevel()});
			}
			else{
				jdbcTemplate.update(updateQuery, new Object []{value,VersionHelper.getVersionLevel(),portalUser,key});
			}
		}catch(DataAccessException e) {
			log.debug(e) ;
			throw new PreferencesException("Failed to set the preference with given key and value") ;
		}
		
	} 
	
	/**
	 * delete a preference using key
	 * @param key  the key of the preference.
	 * @throws PreferencesException
	 */
	public void resetValue(String key) throws PreferencesException
	{
		String query="delete from \"SHARED.PREFERENCE\"  where PREFERENCE_portal_user is null and PREFERENCE_pref_key=?";
		try
		{
		 jdbcTemplate.update(query, new Object[]{key});
		}catch(DataAccessException e)
		{
			log.debug(e) ;
			throw new PreferencesException("Failed to reset the preference entry") ;
		}
				
	}
	
	/**
	 * delete a user preference using key and portaluser
	 * @param portalUser user whose preferences to be deleted.
	 * @param key the key of the preferences.
	 * @throws PreferencesException
	 */
	public void resetValue(String portalUser,String key) throws PreferencesException
	{
		// An empty user deletes the global entry. Unlike the getters, the user is not trimmed, so
		// a user of only blanks is treated as a real user.
		if( portalUser == null || portalUser.equals("")){
			resetValue(key);
			return;
		}
		
		// The key is checked only on the per-user path. A null or empty key on the global path is
		// passed straight to the delete.
		if( (key == null) || key.equals(""))
		{
			throw new PreferencesException("Failed to reset the preference entry.Preference key is null") ;
		}
		
		String query="delete from \"SHARED.PREFERENCE\" where PREFERENCE_portal_user=? and PREFERENCE_pref_key=?";
		try
		{
		jdbcTemplate.update(query, new Object[]{portalUser,key});
		}catch(DataAccessException e)
		{
			log.debug(e) ;
			throw new PreferencesException("Failed to reset the preference entry") ;
		}
	}
	
	/**
	 * get all of the user's preferences 
	 * @param portalUser user whose preferences to be fetched.
	 * @return A map  of preferences for a given portalUser.
	 * @throws PreferencesException
	 */
	public Map<String, String> getMap(String portalUser) throws PreferencesException{
		
		String query = "select PREFERENCE_pref_key,PREFERENCE_pref_value from \"SHARED.PREFERENCE\" where PREFERENCE_portal_user=?";
		
		try {
			// If a user has several rows with the same key, the row read last wins.
			final Map<String, String> tmpMap = new HashMap<String, String>();
			jdbcTemplate.query(query, new Object[]{portalUser} , new RowCallbackHandler(){

				public void processRow(ResultSet rset) throws SQLException {
					String key = rset.getString("PREFERENCE_pref_key");
					String value = rset.getString("PREFERENCE_pref_value");
					// Stored SQL NULL values are kept as null map values.
					tmpMap.put(key, value);
				}});
			return tmpMap;
		} catch (DataAccessException e) {
			log.debug(e) ;
			throw new PreferencesException("Failed to get the user preference of the given user") ;
		}
	}
	
	/**
	 * get all of the keys in global preferences.
	 * @return The list of all the preference keys.
	 */
	public List<String> getNames()
	{			
		// There is no catch here, so Spring's unchecked DataAccessException reaches the caller
		// instead of a PreferencesException.
		return jdbcTemplate.queryForList("select PREFERENCE_pref_key from \"SHARED.PREFERENCE\" where PREFERENCE_portal_user is null",String.class);
	} 
	
	/**
	 * Retrieve the preference entries if the key pattern is matched.
	 * @param keyPattern the pattern used to look for matching keys
	 * @return The list of all the preference keys matching the key pattern.
	 */
	public List<String> getNames(String keyPattern)
	{
		if(keyPattern == null || keyPattern.trim().equals("")){
			return getNames();
		}
		
		// Matches keys of global and per-user rows alike, so the same key can appear more than
		// once. Any % or _ in keyPattern acts as a LIKE wildcard, because it is not escaped.
		String sql = "select PREFERENCE_pref_key from \"SHARED.PREFERENCE\" where PREFERENCE_pref_key like ?" ;
		String likePattern = "%"+keyPattern+"%";		
		return jdbcTemplate.queryForList(sql, new Object[]{likePattern} , String.class);
	}
	
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate)
	{
		this.jdbcTemplate = jdbcTemplate;
	}
	
	
   /**
    * Returns the version level stored with the global entry. Throws when the row is missing, the
    * version is blank, or the query fails.
    */
   public String getValueLevel(String key) throws PreferencesException
   {
	   String query = "select PREFERENCE_VERSIONING from \"SHARED.PREFERENCE\" where PREFERENCE_portal_user is null and PREFERENCE_pref_key=?";
	   String versionLevel = null;
	   try{      
		   versionLevel = jdbcTemplate.queryForObject(query, new Object[]{key},String.class);
	   } catch (DataAccessException e) {
	      log.debug(e) ;
	   }
	   if(versionLevel != null && !"".equals(versionLevel.trim())){
		   return versionLevel;
	   }
	   throw new PreferencesException("Failed to get the preference version with given key");
   }
   
   public String getValueLevel(String portalUser,String key) throws PreferencesException
   {
      String query = "select PREFERENCE_VERSIONING from \"SHARED.PREFERENCE\" where PREFERENCE_pref_key=? and PREFERENCE_PORTAL_USER=?";
      String  versionLevel = null;
 
      try{  
         versionLevel = jdbcTemplate.queryForObject(query, new Object[]{key, portalUser},String.class);
         } catch (DataAccessException e) {
           log.debug(e) ;
         }     
      
      if(versionLevel !=null && !"".equals(versionLevel.trim())){
        return versionLevel;
      }
      throw new PreferencesException("Failed to get the preference version with given key");
   }
   
   /**
    * When no non-blank version is stored, returns the current short version instead of throwing.
    * defaultValue does not affect the result.
    */
   public String getValueWithDefaultLevel(String key, String defaultValue) throws PreferencesException
   {
	   String query = "select PREFERENCE_VERSIONING from \"SHARED.PREFERENCE\" where PREFERENCE_portal_user is null and PREFERENCE_pref_key=?";
	   String versionLevel = null;
	   try{      
		   versionLevel = jdbcTemplate.queryForObject(query, new Object[]{key},String.class);
	   } catch (DataAccessException e) {
		   log.debug(e) ;
	   }
	   if(versionLevel != null && !"".equals(versionLevel.trim())){
		   return versionLevel;
	   }
	   return VersionHelper.getVersionLevel();
   }
   
   /**
    * Per-user form of the above. A null or blank user is passed to the query as is.
    */
   public String getValueWithDefaultLevel(String portalUser, String key, String defaultValue) throws PreferencesException
   {
	   String query = "select PREFERENCE_VERSIONING from \"SHARED.PREFERENCE\" where PREFERENCE_pref_key=? and PREFERENCE_PORTAL_USER=?";
      String  versionLevel = null;
 
      try{  
         versionLevel = jdbcTemplate.queryForObject(query, new Object[]{key, portalUser},String.class);
         } catch (DataAccessException e) {
           log.debug(e) ;
         }     
      
      if(versionLevel !=null && !"".equals(versionLevel.trim())){
        return versionLevel;
      }
      return VersionHelper.getVersionLevel();
   }

}
