package com.alsabex.nj.ntsjfw.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alsabex.nj.ntsjfw.entity.TCache;
import com.alsabex.nj.ntsjfw.entity.TXtzd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The app's caches and dictionaries through the FinalDb stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SjfwDatabaseTest {
	private SjfwDatabase database;

	@Before
	public void open() throws Exception {
		for (String name : new String[] { "db", "dao" }) {
			Field field = SjfwDatabase.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		database = SjfwDatabase.getDatabase(RuntimeEnvironment.getApplication());
	}

	@Test
	public void cacheIsSavedFoundUpdatedAndDeleted() {
		TCache cache = new TCache();
		cache.setType("SBXX1");
		cache.setContent("{\"cmch\":\"苏货1\"}");
		database.saveCache(cache);
		TCache found = database.getCacheByType("SBXX1");
		assertEquals("苏货1", found.toJSONObject().getString("cmch"));
		found.setContent("{\"cmch\":\"苏货2\"}");
		database.updateCache(found);
		assertEquals("苏货2", database.getCacheByType("SBXX1").toJSONObject().getString("cmch"));
		database.delCache(found);
		assertNull(database.getCacheByType("SBXX1"));
	}

	@Test
	public void dictionaryIsFoundByKeyParentAndId() {
		TXtzd cargo = xtzd("h1", "煤炭", "YJHZ", null);
		database.saveXtzdS(Arrays.asList(cargo, xtzd("h2", "原煤", "EJHZ", "h1"), xtzd("q1", "南京", "YJQQD", null)));
		assertEquals(1, database.getXtzdSByKey("YJHZ").size());
		assertEquals("原煤", database.getXtzdSByParentId("h1").get(0).getXtzdMc());
		cargo.setXtzdMc("煤");
		database.updateXtzd(cargo);
		assertEquals("煤", database.getXtzdById("h1").getXtzdMc());
		database.delXtzdByKey("YJHZ");
		assertEquals(0, database.getXtzdSByKey("YJHZ").size());
		assertEquals(1, database.getXtzdSByKey("YJQQD").size());
	}

	@Test
	public void quotesInAKeyStayInsideTheCondition() {
		database.saveXtzd(xtzd("x", "甲", "A'B", null));
		assertEquals(1, database.getXtzdSByKey("A'B").size());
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
