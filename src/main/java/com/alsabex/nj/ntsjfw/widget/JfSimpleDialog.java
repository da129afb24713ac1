/*
 * Dialog-styled activity that shows a title and content taken from intent extras. On OK it opens a
 * screen chosen by the "flag" extra and then closes itself. Flag "2" opens HomeMenu, "3" opens
 * GangWuFeiJiaoNa, and anything else opens ZhaFeiJiaoNa.
 */
package com.alsabex.nj.ntsjfw.widget;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.utils.CommonUtil;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;
import com.alsabex.nj.ntsjfw.activity.payment.GangWuFeiJiaoNa;
import com.alsabex.nj.ntsjfw.activity.payment.ZhaFeiJiaoNa;

public class JfSimpleDialog extends AppBaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.jf_common_dialog;
	}

	private Intent intent;

	@Override
	protected void initializData() {
	}

	@Override
	protected void setupView() {
		getWindow().setBackgroundDrawable(new BitmapDrawable()); // 关键在此，进行了透明处理

		intent = getIntent();
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		final String flag = intent.getStringExtra("flag");
		TextView mTextView = (TextView) findViewById(R.id.jf_dialog_title);
		mTextView.getPaint().setFakeBoldText(true);
		// The title is set only when non-empty, so otherwise the layout's own text stays.
		if (!CommonUtil.isNull(title)) {
			mTextView.setText(title);
		}

		TextView mContentTextView = (TextView) findViewById(R.id.jf_dialog_content);
		mContentTextView.getPaint().setFakeBoldText(true);

		mContentTextView.setText(content);

		ImageButton mImageButton = (ImageButton) findViewById(R.id.jf_dialog_btn_ok);
		mImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The constant is compared against flag, so a missing (null) flag falls through to
				// the last branch.
				if ("2".equals(flag)) {
					Intent intent = new Intent(JfSimpleDialog.this, HomeMenu.class);
					startActivity(intent);
					// The dialog closes after launching the next screen, so it does not stay in
					// the back stack.
					ActivityManager.finishActivityByName(JfSimpleDialog.class.getName());
				} else if ("3".equals(flag)) {
					Intent intent = new Intent(JfSimpleDialog.this, GangWuFeiJiaoNa.class);
					startActivity(intent);
					ActivityManager.finishActivityByName(JfSimpleDialog.class.getName());
				} else {
					Intent intent = new Intent(JfSimpleDialog.this, ZhaFeiJiaoNa.class);
					startActivity(intent);
					ActivityManager.finishActivityByName(JfSimpleDialog.class.getName());
				}
			}
		});
	}
}
