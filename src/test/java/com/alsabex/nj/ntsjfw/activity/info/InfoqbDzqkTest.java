/*
 * Files a declaration and opens the dispatch screen, then its all-locks screen. Checks that the
 * list has 5 lock rows. Checks that the row for the declared lock shows its four waiting counts
 * and carries the extra highlight layout, while the first row does not.
 */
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
	public void listsEveryLockAndMarksWhereTheShipWaits() throws Exception {
		fileDeclaration("{cbId:'CB001',ngczs:'海安',hx:'2',cdxx:['CB101'],sbzt:'1'}");
		HomeMenu menu = login();
		menu.findViewById(R.id.login_btn_dzqk).performClick();
		InfoDzqk dzqk = next(menu, InfoDzqk.class);
		dzqk.findViewById(R.id.dzqk_btn_qbdzqk).performClick();
		InfoqbDzqk all = next(dzqk, InfoqbDzqk.class);
		// The rows are read once the all-locks request has been recorded, with no separate wait
		// for the adapter.
		waitForRequest("/jj!ao.a");
		ListAdapter rows = all.getListView().getAdapter();
		assertEquals(5, rows.getCount());
		// Position 3 is 海安, the lock named by ngczs in the declaration. Its info fields 1 to 4
		// read 0, 1, 3 and 2.
		View ha = rows.getView(3, null, all.getListView());
		assertEquals("海安船闸", InfoDzqkTest.text(ha, R.id.common_title));
		assertEquals("0", InfoDzqkTest.text(ha, R.id.common_info_1));
		assertEquals("3", InfoDzqkTest.text(ha, R.id.common_info_3));
		assertEquals("1", InfoDzqkTest.text(ha, R.id.common_info_2));
		assertEquals("2", InfoDzqkTest.text(ha, R.id.common_info_4));
		assertNotNull(ha.findViewById(R.id.common_layout_2));
		// A null lookup of common_layout_2 on row 0 shows that the highlight layout exists only in
		// the ship's own lock row.
		assertNull(rows.getView(0, null, all.getListView()).findViewById(R.id.common_layout_2));
	}
}
