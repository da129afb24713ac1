/*
 * Tests the two background services that Login starts. Each test takes the started service's
 * intent from the application, runs the service under Robolectric, and waits for its timer tick to
 * post a notification. It then opens the activity that the notification's tap intent names. Server
 * state is set first, and HomeMenu must have read the ship's status before the service starts. In
 * that way the tick sees a change from that status to a new one. The timer is destroyed after each
 * test.
 */
package com.alsabex.nj.ntsjfw.service;

import static com.alsabex.nj.ntsjfw.activity.info.ShortMessageTest.row;
import static com.alsabex.nj.ntsjfw.activity.info.ShortMessageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.widget.RefreshListView;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.info.InfoThMessage;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.widget.JfSimpleDialog;
import com.alsabex.nj.ntsjfw.widget.SimpleDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

/** The two services Login starts: one timer tick, the notification it posts, and what its tap opens. */
public class SjfwServicesTest extends SjfwTestCase {
	/**
	 * Null when no service is running or the test has already destroyed it.
	 */
	private ServiceController<? extends Service> service;

	@Before
	public void pollOnTheFirstTick() {
		// The first test expects the tick to leave this at 3600000.
		SjfwConstant.refreshTime = "";
	}

	@After
	public void stopTimer() {
		// Skipped when the test has already destroyed the service and cleared the field.
		if (service != null) {
			service.destroy();
		}
	}

	/** Runs the service Login started, as Android would; its timer ticks 5 ms later. */
	private void start(Class<? extends Service> type) {
		Intent intent;
		// Started-service intents of other types are skipped. If no intent of the wanted type is
		// left, getNextStartedService returns null and the loop fails with a NullPointerException.
		do {
			intent = shadowOf(app).getNextStartedService();
		} while (!type.getName().equals(intent.getComponent().getClassName()));
		// startCommand(0, 1) passes flags 0 and start id 1.
		service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	/**
	 * Waits until both of HomeMenu's status chains (from initializData and onResume) are answered
	 * and SHZT holds shzt, so the service's first tick reads the status the test set.
	 */
	private void menuStatusAnswered(String shzt) {
		// Two hits on /jj!r.a stand for the two status requests; checking SHZT as well makes sure
		// the second answer has been stored.
		waitFor("the menu's status " + shzt, () -> count("/jj!r.a") == 2 && shzt.equals(SjfwConstant.SHZT));
	}

	/** The notification posted with id, once its tap intent is set. */
	private Intent tapOf(int id, String title, String text) {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		waitFor("notification " + id, () -> shadowOf(manager).getNotification(id) != null);
		Notification notification = shadowOf(manager).getNotification(id);
		assertEquals(title, shadowOf(notification).getContentTitle());
		assertEquals(text, shadowOf(notification).getContentText());
		// The PendingIntent's saved intent is the one that tapping the notification would start.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void aPassageDoneMessageIsNotifiedOnceAndOpensItsDialog() {
		// The status is set to "3" before login so the menu reads it, then changed to "0" so the
		// service sees the passage end.
		server.find("ships", "cbId", "CB001").put("shzt", "3");
		login();
		menuStatusAnswered("3");
		// the lock station ends the passage and sends message 13
		server.find("ships", "cbId", "CB001").put("shzt", "0");
		JSONObject message = new JSONObject();
		message.put("xxId", "XX100");
		message.put("cbId", "CB001");
		message.put("xxlx", "13");
		message.put("xxbt", "过闸结束");
		message.put("xxnr", "您已完成过闸，请及时缴纳闸费");
		message.put("fssj", "2024-06-01 10:00:00");
		server.list("messages").add(message);
		start(SjfwService.class);

		Intent tap = tapOf(1000, "新消息", "您已完成过闸，请及时缴纳闸费");
		assertEquals(JfSimpleDialog.class.getName(), tap.getComponent().getClassName());
		// After the tick, SHZT follows the server's status, and the poll interval is set to one
		// hour (3600000 ms).
		assertEquals("0", SjfwConstant.SHZT);
		assertEquals("3600000", SjfwConstant.refreshTime);
		// Reading the message makes the server mark it with ydzt "1".
		waitFor("message read", () -> "1".equals(message.getString("ydzt")));

		JfSimpleDialog dialog = open(JfSimpleDialog.class, tap);
		View view = dialog.getWindow().getDecorView();
		assertEquals("过闸结束", text(view, R.id.jf_dialog_title));
		assertEquals("您已完成过闸，请及时缴纳闸费", text(view, R.id.jf_dialog_content));
		dialog.findViewById(R.id.jf_dialog_btn_ok).performClick();
		// Pressing OK opens HomeMenu and closes the dialog.
		next(dialog, HomeMenu.class);
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void anAcceptedDeclarationIsCachedAndNotified() {
		// a declared ship, so the service polls every tick
		server.find("ships", "cbId", "CB001").put("shzt", "1");
		login();
		menuStatusAnswered("1");
		// Moving the status from "1" to "2" after the menu has read it is what the service reports
		// as an accepted declaration. The service caches "2" under DJZT plus the ship id.
		server.find("ships", "cbId", "CB001").put("shzt", "2");
		start(SjfwService.class);

		Intent tap = tapOf(5000, "新消息", "申报审核消息");
		// The cache key is "DJZT" followed by the ship id, here CB001.
		assertEquals("2", SjfwDatabase.getDatabase(app).getCacheByType("DJZTCB001").getContent());
		View view = open(SimpleDialog.class, tap).getWindow().getDecorView();
		assertEquals("电子申报", text(view, R.id.dialog_title));
		assertEquals("您的申报已受理", text(view, R.id.dialog_content));
	}

	@Test
	public void aNoticeServiceStartedTwiceStopsAllItsTimers() {
		// Only timer threads that start after this snapshot are counted, so threads from earlier
		// tests cannot make the wait hang.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// Two start commands may each schedule a timer, and destroy is expected to stop both.
		service = Robolectric.buildService(SjfwTzggService.class).create().startCommand(0, 1).startCommand(0, 2);
		idleFor(0);
		service.destroy();
		// Cleared so that @After does not destroy the service a second time.
		service = null;
		waitFor("the timers to stop", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getName().startsWith("Timer-") && !before.contains(thread)));
	}

	@Test
	public void aNewNoticeIsNotifiedAndOpensTheNotices() {
		login();
		JSONObject notice = new JSONObject();
		notice.put("ggId", "GG100");
		notice.put("ggbt", "临时交通管制");
		// The current time is used so the service counts the notice as new.
		notice.put("ggsj", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		notice.put("ggnr", "<p>今日14时起临时交通管制。</p>");
		server.list("notices").add(notice);
		start(SjfwTzggService.class);

		Intent tap = tapOf(1000, "通航公告", "临时交通管制");
		InfoThMessage screen = open(InfoThMessage.class, tap);
		RefreshListView notices = screen.findViewById(R.id.info_thggmessage_lva);
		// An adapter with no footer left means the first page of notices has loaded.
		waitFor("notices", () -> notices.getAdapter() != null && notices.getFooterViewsCount() == 0);
		assertEquals("临时交通管制", row(notices, 0, R.id.message_title));
	}
}
