package com.alsabex.nj.ntsjfw.activity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONArray;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;
import com.alsabex.nj.ntsjfw.activity.ship.YssqTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class InfoFwpjDetailTest extends SjfwTestCase {

	@Test
	public void passageIsEvaluatedOnce() {
		HomeMenu menu = login();
		menu.findViewById(R.id.login_btn_fwpj).performClick();
		InfoFwpjDetail detail = next(menu, InfoFwpjDetail.class);
		waitFor("indicators", () -> detail.getListView().getChildCount() == 2);
		assertEquals("邵伯船闸", YssqTest.text(detail, R.id.fwpj_dqczs_detail));
		assertEquals("上行", YssqTest.text(detail, R.id.fwpj_hx_detail));
		View first = detail.getListView().getChildAt(0);
		RadioButton unhappy = (RadioButton) first.findViewById(R.id.djbmy);
		assertEquals("不满意", unhappy.getText());
		unhappy.performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_bmyyy).getVisibility());
		// the list laid out again around the reason box: still one id and grade per indicator
		idleFor(100);
		assertEquals(Arrays.asList("PJ01", "PJ02"), detail.lstIds);
		((EditText) detail.findViewById(R.id.bmyyy)).setText("等待过久");
		// the second indicator is graded on the first row's view, recycled for it as on a scroll
		ListView list = detail.getListView();
		list.getAdapter().getView(1, list.getChildAt(0), list).findViewById(R.id.djmy).performClick();
		// A second tap sends the same passage again, and the server refuses it.
		detail.findViewById(R.id.fwpj_tjpj).performClick();
		detail.findViewById(R.id.fwpj_tjpj).performClick();
		waitFor("both replies", () -> ShadowToast.showedToast(app.getString(R.string.info_fwpj_tjpj_success))
				&& ShadowToast.showedToast("本次评价已提交，请勿重复提交"));
		HomeMenu back = next(detail, HomeMenu.class);
		assertTrue(detail.isFinishing());
		JSONArray data = server.list("evaluations").getJSONObject(0).getJSONArray("data");
		assertEquals(1, server.list("evaluations").size());
		assertEquals("2", data.getJSONObject(0).getString("pjdj"));
		assertEquals("等待过久", data.getJSONObject(0).getString("pjyy"));
		assertEquals("PJ02", data.getJSONObject(1).getString("pjywId"));
		assertEquals("0", data.getJSONObject(1).getString("pjdj"));
		back.findViewById(R.id.login_btn_fwpj).performClick();
		waitForToast("暂无可评论的评价信息！");
		// a detail screen opened with nothing left to evaluate says so and closes
		ShadowToast.reset();
		InfoFwpjDetail empty = open(InfoFwpjDetail.class, new Intent(app, InfoFwpjDetail.class));
		waitForToast("暂无可评论的评价信息！");
		assertTrue(empty.isFinishing());
	}
}
