package com.ibm.data.tools.shared.cache.service;

import java.util.Collection;
import java.util.Set;

import org.apache.jcs.JCS;
import org.apache.jcs.access.exception.CacheException;
import org.apache.jcs.access.exception.ObjectNotFoundException;
import org.apache.jcs.engine.behavior.ICompositeCacheAttributes;

/**
 * CacheService Usage: 
 * A DSAC cache service must implement interface {@link Cacheable}
 * Run Time : 
 * A cacheable object may put itself into its region through :
 * "{@link CacheService}.put({@link Cacheable} object);". 
 *  The object will be invalidated through :
 * "{@link CacheService}.invalidate(Object key, String region);"
 */
public interface CacheService
{
    /**
     * Name of the region the implementation creates when it is first built, so this region exists
     * without a call to initializeRegion. Objects whose getRegion() is null are stored here by put
     * and by the two-argument putInGroup. get(key) and invalidate(key) read from and remove from
     * this region. Calling initializeRegion with this name throws, because the name is already
     * registered. shutdownService disposes it along with every other region.
     */
    static final String CACHE_DEFAULT_REGION = "DSAC_DEFAULT_REGION"; //$NON-NLS-1$

    /**
     * Invalidate a previously cached object
     * @param region The cache object region name
     * @param key The cached object key
     */
    public void invalidate(Object key, String region);

    /**
      * Invalidate a previously cached object
      * @param key The cached object key
      */
    public void invalidate(Object key);

    /**
     * Get a region specific cached object
     * @param key The object key
     * @param region The region unique name
     * @return The cached object
     * @throws ObjectNotFoundException      
     */
    public Object get(Object key, String region) throws ObjectNotFoundException;

    /**
     * Get the cached object
     * @param key The object key
     * @return The object
     * @throws ObjectNotFoundException      
     */
    public Object get(Object key) throws ObjectNotFoundException;

    /**
     * Initialize a cache region which could be used to organize cached objects
     * @param regionName The region unique name
     * @param attrib The region attributes, or null for the default ones
     * @return The JCS reference. 
     * The underlying component is apache.JCS
     * @throws CacheException      
     */
    JCS initializeRegion(String regionName, ICompositeCacheAttributes attrib) throws CacheException, Exception;

    /**
     * Dispose of a cache region. A disposed region will be made inaccessible 
     * until it is re-initialized. 
     * @param regionName The region unique name
     * @throws Exception 
     */
    public void deinitializeRegion(String regionName) throws Exception;

    /**
     * Get all the cached keys of objects within a group 
     * @param groupName 
     * @param region The region unique name
     * @return The a set of cache keys
     * @throws ObjectNotFoundException if the region is not initialized
     */
    public Set getGroupKeys(String groupName, String region) throws ObjectNotFoundException;

    /**
     * Get an object in cache by the key and group information
     * @param key The cached object key
     * @param groupName The group unique name
     * @param region The region unique name
     * @return The key map to object(s)
     * @throws ObjectNotFoundException
     */
    public Object getFromGroup(Object key, String groupName, String region) throws ObjectNotFoundException;

    /**
     * Tag an object within a group. 
     * @param object The object to tag in the group
     * @param groupName The group name
     * @throws CacheException
     */
    public void putInGroup(Cacheable object, String groupName) throws CacheException;

    /**
     * Tag an object within a group. Groups can share their names in different region. 
     * @param object The object to tag in the group
     * @param groupName The group name
     * @param region The region unique name
     * @throws CacheException
     */
    public void putInGroup(Cacheable object, String groupName, String region) throws CacheException;

    /**
     * Cache a key/object pair into a previously initialized cache region (using initializeRegion). 
     * The underlying component used to cache it is apache.JCS
     * 
     * @param cachedObject The object to be cached
     * @throws CacheException
     */
    public void put(Cacheable cachedObject) throws CacheException, ObjectNotFoundException;

    /**
     * Start the Cache service and log a message. 
     */
    public void startService();

    /**
     * Dispose of the cache by iterating each registered cache region and disposing 
     * of them one by one. 
     **/
    public void shutdownService() throws Exception;

    /**
    * Get all the cached objects keys within a region 
    * @param regionName 
    * @return The a set of cache keys
    */
    public Collection getRegionKeys(String regionName);

    /**
     * Disposes all the cache objects in a region. This method does not dispose the region per se
     * @param regionName 
     */
    public void deinitializeAllKeysInRegion(String regionName) throws ObjectNotFoundException;

}
