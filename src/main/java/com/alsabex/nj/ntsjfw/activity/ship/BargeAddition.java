/*
 * Lets the user look up a barge by the text typed in the search field, list the matches with
 * checkboxes, and return the checked ones to the calling activity. bcxxTj posts the query to the
 * server and passes the raw reply back through message 1000. handleMyMessage then parses the reply
 * and appends it to the adapter already checked. Row taps flip the "checked" flag on the row's
 * JSON object. The add button copies flagged rows into bcArray and sends them back as a JSON
 * string under "BCArray".
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseListActivity;
import com.alsabex.nj.androidFramework.net.GetServerPostByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.androidFramework.utils.CommonUtil;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 管理页：挂靠船舶增加
 *
 */
public class BargeAddition extends AppBaseListActivity {

	private BargeListAdapter	mAdapter;
	/**
	 * Holds the barges chosen with the add button; it is created once in initializData and only
	 * ever appended to.
	 */
	private JSONArray			bcArray;

	@Override
	protected int getLayoutId() {
		return R.layout.ship_add_bc;
	}

	@Override
	protected void setupView() {

		ImageButton queryButton = (ImageButton) findViewById(R.id.ship_btn_bochuan_tianjia);
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bcxxTj();
			}
		});

		ImageButton addButton = (ImageButton) findViewById(R.id.barge_btn_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//添加挂靠船舍到数组中
				for (int i = 0; i < mAdapter.dataList.size(); i++) {
					JSONObject cbxx = mAdapter.dataList.get(i);
					if (cbxx.getBooleanValue("checked")) {
						// TODO 判定是否存在？
						bcArray.add(cbxx);
					}
				}

				// A result with RESULT_OK is set only when at least one barge was chosen;
				// otherwise the activity just finishes without setting one.
				if (bcArray.size() > 0) {
					Intent intent = new Intent();
					intent.putExtra("BCArray", bcArray.toString());
					setResult(Activity.RESULT_OK, intent);
				}
				ActivityManager.finishActivityByName(BargeAddition.class.getName());
			}
		});

		ListView mListView = getListView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag was set when getView inflated the row, so every row view carries its
				// holder.
				BargeListAdapter.ViewHolder holder = (BargeListAdapter.ViewHolder) view.getTag();
				if (holder.mCheckBox.isChecked()) {
					holder.mCheckBox.setChecked(false);
					// The flag is updated together with the checkbox so that the add button, which
					// reads only the data, sees the same state the user sees.
					mAdapter.dataList.get(position).put("checked", false);
				} else {
					holder.mCheckBox.setChecked(true);
					mAdapter.dataList.get(position).put("checked", true);
				}
				mAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	protected void initializData() {
		// The adapter and bcArray must exist before any click or message handler runs, since those
		// handlers use both without null checks.
		mAdapter = new BargeListAdapter();
		bcArray = new JSONArray();
		setListAdapter(mAdapter);
	}

	@Override
	protected void handleMyMessage(Message msg) {
		// Code 1000 is the success message from bcxxTj's callback; other codes, such as the status
		// sent by onFail, go only to the base class.
		if (msg.what == 1000) {
			dismissProgressDialog();
			String bcxx = msg.getData().getString("BOCHUANADD");
			// A reply of "-1" stands for no barge found; anything else is parsed as one barge
			// object.
			if (!"-1".equals(bcxx)) {
				JSONObject cbxx = JSON.parseObject(bcxx);
				// A newly found barge starts selected, so pressing add right away returns it.
				cbxx.put("checked", true);
				mAdapter.add(cbxx);
				mAdapter.notifyDataSetChanged();
			} else {
				show(R.string.barge_msg_not_found, Toast.LENGTH_SHORT);
			}
		}
		super.handleMyMessage(msg);
	}

	/**
	 * 
	 * 根据铭传号查询船舶信息
	 * 
	 */
	private void bcxxTj() {
		String bcxx = ((EditText) findViewById(R.id.ship_txt_bochuan_xx)).getText().toString().trim();

		if (CommonUtil.isNull(bcxx)) {
			// 显示提示空输入信息
			show(R.string.barge_add_null_input, Toast.LENGTH_SHORT);
		} else {
			// 按铭传号查询船舶信息
			showProgressDialog(this);
			String url = SjfwConstant.SJFW_URL + "/jj!k.a";
			Map<String, String> map = new HashMap<String, String>();
			// The trimmed search text is sent as the single form parameter "cm".
			map.put("cm", bcxx);
			ResultCallback callback = new ResultCallback() {
				@Override
				public void onSuccess(Object data) throws JSONException {
					Bundle bundle = new Bundle();
					bundle.putString("BOCHUANADD", (String) data);
					// The callback does not touch views; it forwards the raw reply string to
					// handleMyMessage in a bundle under "BOCHUANADD".
					BargeAddition.this.sendMessage(1000, bundle);
				}

				@Override
				public void onFail(int status) {
					// The progress dialog is dismissed only on message 1000, so this path relies
					// on the base class handling the status code.
					Log.e("error getBcxxByCmch", String.valueOf(status));
					// 网络错误
					BargeAddition.this.sendMessage(status, null);
				}

			};

			GetServerPostByHttpService request = new GetServerPostByHttpService(url, map, null, callback);
			mDefaultThreadPool.execute(request);
		}
	}

	private class BargeListAdapter extends BaseAdapter {

		private LayoutInflater		inflater	= getLayoutInflater();

		/**
		 * Caches one inflated view per position and ignores convertView. This works because add
		 * only appends, so a position always keeps the same barge.
		 */
		@SuppressLint("UseSparseArrays")
		private Map<Integer, View>	viewMap		= new HashMap<>();
		private List<JSONObject>	dataList	= new ArrayList<JSONObject>();

		/**
		 * A barge already listed, by its cbId, is skipped, so it never gets a second row, even
		 * after it was unchecked.
		 */
		public void add(JSONObject object) {
			for (JSONObject listed : dataList) {
				if (listed.getString("cbId").equals(object.getString("cbId"))) {
					return;
				}
			}
			dataList.add(object);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids because rows are never removed or reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row's text is bound only when its view is first built, so a cached view keeps
			// the text it was first given.
			View v = viewMap.get(position);
			ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.barge_list_item, null);
				holder.mCheckBox = (CheckBox) v.findViewById(R.id.barge_list_chkbox);
				holder.cmch = (TextView) v.findViewById(R.id.barge_list_item_cmch);
				holder.cbcd = (TextView) v.findViewById(R.id.barge_item_info_cbcd);
				holder.cbkd = (TextView) v.findViewById(R.id.barge_item_info_cbkd);
				holder.cbxs = (TextView) v.findViewById(R.id.barge_item_info_cbxs);
				holder.zzdw = (TextView) v.findViewById(R.id.barge_item_info_zzdw);
				holder.jfjs = (TextView) v.findViewById(R.id.barge_item_info_jfjs);

				v.setTag(holder);

				JSONObject data = dataList.get(position);
				holder.cmch.setText(data.getString("cmch"));
				holder.cbcd.setText(data.getString("cbcd"));
				holder.cbkd.setText(data.getString("cbkd"));
				holder.cbxs.setText(data.getString("cbxs"));
				holder.zzdw.setText(data.getString("zzdw"));
				holder.jfjs.setText(data.getString("jfjs"));

				viewMap.put(position, v);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			return v;
		}

		private class ViewHolder {
			TextView	cbkd;
			TextView	cmch;
			TextView	cbcd;
			TextView	cbxs;
			TextView	zzdw;
			TextView	jfjs;
			CheckBox	mCheckBox;
		}
	}
}
