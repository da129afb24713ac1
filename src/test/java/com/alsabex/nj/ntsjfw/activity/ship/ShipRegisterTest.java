/*
 * Tests the declaration flow from HomeMenu: filling ShipRegister through its picker activities,
 * choosing barges, confirming in ConfirmRegister and checking what the server stored. It also
 * cancels a filed declaration from ConfirmRegisterInfo and covers the refusals that stop a submit.
 * Barges come through BargeSelection, newAddBarge, SelectBargeDialog or BargeArrangement. Most
 * tests start from loginWithDictionaries, because the pickers list stored dictionary rows. declare
 * presses the menu button and expects a given screen, which depends on whether a declaration is
 * filed. pick and pickFleet feed child results back by hand, because Robolectric does not deliver
 * them itself.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.widget.SelectBargeDialog;
import com.alsabex.nj.ntsjfw.widget.SimpleDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Consumer;

/** The electronic declaration (电子申报) from HomeMenu against the stand-in server. */
public class ShipRegisterTest extends SjfwTestCase {

	@Test
	public void newDeclarationIsFilledConfirmedAndStored() {
		HomeMenu menu = loginWithDictionaries();
		ShipRegister register = declare(menu, ShipRegister.class);
		register.findViewById(R.id.register_tip_qxzbc).performClick();
		BargeSelection selection = next(register, BargeSelection.class);
		// Pressing OK with nothing changed keeps the default selection, the two barges of the
		// ship's group, which the dialog returns to the form.
		selection.findViewById(R.id.ship_barge_btn_ok).performClick();
		SelectBargeDialog barges = next(selection, SelectBargeDialog.class);
		barges.findViewById(R.id.barge_ship_btn_ok).performClick();
		register = next(barges, ShipRegister.class);
		assertEquals("苏货驳101 苏货驳102 ", text(register, R.id.register_tip_qxzbc));
		// fill picks the first region as start, the second as end, the first cargo levels, and a
		// 2.2 m draft, under the 2.3 m limit.
		fill(register, "2.2");
		// Choosing yes here makes the ship's grade CZ1 while both barges keep CZ0, which gives the
		// stored czjb order of ship, barge, barge.
		register.findViewById(R.id.register_rg_czjb_yes).performClick();
		register.findViewById(R.id.register_btn).performClick();

		ConfirmRegister confirm = next(register, ConfirmRegister.class);
		assertEquals("原煤", text(confirm, R.id.confirm_detail_ejhz));
		assertEquals("海安", text(confirm, R.id.confirm_detail_ngcz));
		confirm.findViewById(R.id.confirm_btn_qrsb).performClick();
		SimpleDialog done = next(confirm, SimpleDialog.class);
		assertEquals(app.getString(R.string.register_msg_reg_success), text(done, R.id.dialog_content));
		JSONObject stored = server.find("registerRecords", "cbId", "CB001");
		// cdxx lists the barge ids in selection order.
		assertEquals("[\"CB101\",\"CB102\"]", stored.getString("cdxx"));
		assertEquals("[\"CZ1\",\"CZ0\",\"CZ0\"]", stored.getString("czjb"));
		assertEquals("QD01", stored.getString("yjqdId"));
		assertEquals("QD02", stored.getString("yjjhqdId"));
		// queued behind the ships waiting at 海安 下游
		JSONObject queued = server.find("infoQueue", "cbId", "CB001");
		// The comparison with the last element fails if the server placed the entry anywhere else;
		// organiseName and hx read together as 海安船闸管理所 2.
		assertEquals(queued, server.list("infoQueue").get(server.list("infoQueue").size() - 1));
		assertEquals("海安船闸管理所 2", queued.getString("organiseName") + " " + queued.getString("hx"));
		done.findViewById(R.id.dialog_btn_ok).performClick();
		HomeMenu home = next(done, HomeMenu.class);
		// The status text is waited for, because it may only be set after HomeMenu starts.
		waitFor("declared state", () -> "当前状态：已申报".equals(text(home, R.id.main_menu_tv_sbzt)));
	}

	@Test
	public void missingFieldsGiveTheirToastsAndSendNothing() {
		ShipRegister register = declare(loginWithDictionaries(), ShipRegister.class);
		register.findViewById(R.id.register_btn).performClick();
		waitForToast(app.getString(R.string.register_msg_qd_null));
		// Start, end and first cargo class are picked together, so the next refusal is the missing
		// second level.
		pick(register, R.id.register_info_qd, RegionSelection.class, r -> row(r, 0).performClick());
		pick(register, R.id.register_info_zd, RegionSelection.class, r -> row(r, 1).performClick());
		pick(register, R.id.register_info_hwzl_yj, CargoSelection.class, c -> c.findViewById(R.id.common_list_ok).performClick());
		register.findViewById(R.id.register_btn).performClick();
		waitForToast(app.getString(R.string.register_msg_ejhz_null));
		// containers have no second level but need their count
		pick(register, R.id.register_info_hwzl_yj, CargoSelection.class, c -> {
			row(c, 2).performClick();
			c.findViewById(R.id.common_list_ok).performClick();
		});
		assertEquals(View.GONE, register.findViewById(R.id.register_layout_ejhz).getVisibility());
		register.findViewById(R.id.register_btn).performClick();
		waitForToast(app.getString(R.string.register_msg_jzxlx_null));
		// None of the refused submits reached the confirm screen or /jj!j.a.
		assertNull(shadowOf(register).getNextStartedActivity());
		assertNull(server.last("/jj!j.a"));
		// the second-level list of a class without one has nothing to pick: OK only closes it
		CargoSelection none = open(CargoSelection.class, new Intent(app, CargoSelection.class).putExtra("yjhzId", SjfwConstant.jzxlx));
		none.findViewById(R.id.common_list_ok).performClick();
		assertTrue(none.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
	}

	@Test
	public void aDraftOverTheShipsLimitOrMissingLevelsSendNothing() {
		// the seeded ship may draw 3.5 - 1200/1000 = 2.3 m; the 超长宽 levels never arrive
		server.route("/jj!i.a", request -> null);
		HomeMenu menu = login();
		SjfwDatabase database = SjfwDatabase.getDatabase(app);
		waitFor("dictionaries", () -> database.getXtzdSByKey("YJHZ").size() > 0 && database.getXtzdSByKey("YJQQD").size() > 0
				&& database.getCacheByType("CZJB") != null);
		ShipRegister register = declare(menu, ShipRegister.class);
		// A draft of 2.4 exceeds the 2.3 limit and brings the draft toast. At 2.0 the draft
		// passes, yet no screen starts, because the CCK levels are missing.
		fill(register, "2.4");
		register.findViewById(R.id.register_btn).performClick();
		waitForToast(app.getString(R.string.register_msg_sjcs));
		((TextView) register.findViewById(R.id.register_txt_sjcs)).setText("2.0");
		register.findViewById(R.id.register_btn).performClick();
		idleFor(100);
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void filedDeclarationIsShownFromTheServerAndCancelled() throws Exception {
		JSONObject ship = server.find("ships", "cbId", "CB001");
		// Files a declaration on the server before login, so the menu's button leads to
		// ConfirmRegisterInfo instead of the form.
		fileDeclaration("{cbId:'CB001',yjqdId:'QD01',yjjhqdId:'QD02',yjhzId:'HW01',"
				+ "ejhzId:'HW0102',ngczs:'焦港',hx:'1',cs:'2.5',sfwxp:'1',scdh:'13800000000',bcsl:'1',cdxx:['CB101'],"
				+ "czjb:['CZ1','CZ0'],cckjb:['CK0','CK0'],sbzt:'1'}");
		ConfirmRegisterInfo info = declare(login(), ConfirmRegisterInfo.class);
		// The screen fills from the server's reply, so its first field is waited for: QD01 shows
		// as 南京 and HW0102 as 焦炭.
		waitFor("declaration", () -> "南京".equals(text(info, R.id.confirm_detail_qd)));
		assertEquals("焦炭", text(info, R.id.confirm_detail_ejhz));
		assertEquals("焦港", text(info, R.id.confirm_detail_ngcz));
		assertEquals("苏货驳101 ", text(info, R.id.confirm_detail_bc));
		info.findViewById(R.id.confirminfo_btn_qxsb).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(app.getString(R.string.register_qxsb_success));
		HomeMenu home = next(info, HomeMenu.class);
		// SHZT turning 0 shows the cancel was handled in the app. The server's ship then has sbzt
		// 0, and neither a record nor a queue entry remains.
		waitFor("status cleared", () -> "0".equals(SjfwConstant.SHZT));
		assertEquals(View.GONE, home.findViewById(R.id.main_menu_tv_sbzt).getVisibility());
		assertEquals("0", ship.getString("sbzt"));
		assertNull(server.find("registerRecords", "cbId", "CB001"));
		assertNull(server.find("infoQueue", "cbId", "CB001"));
	}

	@Test
	public void frozenShipCannotDeclare() {
		// With sbzt 4 on the server's ship, the menu refuses with a toast and starts nothing.
		server.find("ships", "cbId", "CB001").put("sbzt", "4");
		HomeMenu menu = login();
		menu.findViewById(R.id.login_btn_dzsb).performClick();
		waitForToast("船舶冻结或注销，不可申报！");
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void gradeToggleEditsTheBargeOfItsOwnGroup() {
		JSONObject group = JSON.parseObject("{cdbzId:'BZ2',cdbzmc:'二号编组'}");
		group.put("cdbzmx", new JSONArray().fluentAdd(server.find("ships", "cbId", "CB102")));
		server.find("ships", "cbId", "CB001").getJSONArray("cdbzS").add(group);
		ShipRegister register = declare(loginWithDictionaries(), ShipRegister.class);
		register.findViewById(R.id.register_tip_qxzbc).performClick();
		BargeSelection selection = next(register, BargeSelection.class);
		ExpandableListView list = selection.getExpandableListView();
		// Group 1 also holds CB102, and one of its rows is drawn after group 0's first row.
		// Toggling that earlier row must still edit CB101 alone, so every other chosen barge keeps
		// a null cz.
		View first = selection.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		selection.getExpandableListAdapter().getChildView(1, 0, true, null, list);
		first.findViewById(R.id.register_toggle_btn_czjb).performClick();
		selection.findViewById(R.id.ship_barge_btn_ok).performClick();
		SelectBargeDialog barges = next(selection, SelectBargeDialog.class);
		JSONArray chosen = JSON.parseArray(barges.getIntent().getStringExtra("content"));
		assertEquals(2, chosen.size());
		for (Object barge : chosen) {
			assertEquals(((JSONObject) barge).getString("cbId"), "CB101".equals(((JSONObject) barge).getString("cbId")) ? "CZ1" : null,
					((JSONObject) barge).getString("cz"));
		}
	}

	@Test
	public void theSelectedGroupsBargesAreChosenRowByRow() {
		ShipRegister register = declare(loginWithDictionaries(), ShipRegister.class);
		register.findViewById(R.id.register_tip_qxzbc).performClick();
		BargeSelection selection = next(register, BargeSelection.class);
		ExpandableListView list = selection.getExpandableListView();
		ExpandableListAdapter adapter = selection.getExpandableListAdapter();
		// The group row's radio selects group 0, and its two child rows are then drawn, the second
		// as the last child.
		adapter.getGroupView(0, true, null, list).findViewById(R.id.fleet_radio).performClick();
		View first = adapter.getChildView(0, 0, false, null, list);
		View second = adapter.getChildView(0, 1, true, null, list);
		// each row's toggle edits its own barge
		first.findViewById(R.id.register_toggle_btn_czjb).performClick();
		second.findViewById(R.id.register_toggle_btn_cck).performClick();
		// an unticked barge stays out when its row is drawn again
		((CheckBox) first.findViewById(R.id.barge_list_chkbox)).setChecked(false);
		adapter.getChildView(0, 0, false, first, list);
		selection.findViewById(R.id.ship_barge_btn_ok).performClick();
		JSONArray chosen = JSON.parseArray(next(selection, SelectBargeDialog.class).getIntent().getStringExtra("content"));
		assertEquals(1, chosen.size());
		assertEquals("CB102", chosen.getJSONObject(0).getString("cbId"));
		assertEquals("CK1", chosen.getJSONObject(0).getString("cck"));
	}

	@Test
	public void bargesFoundByNameAreAddedToTheDeclaration() {
		ShipRegister register = declare(loginWithDictionaries(), ShipRegister.class);
		register.findViewById(R.id.register_tip_qxzbc).performClick();
		BargeSelection selection = next(register, BargeSelection.class);
		// An empty name is refused by toast. A known name opens newAddBarge with that barge
		// listed, and each further search there adds a row.
		selection.findViewById(R.id.ship_btn_bo_tianjia).performClick();
		waitForToast(app.getString(R.string.barge_add_null_input));
		((TextView) selection.findViewById(R.id.ship_txt_bo_xx)).setText("苏货驳103");
		selection.findViewById(R.id.ship_btn_bo_tianjia).performClick();
		newAddBarge found = next(selection, newAddBarge.class);
		waitFor("苏货驳103", () -> found.getListAdapter().getCount() == 1);
		((TextView) found.findViewById(R.id.new_ship_txt_bo_xx)).setText("皖货驳104");
		found.findViewById(R.id.new_ship_btn_bo_tianjia).performClick();
		waitFor("皖货驳104", () -> found.getListAdapter().getCount() == 2);
		// a row's view recycled for another barge shows that barge's own toggles
		ListView rows = found.getListView();
		// Turns on the toggle in row 0 (苏货驳103), then draws position 1 into that same view;
		// 皖货驳104's toggle must show unchecked rather than keep 103's state.
		rows.getChildAt(0).findViewById(R.id.register_toggle_btn_czjb).performClick();
		View recycled = rows.getAdapter().getView(1, rows.getChildAt(0), rows);
		assertFalse(((ToggleButton) recycled.findViewById(R.id.register_toggle_btn_czjb)).isChecked());
		found.findViewById(R.id.new_ship_barge_btn_ok).performClick();
		SelectBargeDialog barges = next(found, SelectBargeDialog.class);
		barges.findViewById(R.id.barge_ship_btn_ok).performClick();
		register = next(barges, ShipRegister.class);
		assertEquals("苏货驳103 皖货驳104 ", text(register, R.id.register_tip_qxzbc));
	}

	@Test
	public void arrangedBargesComeBackWithOverloadDefaultsAfterAFleetPick() {
		ShipRegister register = declare(loginWithDictionaries(), ShipRegister.class);
		register.findViewById(R.id.register_layout_tjbc).performClick();
		BargeArrangement arrange = next(register, BargeArrangement.class);
		GridView grid = arrange.findViewById(R.id.barge_arrange_grid);
		pickFleet(arrange, "CB101", "CB102");
		// After the first pick the grid holds 101 and 102, and cell 1 is selected. The second pick
		// returns only 101, move up runs on that state, and OK returns one barge with grades CZ0
		// and CK0.
		grid.getAdapter().getView(1, null, grid).performClick();
		pickFleet(arrange, "CB101");
		arrange.findViewById(R.id.barge_arrange_move_up).performClick();
		arrange.findViewById(R.id.barge_arrange_btn_ok).performClick();
		Intent result = shadowOf(arrange).getResultIntent();
		assertEquals("[\"CZ0\"]", result.getStringExtra("czjb"));
		assertEquals("[\"CK0\"]", result.getStringExtra("cckjb"));
		shadowOf(register).receiveResult(arrange.getIntent(), Activity.RESULT_OK, result);
		assertEquals("苏货驳101 ", text(register, R.id.register_tip_qxzbc));
	}

	/** Logs in and waits until the dictionaries the form picks from are stored. */
	private HomeMenu loginWithDictionaries() {
		HomeMenu menu = login();
		SjfwDatabase database = SjfwDatabase.getDatabase(app);
		waitFor("dictionaries", () -> database.getXtzdSByKey("YJHZ").size() > 0 && database.getXtzdSByKey("YJQQD").size() > 0
				&& database.getCacheByType("CZJB") != null && database.getCacheByType("CCK") != null);
		return menu;
	}

	/** Fills the form's fields, the barges aside, with the draft given. */
	private void fill(ShipRegister register, String draft) {
		pick(register, R.id.register_info_qd, RegionSelection.class, r -> row(r, 0).performClick());
		pick(register, R.id.register_info_zd, RegionSelection.class, r -> row(r, 1).performClick());
		pick(register, R.id.register_info_hwzl_yj, CargoSelection.class, c -> c.findViewById(R.id.common_list_ok).performClick());
		pick(register, R.id.register_info_hwzl_ej, CargoSelection.class, c -> c.findViewById(R.id.common_list_ok).performClick());
		// These two clicks give the 海安 shown on the confirm screen and the 下游 queue the
		// declaration joins.
		register.findViewById(R.id.ngczs_ha).performClick();
		register.findViewById(R.id.ngczs_xy).performClick();
		((TextView) register.findViewById(R.id.register_txt_sjgx)).setText("300");
		((TextView) register.findViewById(R.id.register_txt_sjcs)).setText(draft);
		register.findViewById(R.id.register_sfwxp_no).performClick();
		((TextView) register.findViewById(R.id.register_tv_scdh)).setText("13800000000");
	}

	/** Presses 申报 on the menu and brings up the screen it opens. */
	private <T extends Activity> T declare(HomeMenu menu, Class<T> expected) {
		menu.findViewById(R.id.login_btn_dzsb).performClick();
		return next(menu, expected);
	}

	/** Opens a picker from the view, lets choose act in it, and hands its result back. */
	private <T extends Activity> void pick(Activity from, int viewId, Class<T> type, Consumer<T> choose) {
		// The click starts the picker, found with next. After choose runs, its result code and
		// intent go to the caller, with the picker's intent as the request.
		from.findViewById(viewId).performClick();
		T picker = next(from, type);
		choose.accept(picker);
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** FleetList's reply in select mode: the chosen group's barges. */
	private void pickFleet(BargeArrangement arrange, String... cbIds) {
		arrange.findViewById(R.id.barge_arrange_btn_fleet).performClick();
		JSONArray barges = new JSONArray();
		for (String cbId : cbIds) {
			barges.add(server.find("ships", "cbId", cbId));
		}
		// Uses the intent the fleet button started as the request; FleetList itself is never
		// opened.
		shadowOf(arrange).receiveResult(shadowOf(arrange).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("BCArray", barges.toJSONString()));
	}

	private static View row(ListActivity list, int position) {
		// Idles so the list has laid out its children; positions count visible children, not
		// adapter positions.
		idleFor(100);
		return list.getListView().getChildAt(position);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
