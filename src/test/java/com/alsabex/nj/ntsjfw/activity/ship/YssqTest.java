/*
 * Tests the delay-application screen Yssq against the test server. In the first test a ship with a
 * filed declaration opens Yssq, waits for its registration to load, picks a reason from the radio
 * dialog, hands the dialog's result back and submits. The test then checks the success dialog and
 * the record the server stored, and a second opening is refused. In the second test a ship that
 * has filed nothing is refused at once, and the screen closes.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.widget.DialogRadioSelect;
import com.alsabex.nj.ntsjfw.widget.SimpleDialog;

import org.junit.Test;

public class YssqTest extends SjfwTestCase {

	@Test
	public void delayIsAskedOnceWithTheChosenReason() throws Exception {
		// The declaration puts ship CB001 in a lock queue with direction hx '2', which gives Yssq
		// a registration to load; without it Yssq refuses, as in the second test.
		fileDeclaration("{cbId:'CB001',ngczs:'海安',hx:'2',cdxx:['CB101'],sbzt:'1'}");
		login();
		Yssq yssq = open(Yssq.class, new Intent(app, Yssq.class));
		// The fields fill only after the server answers, so the test polls instead of reading them
		// at once.
		waitFor("registration", () -> "HA20261216011".equals(text(yssq, R.id.ship_yssq_dengjihao)));
		assertEquals("下行", text(yssq, R.id.ship_yssq_hangxiang));
		assertEquals("海安船闸所", text(yssq, R.id.ship_yssq_dengjichuanzhasuo));
		yssq.findViewById(R.id.ship_yssq_detail_ysyy).performClick();
		DialogRadioSelect select = next(yssq, DialogRadioSelect.class);
		assertEquals("延时原因选择", text(select, R.id.txt_title));
		// The second row, index 1, holds the reason that the field and the server record are later
		// expected to show.
		select.getListView().getChildAt(1).performClick();
		select.findViewById(R.id.btn_ok).performClick();
		// Robolectric does not pass a finished activity's result back to its caller, so the test
		// replays the dialog's result code and intent into Yssq; without this the reason field
		// keeps its old text.
		shadowOf(yssq).receiveResult(new Intent(yssq, DialogRadioSelect.class), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("天气原因", text(yssq, R.id.ship_yssq_detail_ysyy));
		yssq.findViewById(R.id.ship_yssq_sq).performClick();
		SimpleDialog dialog = next(yssq, SimpleDialog.class);
		assertEquals(app.getString(R.string.ship_yssq_reg_success), text(dialog, R.id.dialog_content));
		JSONObject applied = server.find("yssqApplications", "cbId", "CB001");
		assertEquals("天气原因", applied.getString("ysyy"));
		// A ship that has applied is refused with its message, and the screen closes.
		Yssq again = open(Yssq.class, new Intent(app, Yssq.class));
		waitForToast(app.getString(R.string.INVALID_YYS));
		assertEquals(true, again.isFinishing());
	}

	@Test
	public void shipNotWaitingAtALockIsRefused() {
		// No declaration is filed here, so the logged-in ship waits at no lock and the screen
		// refuses with INVALID_WSH.
		login();
		Yssq yssq = open(Yssq.class, new Intent(app, Yssq.class));
		waitForToast(app.getString(R.string.INVALID_WSH));
		assertEquals(true, yssq.isFinishing());
	}

	/**
	 * Throws ClassCastException if the view with id is not a TextView.
	 */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
