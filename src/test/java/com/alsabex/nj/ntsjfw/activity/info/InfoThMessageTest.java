/*
 * Opens the notices screen from the menu and checks the notice list. It then opens one notice's
 * detail screen, which sends that notice's ggId, and switches to the channel-depth tab to check
 * its list. RefreshListView rows and detail views are read with ShortMessageTest's row and text
 * helpers.
 */
package com.alsabex.nj.ntsjfw.activity.info;

import static com.alsabex.nj.ntsjfw.activity.info.ShortMessageTest.row;
import static com.alsabex.nj.ntsjfw.activity.info.ShortMessageTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alsabex.nj.androidFramework.widget.RefreshListView;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;

import org.junit.Test;

/** 特货公告: the notices, one notice in full, and the channel depths. */
public class InfoThMessageTest extends SjfwTestCase {

	@Test
	public void listsTheNoticesOpensOneAndShowsTheChannelDepths() {
		HomeMenu menu = login();
		menu.findViewById(R.id.login_btn_thgg).performClick();
		InfoThMessage screen = next(menu, InfoThMessage.class);
		RefreshListView notices = screen.findViewById(R.id.info_thggmessage_lva);
		// Waits for both an adapter and no footer view before counting, so the count is not read
		// while loading is still shown.
		waitFor("notices", () -> notices.getAdapter() != null && notices.getFooterViewsCount() == 0);
		assertEquals("a notice without a time is left out", 2, notices.getCount());
		assertEquals("长江口航道维护疏浚公告", row(notices, 0, R.id.message_title));

		notices.performItemClick(null, 0, 0);
		View notice = next(screen, MsgThggxx.class).getWindow().getDecorView();
		assertEquals("GG001", server.last("/jj!an.a").get("ggId"));
		// The 11-character title from the list row appears on the detail screen as its first 9
		// characters followed by "...".
		assertEquals("长江口航道维护疏浚...", text(notice, R.id.txt_title));
		assertEquals("2024-05-10 08:00:00", text(notice, R.id.msg_lbl_time));
		assertEquals("5月12日至5月20日长江口航道维护疏浚，过往船舶注意避让。", text(notice, R.id.msg_lbl_neirong).trim());

		RefreshListView depths = screen.findViewById(R.id.info_thggmessage_lvb);
		screen.findViewById(R.id.id_tab_look_hdsw).performClick();
		waitFor("depths", () -> depths.getAdapter() != null);
		assertEquals(2, depths.getCount());
		assertEquals("南通至江阴段", row(depths, 0, R.id.message_title));
		// The depth value follows the label with three spaces of padding, exactly as the literal
		// expects.
		assertEquals("航道水深小于等于   6.5米", row(depths, 0, R.id.messagesw_time));
	}
}
