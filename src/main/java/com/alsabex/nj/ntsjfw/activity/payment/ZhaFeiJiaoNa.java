/*
 * Shows a paged list of fee records fetched from the server, and sends a tap on a row either to
 * payment or to a query screen. Work runs through handleMyMessage. Message 1001 posts the page
 * request, and its success callback caches the raw reply per page before handing it to
 * setAdapterData. That method appends the rows on the main thread, then sends 1000 to attach or
 * refresh the list. An unpaid row goes through IS_PASSTIME, a server check whose answer sends BCS
 * (open JiaoFu) or CS (a toast), while the adapter's currPage and totalPage decide paging and the
 * footer.
 */
package com.alsabex.nj.ntsjfw.activity.payment;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseListActivity;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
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
 * 闸费缴纳界面
 */
@SuppressLint("SimpleDateFormat")
public class ZhaFeiJiaoNa extends AppBaseListActivity {
    /**
     * Used only to store each page's raw server reply in the cache.
     */
    private SjfwDatabase database;
    // 用于显示数据
    private MessageAdapter mAdapter;

    private RefreshListView listView;
    /**
     * The row last tapped; the BCS branch parses its own copy from the message instead of reading
     * this field.
     */
    private JSONObject msgJfxx;

    /**
     * Message codes for the time check and its two outcomes, kept apart from the list codes 1000
     * to 1003 and from error codes passed through as message codes.
     */
    private static final int IS_PASSTIME = 10;
    private static final int BCS = 11;
    private static final int CS = 12;

    @Override
    protected int getLayoutId() {
        return R.layout.info_short_message;
    }

    @Override
    protected void setupView() {
        // 初始化进入
        super.setListAdapter(null);
        // The cast holds only while the layout's list view is a RefreshListView.
        listView = (RefreshListView) super.getListView();
        listView.setDivider(null);
        listView.removeHeaderView();
        // The refreshing and refreshed callbacks do nothing and the header is removed, so only
        // loading more pages is active.
        listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public Object refreshing() {
                return null;
            }

            @Override
            public void refreshed(Object data) {

            }

            @Override
            public void more() {
                // Asks for the page after the last one the server reported, e.g. after page 2 is
                // shown it requests "3".
                Bundle data = new Bundle();
                data.putString("pageNo",
                        String.valueOf(mAdapter.currPage + 1));
                sendMessage(1001, data);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row travels with its time check to the BCS branch, so a second tap
                // before the server answers doesn't change the first row's payment screen.
                msgJfxx = mAdapter.dataList.get(position);
                // "0" marks an unpaid row, the same value the adapter shows as 未付款; the whole row
                // goes along as a JSON string.
                String jfzt = msgJfxx.getString("sfjf");
                if ("0".equals(jfzt)) {
                      /*
                      闸费缴纳
                       */
                    Bundle bundle = new Bundle();
                    bundle.putString("czsId", msgJfxx.getString("czsId"));
                    bundle.putString("cbdjId", msgJfxx.getString("cbdjId"));
                    bundle.putString("jfxx", msgJfxx.toString());
                    sendMessage(IS_PASSTIME, bundle);
                } else {
                    /*
						已缴纳跳转到缴费信息查询界面
					 */
                    Intent intent = new Intent(ZhaFeiJiaoNa.this, JiaoFeiChaXunXx.class);
                    // Any value other than "0", including a missing one, opens the query screen
                    // for this row.
                    intent.putExtra("djId", msgJfxx.getString("cbdjId"));
                    intent.putExtra("ddlsh", msgJfxx.getString("ddlsh"));
                    startActivity(intent);
                }
            }
        });
        NavigationBar navbar = (NavigationBar) findViewById(R.id.setting_navbar);
        navbar.setTitle("闸费缴纳");
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button and the back key do the same thing: finish this activity by name,
                // then start the home menu.
                ActivityManager.finishActivityByName(ZhaFeiJiaoNa.class
                        .getName());
                Intent i = new Intent(ZhaFeiJiaoNa.this, HomeMenu.class);
                startActivity(i);
            }
        });
        // A value of "1" only shows a toast; the list still loads.
        String sfcbcx = getIntent().getStringExtra("sfcbcx");
        if ("1".equals(sfcbcx)) {
            /**
             * 该查补登记是否为已作废的
             */
            show("该查补登记已撤销!", Toast.LENGTH_SHORT);
        }

    }

    @Override
    protected void initializData() {
        // 获取数据库实例,便于实现缓存服务
        database = SjfwDatabase.getDatabase(this);
        // 用于显示多条信息
        mAdapter = new MessageAdapter(this);
        // The adapter must exist before this first request, because the success path and more()
        // both use mAdapter.
        Bundle data = new Bundle();
        data.putString("pageNo", "1");
        sendMessage(1001, data);
    }

    /**
     * 按返回键时回到主菜单
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityManager.finishActivityByName(ZhaFeiJiaoNa.class.getName());
            Intent i = new Intent(ZhaFeiJiaoNa.this, HomeMenu.class);
            startActivity(i);
        }
        // The key event still goes to the superclass after the home menu is started.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void handleMyMessage(Message msg) {
        if (msg.what == 1001) {
            // 从服务器读取数据
            String pageNo = msg.getData().getString("pageNo");
            // Only the first page shows the progress dialog; the 1000 branch dismisses it when
            // currPage is 1 or less.
            if ("1".equals(pageNo)) {
                showProgressDialog(this);
            }

            String url = SjfwConstant.SJFW_URL + "/jj!v.a";
            Map<String, String> parms = new HashMap<String, String>();
            parms.put("c", SjfwConstant.CBID);
            parms.put("pn", pageNo);
            // The page size is 8 rows.
            parms.put("ps", "8");
            GetServerPostByHttpService service = new GetServerPostByHttpService(url, parms, null,
                    new ResultCallback() {

                        @Override
                        public void onSuccess(Object obj) throws JSONException {
                            String back = (String) obj;
                            JSONObject json = JSON.parseObject(back);
                            Integer totalpages = json.getInteger("totalpages");
                            // A total of 0 pages means there is nothing to show, so 1003 is sent
                            // and no cache entry is written.
                            if (totalpages == 0) {
                                // 没有新数据
                                sendMessage(1003, null);

                            } else {
                                // 将新数据缓存
                                TCache c = database.getCacheByType(getCacheTypeName(json.getString("currpage")));

                                // One cache row per page key, so a later reply for the same page
                                // overwrites the earlier content instead of adding a row.
                                if (c == null) {
                                    c = new TCache();
                                    c.setContent(back);
                                    c.setType(getCacheTypeName(json
                                            .getString("currpage")));
                                    database.saveCache(c);
                                } else {
                                    c.setContent(back);
                                    database.updateCache(c);
                                }
                                // 显示数据
                                setAdapterData(json);
                            }
                        }

                        @Override
                        public void onFail(int errorCode) {
                            Log.e("error", String.valueOf(errorCode));
                            // The error code itself becomes the message code; the 1002 branch
                            // handles it as a network error.
                            sendMessage(errorCode, null);
                        }
                    });
            mDefaultThreadPool.execute(service);
        }
        if (msg.what == 1000) {
            // 根据currPage判断是刷新、下一页还是查询
            if (mAdapter.currPage <= 1) {
                dismissProgressDialog();
                super.setListAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            /**
             * 没有更多数据则不显示分页栏
             */
            if (mAdapter.totalPage == mAdapter.currPage) {
                listView.removeFootView();

            } else {
                listView.moreDone();
            }

        }
        if (msg.what == 1002) {
            // 网络错误
            listView.moreDone();
			/*
			 * 不显示分页栏
			 */
            listView.removeFootView();
        }
        // The adapter is attached even with no rows, so the list shows empty and without a footer.
        if (msg.what == 1003) {
            super.setListAdapter(mAdapter);
            listView.removeFootView();
        }
        if (msg.what == IS_PASSTIME) {
            String czsId = msg.getData().getString("czsId").toString();
            String cbdjId = msg.getData().getString("cbdjId").toString();
            final String jfxx = msg.getData().getString("jfxx");
            // A GET with both ids in the query string; the reply is a bare string, where "0" leads
            // to BCS and any other value to CS.
            String url = SjfwConstant.SJFW_URL + "/jj!af.a?cd=" + cbdjId + "&ci=" + czsId;
            GetServerDataByHttpService service = new GetServerDataByHttpService(url, null,
                    new ResultCallback() {

                        @Override
                        public void onSuccess(Object obj) throws JSONException {
                            String sfcs = (String) obj;

                            if ("0".equals(sfcs)) {
                                //补报
                                Bundle bundle = new Bundle();
                                bundle.putString("jfxx", jfxx);
                                sendMessage(BCS, bundle);
                            } else {
                                //超时
                                sendMessage(CS, null);
                            }
                        }

                        @Override
                        public void onFail(int errorCode) {
                            Log.e("error", String.valueOf(errorCode));
                            sendMessage(errorCode, null);
                        }
                    });
            mDefaultThreadPool.execute(service);
        }

        // Every extra here comes from the row whose time check this is, carried in the message.
        if (msg.what == BCS) {
            // Parses the row string carried in the message, so a later tap that changes the field
            // cannot alter this screen's extras.
            JSONObject msgJfxx = JSON.parseObject(msg.getData().getString("jfxx"));
            Intent it = new Intent();
            it.putExtra("cbdjId", msgJfxx.getString("cbdjId"));
            it.putExtra("czsId", msgJfxx.getString("czsId"));
            it.putExtra("djh", msgJfxx.getString("djh"));
            it.putExtra("jfje", msgJfxx.getString("jfje"));
            it.putExtra("ddlsh", msgJfxx.getString("ddlsh"));
            it.setClass(ZhaFeiJiaoNa.this, JiaoFu.class);
            startActivity(it);
        }
        if (msg.what == CS) {
            show("您的船舶已超时,请等待处理", Toast.LENGTH_SHORT);

        }
        // The superclass sees every message after the branches above.
        super.handleMyMessage(msg);
    }

    /**
     * Rows are only appended, never cleared, so each reply adds to what is already listed.
     */
    private void setAdapterData(final JSONObject json) {
        final JSONArray messageList = JSON.parseArray(json.getString("result"));
        // Called on the request thread; the rows are added on the main thread, where the list
        // reads them, and the list is told at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both counters come straight from the reply and are overwritten each time; more()
                // and the 1000 branch read them.
                mAdapter.totalPage = json.getInteger("totalpages");
                mAdapter.currPage = json.getInteger("currpage");
                for (int i = 0; i < messageList.size(); i++) {
                    JSONObject message = messageList.getJSONObject(i);
                    mAdapter.add(message);
                }
                mAdapter.notifyDataSetChanged();
                // 通知界面显示新数据
                sendMessage(1000, null);
            }
        });
    }

    private String getCacheTypeName(String pageNo) {
        // Keys combine the constant id with the page number, e.g. page 2 gives SMS_<ZDID>_2.
        return "SMS_" + SjfwConstant.ZDID + "_" + pageNo;
    }

    /**
     * Holds every loaded row in arrival order, plus the current and total page numbers that the
     * activity reads for paging.
     */
    class MessageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        protected List<JSONObject> dataList;
        protected int currPage;
        protected int totalPage;

        public MessageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            dataList = new ArrayList<JSONObject>();
        }

        public int getCount() {
            return dataList.size();
        }

        public Object getItem(int position) {
            return dataList.get(position);
        }

        /**
         * The id is the position, since rows carry no numeric key here.
         */
        public long getItemId(int position) {
            return position;
        }

        public void add(JSONObject object) {
            dataList.add(object);
        }

        public List<JSONObject> getDataList() {
            return dataList;
        }

        /**
         * Swaps the list reference itself; the caller must call notifyDataSetChanged for the view
         * to follow.
         */
        public void setDataList(List<JSONObject> dataList) {
            this.dataList = dataList;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated once and reused through the holder in their tag; pos records only
            // the position at inflation time and is not updated when a view is reused.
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
            JSONObject message = dataList.get(position);
            holder.djh.setText(message.getString("djh"));
            // The amount shown comes from "pjfy" with 元 appended.
            holder.jfje.setText(message.getString("pjfy") + " 元");
            holder.czs.setText(message.getString("jfczs"));
            holder.djsj.setText(message.getString("djsj"));
            String zt = message.getString("sfjf");
            // Unpaid rows show status and amount in red, and all others in gray, matching the "0"
            // test the tap handler uses.
            if ("0".equals(zt)) {
                holder.sfzf.setText("未付款");
                holder.sfzf.setTextColor(getResources().getColor(R.color.red));
                holder.jfje.setTextColor(getResources().getColor(R.color.red));
            } else {
                holder.sfzf.setText("已付款");
                holder.sfzf.setTextColor(getResources().getColor(R.color.gray));
                holder.jfje.setTextColor(getResources().getColor(R.color.gray));
            }
            return convertView;
        }

        public final class ViewHolder {
            int pos;
            TextView djh;
            TextView jfje;
            TextView czs;
            TextView djsj;
            TextView sfzf;
        }
    }
}
