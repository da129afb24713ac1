/*
 * Exercises the XiuGaiMiMa screen in two ways: a full run from the settings screen, and the local
 * checks and server refusals that stop or reject a submission. Every attempt goes through submit.
 * A success ends in a SimpleDialog whose OK leads to Login, where the old password is then refused
 * and the new one reaches HomeMenu.
 */
package com.alsabex.nj.ntsjfw.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.ship.YssqTest;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;
import com.alsabex.nj.ntsjfw.widget.SimpleDialog;

import org.junit.Test;

public class XiuGaiMiMaTest extends SjfwTestCase {

	@Test
	public void newPasswordIsTheOneThatLogsIn() {
		HomeMenu menu = login();
		menu.findViewById(R.id.btn_system_setting).performClick();
		SystemSetting setting = next(menu, SystemSetting.class);
		setting.findViewById(R.id.xiugaimima_layout).performClick();
		XiuGaiMiMa xgmm = next(setting, XiuGaiMiMa.class);
		assertEquals(ACCOUNT, YssqTest.text(xgmm, R.id.xgzfmm_zhanghu));
		// A wrong old password is refused by toast, and the old-password field is emptied, which
		// the next assertion checks.
		submit(xgmm, "654321", "111111", "111111");
		waitForToast("旧密码输入错误，请重新输入!");
		assertEquals("", YssqTest.text(xgmm, R.id.xgzfmm_jiumima));
		submit(xgmm, PASSWORD, "111111", "111111");
		SimpleDialog dialog = next(xgmm, SimpleDialog.class);
		assertEquals("修改密码成功！", YssqTest.text(dialog, R.id.dialog_content));
		// The login cache is already dropped when the success dialog shows, before its OK is
		// pressed.
		assertNull(SjfwDatabase.getDatabase(app).getCacheByType("DLZH" + SjfwConstant.CBID));
		dialog.findViewById(R.id.dialog_btn_ok).performClick();
		Login login = next(dialog, Login.class);
		typeLogin(login, ACCOUNT, PASSWORD);
		waitForToast(app.getString(R.string.login_msg_error));
		typeLogin(login, ACCOUNT, "111111");
		next(login, HomeMenu.class);
	}

	@Test
	public void checksStopBadInputAndRefusalsClearTheFields() {
		XiuGaiMiMa xgmm = open(XiuGaiMiMa.class, new Intent(app, XiuGaiMiMa.class));
		// Empty old, new and confirm fields are tried in that order, then a mismatch; the null
		// /kk!b.a check shows that none of these reached the server.
		submit(xgmm, "", "1", "1");
		waitForToast("请输入旧密码!");
		submit(xgmm, "1", "", "1");
		waitForToast("请输入新密码!");
		submit(xgmm, "1", "2", "");
		waitForToast("请输入确认密码!");
		submit(xgmm, "1", "2", "3");
		waitForToast("新密码和确认密码不一致，请重新输入!");
		assertNull(server.last("/kk!b.a"));
		// No login cache: the account name is sent empty.
		submit(xgmm, "1", "2", "2");
		waitForToast("账号ID为空!");
		assertEquals("", YssqTest.text(xgmm, R.id.xgzfmm_xinmima));
		// Seeds a login cache with a user name the server does not know, then reopens the screen
		// after saving it, so the next submit is refused with 账号ID错误 and the confirm field is
		// emptied.
		TCache cache = new TCache();
		cache.setType("DLZH" + SjfwConstant.CBID);
		cache.setContent("{\"userName\":\"nobody\"}");
		SjfwDatabase.getDatabase(app).saveCache(cache);
		xgmm = open(XiuGaiMiMa.class, new Intent(app, XiuGaiMiMa.class));
		submit(xgmm, "1", "2", "2");
		waitForToast("账号ID错误!");
		assertEquals("", YssqTest.text(xgmm, R.id.xgzfmm_querenmima));
	}

	/**
	 * All three fields are set before each click, so text left from an earlier attempt never
	 * carries into the next one.
	 */
	private static void submit(XiuGaiMiMa xgmm, String old, String password, String confirm) {
		((TextView) xgmm.findViewById(R.id.xgzfmm_jiumima)).setText(old);
		((TextView) xgmm.findViewById(R.id.xgzfmm_xinmima)).setText(password);
		((TextView) xgmm.findViewById(R.id.xgzfmm_querenmima)).setText(confirm);
		xgmm.findViewById(R.id.xgzfmm_qd).performClick();
	}
}
