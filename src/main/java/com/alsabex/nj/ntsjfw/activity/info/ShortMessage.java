/*
 * Shows a paged list of short messages fetched over HTTP, with pages numbered from 1, and keeps
 * each page's raw JSON response in a local cache keyed by page so it can be shown when a request
 * fails. Control runs through handler messages: 1001 starts a page request on the thread pool, and
 * the callback stores the response and calls setAdapterData. That method appends the rows on the
 * main thread and posts 1000, which attaches or refreshes the adapter and sets the list footer.
 * 1003 marks an empty result and 1002 an error. Tapping a row opens MsgXiangQing with that row's
 * JSON.
 */
package com.alsabex.nj.ntsjfw.activity.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.AppBaseListActivity;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.androidFramework.widget.RefreshListView;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;
import com.alsabex.nj.ntsjfw.widget.NavigationBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 
 * @project SJFW
 * @package com.alsabex.nj.ntsjfw.activity.info
 * @description 短消息
 * 
 */
public class ShortMessage extends AppBaseListActivity {
	/**
	 * Holds every row loaded so far plus the last page counters from the server, which drive the
	 * next request and the footer.
	 */
	private MessageAdapter mAdapter;
	private SjfwDatabase database;
	private RefreshListView listView;

	@Override
	protected int getLayoutId() {
		return R.layout.info_short_message;
	}

	@Override
	protected void setupView() {
		// The real adapter is attached only later, when the first page arrives (1000) or the
		// server reports no data (1003).
		setListAdapter(null);
		listView = (RefreshListView) getListView();
		listView.setDivider(null);
		listView.removeHeaderView();
		listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
			@Override
			public Object refreshing() {
				return null;
			}

			@Override
			public void refreshed(Object obj) {
			}

			@Override
			public void more() {
				Bundle bundle = new Bundle();
				// Asks for the page after the last one applied; currPage changes only when a
				// response is applied, so a second call before then requests the same page again.
				bundle.putString("pageNo", String.valueOf(mAdapter.currPage + 1));
				sendMessage(1001, bundle);
			}
		});
		// 绑定Item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject msg = mAdapter.dataList.get(position);
				Intent intent = new Intent(ShortMessage.this, MsgXiangQing.class);
				intent.putExtra("DETAIL", msg.toString());// 传值
				startActivity(intent);

			}
		});

		NavigationBar navbar = (NavigationBar)findViewById(R.id.setting_navbar);// 设置标题
		navbar.setTitle("短消息");
	}

	@Override
	protected void initializData() {
		database = SjfwDatabase.getDatabase(this);

		// 新建一个空的Adapter，数据在线程中再动态加载
		mAdapter = new MessageAdapter(this);
		Bundle bundle = new Bundle();
		bundle.putString("pageNo", "1");// 加载第一页数据
		sendMessage(1001, bundle);
	}

	@Override
	protected void handleMyMessage(Message msg) {
		if (msg.what == 1001) {// 获取数据
			final String pageNo = msg.getData().getString("pageNo");
			// Only the first page shows the progress dialog; the 1000 branch dismisses it when
			// currPage is 1 or less.
			if ("1".equals(pageNo)) {
				showProgressDialog(this);
			}
			String url = SjfwConstant.SJFW_URL + "/jj!l.a?c=" + SjfwConstant.CBID + "&pn=" + pageNo
					+ "&ps=8&hf=1";
			GetServerDataByHttpService request = new GetServerDataByHttpService(url, null,
					new ResultCallback() {
						@Override
						public void onSuccess(Object obj) throws JSONException {
							String result = (String) obj;
							JSONObject resultObj = JSON.parseObject(result);
							// A totalpages of 0 skips the cache and the adapter and posts 1003
							// instead.
							if (resultObj.getInteger("totalpages") == 0) {
								sendMessage(1003, null);// 如果加载出来无数据则发送1003
							} else {
								// The key uses the page number the server reports, so currpage 2
								// gives "SMS_" + CBID + "_2". The failure path builds its key from
								// the requested pageNo, so a stored page is found only when the
								// two agree.
								TCache cache = database.getCacheByType(getCacheTypeName(resultObj
										.getString("currpage")));
								// 第一次则添加缓存
								if (cache == null) {
									cache = new TCache();
									cache.setContent(result);
									cache.setType(getCacheTypeName(resultObj.getString("currpage")));
									database.saveCache(cache);
								} else {// 非第一次则修改
									cache.setContent(result);
									database.updateCache(cache);
								}
								setAdapterData(resultObj);
							}
						}

						@Override
						public void onFail(int errorCode) {
							Log.e("error", String.valueOf(errorCode));
							// 加载缓存数据
							TCache cache = database.getCacheByType(getCacheTypeName(pageNo));
							if (cache != null) {
								setAdapterData(cache.toJSONObject());
							}
							sendMessage(errorCode, null);
						}
					});
			mDefaultThreadPool.execute(request);
		}
		if (msg.what == 1000) {
			// currPage was already set by setAdapterData before 1000 was posted; the first page
			// attaches the adapter, and later pages only refresh it.
			if (mAdapter.currPage <= 1) {// 第一页刷新
				dismissProgressDialog();
				setListAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();// 非第一页刷新
			}
			// 判断当前页是否为最后一页，否则添加moreView
			if (mAdapter.totalPage == mAdapter.currPage) {
				listView.removeFootView();
			} else {
				listView.moreDone();
			}
		}
		if (msg.what == 1002) {// when error
			listView.moreDone();
			listView.removeFootView();
		}
		if (msg.what == 1003) { // 无数据
			setListAdapter(mAdapter);
			listView.removeFootView();
		}
		// Every message, including the codes handled above, is also passed to the base class.
		super.handleMyMessage(msg);
	}

	private void setAdapterData(final JSONObject object) {
		// Rows are appended, never replaced, so applying a page twice shows its rows twice. The
		// request callbacks call this on their thread; the rows are added on the main thread, where
		// the list reads them, and the list is told at once.
		final JSONArray array = JSON.parseArray(object.getString("result"));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 设置页数
				mAdapter.totalPage = object.getInteger("totalpages");
				mAdapter.currPage = object.getInteger("currpage");
				for (int i = 0; i < array.size(); i++) {
					mAdapter.add(array.getJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
				sendMessage(1000, null);
			}
		});
	}

	private String getCacheTypeName(String pageNo) {
		return "SMS_" + SjfwConstant.CBID + "_" + pageNo;
	}

	/**
	 * totalPage and currPage hold the last values the server returned. dataList only grows through
	 * add, and getView and the item click read it by position.
	 */
	class MessageAdapter extends BaseAdapter {
		protected int totalPage;
		protected int currPage;
		private LayoutInflater inflater;
		protected List<JSONObject> dataList;

		public MessageAdapter(Context context) {
			super();
			this.inflater = LayoutInflater.from(context);
			this.dataList = new ArrayList<JSONObject>();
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
			return position;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row inflates the layout and stores its TextViews in a
			// ViewHolder tag, and a reused row takes them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.short_message_item, null);
				holder.messageTitle = (TextView) convertView.findViewById(R.id.message_title);
				holder.messageTime = (TextView) convertView.findViewById(R.id.message_time);
				holder.pos = position;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject message = dataList.get(position);
			String strXxbt = message.getString("xxbt");
			// A title longer than seven characters shows its first seven plus "...", so a
			// ten-character title shows seven and an ellipsis.
			if (strXxbt.length() > 7) {
				strXxbt = strXxbt.substring(0, 7) + "...";
			}
			holder.messageTitle.setText(strXxbt);// 设置主题
	
			String time = message.getString("fssj");
			SimpleDateFormat dateFormat;
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			Date date = null;
			try {
				// Parsing and then formatting with the same pattern keeps only year to minute;
				// parse reads only the leading text that matches, so trailing seconds are dropped.
				date = dateFormat.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// 无法解析时显示原始时间
			if (date != null) {
				holder.messageTime.setText(dateFormat.format(date));// 设置时间
			} else {
				holder.messageTime.setText(time);
			}

			return convertView;
		}

		public final class ViewHolder {
			TextView messageTitle;
			TextView messageTime;
			int pos;
		}
	}
}
