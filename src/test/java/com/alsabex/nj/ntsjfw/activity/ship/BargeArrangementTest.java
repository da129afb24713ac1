/*
 * Tests building a barge group. BargeAddition finds barges by name and returns them to
 * BargeArrangement, which orders them in a grid and saves them through /jj!o.a, and FleetList then
 * lists the new group. search and tap are helpers for this flow, and FleetListTest.returnResult
 * carries each finished child's result to its parent.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

import org.junit.Test;

import stubs.server.StubServer;

public class BargeArrangementTest extends SjfwTestCase {

	/**
	 * Counts the rows before searching and waits until the count grows, so it returns only after
	 * the search has added at least one row.
	 */
	static void search(BargeAddition addition, String name) {
		int rows = addition.getListView().getCount();
		((EditText) addition.findViewById(R.id.ship_txt_bochuan_xx)).setText(name);
		addition.findViewById(R.id.ship_btn_bochuan_tianjia).performClick();
		waitFor(name + " listed", () -> addition.getListView().getCount() > rows);
	}

	static void tap(GridView grid, int cell, int id) {
		// Idles briefly so the grid has drawn its children before getChildAt. An id of 0 taps the
		// cell itself; any other id taps that view inside the cell.
		idleFor(50);
		(id == 0 ? grid.getChildAt(cell) : grid.getChildAt(cell).findViewById(id)).performClick();
	}

	@Test
	public void newGroupIsSavedAndListed() {
		FleetList fleet = FleetListTest.fleetList(this);
		fleet.findViewById(R.id.fleet_add_barge).performClick();
		BargeArrangement arrange = next(fleet, BargeArrangement.class);
		((EditText) arrange.findViewById(R.id.barge_arrange_txt_bzmc)).setText("二号编组");
		arrange.findViewById(R.id.barage_arrange_btn_add).performClick();
		BargeAddition addition = next(arrange, BargeAddition.class);
		search(addition, "苏货驳103");
		search(addition, "皖货驳104");
		search(addition, "苏货驳101");
		search(addition, "皖货驳105");
		// found barges come ticked: untick 苏货驳101
		addition.getListView().performItemClick(addition.getListView().getChildAt(2), 2, 2);
		addition.findViewById(R.id.barge_btn_add).performClick();
		FleetListTest.returnResult(arrange, addition);
		GridView grid = arrange.findViewById(R.id.barge_arrange_grid);
		assertEquals("3", ShipInfoTest.text(arrange, R.id.barge_arrange_info_bc));
		// Starting from 103, 104, 105 with 105 selected: up gives 103, 105, 104; up again gives
		// 105, 103, 104; down gives 103, 105, 104. Deleting cell 0 then leaves 105, 104, the
		// CB105, CB104 order that bzmx must show.
		tap(grid, 2, 0); // 皖货驳105: up, up, down, then delete 苏货驳103
		arrange.findViewById(R.id.barge_arrange_move_up).performClick();
		arrange.findViewById(R.id.barge_arrange_move_up).performClick();
		arrange.findViewById(R.id.barge_arrange_move_down).performClick();
		tap(grid, 0, R.id.barge_delete);
		arrange.findViewById(R.id.barge_arrange_btn_ok).performClick();
		waitForToast(app.getString(R.string.barge_arrange_msg_save_success));
		assertEquals("[\"CB105\",\"CB104\"]",
				JSON.parseObject(server.last("/jj!o.a").get("js")).getString("bzmx"));
		// The fleet started with one group, so the saved group is the second one and is drawn as
		// child view 1.
		FleetListTest.returnResult(fleet, arrange);
		ExpandableListView list = fleet.getExpandableListView();
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		idleFor(50);
		assertEquals("二号编组", ShipInfoTest.text(list.getChildAt(1), R.id.fleet_item_bzmc));
	}

	@Test
	public void saveNeedsAGroupNameAndBarges() {
		// No login runs, so the ship id and a copy of the seeded CB001 record are set by hand.
		SjfwConstant.CBID = "CB001";
		SjfwConstant.SHIP_INFO = JSON.parseObject(server.find("ships", "cbId", "CB001").toJSONString());
		BargeArrangement arrange = open(BargeArrangement.class, new Intent(app, BargeArrangement.class));
		arrange.findViewById(R.id.barge_arrange_btn_ok).performClick();
		waitForToast(app.getString(R.string.barge_arrange_msg_bzmc_null));
		((EditText) arrange.findViewById(R.id.barge_arrange_txt_bzmc)).setText("二号编组");
		arrange.findViewById(R.id.barge_arrange_btn_ok).performClick();
		waitForToast(app.getString(R.string.barge_arrange_msg_bc_null));
		assertNull(server.last("/jj!o.a"));
	}

	@Test
	public void searchNeedsAKnownBargeName() {
		// The screen is opened directly, so the base URL is set by hand before the search request.
		SjfwConstant.SJFW_URL = "http://127.0.0.1:" + server.port() + StubServer.CONTEXT;
		BargeAddition addition = open(BargeAddition.class, new Intent(app, BargeAddition.class));
		addition.findViewById(R.id.ship_btn_bochuan_tianjia).performClick();
		waitForToast(app.getString(R.string.barge_add_null_input));
		((EditText) addition.findViewById(R.id.ship_txt_bochuan_xx)).setText("无此船");
		addition.findViewById(R.id.ship_btn_bochuan_tianjia).performClick();
		waitForToast(app.getString(R.string.barge_msg_not_found));
		assertEquals(0, addition.getListView().getCount());
	}
}
