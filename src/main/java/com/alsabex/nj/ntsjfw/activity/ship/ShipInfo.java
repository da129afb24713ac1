/*
 * Fills the ship-detail screen from the shared static JSON object SjfwConstant.SHIP_INFO, which
 * has to be populated before this activity is opened. If it is null, setupView fills nothing and
 * no title is set. When "isCd" equals "1", the screen uses the fleet title and shows a button that
 * opens FleetList; otherwise it uses the single-ship title. The ship type and hull material come
 * from the "zdnr" field of nested objects. Tonnage and dimensions are shown with unit suffixes
 * appended to the raw strings.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.widget.NavigationBar;

/**
 * 船舶信息查询
 */
public class ShipInfo extends AppBaseActivity {
	@Override
	protected int getLayoutId() {
		return R.layout.ship_ship_info;
	}

	@Override
	protected void setupView() {
		NavigationBar navBar = (NavigationBar) findViewById(R.id.ship_info_navbar);
		// Every field lookup below depends on this shared object, so a null object leaves the
		// whole layout unfilled.
		if (SjfwConstant.SHIP_INFO != null) {
			// Putting the literal first keeps the comparison from throwing when the value is null.
			if ("1".equals(SjfwConstant.SHIP_INFO.getString("isCd"))) {
				navBar.setTitle(R.string.ship_title_fleet);

				ImageButton btn_cdbz = (ImageButton) findViewById(R.id.ship_info_btn_cdbz);
				((View) btn_cdbz.getParent()).setVisibility(View.VISIBLE);
				btn_cdbz.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent it = new Intent();
						it.setClass(getApplicationContext(), FleetList.class);
						startActivity(it);
					}
				});
			} else {
				navBar.setTitle(R.string.ship_title_single);
			}

			TextView txtCmch = (TextView) findViewById(R.id.ship_info_detail_cmch);
			txtCmch.setText(SjfwConstant.SHIP_INFO.getString("cmch"));

			TextView txtBzhcx = (TextView) findViewById(R.id.ship_info_detail_bzhcx);
			// Only the exact string "0" shows the non-standard label. Any other value, such as
			// "1", shows the standard label.
			txtBzhcx.setText("0".equals(SjfwConstant.SHIP_INFO.getString("sfbzhcx")) ? "(非标准化船型)" : "(标准化船型)");

			TextView txtCjh = (TextView) findViewById(R.id.ship_info_detail_cjh);
			txtCjh.setText(SjfwConstant.SHIP_INFO.getString("cjh"));

			TextView txtCblx = (TextView) findViewById(R.id.ship_info_detail_cblx);
			// The ship type is a nested object, and its display text is its "zdnr" field.
			txtCblx.setText(SjfwConstant.SHIP_INFO.getJSONObject("cblx").getString("zdnr"));

			TextView txtCtcl = (TextView) findViewById(R.id.ship_info_detail_ctcl);
			txtCtcl.setText(SjfwConstant.SHIP_INFO.getJSONObject("ctcl").getString("zdnr"));

			TextView txtZd = (TextView) findViewById(R.id.ship_info_detail_zd);
			// The raw string gets a unit appended, so a value of "500" is shown as "500吨". The
			// three dimension fields below get "米" the same way.
			txtZd.setText(SjfwConstant.SHIP_INFO.getString("zd") + "吨");

			TextView txtCbkd = (TextView) findViewById(R.id.ship_info_detail_cbkd);
			txtCbkd.setText(SjfwConstant.SHIP_INFO.getString("cbkd") + "米");

			TextView txtCbcd = (TextView) findViewById(R.id.ship_info_detail_cbcd);
			txtCbcd.setText(SjfwConstant.SHIP_INFO.getString("cbcd") + "米");

			TextView txtCbxs = (TextView) findViewById(R.id.ship_info_detail_cbxs);
			txtCbxs.setText(SjfwConstant.SHIP_INFO.getString("cbxs") + "米");
		}
	}

	@Override
	protected void initializData() {

	}
}
