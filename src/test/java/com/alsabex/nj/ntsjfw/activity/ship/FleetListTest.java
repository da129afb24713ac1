/*
 * Tests FleetList in two ways. From the ship screen, a group can be deleted after a confirm
 * dialog. In select mode from BargeArrangement, the chosen group's barges come back. fleetList
 * walks login, the menu and ShipInfo to the list. returnResult passes a finished child's result
 * code and intent to its parent. BargeArrangementTest uses both helpers.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FleetListTest extends SjfwTestCase {

	/** From HomeMenu after login: the ship name, then ShipInfo's fleet button. */
	static FleetList fleetList(SjfwTestCase test) {
		HomeMenu menu = test.login();
		menu.findViewById(R.id.main_menu_tv_cmch).performClick();
		ShipInfo info = test.next(menu, ShipInfo.class);
		info.findViewById(R.id.ship_info_btn_cdbz).performClick();
		return test.next(info, FleetList.class);
	}

	/** Hands the finished child's result to its parent, as Android does. */
	static void returnResult(Activity parent, Activity child) {
		// The child must have finished before its result is read, as on a device; the idle
		// afterwards lets the parent handle the result.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idleFor(100);
	}

	@Test
	public void listsGroupsAndDeletesOneAfterAsking() {
		FleetList fleet = fleetList(this);
		ExpandableListView list = fleet.getExpandableListView();
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		list.expandGroup(0);
		idleFor(100);
		// Expanded, the seeded ship's single group shows 3 views: the group row and its two
		// barges.
		assertEquals(3, list.getChildCount());
		assertEquals("苏货驳101", ShipInfoTest.text(fleet, R.id.fleet_child_bcmc));
		// Child view 0 is group BZ1's row. Its delete button and the dialog's positive button send
		// /jj!p.a with bz=BZ1.
		list.getChildAt(0).findViewById(R.id.fleet_btn_delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(app.getString(R.string.fleet_msg_delete_success));
		assertEquals("BZ1", server.last("/jj!p.a").get("bz"));
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		// The server's ship record loses the group as well as the list on screen.
		assertEquals(0, server.find("ships", "cbId", "CB001").getJSONArray("cdbzS").size());
	}

	@Test
	public void selectModeReturnsTheChosenGroupsBarges() {
		// Adds group BZ2, holding only CB103, to the seeded ship, then copies the changed ship
		// into SHIP_INFO so the screen sees both groups.
		JSONObject ship = server.find("ships", "cbId", "CB001");
		JSONObject group = new JSONObject();
		group.put("cdbzId", "BZ2");
		group.put("cdbzmc", "二号编组");
		group.put("cdbzmx", new JSONArray().fluentAdd(server.find("ships", "cbId", "CB103")));
		ship.getJSONArray("cdbzS").add(group);
		SjfwConstant.CBID = "CB001";
		SjfwConstant.SHIP_INFO = JSON.parseObject(ship.toJSONString());
		// opened as ShipRegister's 添加驳船 opens it
		BargeArrangement arrange = open(BargeArrangement.class,
				new Intent(app, BargeArrangement.class).putExtra("isReg", true));
		arrange.findViewById(R.id.barge_arrange_btn_fleet).performClick();
		FleetList fleet = next(arrange, FleetList.class);
		// Child view 1 is BZ2's row, so its radio picks the group holding 苏货驳103 alone, and the
		// arrangement shows one barge.
		fleet.getExpandableListView().getChildAt(1).findViewById(R.id.fleet_radio).performClick();
		fleet.findViewById(R.id.fleet_btn_ok).performClick();
		returnResult(arrange, fleet);
		assertEquals("1", ShipInfoTest.text(arrange, R.id.barge_arrange_info_bc));
		assertEquals("苏货驳103", ShipInfoTest.text(arrange, R.id.barge_cmch));
	}
}
