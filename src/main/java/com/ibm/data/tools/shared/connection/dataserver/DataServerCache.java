/*
 * Implements Cacheable with empty bodies. createObject, getKey and getRegion each return null and
 * destroyObject does nothing, so callers get no object, key or region from it.
 */
package com.ibm.data.tools.shared.connection.dataserver;

import com.ibm.data.tools.shared.cache.service.Cacheable;

import java.util.Properties;

public class DataServerCache implements Cacheable{

    @Override
    public Cacheable createObject(Properties messages) throws NullPointerException {
        return null;
    }

    @Override
    public void destroyObject() throws Exception {
    }

    @Override
    public String getKey() throws NullPointerException {
        return null;
    }

    @Override
    public String getRegion() {
        return null;
    }

}
