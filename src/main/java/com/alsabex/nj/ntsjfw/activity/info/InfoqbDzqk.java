/*
 * Shows one row per entry, built from two requests that must run in order. A GET supplies the base
 * rows, then a POST carrying SjfwConstant.CBID adds a djzt value to rows with the same
 * organiseName. handleMyMessage chains them through message 1000. MSG_DZQK 0 attaches the adapter
 * and starts HCXX_QUERY, and MSG_DZQK 1 refreshes the list and closes the dialog opened by the
 * first request.
 */
package com.alsabex.nj.ntsjfw.activity.info;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.AppBaseListActivity;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.GetServerPostByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.adapter.CommonItemListAdapter;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoqbDzqk extends AppBaseListActivity {
    /**
     * Created in initializData before message 1001 is sent, because both request callbacks read or
     * replace its list.
     */
    private CommonItemListAdapter mAdapter;
    private ListView listView;
    private static final int HCXX_QUERY = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.info_info_qbdzqk;
    }

    @Override
    protected void setupView() {
        listView = getListView();
        listView.setDivider(null);
    }

    @Override
    protected void initializData() {
        //适配器
        mAdapter = new CommonItemListAdapter(this) {
            @Override
            public void setData(CommonItemListAdapter.ViewHolder holder, JSONObject obj) {
                holder.title.setText(obj.getString("orgSimpleName") + "船闸");
                holder.infoOne.setText(obj.getString("cdsxtj"));
                holder.infoThree.setText(obj.getString("cdxxtj"));
                holder.infoTwo.setText(obj.getString("dcsxtj"));
                holder.infoFour.setText(obj.getString("dcxxtj"));
            }

        };

        sendMessage(1001, null);
    }

    @Override
    protected void handleMyMessage(Message msg) {
        if (msg.what == 1001) {
            // This dialog stays up through both requests and is closed only after the merged list
            // is refreshed.
            showProgressDialog(this);
            String URL_MS_QUERY = SjfwConstant.SJFW_URL + "/jj!d.a";
            GetServerDataByHttpService parameter = new GetServerDataByHttpService(URL_MS_QUERY, null,
                    new ResultCallback() {

                        @Override
                        public void onSuccess(Object obj) throws JSONException {
                            String json = (String) obj;
                            Log.e("TEST", json);
                            // The body is read as a JSON array, one JSONObject per row.
                            List<com.alibaba.fastjson.JSONObject> list = JSON.parseObject(json, List.class);
                            mAdapter.setDataList(list);

                            Bundle b = new Bundle();
                            b.putInt("MSG_DZQK", 0);
                            sendMessage(1000, b);

                        }

                        @Override
                        public void onFail(int errorCode) {
                            Log.e("error", String.valueOf(errorCode));
                            // On failure, the error code itself is posted as the message code for
                            // handleMyMessage and its base class.
                            sendMessage(errorCode, null);
                        }

                    });

            mDefaultThreadPool.execute(parameter);
        }
        if (msg.what == HCXX_QUERY) {
            String URL_HCXX_QUERY = SjfwConstant.SJFW_URL + "/jj!ao.a";
            Map<String, String> params = new HashMap<String, String>();
            params.put("ci", SjfwConstant.CBID);

            GetServerPostByHttpService parameter = new GetServerPostByHttpService(URL_HCXX_QUERY, params, null,
                    new ResultCallback() {

                        @Override
                        public void onSuccess(Object obj) throws JSONException {
                            String json = (String) obj;
                            // 判断是否为无效终端
                            if ("-1".equals(json)) {
                                sendMessage(SjfwConstant.MSG_INVALID, null);
                            } else {
                                // 将本地数据与网络数据整合返回主线程
                                List<JSONObject> dataList = null;
                                JSONArray array = JSON.parseArray(json);
                                dataList = mAdapter.getDataList();
                                // Each shown row takes djzt from the first response entry with the
                                // same organiseName. Later duplicates are ignored, and rows with
                                // no match get no djzt. Example: a row named A with a response
                                // entry A whose djzt is x ends up with djzt x.
                                for (int i = 0; i < dataList.size(); i++) {
                                    JSONObject jsonObject = dataList.get(i);
                                    for (int j = 0; j < array.size(); j++) {
                                        JSONObject object = array.getJSONObject(j);
                                        if (jsonObject.getString("organiseName").equals(object.getString("organiseName"))) {
                                            jsonObject.put("djzt", object.getString("djzt"));
                                            break;
                                        }
                                    }
                                }
                                mAdapter.setDataList(dataList);
                                Bundle b = new Bundle();
                                b.putInt("MSG_DZQK", 1);
                                sendMessage(1000, b);
                            }
                        }

                        @Override
                        public void onFail(int errorCode) {
                            Log.e("error", String.valueOf(errorCode));
                            sendMessage(errorCode, null);
                        }
                    });
            mDefaultThreadPool.execute(parameter);

        }

        if (msg.what == 1000) {
            // MSG_DZQK 0 comes from the first request and 1 from the merge. A 1000 without the key
            // reads 0.
            int id = msg.getData().getInt("MSG_DZQK");
            if (id == 0) {
                setListAdapter(mAdapter);
                sendMessage(HCXX_QUERY, null);
            }
            if (id == 1) {
                mAdapter.notifyDataSetChanged();
                dismissProgressDialog();
            }
        }

        // Every code, including forwarded error codes and MSG_INVALID, also reaches the base
        // class.
        super.handleMyMessage(msg);
    }

}
