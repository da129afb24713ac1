/*
 * Tests the HswzMessage list. Loading more shows each violation once and drops WZ002 while its
 * qrzt is 1. Confirming a violation in HswzConfirm returns to a new list without it.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.widget.RefreshListView;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;

import org.junit.Test;

public class HswzMessageTest extends SjfwTestCase {

	@Test
	public void confirmedViolationLeavesTheList() {
		login();
		HswzMessage list = open(HswzMessage.class, new Intent(app, HswzMessage.class));
		waitFor("violations", () -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2);
		// loading more, as often as the user asks, shows what the server has then, each violation once
		RefreshListView view = (RefreshListView) list.getListView();
		JSONObject second = server.find("hswzViolations", "hsdzsbId", "WZ002");
		// With qrzt 1 the next load drops WZ002, from 2 rows to 1. Setting 0 brings it back to 2,
		// so each load follows the server without duplicating rows.
		for (String qrzt : new String[] { "1", "0" }) {
			second.put("qrzt", qrzt);
			view.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			touchBeforeTheReplyIsHandled("/jj!ag.a", view);
			idleFor(100);
			assertEquals("1".equals(qrzt) ? 1 : 2, list.getListAdapter().getCount());
		}
		// Position 0 is the violation other than WZ002, which is why only WZ002 remains after
		// confirming.
		list.getListView().performItemClick(null, 0, 0);
		HswzConfirm confirm = next(list, HswzConfirm.class);
		assertEquals("未按规定显示信号灯", YssqTest.text(confirm, R.id.wzyy_content));
		confirm.findViewById(R.id.wzclqr).performClick();
		waitForToast("海事违章处理确认成功！");
		HswzMessage again = next(confirm, HswzMessage.class);
		waitFor("violations", () -> again.getListAdapter() != null);
		assertEquals(1, again.getListAdapter().getCount());
		assertEquals("WZ002", ((JSONObject) again.getListAdapter().getItem(0)).getString("hsdzsbId"));
	}
}
