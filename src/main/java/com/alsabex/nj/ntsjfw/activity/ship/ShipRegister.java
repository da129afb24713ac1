/*
 * The screen where a ship's declaration is filled in. Start and end places and the two cargo
 * levels come back from picker screens through onActivityResult. Barges come either from the
 * launching intent or from BargeArrangement. Other fields are typed or checked on the form.
 * register() checks the fields in a fixed order and reports the first gap; once the form is
 * complete, it puts this ship's overload and oversize level ids in front of the barge arrays and
 * starts ConfirmRegister with two JSON strings, one to submit and one to show. Chosen ids and
 * barge strings live in fields between these steps.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.utils.CommonUtil;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;
import com.alsabex.nj.ntsjfw.widget.NavigationBar;

/**
 * 电子申报：填写申报信息，确认后交给ConfirmRegister提交
 */
public class ShipRegister extends AppBaseActivity {
	/**
	 * Request codes that tell onActivityResult which picker is answering; they only need to be
	 * distinct.
	 */
	private static final int REQ_QD = 1;// 起点
	private static final int REQ_ZD = 2;// 终点
	private static final int REQ_YJHZ = 3;// 一级货类
	private static final int REQ_EJHZ = 4;// 二级货类
	private static final int REQ_BC = 5;// 驳船编排

	/**
	 * Set in initializData; onActivityResult reads the cargo dictionary from it, and register
	 * reads the cached level lists.
	 */
	private SjfwDatabase database;
	/**
	 * Null until chosen in a picker; ejhzId is cleared again whenever the first-level cargo
	 * changes.
	 */
	private String qdId;
	private String zdId;
	private String yjhzId;
	private String ejhzId;
	/**
	 * 驳船：cdxx、czjb、cckjb为JSON数组串，bcsl为个数，cacheCdxx为驳船对象数组串
	 */
	private String cdxx = "[]";
	private String czjb = "[]";
	private String cckjb = "[]";
	/**
	 * The count is kept as a string. The defaults "0" and "[]" let register parse these fields
	 * when no barge has been chosen.
	 */
	private String bcsl = "0";
	private String cacheCdxx = "[]";

	@Override
	protected int getLayoutId() {
		return R.layout.ship_register;
	}

	@Override
	protected void setupView() {
		((NavigationBar) findViewById(R.id.register_navbar)).setTitle(R.string.register_title);
		TextView cmchTextView = (TextView) findViewById(R.id.register_info_cmch);
		// SjfwConstant.SHIP_INFO must already hold the ship record when this screen is set up.
		cmchTextView.setText(SjfwConstant.SHIP_INFO.getString("cmch"));

		// SelectBargeDialog opens this screen anew with the chosen barges.
		Intent intent = getIntent();
		// Barges are restored only when the intent carries cdxx; the other four extras are then
		// taken as they come.
		if (intent.getStringExtra("cdxx") != null) {
			setBarge(intent.getStringExtra("cdxx"), intent.getStringExtra("bcsl"),
					intent.getStringExtra("czjb"), intent.getStringExtra("cckjb"),
					intent.getStringExtra("cacheCdxx"));
		}

		// 选择驳船：BargeSelection ends by opening a new ShipRegister, so this one closes.
		TextView bcTextView = (TextView) findViewById(R.id.register_tip_qxzbc);
		bcTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The next screen is started before the close; finishActivityByName ends every
				// ShipRegister in the list, this one included, so what was typed here is not kept.
				startActivity(new Intent(ShipRegister.this, BargeSelection.class));
				ActivityManager.finishActivityByName(ShipRegister.class.getName());
			}
		});
		// 编排驳船
		View tjbcView = findViewById(R.id.register_layout_tjbc);
		tjbcView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ShipRegister.this, BargeArrangement.class);
				intent.putExtra("isReg", true);
				// The current barge object array goes along, and the reply comes back under
				// REQ_BC.
				intent.putExtra("barge", cacheCdxx);
				startActivityForResult(intent, REQ_BC);
			}
		});

		// Both places share RegionSelection and both cargo levels share CargoSelection, so only
		// the request code tells their results apart.
		setSelection(R.id.register_info_qd, RegionSelection.class, REQ_QD);
		setSelection(R.id.register_info_zd, RegionSelection.class, REQ_ZD);
		setSelection(R.id.register_info_hwzl_yj, CargoSelection.class, REQ_YJHZ);
		setSelection(R.id.register_info_hwzl_ej, CargoSelection.class, REQ_EJHZ);

		ImageButton regButton = (ImageButton) findViewById(R.id.register_btn);
		regButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				register();
			}
		});
	}

	@Override
	protected void initializData() {
		database = SjfwDatabase.getDatabase(this);
	}

	/**
	 * 点击视图打开选择界面，二级货类带上一级货类Id
	 */
	private void setSelection(int viewId, final Class<?> cls, final int requestCode) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ShipRegister.this, cls);
				// yjhzId is read when the view is clicked, so the second-level picker gets the
				// latest first-level choice, or null if none has been made.
				if (requestCode == REQ_EJHZ) {
					intent.putExtra("yjhzId", yjhzId);
				}
				startActivityForResult(intent, requestCode);
			}
		});
	}

	/**
	 * All five strings are stored as given, but only cacheCdxx is parsed here to build the label.
	 */
	private void setBarge(String cdxx, String bcsl, String czjb, String cckjb, String cacheCdxx) {
		this.cdxx = cdxx;
		this.bcsl = bcsl;
		this.czjb = czjb;
		this.cckjb = cckjb;
		this.cacheCdxx = cacheCdxx;
		// 显示驳船船名
		StringBuilder builder = new StringBuilder();
		JSONArray array = JSON.parseArray(cacheCdxx);
		for (int i = 0; i < array.size(); i++) {
			// Each name is followed by a space; for example, barges named A and B give "A B ".
			builder.append(array.getJSONObject(i).getString("cmch") + " ");
		}
		// The label is the same view that opens BargeSelection, so after a choice it shows the
		// barge names.
		TextView bcTextView = (TextView) findViewById(R.id.register_tip_qxzbc);
		bcTextView.setText(builder.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or a reply without data leaves the form as it was; super is called in
		// every case.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == REQ_QD) {
				// Both place pickers reply with the same extra keys, so the request code decides
				// whether the value is the start or the end.
				qdId = data.getStringExtra("yjqqdId");
				setText(R.id.register_info_qd, data.getStringExtra("yjqqdmc"));
			} else if (requestCode == REQ_ZD) {
				zdId = data.getStringExtra("yjqqdId");
				setText(R.id.register_info_zd, data.getStringExtra("yjqqdmc"));
			} else if (requestCode == REQ_YJHZ) {
				yjhzId = data.getStringExtra("hwId");
				setText(R.id.register_info_hwzl_yj, data.getStringExtra("hwmc"));
				// 一级货类变了，二级货类重选；没有二级货类时隐藏，集装箱时填箱数
				ejhzId = null;
				setText(R.id.register_info_hwzl_ej, "");
				LinearLayout ejhzLayout = (LinearLayout) findViewById(R.id.register_layout_ejhz);
				// These visibilities are what register later reads to decide whether the
				// second-level cargo and the container count are required.
				ejhzLayout.setVisibility(database.getXtzdSByParentId(yjhzId).size() > 0 ? View.VISIBLE : View.GONE);
				LinearLayout jzxLayout = (LinearLayout) findViewById(R.id.register_layout_jzxsl);
				jzxLayout.setVisibility(SjfwConstant.jzxlx.equals(yjhzId) ? View.VISIBLE : View.GONE);
			} else if (requestCode == REQ_EJHZ) {
				ejhzId = data.getStringExtra("hwId");
				setText(R.id.register_info_hwzl_ej, data.getStringExtra("hwmc"));
			} else if (requestCode == REQ_BC) {
				// BargeArrangement gives bcsl as an int.
				setBarge(data.getStringExtra("cdxx"), String.valueOf(data.getIntExtra("bcsl", 0)),
						data.getStringExtra("czjb"), data.getStringExtra("cckjb"),
						data.getStringExtra("cacheCdxx"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setText(int viewId, String text) {
		TextView textView = (TextView) findViewById(viewId);
		textView.setText(text);
	}

	private String getInput(int viewId) {
		TextView textView = (TextView) findViewById(viewId);
		// Trimmed, so a field holding only spaces counts as empty in the checks below.
		return textView.getText().toString().trim();
	}

	private boolean isChecked(int viewId) {
		RadioButton radioButton = (RadioButton) findViewById(viewId);
		return radioButton.isChecked();
	}

	/**
	 * 校验申报信息，缺项时提示；齐全时打开ConfirmRegister
	 */
	private void register() {
		// The second-level cargo and the container count are required only while their rows are
		// shown.
		boolean ejhzShown = findViewById(R.id.register_layout_ejhz).getVisibility() == View.VISIBLE;
		boolean jzxShown = findViewById(R.id.register_layout_jzxsl).getVisibility() == View.VISIBLE;
		RadioGroup czsGroup = (RadioGroup) findViewById(R.id.register_ngczs_linearLayout);
		RadioGroup sxyGroup = (RadioGroup) findViewById(R.id.sxy_layout);
		String sjgx = getInput(R.id.register_txt_sjgx);
		String cs = getInput(R.id.register_txt_sjcs);
		String scdh = getInput(R.id.register_tv_scdh);
		String jzxsl = getInput(R.id.register_txt_jzxsl);
		// msg stays 0 only when every check passes; the else-if chain stops at the first gap, so
		// only one message is shown.
		int msg = 0;
		if (CommonUtil.isNull(qdId)) {
			msg = R.string.register_msg_qd_null;
		} else if (CommonUtil.isNull(zdId)) {
			msg = R.string.register_msg_zd_null;
		} else if (CommonUtil.isNull(yjhzId)) {
			msg = R.string.register_msg_yjhz_null;
		} else if (ejhzShown && CommonUtil.isNull(ejhzId)) {
			msg = R.string.register_msg_ejhz_null;
		} else if (jzxShown && CommonUtil.isNull(jzxsl)) {
			msg = R.string.register_msg_jzxlx_null;
		} else if (czsGroup.getCheckedRadioButtonId() == -1) {
			msg = R.string.register_msg_sbczs_null;
		} else if (sxyGroup.getCheckedRadioButtonId() == -1) {
			msg = R.string.register_msg_sbhx_null;
		} else if (CommonUtil.isNull(sjgx)) {
			msg = R.string.register_msg_sjgx_null;
		} else if (CommonUtil.isNull(cs)) {
			msg = R.string.register_msg_sjcs_null;
		} else if (Double.parseDouble(cs) > SjfwConstant.MAX_CS) {
			msg = R.string.register_msg_sjcs;
		} else if (!isChecked(R.id.register_sfwxp_no) && !isChecked(R.id.register_sfwxp_yes)) {
			msg = R.string.register_msg_sfwxp_null;
		} else if (CommonUtil.isNull(scdh)) {
			msg = R.string.register_msg_scdh_null;
		}
		if (msg != 0) {
			show(msg, Toast.LENGTH_SHORT);
			return;
		}
		// The checked id was shown above not to be -1, and the label of the chosen button is what
		// gets sent.
		String czsName = ((RadioButton) findViewById(czsGroup.getCheckedRadioButtonId())).getText().toString();
		String sfwxp = isChecked(R.id.register_sfwxp_yes) ? "1" : "0";
		// 本船的超载、超长宽级别：是取缓存第二项，否取第一项，排在驳船之前
		TCache czjbCache = database.getCacheByType("CZJB");
		TCache cckCache = database.getCacheByType("CCK");
		// If either cached list is missing, the method returns with no message and starts no
		// ConfirmRegister.
		if (czjbCache == null || cckCache == null) {
			return;
		}
		// Each cache holds a JSON array; index 1 is taken for yes and 0 otherwise, so each array
		// needs at least two entries.
		JSONObject shipCz = JSON.parseArray(czjbCache.getContent())
				.getJSONObject(isChecked(R.id.register_rg_czjb_yes) ? 1 : 0);
		JSONObject shipCck = JSON.parseArray(cckCache.getContent())
				.getJSONObject(isChecked(R.id.register_rg_cckjb_yes) ? 1 : 0);
		JSONArray czjbArray = JSON.parseArray(czjb);
		// Inserting at index 0 puts this ship's level ahead of the barges'; for example, barges
		// ["a","b"] become [ship, "a", "b"], and with no barges only the ship's id is left.
		czjbArray.add(0, shipCz.getString("xtzdId"));
		JSONArray cckjbArray = JSON.parseArray(cckjb);
		cckjbArray.add(0, shipCck.getString("xtzdId"));

		// 申报信息(提交)
		JSONObject regInfo = new JSONObject();
		// The submitted object carries ids; the display object below carries names for the same
		// choices.
		regInfo.put("cbId", SjfwConstant.CBID);
		regInfo.put("yjqdId", qdId);
		regInfo.put("yjjhqdId", zdId);
		regInfo.put("yjhzId", yjhzId);
		regInfo.put("ejhzId", ejhzId);
		// The container count is sent only while its row is shown, and is null otherwise even if
		// the field still holds text.
		regInfo.put("jzxsl", jzxShown ? jzxsl : null);
		regInfo.put("ngczs", czsName);
		// hx is "1" when ngczs_sy is checked and "2" for any other answer.
		regInfo.put("hx", isChecked(R.id.ngczs_sy) ? "1" : "2");
		regInfo.put("sjgx", sjgx);
		regInfo.put("cs", cs);
		regInfo.put("sfwxp", sfwxp);
		regInfo.put("scdh", scdh);
		regInfo.put("bcsl", bcsl);
		// cdxx is added as a parsed array, so it appears as nested JSON, not as a quoted string,
		// in toString().
		regInfo.put("cdxx", JSON.parseArray(cdxx));
		regInfo.put("czjb", czjbArray);
		regInfo.put("cckjb", cckjbArray);

		// 申报信息(展示)
		JSONObject regInfoChar = new JSONObject();
		// The display copy reads names back from the form's text views, and uses the level names
		// (zdnr) where the submitted copy has ids.
		regInfoChar.put("cmch", SjfwConstant.SHIP_INFO.getString("cmch"));
		regInfoChar.put("qd", getInput(R.id.register_info_qd));
		regInfoChar.put("zd", getInput(R.id.register_info_zd));
		regInfoChar.put("yjhz", getInput(R.id.register_info_hwzl_yj));
		regInfoChar.put("ejhz", getInput(R.id.register_info_hwzl_ej));
		regInfoChar.put("czjb", shipCz.getString("zdnr"));
		regInfoChar.put("cckjb", shipCck.getString("zdnr"));
		regInfoChar.put("sjgx", sjgx);
		regInfoChar.put("cs", cs);
		regInfoChar.put("sfwxp", sfwxp);
		regInfoChar.put("sfyqz", "0");
		regInfoChar.put("scdh", scdh);
		regInfoChar.put("czsName", czsName);
		regInfoChar.put("bcsl", bcsl);
		// Unlike cdxx above, cacheCdxx goes in as the raw string, so toString() quotes it.
		regInfoChar.put("cacheCdxx", cacheCdxx);

		Intent intent = new Intent(this, ConfirmRegister.class);
		// Both objects travel as JSON text, so the receiving screen has to parse them again.
		intent.putExtra("regInfo", regInfo.toString());
		intent.putExtra("regInfoChar", regInfoChar.toString());
		intent.putExtra("regStatus", SjfwConstant.SBZT);
		startActivity(intent);
	}
}
