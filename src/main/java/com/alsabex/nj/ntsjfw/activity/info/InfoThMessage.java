/*
 * Shows two swipeable pages: a notice list loaded page by page, and a depth list loaded in one
 * request. Each response is written to the local cache. All loading runs as chains of message
 * codes in handleMyMessage, because request callbacks post new codes back instead of touching
 * views. Notices go 1001, then setAdapterData, then 1000; depths go NETWORK_REQUEST_hdswQUERY,
 * then MSG_hdswSUCCESS. A tab click only moves the pager, and onPageSelected recolors the tabs,
 * swaps the underline and reloads that page. Tapping a notice fetches its detail and opens
 * MsgThggxx with the raw response.
 */
package com.alsabex.nj.ntsjfw.activity.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.net.GetServerPostByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.androidFramework.widget.RefreshListView;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通航消息
 */
public class InfoThMessage extends AppBaseActivity {
    private TextView thggTabTv;
    private TextView hdswTabTv;
    /**
     * onPageScrolled reads this together with the scroll position to decide which of the two
     * underlines to move.
     */
    private int currentIndex;// 当前页卡编号
    private SjfwDatabase database;
    /**
     * Holds the pages in pager order, notices first, so a position from onPageSelected matches the
     * index here.
     */
    ArrayList<View> views;
    private RefreshListView listView;
    private ThggAdapter mAdapter;
    private RefreshListView hdswListView;
    /**
     * MSG_THGG requests one notice's detail, and MSG_THGG_SUCCESS opens it. The plain codes 1000,
     * 1001 and 1003 below drive the notice list.
     */
    private int MSG_THGG = 99;
    private int MSG_THGG_SUCCESS = 100;
    /**
     * NETWORK_REQUEST_hdswQUERY starts the depth request. MSG_hdswSUCCESS, posted from its
     * callback, attaches the depth list.
     */
    private static final int NETWORK_REQUEST_hdswQUERY = 1020;
    private static final int MSG_hdswSUCCESS = 1021;

    private ImageView zmTabLineIv;
    private ImageView zmTabLineIva;
    private HdssListAdapter hdswAdapter;
    /**
     * Set by initTabLineWidtha and initTabLineWidthb from the display metrics, and 0 until one of
     * them runs. The underline margins are computed from half of it.
     */
    private int screenWidth;// 屏幕（窗口）的宽度
    private ViewPager zmPageVp;
    private ViewpageAdapter viewpageAdapter;
    private LinearLayout thggTabLayout;
    private LinearLayout hdswTabLayout;
    View view;


    @Override
    protected int getLayoutId() {
        return R.layout.info_thggmessage;
    }

    @Override
    protected void setupView() {
        thggTabTv = (TextView) findViewById(R.id.info_thggmessage_hdsw);
        hdswTabTv = (TextView) findViewById(R.id.info_thggmessage_thgg);
        thggTabLayout = (LinearLayout) findViewById(R.id.id_tab_chat_hdsw);
        hdswTabLayout = (LinearLayout) findViewById(R.id.id_tab_look_hdsw);
        // Tab 0 is the notice page and tab 1 the depth page. The listener only moves the pager;
        // styling and loading follow from onPageSelected.
        thggTabLayout.setOnClickListener(new TabListener(0));
        hdswTabLayout.setOnClickListener(new TabListener(1));
        view = findViewById(R.id.id_ztab_line_thggview);
        zmTabLineIv = (ImageView) findViewById(R.id.id_ztab_line_thgg);
        zmTabLineIva = (ImageView) findViewById(R.id.id_ztab_line_thgga);

        // 将两个布局文件信息通过LayoutInflater转换成View，添加到views集合中
        View thggPage = LayoutInflater.from(this).inflate(R.layout.info_thgg, null);
        listView = (RefreshListView) thggPage.findViewById(R.id.info_thggmessage_lva);


        View hdswPage = LayoutInflater.from(this).inflate(R.layout.info_hdsw, null);
        hdswListView = (RefreshListView) hdswPage.findViewById(R.id.info_thggmessage_lvb);

        zmPageVp = (ViewPager) findViewById(R.id.id_zpage_thgg);


        // 根据页面切换更改标签的样式
        zmPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //重置标题栏
                resetTextView();
                // Every visit refetches. Page 0 rebuilds the notice adapter and asks for page 1
                // again, and page 1 creates a fresh depth adapter and requests the whole list
                // again.
                switch (position) {
                    case 0:
                        thggTabTv.setTextColor(Color.parseColor("#4297e0"));
                        zmTabLineIva.setVisibility(View.GONE);
                        zmTabLineIv.setVisibility(View.VISIBLE);
                        initializData();
                        break;
                    case 1:
                        hdswTabTv.setTextColor(Color.parseColor("#4297e0"));
                        zmTabLineIv.setVisibility(View.GONE);
                        zmTabLineIva.setVisibility(View.VISIBLE);
                        // The adapter must exist before the request goes out, because the
                        // request's success callback writes the data into `hdswAdapter`.
                        hdswAdapter = new HdssListAdapter();
                        sendMessage(NETWORK_REQUEST_hdswQUERY, null);
                        break;
                }

                currentIndex = position;// 更新当前页卡位置
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) zmTabLineIv
                        .getLayoutParams();
                LinearLayout.LayoutParams lpa = (LinearLayout.LayoutParams) zmTabLineIva
                        .getLayoutParams();
                // Going from page 0 to 1, the first underline follows the swipe. With screenWidth
                // 1080 and offset 0.5, its left margin is 0.5 × 540 + 0 × 540 = 270.
                if (currentIndex == 0 && position == 0)// 0->1
                {
                    lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 2) + currentIndex
                            * (screenWidth / 2));
                } else if (currentIndex == 1 && position == 0)// 1->0
                {
                    lpa.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 2) + currentIndex
                            * (screenWidth / 2));
                    // Re-measures the display and resets the second underline to half its width on
                    // every scroll step in this direction.
                    initTabLineWidthb();
                }

                // Both parameter objects are written back on each callback, including the one left
                // unchanged in this step.
                zmTabLineIv.setLayoutParams(lp);
                zmTabLineIva.setLayoutParams(lpa);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });


        // 将要分页显示的View装入数组中
        views = new ArrayList<View>();
        views.add(thggPage);
        views.add(hdswPage);

        // The pager adapter gets both pages before it is attached, so setCurrentItem(0) has a page
        // to show.
        viewpageAdapter = new ViewpageAdapter();
        viewpageAdapter.setViews(views);


        zmPageVp.setAdapter(viewpageAdapter);
        zmPageVp.setCurrentItem(0);
        // Each underline covers one tab, at half the screen width; a 1080-pixel screen gives 540
        // pixels each.
        initTabLineWidtha();
        initTabLineWidthb();

        // The depth list gets no refresh listener, because its data arrives in a single response.
        hdswListView.setDivider(null);
        hdswListView.removeHeaderView();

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
                // 加载下一页数据
                Bundle b = new Bundle();
                // Requests the page after the last one applied: currPage 2 sends pageNo "3".
                // currPage only changes when setAdapterData applies a page.
                b.putString("pageNo", String.valueOf(mAdapter.currPage + 1));
                sendMessage(1001, b);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dataList holds every loaded page in arrival order. Only the ggId is taken from
                // the row; the detail comes from a separate request.
                JSONObject object = mAdapter.dataList.get(position);
                Bundle b = new Bundle();
                b.putString("ggId", object.getString("ggId"));
                sendMessage(MSG_THGG, b);
            }

        });
    }

    @Override
    protected void initializData() {

        // Each call starts over with a new ThggAdapter whose currPage is 0 and whose list is
        // empty. Once page 1 arrives, message 1000 attaches this adapter in place of the earlier
        // one.
        database = SjfwDatabase.getDatabase(this);
        mAdapter = new ThggAdapter(this.getContext());
        Bundle b = new Bundle();
        b.putString("pageNo", "1");
        sendMessage(1001, b);
    }

    @Override
    protected void handleMyMessage(Message msg) {
        if (msg.what == 1001) {
            String pageNo = msg.getData().getString("pageNo");
            // The query is sent as one JSON string in the form field js. It carries an empty title
            // filter, the page number and a fixed page size of 8.
            JSONObject object = new JSONObject();
            object.put("ggbt", "");
            object.put("pageNo", pageNo);
            object.put("pageSize", "8");
            // Only the first page shows the progress dialog, and message 1000 closes it when that
            // page is attached.
            if ("1".equals(pageNo)) {
                showProgressDialog(this);
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("js", object.toString());
            String URL_THGGLIST_QUERY = SjfwConstant.SJFW_URL + "/jj!am.a";
            GetServerPostByHttpService parameter = new GetServerPostByHttpService(URL_THGGLIST_QUERY, params,
                    null, new ResultCallback() {

                @Override
                public void onSuccess(Object obj) throws JSONException {
                    String json = (String) obj;
                    // A body of exactly -1 goes to MSG_INVALID, which closes the dialog and shows
                    // a toast; nothing is cached.
                    if ("-1".equals(json)) {// 无效终端
                        sendMessage(SjfwConstant.MSG_INVALID, null);
                    } else {
                        JSONObject object = JSON.parseObject(json);
                        // Zero total pages means no results. Message 1003 attaches the empty
                        // adapter and removes the footer, and nothing is cached.
                        if (object.getInteger("totalpages") == 0) {
                            sendMessage(1003, null);
                        } else {
                            // Each page gets its own cache row, keyed by the page number the
                            // server reports. Example: currpage "2" gives "THGG_" + CBID + "_2". A
                            // later load of the same page overwrites that row.
                            TCache cache = database.getCacheByType(getCacheTypeName(object.getString("currpage")));
                            if (cache == null) {
                                cache = new TCache();
                                cache.setContent(json);
                                cache.setType(getCacheTypeName(object.getString("currpage")));
                                database.saveCache(cache);
                            } else {
                                cache.setContent(json);
                                database.updateCache(cache);
                            }
                            setAdapterData(object);
                        }
                    }
                }

                @Override
                public void onFail(int errorCode) {
                    // On failure only the dialog is closed, and the list keeps what it already
                    // shows.
                    dismissProgressDialog();
                }
            });
            mDefaultThreadPool.execute(parameter);
        }

        // Runs after setAdapterData has set currPage and totalPage. Page 1 attaches the adapter
        // and closes the dialog, while later pages only refresh it. With totalpages 3, currpage 3
        // removes the footer, and currpage 2 just ends the loading state with moreDone.
        if (msg.what == 1000) {
            if (mAdapter.currPage <= 1) {
                dismissProgressDialog();
                listView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            if (mAdapter.totalPage == mAdapter.currPage) {
                listView.removeFootView();
            } else {
                listView.moreDone();
            }

        }

        if (msg.what == SjfwConstant.MSG_INVALID) {   //无效终端
            dismissProgressDialog();
            show(R.string.INVALID_TERMINAL, Toast.LENGTH_LONG);
        }

        if (msg.what == 1002) {
            listView.moreDone();
            listView.removeFootView();
        }

        if (msg.what == 1003) {
            listView.setAdapter(mAdapter);
            listView.removeFootView();
        }

        // The detail response string is passed on unparsed as the DETAIL extra.
        if (msg.what == MSG_THGG_SUCCESS) {
            Bundle b = msg.getData();
            Intent intent = new Intent(this, MsgThggxx.class);
            intent.putExtra("DETAIL", b.getString("thgg"));
            startActivity(intent);
        }

        // Fetches one notice by ggId. The body comes back as MSG_THGG_SUCCESS, and handleMyMessage
        // then starts the detail screen.
        if (msg.what == MSG_THGG) {
            String id = msg.getData().getString("ggId");

            String URL_THGG_QUERY = SjfwConstant.SJFW_URL + "/jj!an.a";
            Map<String, String> params = new HashMap<String, String>();
            params.put("ggId", id);
            GetServerPostByHttpService getInforData = new GetServerPostByHttpService(URL_THGG_QUERY, params, null,
                    new ResultCallback() {

                        @Override
                        public void onSuccess(Object obj) throws JSONException {

                            String json = (String) obj;
                            Bundle b = new Bundle();
                            b.putString("thgg", json);
                            sendMessage(MSG_THGG_SUCCESS, b);
                        }

                        @Override
                        public void onFail(int errorCode) {
                            dismissProgressDialog();
                        }
                    }
            );
            mDefaultThreadPool.execute(getInforData);
        }
        // The depth list comes in one request with no paging. The dialog opened here is closed by
        // MSG_hdswSUCCESS or by onFail.
        if (msg.what == NETWORK_REQUEST_hdswQUERY) {
            showProgressDialog(this);
            String URL_HDSW_QUERY = SjfwConstant.SJFW_URL + "/jj!al.a";
            Map<String, String> params = new HashMap<String, String>();
            params.put("", "");
            GetServerPostByHttpService getInforData = new GetServerPostByHttpService(URL_HDSW_QUERY, params, null,
                    new ResultCallback() {

                        @Override
                        public void onSuccess(Object obj) throws JSONException {

                            String json = (String) obj;
                            // The body is read as a JSON array, and each element becomes a
                            // JSONObject row for the adapter.
                            List<com.alibaba.fastjson.JSONObject> list = JSON.parseObject(json, List.class);
                            hdswAdapter.setDataList(list);

                            // Unlike the notice pages, depths share a single cache row of type
                            // HDSS, overwritten on each successful load.
                            TCache cache = database.getCacheByType("HDSS");
                            if (cache == null) {
                                cache = new TCache();
                                cache.setContent(json);
                                cache.setType("HDSS");
                                database.saveCache(cache);
                            } else {
                                cache.setContent(json);
                                database.updateCache(cache);
                            }

                            Bundle b = new Bundle();
                            b.putInt("MSG_HDSS", 0);
                            sendMessage(MSG_hdswSUCCESS, null);

                        }

                        @Override
                        public void onFail(int errorCode) {
                            dismissProgressDialog();
                        }
                    }
            );
            mDefaultThreadPool.execute(getInforData);

        }

        if (msg.what == MSG_hdswSUCCESS) {
            int msgid = msg.getData().getInt("MSG_HDSS");
            // Bundle.getInt returns 0 for a missing key, so a message without MSG_HDSS also
            // attaches the depth adapter.
            if (msgid == 0) {
                hdswListView.setAdapter(hdswAdapter);
            }
            hdswListView.moreDoneAndRemoveFooter();
            dismissProgressDialog();
        }

        // Every code, handled above or not, is also passed to the base class.
        super.handleMyMessage(msg);
    }

    private void setAdapterData(final JSONObject object) {
        // `totalpages` and `currpage` are stored before any rows are added, because message 1000
        // reads them to decide between attaching and refreshing. Called on the request thread;
        // the page is applied on the main thread, where the list reads it, and the list is told
        // at once.
        JSONArray list = JSON.parseArray(object.getString("result"));
        final JSONArray newobj = new JSONArray();
        // 过滤掉公告时间为空的记录
        for (int j = 0; j < list.size(); j++) {
            // Serializes and re-parses each element, so newobj holds objects separate from those
            // in list.
            JSONObject obj = JSON.parseObject(list.getJSONObject(j).toString());
            String ggsj = obj.getString("ggsj");
            if (!"".equals(ggsj)) {
                newobj.add(obj);
            }

        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.totalPage = object.getInteger("totalpages");
                mAdapter.currPage = object.getInteger("currpage");
                for (int i = 0; i < newobj.size(); i++) {
                    mAdapter.add(newobj.getJSONObject(i));
                }
                mAdapter.notifyDataSetChanged();
                sendMessage(1000, null);
            }
        });
    }

    private String getCacheTypeName(String pageNo) {
        // Builds the cache type from a fixed prefix, SjfwConstant.CBID and the page number, so
        // rows differ per CBID as well as per page.
        return "THGG_" + SjfwConstant.CBID + "_" + pageNo;
    }


    //航道水深的list适配器
    private class HdssListAdapter extends BaseAdapter {
        private LayoutInflater inflater;// 动态布局映射
        private List<com.alibaba.fastjson.JSONObject> dataList;// 存放数据的 list 集合

        /**
         * Starts with an empty list, so the depth page shows no rows until setDataList supplies
         * the response and MSG_hdswSUCCESS attaches the adapter.
         */
        public HdssListAdapter() {
            this.inflater = InfoThMessage.this.getLayoutInflater();
            dataList = new ArrayList<com.alibaba.fastjson.JSONObject>();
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

        public void setDataList(List<com.alibaba.fastjson.JSONObject> dataList) {
            // Swaps in the given list reference and does not notify the view; the caller attaches
            // or refreshes the list afterwards.
            this.dataList = dataList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflation, view lookup, background and first text color are set once per new row.
            // Everything from the title size onward is rebound on each call, because a reused row
            // may still hold another item's values.
            ViewHolder holder = null;
            if (convertView == null) {// 对每个 convertView 进行初始化
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.info_thgg_item, null);
                holder.messageTitle = (TextView) convertView.findViewById(R.id.message_title);
                holder.messageTime = (TextView) convertView.findViewById(R.id.messagesw_time);
                holder.messageTime.setTextColor(getResources().getColor(R.color.org));
                holder.messageggTime = (TextView) convertView.findViewById(R.id.message_time);
                holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.short_message_rel);
                holder.relativeLayout.setBackgroundResource(R.color.white);
                convertView.setTag(holder);// 将 holder 与convertView进行绑定
            } else
                holder = (ViewHolder) convertView.getTag();// 从convertView中获取 holder

            JSONObject object = dataList.get(position);// 通过位置索引对应的 position

            holder.messageTitle.setTextSize(16);
            // The title shows hdsd. The second line shows a fixed label, three spaces, then the
            // hdsw value.
            holder.messageTitle.setText(object.getString("hdsd"));
            holder.messageTime.setVisibility(View.VISIBLE);
            holder.messageTime.setTextSize(16);
            String time = "航道水深小于等于" + "   " + object.getString("hdsw");
            holder.messageTime.setText(time);

            // Gray is applied on every bind, so it replaces the color set at inflation.
            holder.messageTime.setTextColor(getResources().getColor(R.color.gray));

            // The third text view of the shared item layout stays hidden for depth rows.
            holder.messageggTime.setVisibility(View.GONE);

            return convertView;
        }

        public final class ViewHolder {
            TextView messageTitle;
            TextView messageTime;
            TextView messageggTime;
            RelativeLayout relativeLayout;
        }
    }

    /**
     * Collects notice rows across pages through add. It also carries currPage and totalPage, which
     * more() and message 1000 read; both stay 0 until the first page is applied.
     */
    private class ThggAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        protected List<JSONObject> dataList;
        protected int currPage;
        protected int totalPage;

        public ThggAdapter(Context context) {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.info_thgg_item, null);
                holder.messageTitle = (TextView) convertView.findViewById(R.id.message_title);
                holder.messageTime = (TextView) convertView.findViewById(R.id.message_time);
                holder.messageswTime = (TextView) convertView.findViewById(R.id.messagesw_time);
                holder.pos = position;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject object = dataList.get(position);
            // This adapter binds message_time as the time line, while the depth adapter binds
            // messagesw_time. So the same layout shows its second line in a different text view.
            holder.messageTitle.setText(object.getString("ggbt"));
            holder.messageTime.setVisibility(View.VISIBLE);
            holder.messageTime.setText(object.getString("ggsj"));
            holder.messageTime.setTextColor(getResources().getColor(R.color.gray));
            holder.messageswTime.setVisibility(View.GONE);

            return convertView;
        }

        public final class ViewHolder {
            TextView messageTitle;
            TextView messageTime;
            TextView messageswTime;
            int pos;
        }
    }

    /**
     * 头标点击监听
     */
    public class TabListener implements View.OnClickListener {
        private int index = 0;

        /**
         * index is the pager position, 0 for notices and 1 for depths.
         */
        public TabListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            zmPageVp.setCurrentItem(index);
        }
    }

    private void initTabLineWidtha() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dpMetrics);
        // Refreshes screenWidth from the current display before sizing the first underline to half
        // of it.
        screenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) zmTabLineIv
                .getLayoutParams();
        lp.width = screenWidth / 2;
        zmTabLineIv.setLayoutParams(lp);

    }

    private void initTabLineWidthb() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) zmTabLineIva
                .getLayoutParams();
        lp.width = screenWidth / 2;
        zmTabLineIva.setLayoutParams(lp);

    }

    /**
     * 重置颜色
     */
    private void resetTextView() {
        //重置标题的颜色
        thggTabTv.setTextColor(Color.parseColor("#333333"));
        // Both tabs go back to the same gray, and onPageSelected then highlights only the chosen
        // one.
        hdswTabTv.setTextColor(Color.parseColor("#333333"));

    }
}
