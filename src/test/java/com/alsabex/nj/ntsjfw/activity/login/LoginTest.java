/*
 * Exercises Login against the test server. A good login opens HomeMenu with the ship's status and
 * starts two services. Bad input and SIM replies each give a toast. The setting screen validates
 * an address and saves it for later logins and a restart. The 电信 choice, or an error page from the
 * default server, moves requests to a second server. The version check can offer, force or
 * download an update, which installs only after its download completes.
 */
package com.alsabex.nj.ntsjfw.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.utils.CommonUtil;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.info.UpdateMessage;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.service.SjfwService;
import com.alsabex.nj.ntsjfw.service.SjfwTzggService;
import com.alsabex.nj.ntsjfw.widget.QzUpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubs.server.StubServer;

/** The login screen's jobs against the stand-in server. */
public class LoginTest extends SjfwTestCase {
	/**
	 * Set only by telecom(), so it stays null in tests that never call it; stopTelecom checks for
	 * that.
	 */
	private StubServer telecom;

	@Test
	public void logInOpensTheMenuWithTheShipAndStartsTheServices() {
		// shzt and bgzt set to 1 give the 已申报 and 已报港 labels checked below.
		server.find("ships", "cbId", "CB001").put("shzt", "1");
		server.find("ships", "cbId", "CB001").put("bgzt", "1");
		HomeMenu menu = login();
		waitForRequest("/jj!r.a");
		assertEquals("苏货1001", text(menu, R.id.main_menu_tv_cmch));
		assertEquals("当前状态：已申报", text(menu, R.id.main_menu_tv_sbzt));
		assertEquals("( 报港状态：已报港 )", text(menu, R.id.main_menu_tv_bgzt));
		// The login request carries CommonUtil.hash of the password under nm and the SIM under cd.
		assertEquals(CommonUtil.hash(PASSWORD), server.last("/kk!r.a").get("nm"));
		assertEquals(SIM, server.last("/kk!r.a").get("cd"));
		// The services are taken in start order: SjfwService first, then SjfwTzggService.
		assertEquals(SjfwService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(SjfwTzggService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void wrongOrMissingCredentialsAreRefused() {
		Login login = open(Login.class, new Intent(app, Login.class));
		// All three attempts use the same screen. The server refuses the wrong password. An empty
		// account is caught next. A password of a single space counts as missing.
		typeLogin(login, ACCOUNT, "wrong");
		waitForToast("账号或密码错误");
		typeLogin(login, "", PASSWORD);
		waitForToast("请输入账号");
		typeLogin(login, ACCOUNT, " ");
		waitForToast("请输入密码");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void simRepliesGiveTheirToasts() {
		Login login = open(Login.class, new Intent(app, Login.class));
		typeLogin(login, "lisi", "654321");
		waitForToast("SIM卡与账号不匹配");
		// Changing the subscriber id changes the SIM reply. Setting it to null means the device
		// reports no SIM at all.
		shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSubscriberId("460009999999999");
		typeLogin(login, "wangwu", "111111");
		waitForToast("该SIM卡已绑定其他账号");
		shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSubscriberId(null);
		typeLogin(login, ACCOUNT, PASSWORD);
		waitForToast("未检测到SIM卡");
	}

	@Test
	public void serverSettingIsCheckedSavedAndUsedByTheNextLogin() throws Exception {
		Login login = open(Login.class, new Intent(app, Login.class));
		login.findViewById(R.id.login_btn_setting).performClick();
		Setting setting = next(login, Setting.class);
		EditText ip = setting.findViewById(R.id.setting_txt_ip);
		EditText port = setting.findViewById(R.id.setting_txt_port);
		assertEquals(String.valueOf(server.port()), port.getText().toString());
		ip.setText("");
		setting.findViewById(R.id.setting_btn_save).performClick();
		waitForToast("请输入服务器地址");
		ip.setText("127.0.0.300");
		setting.findViewById(R.id.setting_btn_save).performClick();
		waitForToast("服务器地址格式错误");
		ip.setText("127.0.0.1");
		port.setText("70000");
		setting.findViewById(R.id.setting_btn_save).performClick();
		waitForToast("端口格式错误");
		// Port 0 lets the second server take a free port. Once it is saved, only that server
		// should receive the login.
		StubServer other = StubServer.start(0);
		try {
			port.setText(String.valueOf(other.port()));
			setting.findViewById(R.id.setting_btn_save).performClick();
			waitForToast("保存成功");
			assertTrue(setting.isFinishing());
			typeLogin(login, ACCOUNT, PASSWORD);
			next(login, HomeMenu.class);
			assertEquals(ACCOUNT, other.last("/kk!r.a").get("ac"));
			assertNull(server.last("/kk!r.a"));
			// after a restart, Login reads the saved server again; the old menu's two status chains end first, as a restart leaves none running
			waitFor("the menu's status", () -> other.requests.stream().filter(request -> request.path.equals("/jj!r.a")).count() == 2);
			idleFor(300);
			ActivityManager.terminateApp();
			// Clearing the recorded requests means other.last below can only be the login made
			// after the restart.
			other.requests.clear();
			resetStatics();
			login();
			assertEquals(ACCOUNT, other.last("/kk!r.a").get("ac"));
			assertNull(server.last("/kk!r.a"));
		} finally {
			// Stopped in finally, so the second server stops even when an assertion fails.
			other.stop();
		}
	}

	@Test
	public void choosingTheTelecomServerLogsInThere() throws Exception {
		StubServer telecom = telecom();
		Login login = open(Login.class, new Intent(app, Login.class));
		((RadioButton) login.findViewById(R.id.dianxin)).setChecked(true);
		typeLogin(login, ACCOUNT, PASSWORD);
		next(login, HomeMenu.class);
		assertEquals(ACCOUNT, telecom.last("/kk!r.a").get("ac"));
		assertNull(server.last("/kk!r.a"));
	}

	@Test
	public void anErrorPageFromTheMobileServerSwitchesToTelecom() throws Exception {
		// An HTML error page as the version reply makes Login repeat the check on the 电信 server
		// and check that radio button.
		server.route("/kk!w.a", request -> "<!DOCTYPE html><html><body>502 Bad Gateway</body></html>");
		StubServer telecom = telecom();
		Login login = open(Login.class, new Intent(app, Login.class));
		waitFor("version check on 电信", () -> telecom.last("/kk!w.a") != null);
		assertTrue(((RadioButton) login.findViewById(R.id.dianxin)).isChecked());
	}

	/** A second stand-in server, at the 电信 address, stopped after the test. */
	private StubServer telecom() throws Exception {
		// The free port picked by the server is written into the 电信 address constants that Login
		// reads.
		telecom = StubServer.start(0);
		SjfwConstant.SJFW_URL_DXIP = "127.0.0.1";
		SjfwConstant.SJFW_URL_DXDK = String.valueOf(telecom.port());
		return telecom;
	}

	@After
	public void stopTelecom() {
		if (telecom != null) {
			telecom.stop();
		}
	}

	@Test
	public void aboutShowsItsDialogAndExitStopsTheApp() {
		Login login = open(Login.class, new Intent(app, Login.class));
		login.findViewById(R.id.login_btn_about).performClick();
		// The about dialog's message includes the device's SIM number.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("SIM：" + SIM));
		login.findViewById(R.id.login_btn_exit).performClick();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出系统吗？", shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running posted work records both service stops, in the same order the services were
		// started.
		idleFor(0);
		assertEquals(SjfwService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(SjfwTzggService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void checkForANewVersion() throws Exception {
		Login login = open(Login.class, new Intent(app, Login.class));
		waitForRequest("/jj!x.a");
		login.findViewById(R.id.login_btn_checknew).performClick();
		waitFor("latest-version dialog", () -> message().equals("您当前是最新版本"));
		server.state.getJSONObject("version").put("latest", "1.1");
		login.findViewById(R.id.login_btn_checknew).performClick();
		waitFor("update dialog", () -> message().equals("存在新的版本，是否更新?"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(0);
		DownloadManager.Request request = assertDownloadOf(server.port());
		// the download completes as Android's DownloadManager does it: the file fetched, then the broadcast
		File apk = new File(shadowOf(request).getDestination().getPath());
		// Fetches the file from the request's URI on the test server and writes it to the
		// request's destination, replacing any earlier file, as the completed download would.
		try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
			Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The broadcast carries this request's id. With the file in place, the app answers with
		// the install intent checked below.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
		idleFor(0);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the same file the download wrote.
		assertEquals(apk, new File(install.getData().getPath()));
	}

	@Test
	public void aDownloadRemovedBeforeItEndsInstallsNothing() {
		server.state.getJSONObject("version").put("latest", "1.1");
		Login login = open(Login.class, new Intent(app, Login.class));
		waitForRequest("/jj!x.a");
		login.findViewById(R.id.login_btn_checknew).performClick();
		waitFor("update dialog", () -> message().equals("存在新的版本，是否更新?"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(0);
		long id = shadowOf(assertDownloadOf(server.port())).getId();
		// the user cancels it in Downloads, and DownloadManager reports it complete
		app.getSystemService(DownloadManager.class).remove(id);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idleFor(0);
		// After remove, the completion broadcast for that id starts no install.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void forcedUpdateOpensItsDialogWhoseOkDownloads() {
		server.state.getJSONObject("version").put("latest", "1.1");
		// With forced set to 1 and a newer latest version, Login opens QzUpdateDialog by itself
		// when it starts, without the check button.
		server.state.getJSONObject("version").put("forced", "1");
		Login login = open(Login.class, new Intent(app, Login.class));
		QzUpdateDialog dialog = next(login, QzUpdateDialog.class);
		dialog.findViewById(R.id.qzgx_ok).performClick();
		assertDownloadOf(server.port());
	}

	@Test
	public void releaseNotesAreShownBeforeTheMenu() {
		// The notes stored under 1.0 are shown as plain text. The <b> tags are dropped, leaving
		// 新增电子申报.
		server.state.getJSONObject("version").getJSONObject("notes").put("1.0", "<b>新增</b>电子申报");
		Login login = open(Login.class, new Intent(app, Login.class));
		typeLogin(login, ACCOUNT, PASSWORD);
		UpdateMessage notes = next(login, UpdateMessage.class);
		assertEquals("新增电子申报", text(notes, R.id.update_message_content));
		notes.findViewById(R.id.update_message_btn_ok).performClick();
		// Robolectric does not pass UpdateMessage's result back on its own. The test delivers it
		// to Login, which then opens the menu.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
				shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
		next(login, HomeMenu.class);
	}

	/**
	 * Returns the latest alert dialog's message, or an empty string when there is no dialog or it
	 * is no longer showing, so waitFor can poll it safely across dialog changes.
	 */
	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? "" : shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Waits for the download toast and checks that exactly one download was queued for this port's
	 * SJFW.apk. Returns that request for the caller's further checks.
	 */
	private DownloadManager.Request assertDownloadOf(int port) {
		waitForToast("开始下载更新");
		ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
		assertEquals(1, downloads.getRequestCount());
		// The single queued request may sit at index 0 or 1 of the shadow's records, so both are
		// tried.
		DownloadManager.Request request = downloads.getRequest(0) != null ? downloads.getRequest(0) : downloads.getRequest(1);
		assertEquals("http://127.0.0.1:" + port + "/sjjr-view/download/SJFW.apk", shadowOf(request).getUri().toString());
		return request;
	}

	/**
	 * Casts without checking, so the id must name a TextView in the activity's layout.
	 */
	private static String text(android.app.Activity activity, int id) {
		View view = activity.findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
