/*
 * Tests the app's dictionary lookup by key in SjfwDatabase. Both static singletons are reset
 * before each test, so each test starts from a newly built database.
 */
package com.alsabex.nj.ntsjfw.common;

import static org.junit.Assert.assertEquals;

import com.alsabex.nj.ntsjfw.entity.TXtzd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The app's dictionary lookups through the FinalDb stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SjfwDatabaseTest {
	private SjfwDatabase database;

	@Before
	public void open() throws Exception {
		// Clearing the static fields db and dao makes getDatabase build a new instance instead of
		// reusing one left from an earlier test.
		for (String name : new String[] { "db", "dao" }) {
			Field field = SjfwDatabase.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		database = SjfwDatabase.getDatabase(RuntimeEnvironment.getApplication());
	}

	@Test
	public void quotesInAKeyStayInsideTheCondition() {
		database.saveXtzd(xtzd("x", "甲", "A'B", null));
		assertEquals(1, database.getXtzdSByKey("A'B").size());
		// This key closes the quote and adds a clause that is always true; it is expected to match
		// no row, so the key is compared only as a whole value.
		assertEquals(0, database.getXtzdSByKey("' OR '1'='1").size());
	}

	private static TXtzd xtzd(String id, String mc, String key, String parentId) {
		TXtzd xtzd = new TXtzd();
		xtzd.setXtzdId(id);
		xtzd.setXtzdMc(mc);
		xtzd.setXtzdKey(key);
		xtzd.setParentId(parentId);
		return xtzd;
	}
}
