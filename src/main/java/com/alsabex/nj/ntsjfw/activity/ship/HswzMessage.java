/*
 * Lists the violation records awaiting confirmation for SjfwConstant.CBID. initializData and
 * load-more both post message 1001, whose handler starts a request on mDefaultThreadPool. A "-1"
 * body posts GSM_WZXX_NULL, which ends loading with a toast. Any other body goes to
 * setAdapterData, which leads to message 1000 and attaches the adapter. Tapping a row opens
 * HswzConfirm with that row's JSON, and any key returns to HomeMenu.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseListActivity;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.androidFramework.widget.RefreshListView;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 海事违章短信列表
 *
 */
public class HswzMessage extends AppBaseListActivity {
	/**
	 * Posted when the server answers "-1", meaning there are no unconfirmed records to show.
	 */
	private static final int GSM_WZXX_NULL = 10;
	private RefreshListView listView;
	private MessageAdapter mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.hswz_short_message;
	}

	@Override
	protected void setupView() {
		// The list starts with no adapter. The adapter is attached only when message 1000 arrives
		// after the first successful load.
		setListAdapter(null);
		listView = (RefreshListView) getListView();
		listView.setDivider(null);
		listView.removeHeaderView();
		
		listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
			@Override
			public Object refreshing() {
				// Pull-to-refresh has no action; only more() triggers a load.
				return null;
			}

			@Override
			public void refreshed(Object obj) {
			}

			@Override
			public void more() {
				// Loading more repeats the same query, which returns every record, so its rows
				// replace the ones shown.
				HswzMessage.this.sendMessage(1001, null);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView,
					View view, final int i, long l) {
				// The row's index i is used directly as an index into the adapter's data list.
				final JSONObject msg = mAdapter.dataList.get(i);
				Intent intent = new Intent(HswzMessage.this, HswzConfirm.class);
				// The whole row is passed as JSON text. HswzConfirm reads its "cmch", "wzyy",
				// "wzsj" and "hsdzsbId" fields.
				intent.putExtra("message", msg.toString());
				startActivity(intent);
			}
		});
		
		NavigationBar setting_navbar = (NavigationBar) findViewById(R.id.setting_navbar);
		setting_navbar.setTitle("违章待确认");
	}

	@Override
	protected void initializData() {
		mAdapter = new MessageAdapter(this);
		// The first load goes through the handler in the same way as load-more.
		sendMessage(1001, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key finishes this list by name and opens HomeMenu before the default key handling
		// runs.
		ActivityManager.finishActivityByName(HswzMessage.class.getName());
		Intent intent = new Intent(HswzMessage.this, HomeMenu.class);
		startActivity(intent);
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void handleMyMessage(android.os.Message msg) {
		if(msg.what == 1001){
			String url = SjfwConstant.SJFW_URL + "/jj!ag.a?c=" + SjfwConstant.CBID;
			GetServerDataByHttpService request = new GetServerDataByHttpService(url, null, new ResultCallback(){

				@Override
				public void onSuccess(Object obj) throws JSONException {
					String result = (String)obj;
					// A body of "-1" means no records. It posts GSM_WZXX_NULL instead of parsing
					// the body.
					if ("-1".equals(result)){
						HswzMessage.this.sendMessage(GSM_WZXX_NULL, null);
					}else{
						JSONArray resultArr = JSON.parseArray(result);
						// Rows are set on the main thread, then 1000 is posted so the adapter is
						// attached in the handler.
						setAdapterData(resultArr);
					}
				}

				@Override
				public void onFail(int errorCode) {
					Log.e("error", String.valueOf(errorCode));
					// The error code itself is posted as the message code for the base handler.
					HswzMessage.this.sendMessage(errorCode, null);
				}
				
			});
			mDefaultThreadPool.execute(request);
		}
		
		if(msg.what == 1000){
			// Attaching the adapter here, after its rows were filled, makes the first load show
			// up. moreDone ends the list's loading state.
			this.dismissProgressDialog();
			setListAdapter(mAdapter);
			listView.moreDone();
		}
					
		if(msg.what == GSM_WZXX_NULL){
			this.dismissProgressDialog();
			listView.moreDone();
			// The footer is removed when nothing is found, so no further load-more can be started
			// from it.
			listView.removeFootView();
			this.show("未查询到违章未确认数据！", Toast.LENGTH_SHORT);
		}
		super.handleMyMessage(msg);
	}

	private void setAdapterData(final JSONArray array){
		// Called on the request thread; the rows change on the main thread, where the list reads
		// them, and the list is told at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clearing first keeps repeated loads from stacking duplicate rows.
				mAdapter.getDataList().clear();
				for (int i = 0; i < array.size(); i++) {
					mAdapter.add(array.getJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
				sendMessage(1000, null);
			}
		});
	}
	
	class MessageAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		/**
		 * Starts as an empty list, so getCount returns 0 before the first load.
		 */
		protected List<JSONObject> dataList;
		protected int currPage;
		protected int totalPage;
		
		public MessageAdapter(Context context){
			inflater = LayoutInflater.from(context);
			dataList = new ArrayList<JSONObject>();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int i) {
			return dataList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		public void add(JSONObject data) {
			dataList.add(data);
		}
		
		public List<JSONObject> getDataList() {
			return dataList;
		}

		public void setDataList(List<JSONObject> dataList) {
			this.dataList = dataList;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;  

			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.short_message_item, null);
				holder.messageTitle = (TextView) view.findViewById(R.id.message_title);
				holder.messageTime = (TextView) view.findViewById(R.id.message_time);
				holder.pos = i;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// With one row it gets item_single. With three rows they get item_first, item and
			// item_last.
			if (dataList.size() > 0) {
				if (i == 0) {
					if (dataList.size() > 1) {
						view.setBackgroundResource(R.drawable.item_first);
					} else {
						view.setBackgroundResource(R.drawable.item_single);
					}
				} else if (i == dataList.size() - 1) {
					view.setBackgroundResource(R.drawable.item_last);
				} else {
					view.setBackgroundResource(R.drawable.item);
				}
			}
			
			final JSONObject message = dataList.get(i);
			String strXxbt = message.getString("cmch");
			// Names over 7 characters are cut to their first 7 characters followed by "...". A
			// 10-character name shows 7 characters and the dots.
			if (strXxbt.length() > 7) {
				strXxbt = strXxbt.substring(0, 7) + "...";
			}
			holder.messageTitle.setText(strXxbt);
			holder.messageTime.setText(message.getString("wzsj"));
		
			return view;
		}
		
		public final class ViewHolder {
			TextView messageTitle;
			TextView messageTime;
			int pos;
		}
		
	}
}
