/*
 * Tests the ZhaFeiJiaoNa list, the JiaoFu order, the ZfView payment WebView and the
 * JiaoFeiChaXunXx receipt. It also holds row, tap and playPage, which GangWuFeiJiaoNaTest reuses.
 * In the seeded list, row 0 is unpaid, rows 1 and 2 are refused with the overtime and revoked
 * toasts, and row 3 is paid. Payment is played by playPage: it fetches the URL the WebView was
 * told to load, posts the form it finds, and reports the next page to the WebView client. payPage
 * keeps the JiaoFu it opens in the jiaoFu field.
 */
package com.alsabex.nj.ntsjfw.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

import org.junit.Test;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.PaymentRoutes;

/** The lock-fee jobs: the list, paying a fee through the bank's page, and the receipt. */
public class ZhaFeiJiaoNaTest extends SjfwTestCase {
	/**
	 * Set by payPage, so the back-key test can still press a button on the order screen after the
	 * payment page has closed.
	 */
	private JiaoFu jiaoFu;

	@Test
	public void listPagesThroughTheFooterAndBackReturnsToTheMenu() {
		ZhaFeiJiaoNa list = openList(login());
		assertEquals(8, list.getListAdapter().getCount());
		TextView unpaid = row(list, 0).findViewById(R.id.zfjn_sfzf_detail);
		assertEquals("未付款", unpaid.getText().toString());
		assertEquals(list.getColor(R.color.red), unpaid.getCurrentTextColor());
		TextView paid = row(list, 3).findViewById(R.id.zfjn_sfzf_detail);
		assertEquals("已付款", paid.getText().toString());
		assertEquals(list.getColor(R.color.gray), paid.getCurrentTextColor());
		ListView view = list.getListView();
		// The list holds 8 rows, so position 8 of the ListView's own adapter is the footer.
		// Clicking it asks for page 2 (pn=2), which brings the count from 8 to 9 and removes the
		// footer.
		view.getAdapter().getView(8, null, view).performClick();
		// Touches the list while the page-2 reply is still outstanding, so the paging must still
		// complete after a touch made before the reply is handled.
		touchBeforeTheReplyIsHandled("/jj!v.a", view);
		waitFor("page 2", () -> list.getListAdapter().getCount() == 9);
		assertEquals("2", server.last("/jj!v.a").get("pn"));
		assertEquals(0, view.getFooterViewsCount());
		list.findViewById(R.id.btn_back).performClick();
		next(list, HomeMenu.class);
		assertTrue(list.isFinishing());
	}

	@Test
	public void anUnpaidFeeIsPaidOnTheBanksPageAndShowsPaid() throws IOException {
		ZhaFeiJiaoNa list = openList(login());
		ZfView zfView = payPage(list);
		WebView page = zfView.findViewById(R.id.zfjn_view);
		// The bank URL carries czsId, the order number LS01, hsOrHd=0 and dlId, in that order.
		assertEquals("http://127.0.0.1:" + server.port() + "/bank/kjzf?czsId=CZ1&ddlsh=LS01&hsOrHd=0&dlId=1001",
				shadowOf(page).getLastLoadedUrl());
		assertEquals("zhangsan", server.last("/jj!aj.a").get("cm"));
		PaymentRoutes.markPaid(server, "LS01");
		assertTrue(playPage(page));
		ZhaFeiJiaoNa after = next(zfView, ZhaFeiJiaoNa.class);
		assertTrue(zfView.isFinishing());
		waitFor("list", () -> after.getListAdapter() != null);
		assertEquals("已付款", ((TextView) row(after, 0).findViewById(R.id.zfjn_sfzf_detail)).getText().toString());
	}

	@Test
	public void backOnTheUnpaidBanksPageReturnsToTheOrder() throws IOException {
		ZfView zfView = payPage(openList(login()));
		// The order was not marked paid, so playPage finds no form to post and returns false.
		assertFalse(playPage(zfView.findViewById(R.id.zfjn_view)));
		// the page has no history to go back through: back closes it and shows the order again
		zfView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		zfView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(zfView.isFinishing());
		assertNull(shadowOf(zfView).getNextStartedActivity());
		// The order screen survives the closed payment page, and its payment_main_menu_zbfk button
		// finishes it.
		jiaoFu.findViewById(R.id.payment_main_menu_zbfk).performClick();
		assertTrue(jiaoFu.isFinishing());
	}

	@Test
	public void overtimeAndRevokedFeesAreRefused() {
		ZhaFeiJiaoNa list = openList(login());
		tap(list, 1);
		waitForToast("您的船舶已超时,请等待处理");
		tap(list, 2);
		JiaoFu jiaoFu = next(list, JiaoFu.class);
		next(jiaoFu, ZhaFeiJiaoNa.class);
		waitForToast("该查补登记已撤销!");
	}

	@Test
	public void aPaidFeeShowsItsReceipt() {
		ZhaFeiJiaoNa list = openList(login());
		tap(list, 3);
		JiaoFeiChaXunXx receipt = next(list, JiaoFeiChaXunXx.class);
		waitForRequest("/jj!w.a");
		assertEquals("125.00元", ((TextView) receipt.findViewById(R.id.payment_jfcxxx_jfje)).getText().toString());
		assertEquals("网上支付", ((TextView) receipt.findViewById(R.id.payment_jfcxxx_jffs)).getText().toString());
		assertEquals(2, ((ViewGroup) receipt.findViewById(R.id.payment_jfcx_layout_detail)).getChildCount());
	}

	@Test
	public void aReceiptTheServerRefusesShowsInvalidTerminal() {
		// No login runs here, so the base URL is set by hand before the receipt screen starts.
		SjfwConstant.SJFW_URL = "http://127.0.0.1:" + server.port() + "/sjjr-view";
		Intent intent = new Intent(app, JiaoFeiChaXunXx.class).putExtra("djId", "DJ01").putExtra("ddlsh", "LS01");
		open(JiaoFeiChaXunXx.class, intent);
		waitForToast("无效终端");
	}

	private ZhaFeiJiaoNa openList(HomeMenu menu) {
		menu.findViewById(R.id.login_btn_zfjn).performClick();
		ZhaFeiJiaoNa list = next(menu, ZhaFeiJiaoNa.class);
		waitFor("list", () -> list.getListAdapter() != null);
		return list;
	}

	/** Taps the first (unpaid) row, then 立即付款 on the order, and returns the payment page. */
	private ZfView payPage(ZhaFeiJiaoNa list) {
		tap(list, 0);
		jiaoFu = next(list, JiaoFu.class);
		// Waits for the order request /kk!u.a before reading the fee, shown as 150.00元 for this
		// row.
		waitForRequest("/kk!u.a");
		assertEquals("150.00元", ((TextView) jiaoFu.findViewById(R.id.payment_zfjn_detail_gzf)).getText().toString());
		jiaoFu.findViewById(R.id.payment_main_menu_ljfk).performClick();
		return next(jiaoFu, ZfView.class);
	}

	static View row(ListActivity list, int position) {
		// Builds a fresh row view from the adapter instead of reading the ListView's children, so
		// it works before any layout pass.
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	static void tap(ListActivity list, int position) {
		// Clicks the freshly built row, passing the position again as the item id.
		list.getListView().performItemClick(row(list, position), position, position);
	}

	/**
	 * Plays the part of the bank's page the WebView shows: loads it and, when it posts the order on,
	 * posts its form and starts the page it leads to in the WebView's client. False when it leads
	 * nowhere.
	 */
	static boolean playPage(WebView view) throws IOException {
		// Robolectric's WebView loads nothing itself, so the last URL it was given is fetched over
		// HTTP here.
		String html = http(shadowOf(view).getLastLoadedUrl(), null);
		// The action and the field must share one line, because . does not match a newline. The
		// greedy .* picks the last name/value pair on that line, so action="X" … name="a"
		// value="1" posts a=1 to X.
		Matcher form = Pattern.compile("action=\"([^\"]+)\".* name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
		if (!form.find()) {
			return false;
		}
		// The form is posted first, so the server has acted on it before the client learns that
		// the action URL started loading, which is what moves the app on to the list.
		http(form.group(1), form.group(2) + "=" + form.group(3));
		shadowOf(view).getWebViewClient().onPageStarted(view, form.group(1), null);
		return true;
	}

	/**
	 * With no form this is a GET. With a form, setDoOutput turns it into a POST of the url-encoded
	 * body. The body is read as UTF-8, and getInputStream throws IOException on an error status.
	 */
	private static String http(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
