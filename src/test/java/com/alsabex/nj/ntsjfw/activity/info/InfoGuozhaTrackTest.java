/*
 * Opens the passage-history screen from the menu and checks its two tabs by the request each
 * sends. The all-passages tab sends dataflag 1 and fills the second list. The three-months tab
 * sends dataflag 0, and with nothing returned, neither list has an adapter. Rows are read through
 * InfoDzqkTest.text.
 */
package com.alsabex.nj.ntsjfw.activity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;

import org.junit.Test;

/** 过闸轨迹: the ship's passages, last three months and all. */
public class InfoGuozhaTrackTest extends SjfwTestCase {

	@Test
	public void tabsListThePassagesOfTheirRange() {
		HomeMenu menu = login();
		menu.findViewById(R.id.login_btn_gzgj).performClick();
		InfoGuozhaTrack track = next(menu, InfoGuozhaTrack.class);
		// The screen sends a request as soon as it opens. Waiting for it here means the
		// server.last checks below see the tab's request, not this one.
		waitForRequest("/jj!ak.a");
		ListView three = track.findViewById(R.id.gzgj_titlelista);
		ListView all = track.findViewById(R.id.gzgj_titlelistb);

		track.findViewById(R.id.id_tab_look_ll).performClick();
		waitFor("all passages", () -> all.getAdapter() != null);
		assertEquals("1", server.last("/jj!ak.a").get("dataflag"));
		assertEquals(2, all.getAdapter().getCount());
		View first = all.getAdapter().getView(0, null, all);
		assertEquals("海安船闸", InfoDzqkTest.text(first, R.id.track_item_czs_txt));
		// The fee is formatted with a yen sign, a space and two decimals.
		assertEquals("\u00A5 320.00", InfoDzqkTest.text(first, R.id.track_item_gzf));
		assertEquals("2025-06-11 10:05:40", InfoDzqkTest.text(first, R.id.track_item_gzsj));
		// The second passage has no fee, and its fee field is empty rather than showing a zero
		// amount.
		assertEquals("", InfoDzqkTest.text(all.getAdapter().getView(1, null, all), R.id.track_item_gzf));

		// nothing in the last three months: both lists are cleared
		track.findViewById(R.id.id_tab_chat_ll).performClick();
		waitFor("lists cleared", () -> all.getAdapter() == null);
		assertEquals("0", server.last("/jj!ak.a").get("dataflag"));
		assertNull(three.getAdapter());
	}
}
