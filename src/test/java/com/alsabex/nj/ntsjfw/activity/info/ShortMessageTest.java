/*
 * Covers the short-message inbox. Opening it loads a first page of 8, and an idle scroll to the
 * end requests page 2, bringing the count to 10. A row opens its detail screen. When the server
 * returns nothing after the notices were read, the earlier page still shows. An empty server list
 * gives an empty list and a toast. The public text and row helpers are shared with the notice
 * tests.
 */
package com.alsabex.nj.ntsjfw.activity.info;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.widget.RefreshListView;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

import org.junit.Test;

/** 短消息: the inbox in pages of 8, its cache when the server fails, and a message's detail. */
public class ShortMessageTest extends SjfwTestCase {

	/**
	 * Casts without checking, so the id must name a TextView under root. Detail screens and rows
	 * are read the same way.
	 */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row view for the position through the list's adapter, with no view to
	 * recycle, and reads one field from it.
	 */
	public static String row(RefreshListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/**
	 * Opens the inbox from the menu and returns only once the first page has 8 rows, so callers
	 * start from a loaded page.
	 */
	private ShortMessage inbox(HomeMenu menu) {
		menu.findViewById(R.id.login_btn_dxx).performClick();
		ShortMessage inbox = next(menu, ShortMessage.class);
		waitFor("page 1", () -> inbox.getListAdapter() != null && inbox.getListAdapter().getCount() == 8);
		return inbox;
	}

	@Test
	public void scrollsToTheLastPageAndOpensAMessage() {
		ShortMessage inbox = inbox(login());
		RefreshListView list = (RefreshListView) inbox.getListView();
		assertEquals("大风预警", row(list, 0, R.id.message_title));

		// Scrolling by a full list height and then reporting the idle state sets off the next-page
		// request, which is checked below as pn 2.
		list.scrollListBy(list.getHeight());
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		touchBeforeTheReplyIsHandled("/jj!l.a", list);
		// The 8 rows of page 1 plus 2 from page 2 make 10. The footer count is back to 0 once that
		// last page is in.
		waitFor("page 2", () -> inbox.getListAdapter().getCount() == 10);
		assertEquals("2", server.last("/jj!l.a").get("pn"));
		assertEquals(0, list.getFooterViewsCount());

		// Position 1 is a message whose fsr carries a sender name, so msg_lbl_name is visible with
		// that name.
		list.performItemClick(null, 1, 1);
		View detail = next(inbox, MsgXiangQing.class).getWindow().getDecorView();
		assertEquals("航道施工通知", text(detail, R.id.txt_title));
		assertEquals("2024-05-09 09:09:00", text(detail, R.id.msg_lbl_time));
		assertEquals("航道施工通知：请留意相关安排。", text(detail, R.id.msg_lbl_neirong));
		assertEquals("船闸调度室", text(detail, R.id.msg_lbl_name));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.msg_lbl_name).getVisibility());
		// a message whose sender has no name shows none
		JSONObject unsigned = (JSONObject) inbox.getListAdapter().getItem(0);
		// Replacing fsr with an empty object is enough to hide the name. The detail screen takes
		// the message as JSON text in the DETAIL extra, so it can be opened directly.
		unsigned.put("fsr", new JSONObject());
		View plain = open(MsgXiangQing.class, new Intent(app, MsgXiangQing.class).putExtra("DETAIL", unsigned.toString()))
				.getWindow().getDecorView();
		assertEquals("大风预警", text(plain, R.id.txt_title));
		assertEquals(View.GONE, plain.findViewById(R.id.msg_lbl_name).getVisibility());
	}

	@Test
	public void showsItsOwnCachedPageWhenTheServerFailsAfterTheNoticesWereRead() {
		HomeMenu menu = login();
		inbox(menu).findViewById(R.id.btn_back).performClick();
		menu.findViewById(R.id.login_btn_thgg).performClick();
		next(menu, InfoThMessage.class);
		waitForRequest("/jj!am.a");

		// From here on, every /jj!l.a reply is null. The row read afterwards can only come from
		// the first visit, even though the notices were loaded in between.
		server.route("/jj!l.a", req -> null);
		ShortMessage offline = inbox(menu);
		waitForToast(app.getString(R.string.NETWORK_REQUEST_RETUN_NULL));
		assertEquals("大风预警", row((RefreshListView) offline.getListView(), 0, R.id.message_title));
	}

	@Test
	public void anEmptyInboxShowsAnEmptyList() {
		// Without a login, setting these statics directly gives ShortMessage its ship id and the
		// test server's address.
		SjfwConstant.CBID = "CB001";
		SjfwConstant.SJFW_URL = "http://127.0.0.1:" + server.port() + "/sjjr-view";
		server.list("messages").clear();
		ShortMessage inbox = open(ShortMessage.class, new Intent(app, ShortMessage.class));
		waitForToast(app.getString(R.string.NETWORK_REQUEST_RETUN_NULL));
		assertEquals(0, inbox.getListAdapter().getCount());
		assertEquals(0, ((RefreshListView) inbox.getListView()).getFooterViewsCount());
	}
}
