/*
 * Builds JCS region attributes with preset defaults: at most 500 objects, the memory shrinker
 * running every 3600 seconds, and remote caching off. The no-argument constructor applies all four
 * defaults, while the second lets the caller pick the object limit and keeps the other three.
 */
package com.ibm.data.tools.shared.cache.service;

import org.apache.jcs.engine.CompositeCacheAttributes;

/**
 * Implementation of CacheAttributes for use by JCS.
 */
public class ConsoleCacheAttributes extends CompositeCacheAttributes {
    private static final long serialVersionUID = 6182756824721884635L;

    private static final int CACHE_DEFAULT_MAXOBJECT = 500;

    private static final boolean CACHE_DEFAULT_USE_SHRINKER = true;

    /**
     * 3600 seconds means the shrinker runs once an hour.
     */
    private static final long CACHE_DEFAULT_SHRINKER_INTERVAL_SECONDS = 3600;

    public static final boolean CACHE_DEFAULT_USE_REMOTE = false;

    /** 
     * constructor. 
     */
    public ConsoleCacheAttributes() {
        super();

        this.setMaxObjects(CACHE_DEFAULT_MAXOBJECT);
        this.setUseMemoryShrinker(CACHE_DEFAULT_USE_SHRINKER);
        this.setShrinkerIntervalSeconds(CACHE_DEFAULT_SHRINKER_INTERVAL_SECONDS);
        this.setUseRemote(CACHE_DEFAULT_USE_REMOTE);
    }

    /**
     * @param atMaxObject The maximum number of objects in the region
     */
    public ConsoleCacheAttributes(int atMaxObject) {
        super();
        // The caller's limit goes to the superclass setter unchanged, with no range check here.
        this.setMaxObjects(atMaxObject);
        this.setUseMemoryShrinker(CACHE_DEFAULT_USE_SHRINKER);
        this.setShrinkerIntervalSeconds(CACHE_DEFAULT_SHRINKER_INTERVAL_SECONDS);
        this.setUseRemote(CACHE_DEFAULT_USE_REMOTE);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The subclass declares no instance fields of its own, so narrowing the superclass result
        // is all the clone needs.
        ConsoleCacheAttributes ca = (ConsoleCacheAttributes) super.clone();

        return ca;
    }
}
