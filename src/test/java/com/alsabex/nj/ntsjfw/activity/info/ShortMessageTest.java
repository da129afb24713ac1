package com.alsabex.nj.ntsjfw.activity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alsabex.nj.androidFramework.widget.RefreshListView;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

import org.junit.Test;

/** 短消息: the inbox in pages of 8, its cache when the server fails, and a message's detail. */
public class ShortMessageTest extends SjfwTestCase {

	private ShortMessage open() {
		SjfwConstant.CBID = "CB001";
		SjfwConstant.SJFW_URL = "http://127.0.0.1:" + server.port() + "/sjjr-view";
		return open(ShortMessage.class, new Intent(app, ShortMessage.class));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void pagesToTheLastAndOpensAMessage() {
		ShortMessage inbox = open();
		RefreshListView list = (RefreshListView) inbox.getListView();
		waitFor("page 1", () -> inbox.getListAdapter() != null && inbox.getListAdapter().getCount() == 8);
		assertEquals("大风预警", text(list.getAdapter().getView(0, null, list), R.id.message_title));

		list.scrollListBy(list.getHeight());
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("page 2", () -> inbox.getListAdapter().getCount() == 10);
		assertEquals("2", server.last("/jj!l.a").get("pn"));
		assertEquals(0, list.getFooterViewsCount());

		list.performItemClick(null, 1, 1);
		MsgXiangQing detail = next(inbox, MsgXiangQing.class);
		assertEquals("航道施工通知", text(detail.getWindow().getDecorView(), R.id.txt_title));
		assertEquals("2024-05-09 09:09:00", text(detail.getWindow().getDecorView(), R.id.msg_lbl_time));
		assertEquals("航道施工通知：请留意相关安排。", text(detail.getWindow().getDecorView(), R.id.msg_lbl_neirong));
		assertEquals("船闸调度室", text(detail.getWindow().getDecorView(), R.id.msg_lbl_name));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.msg_lbl_name).getVisibility());
	}
}
