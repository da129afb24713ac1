package com.alsabex.nj.ntsjfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;
import com.alsabex.nj.ntsjfw.activity.login.Login;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Shared set-up for the app's tests: a fresh stand-in server on loopback, the server setting
 * pointing at it as the Setting screen leaves it (the 电信 address too), a SIM, and helpers that follow the app from
 * screen to screen as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SjfwTestCase {
	public static final String ACCOUNT = "zhangsan";
	public static final String PASSWORD = "123456";
	public static final String SIM = "460001234567890";

	private static final String[] DEFAULT_SERVER = { SjfwConstant.SJFW_URL_YDIP, SjfwConstant.SJFW_URL_YDDK };

	protected StubServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		resetStatics();
		server = StubServer.start(0);
		app.getSharedPreferences(SjfwConstant.SAVE_TAG_SERVER, Context.MODE_PRIVATE).edit()
				.putString(SjfwConstant.SAVE_SERVER_IP, "127.0.0.1")
				.putString(SjfwConstant.SAVE_SERVER_PORT, String.valueOf(server.port())).commit();
		SjfwConstant.SJFW_URL_DXIP = "127.0.0.1";
		SjfwConstant.SJFW_URL_DXDK = String.valueOf(server.port());
		// As Login sets it, for screens a test opens without logging in.
		SjfwConstant.SJFW_URL = "http://127.0.0.1:" + server.port() + "/sjjr-view";
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(SIM);
	}

	@After
	public void stopServer() {
		ActivityManager.terminateApp();
		if (server != null) {
			server.stop();
		}
	}

	/** The app's static state lives as long as the class loader: start each test clean, as a new process does. */
	protected static void resetStatics() throws Exception {
		SjfwConstant.SJFW_URL_YDIP = DEFAULT_SERVER[0];
		SjfwConstant.SJFW_URL_YDDK = DEFAULT_SERVER[1];
		for (String name : new String[] { "db", "dao" }) {
			Field field = SjfwDatabase.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		SjfwConstant.CBID = null;
		SjfwConstant.CMCH = "";
		SjfwConstant.SHIP_INFO = null;
		SjfwConstant.SBZT = null;
		SjfwConstant.SHZT = null;
		SjfwConstant.elapsedTime = 0;
		SjfwConstant.refreshTime = null;
	}

	/** Runs the main looper until condition holds, while the app's requests run on their threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits for the request to path that arrives after the count given, and lets its reply land. */
	public void waitForRequest(String path) {
		waitFor(path, () -> server.last(path) != null);
		idleFor(300);
	}

	/** How many requests to path the server has answered. */
	public int count(String path) {
		synchronized (server.requests) {
			return (int) server.requests.stream().filter(request -> request.path.equals(path)).count();
		}
	}

	/**
	 * Runs the main looper once, so that a request posted to it starts; then, with the looper
	 * stopped, waits until the server has answered it on path and its reply has reached the app,
	 * and touches the screen, which lays list's rows out again, before the main thread handles
	 * that reply.
	 */
	public void touchBeforeTheReplyIsHandled(String path, ListView list) {
		int answered = count(path);
		shadowOf(Looper.getMainLooper()).idle();
		long end = System.currentTimeMillis() + 15000;
		try {
			while (count(path) == answered) {
				assertTrue("timed out waiting for " + path, System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		list.onTouchModeChanged(true);
	}

	/** Lets the main looper and the request threads run for a while. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until from starts an activity, checks it is of the class expected, and brings it up. */
	public <T extends Activity> T next(Activity from, Class<T> expected) {
		waitFor(expected.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(expected, intent);
	}

	/** Brings up an activity with the intent, as Android would. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Waits until the last toast shown reads text. */
	public static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Files the declaration sb (JSON) with the server as ConfirmRegister posts it, and checks it is accepted. */
	public void fileDeclaration(String sb) throws IOException {
		HttpURLConnection post = (HttpURLConnection) new URL(SjfwConstant.SJFW_URL + "/jj!j.a").openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write(("sb=" + URLEncoder.encode(sb, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		assertEquals("{\"0\":\"申报成功\"}", new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Types the account and password into Login and presses the login button. */
	public static void typeLogin(Login login, String account, String password) {
		((EditText) login.findViewById(R.id.login_txt_user_name)).setText(account);
		((EditText) login.findViewById(R.id.login_txt_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Logs in as the seeded account and returns the HomeMenu that opens. */
	public HomeMenu login() {
		Login login = open(Login.class, new Intent(app, Login.class));
		typeLogin(login, ACCOUNT, PASSWORD);
		HomeMenu menu = next(login, HomeMenu.class);
		assertNotNull(menu);
		return menu;
	}
}
