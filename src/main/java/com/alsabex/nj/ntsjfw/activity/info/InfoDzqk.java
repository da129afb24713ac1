/*
 * Shows a dispatch summary and a list of queue rows fetched from the server, and reloads them on
 * demand. initializData and the refresh area both post code 1001. handleMyMessage answers 1001 by
 * running a GET on the thread pool, and the callback turns the reply into another code: "-1"
 * becomes MSG_INVALID, "-2" becomes DZQK_NULL, other text becomes 1000 carrying the JSON, and a
 * failure posts its error code. Code 1000 fills the summary views and appends the dlList rows to
 * mAdapter. It ends in MSG_REFRESH, which attaches the adapter and stops the progress dialog and
 * the spinning refresh icon.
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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.AppBaseListActivity;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

import java.util.ArrayList;
import java.util.List;

/** 
 * 电子航单界面
 *  
 */
public class InfoDzqk extends AppBaseListActivity{

	private ListView listView;
	
	/**
	 * MSG_LIST stays clear of the failure codes 1002 to 1006 that onFail posts.
	 */
	public static final int MSG_LIST = 1011;
	/**
	 * Ends a successful load: it closes the dialog, stops the spin and attaches mAdapter to the
	 * list.
	 */
	public static final int MSG_REFRESH = 1010;
	public  RelativeLayout relativeLayout;
	private LLGCAdapter mAdapter;
	private ImageView refresh;
	private Animation operatingAnim;
	private LinearInterpolator linearInterpolator;
	/**
	 * Message code posted when the server replies "-2". Its branch hides the summary block and
	 * shows a short toast.
	 */
	private int DZQK_NULL = 10;
	@Override
	protected int getLayoutId() {
		return R.layout.info_info_dzqk;
	}

	@Override
	protected void setupView() {
		//全部电子航单
		ImageButton qbdz=(ImageButton) findViewById(R.id.dzqk_btn_qbdzqk);
		qbdz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(InfoDzqk.this, InfoqbDzqk.class);
				startActivity(intent);
			}
		});
		//刷新
		refresh = (ImageView) findViewById(R.id.dzqk_lbl_refresh);
		RelativeLayout Relrefresh= (RelativeLayout) findViewById(R.id.dzqk_lbl_refresh_rel);
		Relrefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// operatingAnim is assigned later in setupView, so this check only matters if a
				// click arrives before that assignment.
				if (operatingAnim != null) {  
					refresh.startAnimation(operatingAnim);  
			        }				
				// A fresh adapter drops the previous rows, so a reload does not append duplicates.
				// The list keeps showing the old adapter until MSG_REFRESH attaches this one.
				mAdapter = new LLGCAdapter(getApplicationContext()); 
				sendMessage(1001, null);
			}
		});
		TextView mTextView= (TextView) findViewById(R.id.common_title);
		mTextView.setText(R.string.info_dzqk_title);
		relativeLayout= (RelativeLayout) findViewById(R.id.dzqk_lbl_title);
		//设置列表展示
		setListAdapter(null);		
		listView = getListView();
		listView.setDivider(null);
		// 刷新按钮的旋转动画
		operatingAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,  
		            Animation.RELATIVE_TO_SELF, 0.5f);
		// The icon turns from 0 to 359 degrees about its centre, one turn per 800 ms, at a linear
		// pace, and repeats until clearAnimation is called.
		operatingAnim.setDuration(800); 
		operatingAnim.setRepeatCount(Animation.INFINITE);  
		linearInterpolator = new LinearInterpolator();  
		operatingAnim.setInterpolator(linearInterpolator);
	}

	@Override
	protected void initializData() {
		// 初始化信息
		mAdapter = new LLGCAdapter(this);
		sendMessage(1001, null);
	}

	@Override
	protected void handleMyMessage(Message msg) {
		//电子航单
		if (msg.what==1001) {
			showProgressDialog(this);	
			String url = SjfwConstant.SJFW_URL
					+ "/jj!a.a?c=" + SjfwConstant.CBID;
			// A null parser means onSuccess receives the raw reply String, which the cast below
			// relies on.
			GetServerDataByHttpService request = new GetServerDataByHttpService(
					url, null, new ResultCallback() {

						@Override
						public void onSuccess(Object data) throws JSONException {
							String result = (String) data;
							if ("-1".equals(result) ) {
								sendMessage(SjfwConstant.MSG_INVALID, null);
							}else if ("-2".equals(result) ) {
								sendMessage(DZQK_NULL, null);
							} else {
								Bundle bundle = new Bundle();
								bundle.putInt("MSG_DZQK", 0);
								bundle.putString("RESULT", (String) data);
								sendMessage(1000, bundle);
							}
						}

						@Override
						public void onFail(int errorCode) {
							Log.e("error", String.valueOf(errorCode));
							// The error code itself becomes the message code, which the 1002 to
							// 1006 branch below handles.
							sendMessage(errorCode, null);

						}
					});
			mDefaultThreadPool.execute(request);

		}
		//电子航单界面填充
		if (msg.what == 1000) {
			relativeLayout.setVisibility(View.VISIBLE);	
			// 获取数据
			ImageView button = (ImageView) findViewById(R.id.dzqk_lbl_refresh);
			button.setBackgroundResource(R.drawable.dzqk_image_refreshing);
			Bundle bundle = msg.getData();
			// JSON.parseObject throws here if the reply is not a JSON object. This happens outside
			// the request's catches.
			JSONObject result = JSON.parseObject(bundle.getString("RESULT"));
			// 当前调度
			JSONObject dgczxx = result.getJSONObject("dgcz");
			String hx;
			// An hx of "1" selects the upstream label. Any other value, including a missing one,
			// selects downstream.
			if ("1".equals(result.getString("hx"))) {
				hx = "(上行)";
			} else {
				hx = "(下行)";
			}
			
			TextView mTextView= (TextView) findViewById(R.id.dzqk_detail_dgcz);
			mTextView.setText(dgczxx.getString("orgSimpleName") + "船闸" + hx);
			//调度令号
			TextView mTextView1 = (TextView)findViewById(R.id.dzqk_detail_djh);
			mTextView1.setText(result.getString("cbdjho"));
			//所属队列
			TextView mTextView2 = (TextView)findViewById(R.id.dzqk_detail_ssdl);
			mTextView2.setText(result.getString("ssdlmc"));
			//待过船只数量
			JSONObject dccdxtj = result.getJSONArray("dccdxtj").getJSONObject(0);
			String strHx;
			if ("1".equals(result.getString("hx"))) {
				strHx = "上行";
			} else {
				strHx = "下行";
			}
			
			// Upstream fills boxes 1 and 2 and hides boxes 3 and 4; downstream does the reverse.
			// Only one direction's pair of counts is ever visible.
			if ("上行".equals(strHx)) {
				TextView mTextView4 = (TextView)findViewById(R.id.common_lbl_1);
				mTextView4.setText("船队"+strHx);
				TextView mTextView5 = (TextView)findViewById(R.id.common_info_1);
				mTextView5.setText(dccdxtj.getString("cdtj"));
				TextView mTextView6 = (TextView)findViewById(R.id.common_lbl_2);
				mTextView6.setText("单船"+strHx);
				TextView mTextView7 = (TextView)findViewById(R.id.common_info_2);
				mTextView7.setText(dccdxtj.getString("dctj"));
				RelativeLayout relativeLayout3 = (RelativeLayout)findViewById(R.id.common_rel_3);
				relativeLayout3.setVisibility(View.GONE);
				RelativeLayout relativeLayout4 = (RelativeLayout) findViewById(R.id.common_rel_4);
				relativeLayout4.setVisibility(View.GONE);
			} else {
				TextView mTextView4 = (TextView)findViewById(R.id.common_lbl_3);
				mTextView4.setText("船队"+strHx);
				TextView mTextView5 = (TextView)findViewById(R.id.common_info_3);
				mTextView5.setText(dccdxtj.getString("cdtj"));
				TextView mTextView6 = (TextView)findViewById(R.id.common_lbl_4);
				mTextView6.setText("单船"+strHx);
				TextView mTextView7 = (TextView)findViewById(R.id.common_info_4);
				mTextView7.setText(dccdxtj.getString("dctj"));
				RelativeLayout relativeLayout1 = (RelativeLayout)findViewById(R.id.common_rel_1);
				relativeLayout1.setVisibility(View.GONE);
				RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.common_rel_2);
				relativeLayout2.setVisibility(View.GONE);
			}
			
			TextView mTextView4 = (TextView)findViewById(R.id.common_title);
			mTextView4.setTextColor(getResources().getColor(R.color.black));
			//所在队列
			TextView mTextView5 = (TextView)findViewById(R.id.dzqk_lbl_zzdl);
			mTextView5.setText(result.getString("ssdlmc")+"队列中");
			//待号船舶数
			TextView mTextView6 = (TextView)findViewById(R.id.dzqk_lbl_dhcbs);
			mTextView6.setText("在您之前等待船舶数：");
			//等待船舶数
			TextView mTextView7 = (TextView)findViewById(R.id.dzqk_lbl_num);
			mTextView7.setText(result.getString("dhcbs"));
			//当前调顺
			TextView mTextView3 = (TextView)findViewById(R.id.dzqk_detail_dqddh);
			//调顺类型
			JSONObject ddqkObject=result.getJSONObject("ddqk");
			// When ddqk is absent, the current dispatch field is cleared instead.
			if (ddqkObject != null) {
				mTextView3.setText(ddqkObject.get("ydddjhs").toString());
			}else{
				mTextView3.setText("");
			}
			setAdapterData(result);
		}
		//列表刷新
		if (msg.what == MSG_LIST) {
			// This branch only forwards to MSG_REFRESH.
			Bundle bundle = msg.getData();
			bundle.getString("dlList");
			sendMessage(MSG_REFRESH, null);
		}
		
		if (msg.what == MSG_REFRESH) {
			dismissProgressDialog();
			refresh.clearAnimation();
			setListAdapter(mAdapter);
			
		}
		
		if(msg.what==SjfwConstant.MSG_INVALID) {
			dismissProgressDialog();
			refresh.clearAnimation();
			show(R.string.INVALID_TERMINAL, Toast.LENGTH_LONG);
		}
		
		// A failed request closes the dialog and stops the spin.
		if (msg.what >= 1002 && msg.what <= 1006) {
			dismissProgressDialog();
			refresh.clearAnimation();
		}

		if(msg.what==DZQK_NULL) {
			relativeLayout.setVisibility(View.GONE);
			dismissProgressDialog();
			refresh.clearAnimation();
			show(R.string.info_dzqk_msg_null, Toast.LENGTH_SHORT);
		}

		// Each branch above is a separate if. Every message, whether handled here or not, is also
		// passed to the base class.
		super.handleMyMessage(msg);
	}

	/**
	 * 设置列表显示信息（部分）
	 * @param value
	 */
	private void setAdapterData(JSONObject value) {
		if (value.containsKey("dlList")) {

			JSONArray dlList = JSON.parseArray(value.getString("dlList"));
			// 根据返回值的多少自适应界面单元
			if (getResources().getDisplayMetrics().widthPixels > 1000) {
				// Row height in pixels depends on screen width: over 1000 gives 135, 600 to 1000
				// gives 90, and below 600 gives 69. For example, 4 rows on a 720-pixel screen make
				// the list 360 pixels tall.
				listView.getLayoutParams().height = dlList.size() * 135;
			} else if (getResources().getDisplayMetrics().widthPixels <= 1000
					&& getResources().getDisplayMetrics().widthPixels >= 600) {
				listView.getLayoutParams().height = dlList.size() * 90;
			} else {
				listView.getLayoutParams().height = dlList.size() * 69;
			}
			// 列表展示
			for (int i = 0; i < dlList.size(); i++) {
				// Rows are appended, so they add to whatever the current adapter already holds.
				mAdapter.add(dlList.getJSONObject(i));
			}
		}
		// This message is sent even without dlList, so a reply with no rows still closes the
		// dialog and stops the spin.
		sendMessage(MSG_REFRESH, null);
	}
	
	/**
	 * 载入自定义adpater
	 *
	 */
	private class LLGCAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		protected List<JSONObject> dataList;

		public LLGCAdapter(Context context) {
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
			this.dataList.add(data);
		}

		public List<JSONObject> getDataList() {
			return dataList;
		}

		public void setDataList(List<JSONObject> dataList) {
			this.dataList = dataList;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the layout and stores its two TextViews in a ViewHolder tag. A
			// recycled row takes them back from that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.info_info_dzqk_item,null);
				holder.mc = (TextView) convertView.findViewById(R.id.info_lbl_dczz);
				holder.num = (TextView) convertView.findViewById(R.id.dzqk_detail_dczz);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row is read by converting the whole list to JSON text and parsing it back. This
			// yields the same DLMC and DZNUM values as dataList.get(position).
			JSONArray arraya =JSON.parseArray(dataList.toString());
			JSONObject llgc = JSON.parseObject(arraya.get(position).toString());
			holder.mc.setText(llgc.getString("DLMC"));
			holder.num.setText(llgc.getString("DZNUM"));
			return convertView;
		}

		public final class ViewHolder {
			public TextView  mc;
			public TextView  num;
		}
	}

}
