/*
 * Shows a ship's track records from the server in two tabs, one for the last three months and one
 * for all records, each tab holding a ListView page inside a ViewPager. Selecting a page recolours
 * the tabs, stores the range in flagDate and sends QUERY_SHIPTRACK_MESSAGE. handleMyMessage then
 * posts the request on the thread pool, and the HTTP callback sends back a success or fail
 * message. On success the JSON result is parsed into a ShipTrackAdapter that is set on both lists.
 * Dragging the pager slides the tab underlines by adjusting their left margins.
 */
package com.alsabex.nj.ntsjfw.activity.info;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.net.GetServerPostByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 过闸轨迹查询
 */
public class InfoGuozhaTrack extends AppBaseActivity {

	private LinearLayout threeMonthTabLayout;

	private LinearLayout allTabLayout;
	/**
	 * Two underline images, one under each tab; after a page is selected only the one under that
	 * tab is visible.
	 */
	private ImageView zmTabLineIv;
	private ImageView zmTabLineIva;
	private TextView threeMonthTabTv;
	private TextView allTabTv;

	/**
	 * Holds the pages in pager order: index 0 is the three-month page and index 1 is the all page,
	 * matching the TabListener indexes and the flagDate values "0" and "1".
	 */
	ArrayList<View> views;

	// 页面
	private ViewPager zmPageVp;
	private ViewpageAdapter viewpageAdapter;

	private ListView threeMonthListView;
	private ListView allListView;

	/**
	 * 轨迹查询
	 */
	private ShipTrackAdapter mAdapter;

	/**
	 * 100 starts a query; 101 and 102 carry the network result back into handleMyMessage.
	 */
	private final static int QUERY_SHIPTRACK_MESSAGE = 100;
	private final static int QUERY_CBGJ_SUCCESS = 101;
	private final static int QUERY_CBGJ_FAIL = 102;
	/**
	 * 刷新Tab下面的横线
	 */
	private int currentIndex;
	private int screenWidth;

	/**
	 * 标识
	 */
	String flagDate = "0";

	/**
	 * A click only moves the pager to the tab's page; the colour change and the new query both
	 * happen in onPageSelected.
	 */
	public class TabListener implements OnClickListener {

		private int index = 0;

		public TabListener(int tabIndex) {
			this.index = tabIndex;
		}

		@Override
		public void onClick(View v) {
			zmPageVp.setCurrentItem(index);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.info_gz_track;
	}

	@Override
	protected void setupView() {

		threeMonthTabTv = (TextView) findViewById(R.id.track_three_month);
		allTabTv = (TextView) findViewById(R.id.track_all_month);

		threeMonthTabLayout = (LinearLayout) findViewById(R.id.id_tab_chat_ll);
		allTabLayout = (LinearLayout) findViewById(R.id.id_tab_look_ll);
		threeMonthTabLayout.setOnClickListener(new TabListener(0));
		allTabLayout.setOnClickListener(new TabListener(1));

		zmTabLineIv = (ImageView) findViewById(R.id.id_ztab_line_iv);

		zmTabLineIva = (ImageView) findViewById(R.id.id_ztab_line_iva);

		View threeMonthPage = LayoutInflater.from(this).inflate(R.layout.info_gzgj_three, null);
		threeMonthListView = (ListView) threeMonthPage.findViewById(R.id.gzgj_titlelista);

		View allPage = LayoutInflater.from(this).inflate(R.layout.info_gzgj_all, null);
		allListView = (ListView) allPage.findViewById(R.id.gzgj_titlelistb);

		zmPageVp = (ViewPager) findViewById(R.id.id_zpage_vp);
		zmPageVp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Both tabs are greyed first so that only the selected tab ends up highlighted.
				resetTextView();
				switch (position) {
				case 0:
					threeMonthTabTv.setTextColor(Color.parseColor("#4297e0"));
					zmTabLineIva.setVisibility(View.GONE);
					zmTabLineIv.setVisibility(View.VISIBLE);

					// flagDate is set before the message is sent, because the query reads it and
					// the reply filter compares against it.
					flagDate = "0";

					sendMessage(QUERY_SHIPTRACK_MESSAGE, null);

					break;
				case 1:
					allTabTv.setTextColor(Color.parseColor("#4297e0"));
					zmTabLineIv.setVisibility(View.GONE);
					zmTabLineIva.setVisibility(View.VISIBLE);
					flagDate = "1";
					sendMessage(QUERY_SHIPTRACK_MESSAGE, null);
					break;
				}
				// Stored after the switch so that onPageScrolled knows which page a drag started
				// from.
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				// Example with screenWidth 1080 and offset 0.5: starting on page 0 gives
				// leftMargin 0.5*540+0 = 270, and starting on page 1 gives -(0.5)*540+540 = 270,
				// so the line sits halfway between the tabs. In any other case the margins keep
				// their old values but the params are still applied again.
				LayoutParams lp = (LayoutParams) zmTabLineIv.getLayoutParams();

				LayoutParams lpa = (LayoutParams) zmTabLineIva.getLayoutParams();

				if (currentIndex == 0 && position == 0) {

					lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 2) + currentIndex
							* (screenWidth / 2));
				} else if (currentIndex == 1 && position == 0) {

					lpa.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 2) + currentIndex
							* (screenWidth / 2));
					// This resets the second underline's width to half the screen on every scroll
					// step of this case.
					initTabLineWidthb();

				}

				zmTabLineIv.setLayoutParams(lp);
				zmTabLineIva.setLayoutParams(lpa);

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		this.views = new ArrayList<View>();
		this.views.add(threeMonthPage);
		this.views.add(allPage);
		this.viewpageAdapter = new ViewpageAdapter();
		this.viewpageAdapter.setViews(this.views);
		this.zmPageVp.setAdapter(this.viewpageAdapter);
		this.zmPageVp.setCurrentItem(0);
		// Each underline is made half the screen wide to span one of the two tabs, e.g. 540 px on
		// a 1080 px display.
		initTabLineWidtha();
		initTabLineWidthb();
	}

	/**
	 * Reads the current display width into screenWidth, which the scroll math also uses, and sizes
	 * the first underline from it.
	 */
	private void initTabLineWidtha() {

		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LayoutParams lp = (LayoutParams) zmTabLineIv.getLayoutParams();

		lp.width = screenWidth / 2;

		zmTabLineIv.setLayoutParams(lp);
	}

	// 初始化切换页面下，Tab下的横线（这里需要两个方法，因有两个Tab）
	private void initTabLineWidthb() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LayoutParams lp = (LayoutParams) zmTabLineIva.getLayoutParams();

		lp.width = screenWidth / 2;
		zmTabLineIva.setLayoutParams(lp);
	}

	private void resetTextView() {
		threeMonthTabTv.setTextColor(Color.parseColor("#333333"));
		allTabTv.setTextColor(Color.parseColor("#333333"));
	}

	@Override
	protected void initializData() {

		// The first query uses the initial flagDate "0", which is the three-month range.
		sendMessage(QUERY_SHIPTRACK_MESSAGE, null);

	}

	@Override
	protected void handleMyMessage(Message msg) {
		/**
		 * 查询过闸轨迹数据
		 */
		if (msg.what == QUERY_SHIPTRACK_MESSAGE) {
			// The progress dialog stays up until a reply for the current range is parsed or the
			// request fails.
			showProgressDialog(this);

			Map<String, String> map = new HashMap<String, String>();
			// 船舶标识
			map.put("c", SjfwConstant.CBID);
			map.put("dataflag", flagDate);
			// A final copy travels with the request, so the reply reports the range it was asked
			// for even if flagDate changes while the request is in flight.
			final String dataflag = flagDate;

			// 过闸轨迹查询
			String postUrl = SjfwConstant.SJFW_URL + "/jj!ak.a";

			GetServerPostByHttpService mGetServerPostByHttpService = new GetServerPostByHttpService(
					postUrl, map, null, new ResultCallback() {

						@Override
						public void onSuccess(Object reponse) throws JSONException {
							String str = (String) reponse;
							Bundle bundle = new Bundle();
							bundle.putString("result", str);
							bundle.putString("dataflag", dataflag);
							sendMessage(QUERY_CBGJ_SUCCESS, bundle);
						}

						@Override
						public void onFail(int errorCode) {
							// The fail path dismisses the dialog here; the success path dismisses
							// it only after parsing the reply.
							dismissProgressDialog();
							sendMessage(QUERY_CBGJ_FAIL, null);
						}
					});
			// The request runs off the UI thread; its callbacks go back through sendMessage, so
			// list and view changes happen in handleMyMessage.
			mDefaultThreadPool.execute(mGetServerPostByHttpService);
		}
		// A reply for the range that is no longer selected is dropped; the later query's reply
		// follows it.
		if (msg.what == QUERY_CBGJ_SUCCESS && flagDate.equals(msg.getData().getString("dataflag"))) {
			// The reply must be a JSON object whose "gjResult" field holds a JSON array; each
			// element is parsed again into its own JSONObject for the adapter.
			String result = msg.getData().getString("result").toString();

			JSONObject jsonObject = JSON.parseObject(result);
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray array = JSON.parseArray(jsonObject.getString("gjResult").toString());
			for (int i = 0; i < array.size(); i++) {
				list.add(JSON.parseObject(array.get(i).toString()));
			}
			// 如果接口返回数据不为空
			if (array.size() != 0) {
				// The same adapter goes on both lists, so both pages show the rows of the latest
				// range. An empty array removes the adapters and leaves both lists blank.
				mAdapter = new ShipTrackAdapter(getApplicationContext(), list);
				threeMonthListView.setAdapter(mAdapter);
				allListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				threeMonthListView.setAdapter(null);
				allListView.setAdapter(null);
			}

			dismissProgressDialog();
		}
		// A failure clears both lists and shows a short connection toast.
		if (msg.what == QUERY_CBGJ_FAIL) {
			threeMonthListView.setAdapter(null);
			allListView.setAdapter(null);
			show(R.string.CONN_TIME_PASS, Toast.LENGTH_SHORT);
		}
		// Every message, whether handled above or not, is also passed to the base handler.
		super.handleMyMessage(msg);
	}

	/**
	 * Shows one row per JSONObject in dataList; each row's id is its position.
	 */
	public class ShipTrackAdapter extends BaseAdapter {
		private Context context;
		private List<JSONObject> dataList;
		private LayoutInflater inflater;

		public ShipTrackAdapter(Context c, List<JSONObject> lst) {
			super();
			this.context = c;
			this.dataList = lst;
			this.inflater = LayoutInflater.from(c);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.info_gz_track_item, null);
				holder.djczs = (TextView) convertView.findViewById(R.id.track_item_czs_txt);
				holder.track_item_hx_img = (ImageView) convertView
						.findViewById(R.id.track_item_hx_img);
				holder.djh = (TextView) convertView.findViewById(R.id.track_item_djh);
				holder.gzf = (TextView) convertView.findViewById(R.id.track_item_gzf);
				holder.dj = (TextView) convertView.findViewById(R.id.track_item_dj);
				holder.djsj = (TextView) convertView.findViewById(R.id.track_item_djsj);
				holder.gz = (TextView) convertView.findViewById(R.id.track_item_gz);
				holder.gzsj = (TextView) convertView.findViewById(R.id.track_item_gzsj);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The whole list is written out as JSON text and parsed back, then the element at
			// position is taken, so the row shows the same fields as dataList.get(position).
			JSONArray arr = JSONArray.parseArray(dataList.toString());
			JSONObject jobj = JSON.parseObject(arr.get(position).toString());
			holder.djczs.setText(jobj.getString("djczs"));
			// A missing or empty fee clears the text, so a recycled row never keeps the previous
			// row's fee; otherwise the fee is prefixed with a yen sign and a space.
			if (jobj.getString("fyzj") != null && !"".equals(jobj.getString("fyzj"))) {
				holder.gzf.setText("\u00A5 " + jobj.getString("fyzj"));
			} else {
				holder.gzf.setText("");
			}

			holder.djh.setText(jobj.getString("djh"));
			holder.djsj.setText(jobj.getString("djczsj"));
			holder.gzsj.setText(jobj.getString("gzqrsj"));

			// An "hx" value of "1" selects one direction drawable; any other value selects the
			// other.
			if (jobj.getString("hx").equals("1")) {
				holder.track_item_hx_img.setBackgroundResource(R.drawable.track_hx_sx_new);
			} else {
				holder.track_item_hx_img.setBackgroundResource(R.drawable.track_hx_xx_new);
			}

			return convertView;
		}

		/**
		 * Cached on each row view through setTag, so a recycled row reuses its child views without
		 * calling findViewById again.
		 */
		public final class ViewHolder {
			TextView djczs;
			ImageView track_item_hx_img;
			TextView djh;
			TextView gzf;
			TextView dj;
			TextView djsj;
			TextView gz;
			TextView gzsj;
		}
	}
}
