package com.ibm.data.tools.shared.cache.service;

import java.io.Serializable;
import java.util.Properties;

/**
 * Interface to handle object disposal of cacheable objects
 */
public interface Cacheable extends Serializable
{
    /**
     * Returns the cached object key. This key has to be unique in a region.
     * @return The cached object key
     * @throws NullPointerException
     * @see CacheService            
     */
    public String getKey() throws NullPointerException;

    /**
     * Returns the cached object's region name. 
     * @return The region unique name
     * @see CacheService            
     */
    public String getRegion();

    public Cacheable createObject(Properties props) throws NullPointerException;

    /**
     * This is a callback method called by the CacheService framework when the CacheService.invalidate() 
     * method called for the Cacheable object. This method has to contain all the invalidation logic of 
     * the cached object.
     */
    public void destroyObject() throws Exception;

}
