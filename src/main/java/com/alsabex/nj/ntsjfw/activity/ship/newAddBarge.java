/*
 * Lets the user gather barges by name, look each one up on the server, tick the wanted ones and
 * pass them to SelectBargeDialog. Names come from the cmch values in the "barge" extra, from the
 * "firstBarge" extra and from the text box. Each name goes through addBarge, which runs a request
 * on the thread pool. The reply comes back as message 1000 to handleMyMessage, which adds the
 * parsed barge, already checked, to BargeListAdapter. Each adapter row holds the checked flag and
 * the cz and cck values written by its box and toggles. selectBarge reads those rows, fills in any
 * missing cz and cck from the cached CZJB and CCK lists, and closes this screen.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;
import com.alsabex.nj.ntsjfw.widget.SelectBargeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 增加驳船
 */
public class newAddBarge extends AppBaseListActivity {


    /**
     * Must be opened before BargeListAdapter is built, because the adapter's constructor reads it.
     */
    private SjfwDatabase database;
    private BargeListAdapter mAdapter;
    /**
     * Both lst and bcArray are rebuilt in selectBarge from the adapter's rows.
     */
    private List<JSONObject> lst;
    private JSONArray bcArray;
    /**
     * Cached lists of types CZJB and CCK; selectBarge uses the xtzdId of entry 0 of each as the
     * default cz and cck.
     */
    private JSONArray czjbList;
    private JSONArray cckList;
    /**
     * Parsed from the "barge" extra and may be null, which the loop below checks for.
     */
    private JSONArray array;

    @Override
    protected int getLayoutId() {
        return R.layout.add_barge_list;
    }

    @Override
    protected void initializData() {
        // Set first, since the adapter created on the next line loads its own lists through this
        // database.
        database = SjfwDatabase.getDatabase(this);
        mAdapter = new BargeListAdapter();

        TCache cacheCzjb = database.getCacheByType("CZJB");
        if (cacheCzjb != null) {
            czjbList = JSON.parseArray(cacheCzjb.getContent());
        }
        TCache cacheCck = database.getCacheByType("CCK");
        if (cacheCck != null) {
            cckList = JSON.parseArray(cacheCck.getContent());
        }

        // Each entry's cmch is looked up separately, and a row appears only when its reply is
        // handled, so rows are added as replies arrive.
        String bcch = getIntent().getStringExtra("barge");
        array = JSON.parseArray(bcch);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject jo = (JSONObject) array.get(i);
                String bcxx = jo.get("cmch").toString();
                addBarge(bcxx);
            }
        }
        // Both start empty and are filled only when the OK button runs selectBarge.
        bcArray = new JSONArray();
        lst = new ArrayList<JSONObject>();

        this.setListAdapter(mAdapter);
    }

    @Override
    protected void setupView() {
        // Goes through the same lookup as a typed name; a value that CommonUtil.isNull rejects
        // shows the empty-input toast and sends no request.
        String firstBarge = getIntent().getStringExtra("firstBarge");
        addBarge(firstBarge);
        ImageButton btnAdd = (ImageButton) findViewById(R.id.new_ship_btn_bo_tianjia);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etBcxx = (EditText) findViewById(R.id.new_ship_txt_bo_xx);
                // Trimmed, so "  ABC " is looked up as "ABC", and a field holding only spaces
                // gives the toast.
                String bcxx = etBcxx.getText().toString().trim();
                addBarge(bcxx);

            }
        });

        ImageButton btnOk = (ImageButton) findViewById(R.id.new_ship_barge_btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBarge();
            }
        });
    }

    /**
     * Sends the checked rows to SelectBargeDialog and closes this screen; with no rows checked it
     * only shows a toast and stays open.
     */
    public void selectBarge() {
        if (mAdapter.getDataList() != null) {
            // Collected anew on each press, so a second press sends each barge once.
            bcArray = new JSONArray();
            lst = mAdapter.getDataList();
            for (int j = 0; j < lst.size(); j++) {
                JSONObject jo = lst.get(j);
                // Every row gets "checked" in handleMyMessage and keeps it through its check box,
                // so the cast finds a Boolean.
                boolean checked = (Boolean) jo.get("checked");
                if (checked) {
                    bcArray.add(jo);
                }
            }
            if (bcArray.size() == 0) {
                show(R.string.barge_add_null_input, Toast.LENGTH_SHORT);
            } else {

                JSONArray newArray = new JSONArray();
                for (int j = 0; j < bcArray.size(); j++) {
                    // Re-parsing the row's text gives a separate object, so the defaults put below
                    // leave the adapter's row unchanged.
                    JSONObject jo = JSON.parseObject(bcArray.get(j).toString());
                    // A row whose toggle was never pressed has no cz and gets entry 0's xtzdId,
                    // which is also the value an unpressed toggle stands for.
                    if(jo.get("cz")==null){
                        jo.put("cz",JSON.parseObject(czjbList.get(0).toString()).get("xtzdId"));
                    }
                    if(jo.get("cck")==null){
                        jo.put("cck",JSON.parseObject(cckList.get(0).toString()).get("xtzdId"));
                    }
                    newArray.add(jo);
                }
                bcArray = newArray;
                Intent intent = new Intent();
                intent.setClass(this, SelectBargeDialog.class);
                intent.putExtra("content", bcArray.toString());
                // The selected barges travel as JSON text under "content".
                intent.putExtra("flag_select","2");
                startActivity(intent);
                // Runs after startActivity, so the dialog is already launched when this screen is
                // finished by class name.
                ActivityManager.finishActivityByName(newAddBarge.class.getName());
            }
        }
    }

    /**
     * Looks up one name on the server. The callback does not touch the list; it hands the reply to
     * handleMyMessage as message 1000.
     */
    private void addBarge(final String bcxx) {
        if (CommonUtil.isNull(bcxx)) {
            show(R.string.barge_add_null_input, Toast.LENGTH_SHORT);
        } else {
            String url = SjfwConstant.SJFW_URL + "/jj!k.a";
            Map<String, String> params = new HashMap<String, String>();
            // The name is sent as the single parameter "cm".
            params.put("cm", bcxx);
            GetServerPostByHttpService request = new GetServerPostByHttpService(url, params, null, new ResultCallback() {

                @Override
                public void onSuccess(Object response) throws JSONException {
                    Bundle bundle = new Bundle();
                    bundle.putString("BOCHUANADD", (String) response);
                    // The raw reply text is carried in the bundle under "BOCHUANADD".
                    sendMessage(1000, bundle);
                }

                @Override
                public void onFail(int errorCode) {

                    Log.e("error getBcxxByCmch", errorCode + "");
                    // The error code itself becomes the message code, so a failure such as 404
                    // reaches only the default branch and super; only a code of 1000 would take
                    // the success branch.
                    sendMessage(errorCode, null);
                }
            });
            mDefaultThreadPool.execute(request);
        }
    }

    @Override
    protected void handleMyMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                dismissProgressDialog();
                Bundle data = msg.getData();
                String result = data.getString("BOCHUANADD");
                // The reply "-1" means not found; any other text is parsed as one barge object.
                if (!"-1".equals(result)) {
                    JSONObject jo = JSON.parseObject(result);
                    // New rows start checked, so they are sent unless the user unticks them.
                    jo.put("checked", true);
                    // add skips a barge whose cbId is already listed, so looking up the same name
                    // twice leaves one row.
                    mAdapter.add(jo);
                    mAdapter.notifyDataSetChanged();
                } else {
                    show(R.string.barge_msg_not_found, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
        // Every message, including 1000, is passed on to the base class.
        super.handleMyMessage(msg);
    }

    /**
     * 驳船列表适配器
     */
    public class BargeListAdapter extends BaseAdapter {

        private List<JSONObject> dataList;
        private LayoutInflater inflater;
        /**
         * Loaded from the same CZJB and CCK caches as the activity. For each toggle, index 0 is
         * the value when off and index 1 the value when on.
         */
        private JSONArray czjbList;
        private JSONArray cckList;

        public List<JSONObject> getDataList() {
            return dataList;
        }

        public void setDataList(List<JSONObject> dataList) {
            this.dataList = dataList;
        }

        public BargeListAdapter() {
            dataList = new ArrayList<JSONObject>();
            inflater = getLayoutInflater();

            TCache cacheCzjb = database.getCacheByType("CZJB");
            if (cacheCzjb != null) {
                czjbList = JSON.parseArray(cacheCzjb.getContent());
            }

            TCache cacheCck = database.getCacheByType("CCK");
            if (cacheCck != null) {
                cckList = JSON.parseArray(cacheCck.getContent());
            }
        }

        /**
         * A barge is listed once, by its cbId, even after it has been unchecked or given cz/cck.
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
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Listeners are set again on each call, so a recycled view writes into row i and not into
         * the row it showed before.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.barge_bc_child, null);
                holder = new ViewHolder();

                holder.mCheckBox = (CheckBox) view.findViewById(R.id.barge_list_chkbox);
                holder.cmch = (TextView) view.findViewById(R.id.barge_child_item_cmch);
                holder.cbcd = (TextView) view.findViewById(R.id.barge_child_info_cbcd);
                holder.cbkd = (TextView) view.findViewById(R.id.barge_child_info_cbkd);
                holder.cbxs = (TextView) view.findViewById(R.id.barge_child_info_cbxs);
                holder.zzdw = (TextView) view.findViewById(R.id.barge_child_info_zzdw);
                holder.jfjs = (TextView) view.findViewById(R.id.barge_child_info_jfjs);

                holder.czjbButton = (ToggleButton) view.findViewById(R.id.register_toggle_btn_czjb);
                holder.cckButton = (ToggleButton) view.findViewById(R.id.register_toggle_btn_cck);

                holder.mCheckBox.setChecked(true);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            final ViewHolder holder1 = holder;

            //状态按钮单击事件
            holder.czjbButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (holder1.czjbButton.isChecked()) {
                        // Toggle on stores the xtzdId of entry 1 as cz; toggle off stores the
                        // xtzdId of entry 0.
                        dataList.get(i).put("cz", JSON.parseObject(czjbList.get(1).toString()).get("xtzdId"));
                    } else {
                        dataList.get(i).put("cz", JSON.parseObject(czjbList.get(0).toString()).get("xtzdId"));
                    }
                }
            });
            holder.cckButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (holder1.cckButton.isChecked()) {
                        dataList.get(i).put("cck", JSON.parseObject(cckList.get(1).toString()).get("xtzdId"));
                    } else {
                        dataList.get(i).put("cck", JSON.parseObject(cckList.get(0).toString()).get("xtzdId"));
                    }
                }
            });

            // Replaced before setChecked below, so restoring a recycled box's state cannot write
            // into the row that view showed earlier.
            holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        holder1.mCheckBox.setChecked(true);
                        dataList.get(i).put("checked", true);
                    } else {
                        holder1.mCheckBox.setChecked(false);
                        dataList.get(i).put("checked", false);
                    }
                }
            });

            JSONObject vessel = dataList.get(i);
            // The box and the toggles show this row's own values, also on a recycled view.
            holder.mCheckBox.setChecked(vessel.getBooleanValue("checked"));
            // On only when the stored value equals entry 1's xtzdId. A row with no cz, or with
            // entry 0's value, shows off, matching the default that selectBarge fills in.
            holder.czjbButton.setChecked(vessel.get("cz") != null
                    && vessel.get("cz").equals(JSON.parseObject(czjbList.get(1).toString()).get("xtzdId")));
            holder.cckButton.setChecked(vessel.get("cck") != null
                    && vessel.get("cck").equals(JSON.parseObject(cckList.get(1).toString()).get("xtzdId")));
            holder.cmch.setText(vessel.getString("cmch"));
            holder.cbcd.setText(vessel.getString("cbcd"));
            holder.cbkd.setText(vessel.getString("cbkd"));
            holder.cbxs.setText(vessel.getString("cbxs"));
            holder.zzdw.setText(vessel.getString("zzdw"));
            holder.jfjs.setText(vessel.getString("jfjs"));
            return view;
        }

        /**
         * Caches a row's widgets in the view's tag so that recycled views skip findViewById.
         */
        private class ViewHolder {

            CheckBox mCheckBox;
            ToggleButton cckButton;
            ToggleButton czjbButton;
            TextView cmch;
            TextView cbkd;
            TextView cbcd;
            TextView cbxs;
            TextView zzdw;
            TextView jfjs;
        }
    }
}
