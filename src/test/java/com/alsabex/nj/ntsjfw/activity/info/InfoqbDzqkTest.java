package com.alsabex.nj.ntsjfw.activity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListAdapter;

import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;

import org.junit.Test;

/** 全部电子航单: every lock's waiting counts, the ship's lock highlighted. */
public class InfoqbDzqkTest extends SjfwTestCase {

	@Test
	public void listsEveryLockAndMarksWhereTheShipWaits() {
		server.find("ships", "cbId", "CB001").put("sbzt", "1");
		HomeMenu menu = login();
		menu.findViewById(R.id.login_btn_dzqk).performClick();
		InfoDzqk dzqk = next(menu, InfoDzqk.class);
		dzqk.findViewById(R.id.dzqk_btn_qbdzqk).performClick();
		InfoqbDzqk all = next(dzqk, InfoqbDzqk.class);
		waitForRequest("/jj!ao.a");
		ListAdapter rows = all.getListView().getAdapter();
		assertEquals(3, rows.getCount());
		View dg = rows.getView(0, null, all.getListView());
		assertEquals("东港船闸", InfoDzqkTest.text(dg, R.id.common_title));
		assertEquals("3", InfoDzqkTest.text(dg, R.id.common_info_1));
		assertEquals("0", InfoDzqkTest.text(dg, R.id.common_info_3));
		assertEquals("2", InfoDzqkTest.text(dg, R.id.common_info_2));
		assertEquals("1", InfoDzqkTest.text(dg, R.id.common_info_4));
		assertNotNull(dg.findViewById(R.id.common_layout_2));
		assertNull(rows.getView(1, null, all.getListView()).findViewById(R.id.common_layout_2));
	}
}
