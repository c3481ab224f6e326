/*
 * Uses the singleton from CacheSeviceImpl.instance() with Entry, a Cacheable that returns itself
 * from createObject and records whether destroyObject was called. One test follows a region from
 * initializeRegion through put, get, group storage, invalidation and both kinds of
 * deinitialisation, checking that each removal destroys the object it drops. The other test checks
 * that a region that was never initialised is refused with ObjectNotFoundException.
 */
package com.ibm.data.tools.shared.cache.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.data.tools.shared.cache.service.CacheService;
import com.ibm.data.tools.shared.cache.service.Cacheable;

import java.util.Properties;

import org.apache.jcs.access.exception.ObjectNotFoundException;
import org.junit.Test;

public class CacheSeviceImplTest {

	/**
	 * Carries its own key and region; the destroyed flag lets a test see that the cache called
	 * destroyObject when it dropped the entry.
	 */
	static class Entry implements Cacheable {
		private static final long serialVersionUID = 1L;
		final String key;
		final String region;
		boolean destroyed;

		Entry(String key, String region) {
			this.key = key;
			this.region = region;
		}

		public String getKey() {
			return key;
		}

		public String getRegion() {
			return region;
		}

		public Cacheable createObject(Properties props) {
			return this;
		}

		public void destroyObject() {
			destroyed = true;
		}
	}

	private final CacheService cache = CacheSeviceImpl.instance();

	@Test
	public void regionKeepsAndInvalidatesObjects() throws Exception {
		cache.initializeRegion("TEST_REGION", null);
		Entry entry = new Entry("k1", "TEST_REGION");
		cache.put(entry);
		// Putting the same object twice under one key still gives back the same instance.
		cache.put(entry);
		assertSame(entry, cache.get("k1", "TEST_REGION"));
		assertTrue(cache.getRegionKeys("TEST_REGION").contains("k1"));

		cache.invalidate("k1", "TEST_REGION");
		assertTrue(entry.destroyed);
		assertNull(cache.get("k1", "TEST_REGION"));
		assertFalse(cache.getRegionKeys("TEST_REGION").contains("k1"));

		// An entry whose region is the default constant, or null, is found by get with the key
		// alone.
		Entry inDefault = new Entry("k2", CacheService.CACHE_DEFAULT_REGION);
		cache.put(inDefault);
		assertSame(inDefault, cache.get("k2"));
		Entry withoutRegion = new Entry("k5", null);
		cache.put(withoutRegion);
		assertSame(withoutRegion, cache.get("k5"));

		Entry grouped = new Entry("k4", "TEST_REGION");
		// An object put in a group is found through the group lookup and also appears among the
		// region's keys.
		cache.putInGroup(grouped, "group", "TEST_REGION");
		assertSame(grouped, cache.getFromGroup("k4", "group", "TEST_REGION"));
		assertTrue(cache.getRegionKeys("TEST_REGION").contains("k4"));

		Entry cleared = new Entry("k6", "TEST_REGION");
		cache.put(cleared);
		// Clearing all keys destroys the objects, but the region stays usable: k3 can still be put
		// in it before deinitializeRegion destroys that one too.
		cache.deinitializeAllKeysInRegion("TEST_REGION");
		assertTrue(cleared.destroyed);
		assertNull(cache.get("k6", "TEST_REGION"));

		Entry other = new Entry("k3", "TEST_REGION");
		cache.put(other);
		cache.deinitializeRegion("TEST_REGION");
		assertTrue(other.destroyed);
	}

	@Test
	public void unknownRegionIsRefused() throws Exception {
		try {
			// put names the missing region in its message, while get and getGroupKeys throw with a
			// fixed message.
			cache.put(new Entry("k", "NO_SUCH_REGION"));
			fail();
		} catch (ObjectNotFoundException e) {
			assertTrue(e.getMessage().contains("NO_SUCH_REGION"));
		}
		try {
			cache.get("k", "NO_SUCH_REGION");
			fail();
		} catch (ObjectNotFoundException e) {
			assertEquals("Required cache region was not found in cache", e.getMessage());
		}
		try {
			cache.getGroupKeys("group", "NO_SUCH_REGION");
			fail();
		} catch (ObjectNotFoundException e) {
			assertEquals("Required cache region was not found in cache", e.getMessage());
		}
	}
}
