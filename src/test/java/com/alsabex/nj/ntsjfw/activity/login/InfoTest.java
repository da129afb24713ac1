/*
 * Goes from the menu through system settings to the about screen. Checks that the version check
 * reports the latest version. Then checks the base-data reload: its four requests are sent in a
 * fixed order, a repeated reload leaves each dictionary stored once, and a failing step closes the
 * dialog with a toast and leaves the stored entries as they were.
 */
package com.alsabex.nj.ntsjfw.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.ship.YssqTest;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.widget.SimpleDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;

public class InfoTest extends SjfwTestCase {

	@Test
	public void aboutChecksTheVersionAndReloadsBaseDataInOrder() {
		HomeMenu menu = login();
		menu.findViewById(R.id.btn_system_setting).performClick();
		SystemSetting setting = next(menu, SystemSetting.class);
		setting.findViewById(R.id.gy_layout).performClick();
		Info info = next(setting, Info.class);
		info.findViewById(R.id.btn_zcx).performClick();
		waitFor("version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您当前是最新版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// Recording the request count before the tap lets the sublist below hold only this
		// reload's requests, in the order they were sent.
		int before = server.requests.size();
		info.findViewById(R.id.btn_hcsj).performClick();
		SimpleDialog dialog = next(info, SimpleDialog.class);
		assertEquals("缓存更新成功", YssqTest.text(dialog, R.id.dialog_content));
		List<String> paths = new ArrayList<String>();
		for (StubServer.Request request : server.requests.subList(before, server.requests.size())) {
			paths.add(request.path);
		}
		assertEquals(Arrays.asList("/jj!h.a", "/jj!i.a", "/jj!g.a", "/jj!f.a"), paths);
		// The old entries were dropped first, so each dictionary is held once.
		assertEquals(server.list("yjQqd").size(), SjfwDatabase.getDatabase(app).getXtzdSByKey("YJQQD").size());
		// a step that fails ends the reload: its dialog closes and what was cached stays
		server.route("/jj!g.a", request -> null);
		info.findViewById(R.id.btn_hcsj).performClick();
		waitForToast(app.getString(R.string.NETWORK_REQUEST_RETUN_NULL));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(server.list("yjQqd").size(), SjfwDatabase.getDatabase(app).getXtzdSByKey("YJQQD").size());
		assertEquals(server.list("hwzl").size(), SjfwDatabase.getDatabase(app).getXtzdSByKey("YJHZ").size());
	}
}
