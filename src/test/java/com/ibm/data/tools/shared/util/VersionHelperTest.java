/*
 * Checks how dotted version levels and build levels of the form version-bNumber compare, including
 * the INVALID result for malformed or null input and the build level the helper reports.
 */
package com.ibm.data.tools.shared.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionHelperTest {

	@Test
	public void comparesVersionLevels() {
		assertEquals(VersionHelper.COMPARISON_EQUAL, VersionHelper.compareCurrentVersionLevel("1.1.1.0", "1.1.1.0"));
		assertEquals(VersionHelper.COMPARISON_BIGGER, VersionHelper.compareCurrentVersionLevel("1.2.0.0", "1.1.9.9"));
		// Parts compare as numbers, so 1 is smaller than 10 in the third place.
		assertEquals(VersionHelper.COMPARISON_SMALLER, VersionHelper.compareCurrentVersionLevel("1.1.1.0", "1.1.10.0"));
		// When one level is a prefix of the other, the longer one is bigger.
		assertEquals(VersionHelper.COMPARISON_BIGGER, VersionHelper.compareCurrentVersionLevel("1.1.1", "1.1"));
		assertEquals(VersionHelper.COMPARISON_SMALLER, VersionHelper.compareCurrentVersionLevel("1.1", "1.1.1"));
		// A non-numeric part or a null level gives INVALID instead of an exception.
		assertEquals(VersionHelper.COMPARISON_INVALID, VersionHelper.compareCurrentVersionLevel("1.x", "1.1"));
		assertEquals(VersionHelper.COMPARISON_INVALID, VersionHelper.compareCurrentVersionLevel(null, "1.1"));
	}

	@Test
	public void comparesBuildLevels() {
		assertEquals("1.1.1.0-b114", VersionHelper.getBuildLevel());
		assertEquals(VersionHelper.COMPARISON_BIGGER, VersionHelper.compareCurrentBuildLevel("1.1.1.0-b115", "1.1.1.0-b114"));
		// Build numbers compare as numbers: 99 < 114, although "b99" sorts after "b114" as text.
		assertEquals(VersionHelper.COMPARISON_SMALLER, VersionHelper.compareCurrentBuildLevel("1.1.1.0-b99", "1.1.1.0-b114"));
		assertEquals(VersionHelper.COMPARISON_SMALLER, VersionHelper.compareCurrentBuildLevel("1.1.0.9-b200", "1.1.1.0-b114"));
		// A level without the -b build suffix cannot be compared as a build level.
		assertEquals(VersionHelper.COMPARISON_INVALID, VersionHelper.compareCurrentBuildLevel("1.1.1.0", "1.1.1.0-b114"));
	}
}
