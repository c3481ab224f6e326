/*
 * Exercises global and per-user preference values through the PreferencesHelper singleton. Its
 * state is shared by all tests, so each test uses its own "test." keys and resets what it sets. A
 * reset value reads as null, and asking the level of a missing key throws.
 */
package com.ibm.data.tools.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class PreferencesHelperTest {

	private final PreferencesHelper preferences = PreferencesHelper.getInstance();

	@Test
	public void globalValuesAreSetOverwrittenAndReset() {
		preferences.setValue("test.global.refresh", "30");
		preferences.setValue("test.global.refresh", "60");
		assertEquals("60", preferences.getValue("test.global.refresh"));
		assertEquals("1.1.1.0", preferences.getValueLevel("test.global.refresh"));

		preferences.resetValue("test.global.refresh");
		assertNull(preferences.getValue("test.global.refresh"));
		// After the reset the key is missing, so the supplied default is returned.
		assertEquals("none", preferences.getValueWithDefault("test.global.refresh", "none"));
	}

	@Test
	public void userValuesAreKeptPerUser() {
		preferences.setValue("alice", "test.user.theme", "dark");
		preferences.setValue("alice", "test.user.theme", "light");
		preferences.setValue("bob", "test.user.page", "health");
		assertEquals("light", preferences.getValue("alice", "test.user.theme"));
		assertNull(preferences.getValue("bob", "test.user.theme"));
		assertEquals("health", preferences.getMap("bob").get("test.user.page"));
		assertEquals("1.1.1.0", preferences.getValueLevel("alice", "test.user.theme"));
		// A prefix search of names covers user values of all users: alice's theme and bob's page
		// both appear.
		assertEquals(new HashSet<String>(Arrays.asList("test.user.theme", "test.user.page")),
				new HashSet<String>(preferences.getNames("test.user.")));

		preferences.resetValue("alice", "test.user.theme");
		assertNull(preferences.getValue("alice", "test.user.theme"));
		assertEquals("health", preferences.getValue("bob", "test.user.page"));
		preferences.resetValue("bob", "test.user.page");
		// With both users' keys reset, no name under the prefix remains.
		assertTrue(preferences.getNames("test.user.").isEmpty());
	}

	@Test
	public void globalValueIsReadBesideAUserValueOfTheSameKey() {
		preferences.setValue("test.shared.refresh", "60");
		preferences.setValue("frank", "test.shared.refresh", "15");
		assertEquals("60", preferences.getValue("test.shared.refresh"));
		assertEquals("1.1.1.0", preferences.getValueLevel("test.shared.refresh"));
		assertEquals("15", preferences.getValue("frank", "test.shared.refresh"));
		// The key is set globally and for frank, yet it appears once among the global names.
		assertEquals(1, Collections.frequency(preferences.getNames(), "test.shared.refresh")); // the global keys only
		preferences.resetValue("frank", "test.shared.refresh");
		preferences.resetValue("test.shared.refresh");
	}

	@Test(expected = PreferencesException.class)
	public void levelOfMissingValueIsRefused() {
		// A key with no value has no level, so the helper throws instead of returning null.
		preferences.getValueLevel("test.missing");
	}
}
