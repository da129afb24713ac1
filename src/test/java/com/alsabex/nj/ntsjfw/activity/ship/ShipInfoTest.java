/*
 * Tests ShipInfo for a ship with a fleet, reached through login, and for a single ship opened
 * directly with its record set by hand. The two text helpers read a TextView's text, either from
 * an activity's decor view or from any view, and BargeArrangementTest and FleetListTest also use
 * them.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

import org.junit.Test;

public class ShipInfoTest extends SjfwTestCase {

	static String text(Activity activity, int id) {
		// Searches from the window's decor view, so any view in the activity's window can be read.
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void fleetShipShowsItsRecordAndOpensFleetList() {
		HomeMenu menu = login();
		menu.findViewById(R.id.main_menu_tv_cmch).performClick();
		ShipInfo info = next(menu, ShipInfo.class);
		assertEquals(app.getString(R.string.ship_title_fleet), text(info, R.id.txt_title));
		assertEquals("苏货1001", text(info, R.id.ship_info_detail_cmch));
		assertEquals("(标准化船型)", text(info, R.id.ship_info_detail_bzhcx));
		assertEquals("拖轮", text(info, R.id.ship_info_detail_cblx));
		assertEquals("300吨", text(info, R.id.ship_info_detail_zd));
		assertEquals("38米", text(info, R.id.ship_info_detail_cbcd));
		info.findViewById(R.id.ship_info_btn_cdbz).performClick();
		next(info, FleetList.class);
	}

	@Test
	public void singleShipHasNoFleetButton() {
		// CB002 is the seeded single ship; CBID and SHIP_INFO are set by hand because no login
		// runs.
		SjfwConstant.CBID = "CB002";
		SjfwConstant.SHIP_INFO = JSON.parseObject(server.find("ships", "cbId", "CB002").toJSONString());
		ShipInfo info = open(ShipInfo.class, new Intent(app, ShipInfo.class));
		assertEquals(app.getString(R.string.ship_title_single), text(info, R.id.txt_title));
		assertEquals("(非标准化船型)", text(info, R.id.ship_info_detail_bzhcx));
		// The fleet button's parent is what gets hidden, so the check reads the parent's
		// visibility.
		assertEquals(View.GONE, ((View) info.findViewById(R.id.ship_info_btn_cdbz).getParent()).getVisibility());
	}
}
