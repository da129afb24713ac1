/*
 * Lists the ship's harbour fee records page by page and opens a payment or detail screen for the
 * row the user taps. Pages of 8 rows are requested from the server on a worker thread. Each reply
 * is cached per page in the local database, appended to the adapter on the main thread, and then
 * signalled with message 1000, which attaches or refreshes the list and decides whether more pages
 * can be asked for. The adapter's currPage and totalPage are the shared state that both the paging
 * callback and the handler read.
 */
package com.alsabex.nj.ntsjfw.activity.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseListActivity;
import com.alsabex.nj.androidFramework.net.GetServerPostByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.androidFramework.widget.RefreshListView;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;
import com.alsabex.nj.ntsjfw.widget.NavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 港务费缴纳查询
 */
public class GangWuFeiJiaoNa extends AppBaseListActivity{
	/**
	 * Cast from getListView, so the layout's list must be a RefreshListView; its footer is removed
	 * once the last page has arrived or there are no records.
	 */
	private RefreshListView listView;
	/**
	 * Holds every row loaded so far plus the page counters that the paging logic reads; it is
	 * created in initializData.
	 */
	private MessageAdapter mAdapter;
	/**
	 * Stores each raw page response, so the reply text of every page received is kept.
	 */
	private SjfwDatabase database;
	@Override
	protected int getLayoutId() {
		return R.layout.info_gangwufei_message;
	}

	@Override
	protected void setupView() {
		// The list starts with no adapter; the adapter is attached only when the first page, or
		// the empty result, reaches handleMyMessage.
		setListAdapter(null);
		listView = (RefreshListView) getListView();

		// 不画分割线
		listView.setDivider(null);
		// 分页加载
		listView.removeHeaderView();
		listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
			@Override
			public void more() {
				// Asks for the page after the last one received: with currPage 2 the request is
				// for page "3". Only more() does work here; refreshed and refreshing are left
				// empty.
				Bundle bundle = new Bundle();
				bundle.putString("pageNo", String.valueOf(mAdapter.currPage+1));
				sendMessage(1001, bundle);
			}
			@Override
			public void refreshed(Object object) {
			}
			@Override
			public Object refreshing() {
				return null;
			}
			
		});

		// 列表项点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// An sfjf of "0" is the case getView shows as unpaid. It opens the payment screen
				// with the amount and the two ids that screen needs for paying. Any other value
				// opens the read-only detail screen, which needs only hsdzsbId.
				JSONObject msg = mAdapter.dataList.get(position);
				String jfzt = msg.getString("sfjf");
				if("0".equals(jfzt)){
					Intent intent = new Intent(GangWuFeiJiaoNa.this, HsJiaoFu.class);
					intent.putExtra("hsdzsbId", msg.getString("hsdzsbId"));
					intent.putExtra("jfje", msg.getString("pjfy"));
					intent.putExtra("hssId", msg.getString("hssId"));
					intent.putExtra("czsId", msg.getString("czsId"));
					GangWuFeiJiaoNa.this.startActivity(intent);
				}else{
					Intent intent = new Intent(GangWuFeiJiaoNa.this, HsJiaoFeiChaXunXx.class);
					intent.putExtra("hsdzsbId", msg.getString("hsdzsbId"));
					GangWuFeiJiaoNa.this.startActivity(intent);
				}
				
			}
		});
		
		NavigationBar navbar = (NavigationBar) this.findViewById(R.id.setting_navbar);
		navbar.setTitle("港务费缴纳");
		
		ImageButton btn_back = (ImageButton) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button finishes this screen through the framework's activity list and
				// opens HomeMenu, the same as the hardware back key in onKeyDown.
				ActivityManager.finishActivityByName(GangWuFeiJiaoNa.class.getName());
				Intent intent = new Intent(GangWuFeiJiaoNa.this, HomeMenu.class);
				GangWuFeiJiaoNa.this.startActivity(intent);
			}
		});

	}

	@Override
	protected void initializData() {
		database = SjfwDatabase.getDatabase(this);
		// The adapter exists before the first request, since the handler and the setAdapterData
		// runnable write into it. Page 1 is requested at once; later pages come from the list's
		// more() callback.
		mAdapter = new MessageAdapter(this);
		Bundle bundle = new Bundle();
		bundle.putString("pageNo", "1");
		sendMessage(1001,bundle);
	}

	@Override
	protected void handleMyMessage(Message msg) {
		// Codes used here: 1001 fetches a page (pageNo in the bundle), 1000 means a page's rows
		// were added, 1002 stops paging and 1003 means there are no records. Any other code, such
		// as an error code from onFail, is left to the superclass handler, which is also called
		// after every code handled here.
		if(msg.what==1001){
			final String pageNo = msg.getData().getString("pageNo");
			// The progress dialog is shown only for the first page; later pages show no dialog.
			if("1".equals(pageNo)){
				showProgressDialog(this);
			}
			String url = SjfwConstant.SJFW_URL + "/jj!v.a";
			Map<String, String> map = new HashMap<String, String>();
			// The page size is fixed at 8 rows, and pn is the page number counted from "1".
			map.put("hf","1");
			map.put("c", SjfwConstant.CBID);
			map.put("pn", pageNo);
			map.put("ps", "8");
			
			GetServerPostByHttpService request = new GetServerPostByHttpService(url,map,null,
					new ResultCallback() {
						@Override
						public void onSuccess(Object obj) throws JSONException {
							String result = (String) obj;
							JSONObject msgObject = JSON.parseObject(result);
							// A totalpages of 0 means no records, and 1003 attaches the
							// still-empty adapter. Otherwise the raw reply is cached under the key
							// for its currpage, replacing an earlier copy of that page, before its
							// rows are applied.
							if(msgObject.getInteger("totalpages")==0){
								sendMessage(1003,null);
							}else{
								TCache query = database.getCacheByType(getCacheTypeName(msgObject.getString("currpage")));
								if(query ==null){
									TCache cache = new TCache();
									cache.setContent(result);
									cache.setType(getCacheTypeName(msgObject.getString("currpage")));
									database.saveCache(cache);
								}else{
									query.setContent(result);
									database.updateCache(query);
								}
								setAdapterData(msgObject);
							}
						}

						@Override
						public void onFail(int errorCode) {
							Log.e("error", String.valueOf(errorCode));
							// The error code itself becomes the message code, so the superclass
							// handler deals with it.
							sendMessage(errorCode,null);
						}
					});
			mDefaultThreadPool.execute(request);
		}
		if (msg.what==1000) {
			// currPage 1 or less means the first page, so the dialog is closed and the adapter
			// attached. Later pages only refresh the list.
			if(mAdapter.currPage <= 1){
				dismissProgressDialog();
				setListAdapter(mAdapter);
			}else{
				mAdapter.notifyDataSetChanged();
			}
			// Example: with totalpages 3 and currpage 3 the footer is removed and no further page
			// is requested. With currpage 2, moreDone ends the current load and keeps the footer.
			if(mAdapter.totalPage == mAdapter.currPage){
				listView.removeFootView();
			}else{
				listView.moreDone();
			}
			
		}
		if(msg.what==1002){
			listView.moreDone();
			listView.removeFootView();
		}
		if(msg.what==1003){
			
			setListAdapter(mAdapter);
			listView.removeFootView();
			
		}
		
		super.handleMyMessage(msg);
	}
	
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back button, and then the key is still passed on to
		// the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ActivityManager.finishActivityByName(GangWuFeiJiaoNa.class.getName());
			Intent intent = new Intent(this, HomeMenu.class);
			startActivity(intent);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	private void setAdapterData(final JSONObject msgObject) {
		// The result field is read as text and parsed into the page's rows here, before the switch
		// to the main thread.
		final JSONArray array = JSON.parseArray(msgObject.getString("result"));
		// Called on the request thread; the rows are added on the main thread, where the list
		// reads them, and the list is told at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The counters are set before message 1000 is sent, because that branch compares
				// them to choose between the first page and a later one, and to decide on the
				// footer.
				mAdapter.totalPage = msgObject.getInteger("totalpages");
				mAdapter.currPage = msgObject.getInteger("currpage");
				for (int i = 0; i < array.size(); i++) {
					mAdapter.add(array.getJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
				sendMessage(1000, null);
			}
		});
	}
	
	private String getCacheTypeName(String pageNo) {
		// This is the cache key per terminal and page: page "2" gives a key ending in "_2", so
		// each page keeps a single cached copy.
		return "SMS_" + SjfwConstant.ZDID + "_" + pageNo;
	}


	/**
	 * Backs the list with the fee rows of all pages received so far. totalPage and currPage mirror
	 * the last server reply and drive the paging decisions.
	 */
	class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		protected List<JSONObject> dataList;
		protected int totalPage;
		protected int currPage;

		public MessageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			dataList = new ArrayList<JSONObject>();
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
			// Rows are only appended, so pages build up in the order they arrive.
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
			ViewHolder holder = null;
			// A row view is inflated once and then reused through its tag. Everything below is set
			// on each call, because a reused view still carries the previous row's background,
			// texts and colours.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.zhafeijiaona_item, null);
				
				holder.djh = (TextView) convertView.findViewById(R.id.zfjn_djh_detail);
				holder.jfje = (TextView) convertView.findViewById(R.id.zfjn_jfje_detail);
				holder.czs = (TextView) convertView.findViewById(R.id.zfjn_czs_detail);
				holder.djsj = (TextView) convertView.findViewById(R.id.zfjn_djsj_detail);
				holder.sfzf = (TextView) convertView.findViewById(R.id.zfjn_sfzf_detail);
				holder.pos = position;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The background depends on the row's place: with 3 rows, row 0 gets item_first, row 1
			// gets item and row 2 gets item_last. A lone row gets item_single.
			if(dataList.size()>0){
				if(position==0){
					if(dataList.size()>1){
						convertView.setBackgroundResource(R.drawable.item_first);
					}else{
						convertView.setBackgroundResource(R.drawable.item_single);
					}
				}else if(position==dataList.size()-1) {
					convertView.setBackgroundResource(R.drawable.item_last);
				}else{
					convertView.setBackgroundResource(R.drawable.item);
				}
			}

			JSONObject message = dataList.get(position);
			holder.djh.setText(message.getString("cmch"));
			holder.jfje.setText(message.getString("pjfy"));
			holder.czs.setText(message.getString("jfczs"));
			holder.djsj.setText(message.getString("djsj"));
			String zt=message.getString("sfjf");
			// An sfjf of "0" turns both the status and the amount red; any other value, including
			// a missing one, shows them as paid in black.
			if("0".equals(zt)){
				holder.sfzf.setText("未付款");
				holder.sfzf.setTextColor(getResources().getColor(R.color.red));
				holder.jfje.setTextColor(getResources().getColor(R.color.red));
			}else{
				holder.sfzf.setText("已付款");
				holder.sfzf.setTextColor(getResources().getColor(R.color.black));
				holder.jfje.setTextColor(getResources().getColor(R.color.black));
			}
			return convertView;
		}

		public final class ViewHolder {
			TextView  djh, sfzf, czs, djsj, jfje;
			int pos;
		}
	}

}
