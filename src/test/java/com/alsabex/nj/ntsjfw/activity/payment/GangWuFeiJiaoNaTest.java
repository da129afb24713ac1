/*
 * Tests the GangWuFeiJiaoNa list and the screens its rows open, reusing row, tap and playPage from
 * ZhaFeiJiaoNaTest. An unpaid row leads to HsJiaoFu, whose pay button opens ZfjnView on the bank
 * URL. playPage then answers that page, and a new list shows the fee as paid. A paid row leads to
 * HsJiaoFeiChaXunXx instead. The /jj!ab.a detail request feeds both screens, and routing it
 * differently drives the failure cases.
 */
package com.alsabex.nj.ntsjfw.activity.payment;

import static com.alsabex.nj.ntsjfw.activity.payment.ZhaFeiJiaoNaTest.playPage;
import static com.alsabex.nj.ntsjfw.activity.payment.ZhaFeiJiaoNaTest.row;
import static com.alsabex.nj.ntsjfw.activity.payment.ZhaFeiJiaoNaTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;

import org.junit.Test;

import java.io.IOException;

import stubs.server.PaymentRoutes;

/** The port-fee jobs: the list (as JfSimpleDialog flag "3" opens it), paying a fee, its detail. */
public class GangWuFeiJiaoNaTest extends SjfwTestCase {

	@Test
	public void anUnpaidPortFeeIsPaidAndTheListReturnsToTheMenu() throws IOException {
		GangWuFeiJiaoNa list = openList();
		TextView unpaid = row(list, 0).findViewById(R.id.zfjn_sfzf_detail);
		assertEquals("未付款", unpaid.getText().toString());
		assertEquals(list.getColor(R.color.red), unpaid.getCurrentTextColor());
		tap(list, 0);
		HsJiaoFu hsJiaoFu = next(list, HsJiaoFu.class);
		waitForRequest("/jj!ab.a");
		assertEquals("60.00元", ((TextView) hsJiaoFu.findViewById(R.id.payment_zfjn_detail_gzf)).getText().toString());
		hsJiaoFu.findViewById(R.id.payment_main_menu_ljfk).performClick();
		ZfjnView zfjnView = next(hsJiaoFu, ZfjnView.class);
		WebView page = zfjnView.findViewById(R.id.zfjn_view);
		// The URL carries order number HD01 and hsOrHd=1, while the lock-fee payment in
		// ZhaFeiJiaoNaTest sends hsOrHd=0 plus czsId and dlId.
		assertEquals("http://127.0.0.1:" + server.port() + "/bank/kjzf?ddlsh=HD01&hsOrHd=1", shadowOf(page).getLastLoadedUrl());
		// The order is marked paid before the page is played, so the list fetched afterwards reads
		// 已付款 for row 0.
		PaymentRoutes.markPaid(server, "HD01");
		assertTrue(playPage(page));
		GangWuFeiJiaoNa after = next(zfjnView, GangWuFeiJiaoNa.class);
		assertTrue(zfjnView.isFinishing());
		waitFor("list", () -> after.getListAdapter() != null);
		assertEquals("已付款", ((TextView) row(after, 0).findViewById(R.id.zfjn_sfzf_detail)).getText().toString());
		after.findViewById(R.id.btn_back).performClick();
		next(after, HomeMenu.class);
		assertTrue(after.isFinishing());
	}

	@Test
	public void payWaitsForTheFeeAndAnInvalidTerminalIsSaid() {
		GangWuFeiJiaoNa list = openList();
		// the detail never arrives: pay has no order to pay
		server.route("/jj!ab.a", request -> null);
		tap(list, 0);
		HsJiaoFu unloaded = next(list, HsJiaoFu.class);
		waitForToast(app.getString(R.string.NETWORK_REQUEST_RETUN_NULL));
		unloaded.findViewById(R.id.payment_main_menu_ljfk).performClick();
		idleFor(300);
		assertNull(server.last("/kk!z.a"));
		// the server refuses the terminal
		server.route("/jj!ab.a", request -> "-1");
		tap(list, 0);
		next(list, HsJiaoFu.class);
		waitForToast("无效终端");
	}

	@Test
	public void aPaidPortFeeShowsItsDetail() {
		GangWuFeiJiaoNa list = openList();
		tap(list, 1);
		HsJiaoFeiChaXunXx detail = next(list, HsJiaoFeiChaXunXx.class);
		waitForRequest("/jj!ab.a");
		assertEquals("85.00元", ((TextView) detail.findViewById(R.id.payment_jfcxxx_jfje)).getText().toString());
		assertEquals("2024-05-02 11:00:00", ((TextView) detail.findViewById(R.id.payment_jfcxxx_jfsj)).getText().toString());
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.payment_jfcx_layout_detail)).getChildCount());
	}

	/**
	 * Logs in first, then opens the list directly and checks that the list request /jj!v.a carried
	 * hf=1.
	 */
	private GangWuFeiJiaoNa openList() {
		login();
		GangWuFeiJiaoNa list = open(GangWuFeiJiaoNa.class, new Intent(app, GangWuFeiJiaoNa.class));
		waitFor("list", () -> list.getListAdapter() != null);
		assertEquals("1", server.last("/jj!v.a").get("hf"));
		return list;
	}
}
