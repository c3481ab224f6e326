/*
 * Keeps one process-wide cache service that manages named Apache JCS regions and, beside them, its
 * own list of keys per region, so that cached Cacheable objects can be found again and told to
 * destroy themselves. instance() builds the singleton lazily, and its constructor registers the
 * default region; any other region must be created with initializeRegion before put or putInGroup
 * can store into it. Every store first records the key in CacheRegionKeysControl and then writes
 * to JCS. invalidate, deinitializeRegion and deinitializeAllKeysInRegion walk those recorded keys,
 * call destroyObject, and then drop the key and the entry. shutdownService tears every region down
 * and leaves the shared region map null.
 */
package com.ibm.data.tools.shared.cache.service.impl;

import com.ibm.data.tools.shared.cache.service.CacheService;
import com.ibm.data.tools.shared.cache.service.Cacheable;
import com.ibm.data.tools.shared.cache.service.ConsoleCacheAttributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jcs.JCS;
import org.apache.jcs.access.exception.CacheException;
import org.apache.jcs.access.exception.ObjectNotFoundException;
import org.apache.jcs.engine.behavior.ICompositeCacheAttributes;

/**
 * CacheService Implementation
 */
public class CacheSeviceImpl implements CacheService
{
    private static Log log = LogFactory.getLog(CacheSeviceImpl.class);

    /**
     * The singleton returned by instance(); once set it is never replaced, not even after
     * shutdownService.
     */
    private static CacheSeviceImpl cacheService = null;//NOSONAR

    private static JCS defaultRegion = null;// NOSONAR
    /**
     * Maps each region name to its JCS instance. It is static but assigned through this in the
     * constructor, so every caller shares it.
     */
    private static ConcurrentHashMap cacheRegions;

    private static CacheRegionKeysControl cacheRegionKeysCtl;

    /**
     * Used both as the initial capacity of the key controller's map and as the value passed to
     * ConsoleCacheAttributes when initializeRegion gets null attributes.
     */
    private static final int unConfiguredMaxSize = 100;

    /**
     * This class contains an collection of the cache keys within its region assigned to 
     * the controller.
     */
    class CacheRegionKeysControl
    {
        private ConcurrentHashMap regionMap;

        public CacheRegionKeysControl() {
            this.regionMap = new ConcurrentHashMap(unConfiguredMaxSize);
        }

        /**
         * Returns the stored list itself, not a copy, or null when the region is not registered.
         */
        public Collection getRegionKeyCollection(String region) {
            ArrayList keyCollection = null;
            if (this.regionMap.containsKey(region)) {
                keyCollection = (ArrayList) this.regionMap.get(region);

            }
            return keyCollection;
        }

        public synchronized void addRegionKey(String region, Object key) {
            Collection keyCol = null;
            if (this.regionMap.containsKey(region)) {
                keyCol = getRegionKeyCollection(region);
                // For a known region, a null key is only logged, and a key already in the list is
                // skipped, so the list holds no duplicates.
                if (key == null)
                {
                    log.error("The region key provided is NULL");
                } else if (!keyCol.contains(key)) {
                    keyCol.add(key);
                }

            } else {
                keyCol = new ArrayList();
                // For a new region the list is stored even when empty, so addRegionKey(region,
                // null) simply registers the region.
                if (key != null) //Add a collection whether it contains key or not.  
                {
                    keyCol.add(key);
                }
                this.regionMap.put(region, keyCol);
            }
        }

        /**
         * An unknown region is ignored; a key that is not in the list is also a silent no-op
         * through ArrayList.remove.
         */
        public synchronized void removeRegionKey(String region, Object key) {
            Collection keyCol = null;
            if (this.regionMap.containsKey(region)) {
                keyCol = getRegionKeyCollection(region);
                if (key == null) {
                    log.error("The region key provided is NULL");
                } else {
                    keyCol.remove(key);
                }
            }
        }

        /**
         * Requires a registered region: for an unknown one getRegionKeyCollection gives null and
         * clear() throws NullPointerException.
         */
        public synchronized void disposeRegionKey(String region) {
            Collection keyCol = null;
            keyCol = getRegionKeyCollection(region);
            keyCol.clear();
            this.regionMap.remove(region);
            keyCol = null;
        }

        public void disposeAll() {
            // The ConcurrentHashMap enumeration tolerates the removals that disposeRegionKey makes
            // while it is being walked.
            Enumeration ite = this.regionMap.keys();
            while (ite.hasMoreElements()) {
                disposeRegionKey((String) ite.nextElement());
            }
        }

        public synchronized void clearRegionKey(String region) {
            Collection keyCol = null;
            keyCol = getRegionKeyCollection(region);
            keyCol.clear();
        }

        public void clearAll() {
            Enumeration ite = this.regionMap.keys();
            while (ite.hasMoreElements()) {
                clearRegionKey((String) ite.nextElement());
            }
        }

    }

    /**
     * Reached only from instance(). If JCS.getInstance throws, the error is logged and the default
     * region is left out of cacheRegions, so later calls that use it throw
     * ObjectNotFoundException.
     */
    private CacheSeviceImpl() {
        log.trace("Entry Method");
        if (cacheService == null) {
            try {
                synchronized (new byte[0]) {
                    cacheRegionKeysCtl = new CacheRegionKeysControl();
                    // A null key registers the default region with an empty key list.
                    cacheRegionKeysCtl.addRegionKey(CACHE_DEFAULT_REGION, null);
                    this.cacheRegions = new ConcurrentHashMap();
                    defaultRegion = JCS.getInstance(CACHE_DEFAULT_REGION, new ConsoleCacheAttributes());
                    this.cacheRegions.put(CACHE_DEFAULT_REGION, defaultRegion);
                }
            } catch (CacheException e) {
                log.error(e);
            }
        }
        log.trace("Exit Method, return ");
    }

    /**
     * Class-level synchronization means concurrent first calls create only one instance.
     */
    public static synchronized CacheService instance() {
        log.trace("Entry Method");
        if (cacheService == null) {
            log.trace("Exit Method, return ");
            cacheService = new CacheSeviceImpl();
        }
        log.trace("Exit Method, return ");
        return cacheService;
    }

    public synchronized JCS initializeRegion(String regionName, ICompositeCacheAttributes attrib)
            throws CacheException, Exception {
        log.trace("Entry Method");
        JCS region = null;
        // A duplicate region name throws a plain Exception instead of reusing or replacing the
        // region.
        if (this.cacheRegions.containsKey(regionName)) {
            String msg = "The region is already defined";//NOSONAR
            log.debug(msg);
            throw new Exception(msg);
        }
        if (attrib == null) {
            log.info("Cache attribute \"unConfiguredMaxSize\" was used by region: " + regionName);
            // Without attributes the region gets ConsoleCacheAttributes built from
            // unConfiguredMaxSize (100).
            region = JCS.getInstance(regionName, new ConsoleCacheAttributes(unConfiguredMaxSize));
        } else {
            region = JCS.getInstance(regionName, attrib);
        }
        // The region's key list and map entry are added only after JCS.getInstance succeeds, so a
        // failed creation registers nothing.
        cacheRegionKeysCtl.addRegionKey(regionName, null);
        this.cacheRegions.put(regionName, region);
        log.trace("Exit Method, return ");
        return region;
    }

    public synchronized void deinitializeRegion(String regionName) throws Exception {
        log.trace("Entry Method");
        JCS cache = null;
        if (this.cacheRegions.containsKey(regionName)) {
            // The region leaves cacheRegions before its objects are destroyed. If a destroyObject
            // call throws, the exception propagates, and the key list and JCS region are not
            // disposed.
            cache = (JCS) this.cacheRegions.remove(regionName);
            if (cache != null) {
                Cacheable cacheableObj;
                Collection keys = cacheRegionKeysCtl.getRegionKeyCollection(regionName);
                // Keys are cast to String, which holds for keys recorded from Cacheable.getKey.
                for (String s : (Collection<String>) keys) {
                    cacheableObj = (Cacheable) cache.get(s);
                    if (cacheableObj != null) {
                        cacheableObj.destroyObject();
                    } else {
                        log.debug("Cached Object already disposed");
                    }
                }
                cacheRegionKeysCtl.disposeRegionKey(regionName);
                cache.dispose();
            }
            log.debug("Trying to dispose the disposed cache region with name:" + regionName);
        }
        log.trace("Exit Method, return ");
    }

    /**
     * An unknown region throws ObjectNotFoundException, while a missing key in a known region
     * returns null.
     */
    public Object get(Object key, String region) throws ObjectNotFoundException {
        log.trace("Entry Method");
        JCS cache = (JCS) this.cacheRegions.get(region);
        Object oCache = null;
        if (cache == null) {
            String msg = "Required cache region was not found in cache";//NOSONAR
            log.debug(msg);
            throw new ObjectNotFoundException(msg);
        }
        if (cache.get(key) == null) {
            log.debug("Required object is not found in cache");
        } else {
            oCache = cache.get(key);
        }
        log.trace("Exit Method, return ");
        return oCache;
    }

    public synchronized Object get(Object key) throws ObjectNotFoundException {
        log.trace("Entry Method");
        Object ret = null;
        try {
            ret = get(key, CACHE_DEFAULT_REGION);
        } catch (ObjectNotFoundException e) {
            log.debug(e);
            throw (e);
        }
        log.trace("Exit Method, return ");
        return ret;
    }

    public void invalidate(Object key, String region) {
        log.trace("Entry Method");
        try {
            // Any failure here is swallowed: an unknown region, a non-Cacheable value
            // (ClassCastException) or a throwing destroyObject. In that last case the key stays
            // tracked and the entry stays in JCS, because both removals come after destroyObject.
            Cacheable cacheableObj = (Cacheable) get(key, region);
            if (cacheableObj != null) {
                cacheableObj.destroyObject();
                cacheRegionKeysCtl.removeRegionKey(region, key);
                getRegionCache(region).remove(key);
            } else {
                // When nothing is stored under the key, the tracked key list is left unchanged.
                log.error("Cached object has already been disposed before invalidation");
            }
        } catch (ObjectNotFoundException e) {
            log.debug(e);// logged only, not rethrown
        } catch (Exception e) {
            log.debug(e);// logged only, not rethrown
        }
        log.trace("Exit Method, return ");
    }

    public synchronized void invalidate(Object key) {
        log.trace("Entry Method");
        invalidate(key, CACHE_DEFAULT_REGION);
        log.trace("Exit Method, return ");
    }

    public void put(Cacheable cacheableObject) throws CacheException, ObjectNotFoundException {
        log.trace("Entry Method");
        // A Cacheable whose getRegion() is null goes to the default region.
        String region = regionOf(cacheableObject);
        if (this.cacheRegions.containsKey(region) == false) {
            String exceptMsg = "Specified cache region was not found. Initialize a new region: "
                    + cacheableObject.getRegion() + " first";
            throw new ObjectNotFoundException(exceptMsg);
        }

        JCS cache = (JCS) this.cacheRegions.get(region);
        if (cache != null) {
            // Uses the same monitor as the controller's synchronized methods, so tracking and
            // storing happen as one step for them. If cache.put throws, the key has already been
            // recorded.
            synchronized (cacheRegionKeysCtl) {
                cacheRegionKeysCtl.addRegionKey(region, cacheableObject.getKey());
                cache.put(cacheableObject.getKey(), cacheableObject);
            }
            log.trace("Exit Method, return ");
        } else {
            throw new ObjectNotFoundException("Reqired cache region was not found: " + cacheableObject.getRegion());
        }

    }

    public void startService() {
        log.trace("Entry Method");
        log.info("CacheService started!");
        log.trace("Exit Method, return ");
    }

    public void shutdownService() throws Exception {
        log.trace("Entry Method");
        log.info("CacheService stopped!");
        // deinitializeRegion removes each entry during this walk, which the ConcurrentHashMap
        // enumeration permits. An exception from any region stops the walk and skips the clear
        // below.
        Enumeration e = this.cacheRegions.keys();
        while (e.hasMoreElements()) {
            deinitializeRegion((String) (e.nextElement()));
        }
        this.cacheRegions.clear();
        // After this, instance() still returns this same object, but its region map is null.
        this.cacheRegions = null;
        log.trace("Exit Method, return ");
    }

    public Set getGroupKeys(String groupName, String region) throws ObjectNotFoundException {
        log.trace("Entry Method");
        JCS cache = getRegionCache(region);
        log.trace("Exit Method, return ");
        // Delegates to JCS. An unknown region throws ObjectNotFoundException from getRegionCache.
        return cache.getGroupKeys(groupName);
    }

    public Object getFromGroup(Object key, String groupName, String region) throws ObjectNotFoundException {
        log.trace("Entry Method");
        Object ret = null;
        // getRegionCache throws instead of returning null, so a miss here can only come from the
        // group lookup.
        JCS cacheRegion = getRegionCache(region);
        if (cacheRegion != null) {
            ret = cacheRegion.getFromGroup(key, groupName);
        }
        if (ret == null) {
            log.debug("Required object was not found in cache region");
        }
        log.trace("Exit Method, return ");
        return ret;
    }

    private JCS getRegionCache(Cacheable cachableObj) throws ObjectNotFoundException {
        log.trace("Entry Method");
        JCS region = null;
        if (this.cacheRegions.containsKey(regionOf(cachableObj)) == false) {
            String exceptMsg = "Specified cache region was not found. Initialize a new region: " + cachableObj.getRegion()
                    + " first";
            throw new ObjectNotFoundException(exceptMsg);
        }

        region = (JCS) this.cacheRegions.get(regionOf(cachableObj));
        log.trace("Exit Method, return ");
        return region;
    }

    /** The region of a cacheable object: the default region when it names none. */
    private static String regionOf(Cacheable cachableObj) {
        // Example: a Cacheable whose getRegion() returns null resolves to CACHE_DEFAULT_REGION,
        // while one returning "reports" stays in "reports".
        return cachableObj.getRegion() == null ? CACHE_DEFAULT_REGION : cachableObj.getRegion();
    }

    private JCS getRegionCache(String regionName) throws ObjectNotFoundException {
        log.trace("Entry Method");
        JCS region = (JCS) this.cacheRegions.get(regionName);//NOSONAR
        if (region == null) {
            region = (JCS) this.cacheRegions.get(regionName);//NOSONAR
            String msg = "Required cache region was not found in cache";//NOSONAR
            if (region == null) {
                throw new ObjectNotFoundException(msg);
            }
        }
        log.trace("Exit Method, return ");
        return region;
    }

    public void putInGroup(Cacheable object, String groupName) throws CacheException {
        log.trace("Entry Method");
        // The region comes from the object itself through regionOf. A missing region throws
        // ObjectNotFoundException, which the throws clause accepts as a kind of CacheException.
        JCS cacheRegion = getRegionCache(object);
        if (cacheRegion != null) {
            synchronized (cacheRegionKeysCtl) {
                cacheRegionKeysCtl.addRegionKey(regionOf(object), object.getKey());
                cacheRegion.putInGroup(object.getKey(), groupName, object);
            }
            log.trace("Exit Method, return ");
        } else {
            throw new ObjectNotFoundException("Required cache region was not found: " + object.getRegion());
        }
    }

    /**
     * The explicit region overrides the object's own getRegion(), and the key is tracked under
     * that region.
     */
    public void putInGroup(Cacheable object, String groupName, String region) throws CacheException {
        log.trace("Entry Method");
        JCS cacheRegion = getRegionCache(region);
        if (cacheRegion != null) {
            synchronized (cacheRegionKeysCtl) {
                cacheRegionKeysCtl.addRegionKey(region, object.getKey());
                cacheRegion.putInGroup(object.getKey(), groupName, object);
            }
            log.trace("Exit Method, return ");
        } else {
            throw new ObjectNotFoundException("Required cache region was not found: " + object.getRegion());
        }
    }

    public Collection getRegionKeys(String regionName) {
        // Returns the live list, which later puts and invalidations change, or null for an unknown
        // region.
        return cacheRegionKeysCtl.getRegionKeyCollection(regionName);

    }

    public void deinitializeAllKeysInRegion(String regionName) throws ObjectNotFoundException {

        if (this.cacheRegions.containsKey(regionName)) {
            // The list is copied because invalidate removes keys from the original while this loop
            // runs.
            for (Object key : new ArrayList(cacheRegionKeysCtl.getRegionKeyCollection(regionName))) {
                invalidate(key, regionName);
            }
            // Clears keys that invalidate left behind but keeps the region registered. Example:
            // with keys [a, b], where b's destroyObject throws, a is removed by invalidate and b
            // only here, while b's object stays in JCS.
            cacheRegionKeysCtl.clearRegionKey(regionName);
        } else {
            String msg = "Required object was not in cache";
            log.debug(msg);
            throw new ObjectNotFoundException(msg);
        }
    }

}
