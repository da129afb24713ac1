/*
 * Drives InfoDzqk from HomeMenu against the test server and checks the dispatch screen in three
 * cases. With a declaration on file, it shows the ship's lock, numbers, queue state and ships
 * ahead, and a refresh re-reads the queue. With no declaration, the block is hidden and a toast
 * appears. When the server does not know the ship, an invalid-terminal toast appears. Every test
 * reaches the screen through openDzqk after login.
 */
package com.alsabex.nj.ntsjfw.activity.info;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;

import org.junit.Test;

/** 电子航单: the ship's dispatch and queue, from HomeMenu. */
public class InfoDzqkTest extends SjfwTestCase {

	/**
	 * Reads the text of a TextView found under any view, including a list row built by getView. It
	 * casts without checking, so the id must name a TextView that exists under parent.
	 * InfoGuozhaTrackTest and InfoqbDzqkTest use it too.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the menu's dispatch button and returns the InfoDzqk that next finds started from the
	 * menu. The menu must come from a completed login.
	 */
	InfoDzqk openDzqk(HomeMenu menu) {
		menu.findViewById(R.id.login_btn_dzqk).performClick();
		return next(menu, InfoDzqk.class);
	}

	@Test
	public void showsTheShipsQueueAndReloads() throws Exception {
		fileDeclaration("{cbId:'CB001',ngczs:'海安',hx:'2',cdxx:['CB101'],sbzt:'1'}");
		InfoDzqk dzqk = openDzqk(login());
		View screen = dzqk.getWindow().getDecorView();
		// The screen fills after the reply arrives, so the test waits for the queue count to read
		// 3 before checking the other fields.
		waitFor("queue", () -> "3".equals(text(screen, R.id.dzqk_lbl_num)));
		assertEquals("海安船闸(下行)", text(screen, R.id.dzqk_detail_dgcz));
		assertEquals("HA20261216011", text(screen, R.id.dzqk_detail_djh));
		assertEquals("普通队列中", text(screen, R.id.dzqk_lbl_zzdl));
		assertEquals("HA20261216002", text(screen, R.id.dzqk_detail_dqddh));
		assertEquals("3", text(screen, R.id.common_info_3));
		assertEquals("2", text(screen, R.id.common_info_4));
		assertEquals(View.GONE, screen.findViewById(R.id.common_rel_1).getVisibility());
		ListAdapter rows = dzqk.getListView().getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("普通", text(rows.getView(0, null, dzqk.getListView()), R.id.info_lbl_dczz));
		assertEquals("4", text(rows.getView(0, null, dzqk.getListView()), R.id.dzqk_detail_dczz));

		// the first ship ahead passes; refresh shows the new queue in place of the old rows
		server.list("infoQueue").remove(0);
		screen.findViewById(R.id.dzqk_lbl_refresh_rel).performClick();
		waitFor("reload", () -> "2".equals(text(screen, R.id.dzqk_lbl_num)));
		ListAdapter reloaded = dzqk.getListView().getAdapter();
		assertEquals(2, reloaded.getCount());
		assertEquals("3", text(reloaded.getView(0, null, dzqk.getListView()), R.id.dzqk_detail_dczz));
	}

	@Test
	public void withoutDeclarationTheBlockIsHidden() {
		InfoDzqk dzqk = openDzqk(login());
		waitForToast(dzqk.getString(R.string.info_dzqk_msg_null));
		assertEquals(View.GONE, dzqk.findViewById(R.id.dzqk_lbl_title).getVisibility());
	}

	@Test
	public void unknownShipIsAnInvalidTerminal() {
		HomeMenu menu = login();
		server.list("ships").remove(server.find("ships", "cbId", "CB001"));
		openDzqk(menu);
		waitForToast("无效终端");
	}
}
