/*
 * Tests the message dialogs SimpleDialog, JfSimpleDialog, WeizhangDialog and XianhangDialog. The
 * helper opens each one with a title, a content text and a flag. It checks the text shown, presses
 * OK, then checks which activity starts and that the dialog closes. A flag maps to a different
 * target in SimpleDialog than in JfSimpleDialog: "1" opens HomeMenu in one and ZhaFeiJiaoNa in the
 * other.
 */
package com.alsabex.nj.ntsjfw.widget;

import static com.alsabex.nj.ntsjfw.activity.info.ShortMessageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;
import com.alsabex.nj.ntsjfw.activity.login.Login;
import com.alsabex.nj.ntsjfw.activity.payment.GangWuFeiJiaoNa;
import com.alsabex.nj.ntsjfw.activity.payment.ZhaFeiJiaoNa;

import org.junit.Test;

/** The message dialogs: title and text, and OK opens what the flag says and closes the dialog. */
public class DialogsTest extends SjfwTestCase {

	@Test
	public void okGoesWhereTheFlagSays() {
		ok(SimpleDialog.class, "1", HomeMenu.class);
		ok(SimpleDialog.class, "2", Login.class);
		ok(SimpleDialog.class, "3", ZhaFeiJiaoNa.class);
		// With a null flag, SimpleDialog starts nothing and only closes.
		ok(SimpleDialog.class, null, null);
		ok(JfSimpleDialog.class, "1", ZhaFeiJiaoNa.class);
		ok(JfSimpleDialog.class, "3", GangWuFeiJiaoNa.class);
		// WeizhangDialog and XianhangDialog ignore the flag and always return to HomeMenu in these
		// cases.
		ok(WeizhangDialog.class, null, HomeMenu.class);
		ok(XianhangDialog.class, null, HomeMenu.class);
		// a restriction with no 限 in it is shown whole
		View view = open(XianhangDialog.class, new Intent(app, XianhangDialog.class).putExtra("content", "南京段封航"))
				.getWindow().getDecorView();
		assertEquals("南京段封航", text(view, R.id.dialog_content));
	}

	private void ok(Class<? extends Activity> type, String flag, Class<? extends Activity> target) {
		Intent intent = new Intent(app, type).putExtra("title", "通知").putExtra("content", "南京段限吃水4.5米")
				.putExtra("flag", flag);
		Activity dialog = open(type, intent);
		View view = dialog.getWindow().getDecorView();
		// JfSimpleDialog uses its own view ids, with the jf_ prefix, for its title, content and OK
		// button.
		boolean jf = type == JfSimpleDialog.class;
		assertEquals("通知", text(view, jf ? R.id.jf_dialog_title : R.id.dialog_title));
		// XianhangDialog splits the content at the first 限. The text before it, 南京段, goes to
		// dialog_content, and the text after it, 吃水4.5米, goes to iv_thumbnail.
		if (type == XianhangDialog.class) {
			assertEquals("南京段", text(view, R.id.dialog_content));
			assertEquals("吃水4.5米", text(view, R.id.iv_thumbnail));
		} else {
			assertEquals("南京段限吃水4.5米", text(view, jf ? R.id.jf_dialog_content : R.id.dialog_content));
		}
		view.findViewById(jf ? R.id.jf_dialog_btn_ok : R.id.dialog_btn_ok).performClick();
		// Null when OK started nothing, which is expected only for the SimpleDialog case with a
		// null flag.
		Intent started = shadowOf(dialog).getNextStartedActivity();
		// Class names are compared so that "no activity started" and "no target expected" both
		// reduce to null.
		assertEquals(target == null ? null : target.getName(), started == null ? null : started.getComponent().getClassName());
		assertTrue(dialog.isFinishing());
	}
}
