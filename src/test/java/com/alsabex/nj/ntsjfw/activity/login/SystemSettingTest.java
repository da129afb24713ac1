/*
 * Walks the logout path from the home menu through the settings screen and its confirm dialog. It
 * then checks four things: the login cache and the CZJB cache are gone, the YJQQD and EJHZ
 * dictionary rows are empty, SjfwService and then SjfwTzggService were stopped, and the login
 * screen neither starts another screen nor sends another login request.
 */
package com.alsabex.nj.ntsjfw.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.service.SjfwService;
import com.alsabex.nj.ntsjfw.service.SjfwTzggService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SystemSettingTest extends SjfwTestCase {

	@Test
	public void logoutDropsTheLoginAndBaseDataAndStopsTheServices() {
		HomeMenu menu = login();
		SjfwDatabase database = SjfwDatabase.getDatabase(app);
		// The YJHZ rows are waited for first, so the later emptiness checks prove that logout
		// cleared stored data rather than data that never arrived.
		waitFor("base data", () -> database.getXtzdSByKey("YJHZ").size() > 0);
		menu.findViewById(R.id.btn_system_setting).performClick();
		SystemSetting setting = next(menu, SystemSetting.class);
		setting.findViewById(R.id.zxdl_layout).performClick();
		// The /kk!r.a requests are counted before confirming, so the last check can catch any
		// request the login screen sends afterwards.
		int logins = count("/kk!r.a");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Login login = next(setting, Login.class);
		assertNull(database.getCacheByType("DLZH" + SjfwConstant.CBID));
		assertNull(database.getCacheByType("CZJB"));
		assertEquals(0, database.getXtzdSByKey("YJQQD").size() + database.getXtzdSByKey("EJHZ").size());
		assertEquals(SjfwService.class.getName(), shadowOf(setting).getNextStoppedService().getComponent().getClassName());
		assertEquals(SjfwTzggService.class.getName(), shadowOf(setting).getNextStoppedService().getComponent().getClassName());
		// Login no longer logs in by itself.
		idleFor(1500);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(logins, count("/kk!r.a"));
	}
}
