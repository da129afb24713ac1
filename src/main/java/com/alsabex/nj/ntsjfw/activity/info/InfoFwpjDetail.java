/*
 * Shows one pending lock-passage record for the user to grade and sends the grades back to the
 * server. Each step runs inside handleMyMessage, and each network callback posts the next message
 * code. The first load fetches the record, then the grade labels into the adapter, then the graded
 * items as list rows. Each row's radio group writes its grade into lstPjdjs at the row's index.
 * The submit button reads those lists together with the record fields to build the save request.
 */
package com.alsabex.nj.ntsjfw.activity.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List activity whose rows are graded items. The adapter, the record fields and the parallel id
 * and grade lists are shared state between the message handler and the row listeners.
 */
@SuppressLint("SimpleDateFormat")
public class InfoFwpjDetail extends AppBaseListActivity {

  /**
   * Message codes for handleMyMessage. Code 1000 and server error codes also arrive as messages,
   * so the local codes must not clash with them.
   */
  private static final int QUERY_MESSAGE_WAIT_PJ = 9;
  //保存
  private static final int REG_MSG_SAVE = 11;
  //保存信息
  private static final int REG_MSG_SAVEXX = 10;
  //展示信息
  private static final int SHOW_MESSAGE_PJ = 13;
  private static final int REG_MSG_CHECK = 12;
  private static final int REG_MSG_SAVE_FAIL = 14;
  private static final int REG_MSG_MYD = 15;
  //选择标识项数目
  public static int tem = 0;
  /**
   * Filled from the first pending record in SHOW_MESSAGE_PJ and sent back unchanged on save.
   */
  public String djh;
  public String dqczs;
  public String dqczsId;
  public String djsj;
  public String gzsj;
  public String hx;
  public String cbdjId;
  public String cmch;
  public String pjywId; //评价id

  /**
   * Grade code of the last row bound or changed: "3", "0", "1" or "2".
   */
  public String radio;//单选内容
  public String pjyy;
  /**
   * Parallel lists indexed by row position: lstIds.get(i) is the item id of row i and
   * lstPjdjs.get(i) is its current grade code.
   */
  public List<String> lstIds = new ArrayList<String>();
  public List<String> lstPjdjs = new ArrayList<String>();  //评价内容
  public List<String> lstIds_new = new ArrayList<String>();
  public List<String> lstPjdjs_new = new ArrayList<String>();  //评价内容

  private ListView listView;
  private MessageAdapter mAdapter;
  /**
   * Checked button id and row index from the latest radio change.
   */
  public int radioButtonId;
  public int radioIndex;

  @Override
  protected int getLayoutId() {
    return R.layout.info_fwpj_item_item;
  }

  /**
   * Starts with no adapter, so the list stays empty until code 1000 installs the filled adapter.
   */
  @SuppressLint("NewApi")
  @Override
  protected void setupView() {
    //为Activity指定一个初始的ListView适配器，该适配器无Item
    setListAdapter(null);
    listView = getListView();
    ImageView activity_line = (ImageView) findViewById(R.id.activity_line);
    activity_line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    Button submitBtn = (Button) findViewById(R.id.fwpj_tjpj);
    submitBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        // Builds and sends the save request through the message handler.
        sendMessage(REG_MSG_SAVEXX, null);
      }
    });
  }

  /**
   * The adapter must exist before any callback calls setDataList or add, so it is created before
   * the first query is sent.
   */
  @Override
  protected void initializData() {
    mAdapter = new MessageAdapter(this);
    Bundle bundle = new Bundle();
    bundle.putString("pageNo", "1");
    sendMessage(QUERY_MESSAGE_WAIT_PJ, bundle);
  }

  @Override
  protected void handleMyMessage(Message msg) {
    // Sent by setAdapterData once all rows are added. currPage is never raised above zero here, so
    // this always takes the first branch: it hides the dialog and attaches the adapter.
    if (msg.what == 1000) {
      if (mAdapter.currPage <= 1) {
        dismissProgressDialog(); //隐藏等待对话框
        setListAdapter(mAdapter);    //设置ListView适配器
      } else {
        mAdapter.notifyDataSetChanged();
      }
    }
    // Asks for the pending records of the current ship, keyed by SjfwConstant.CBID.
    if (msg.what == QUERY_MESSAGE_WAIT_PJ) {

      String url = SjfwConstant.SJFW_URL + "/jj!bb.a";
      Map<String, String> map = new HashMap<String, String>();
      map.put("c", SjfwConstant.CBID);
      // The request runs on the thread pool. The callbacks only post messages, so all view and
      // field work stays in handleMyMessage.
      GetServerPostByHttpService parameter = new GetServerPostByHttpService(url, map, null, new ResultCallback() {
        @Override
        public void onSuccess(Object object) throws JSONException {
          String result = (String) object;
          Bundle bundle = new Bundle();
          bundle.putString("result", result);
          sendMessage(SHOW_MESSAGE_PJ, bundle);
        }

        @Override
        public void onFail(int errorCode) {
          Log.e("error saveFwpjXx", String.valueOf(errorCode));
          // Passes the server error code on as the message code.
          sendMessage(errorCode, null);
        }
      });
      mDefaultThreadPool.execute(parameter);
    }
    if (msg.what == SHOW_MESSAGE_PJ) {
      JSONArray array = JSON.parseArray(msg.getData().getString("result"));
      // Only the first record is used. With none left to evaluate the screen closes, as the menu
      // would have said.
      if (array.isEmpty()) {
        show("暂无可评论的评价信息！", Toast.LENGTH_SHORT);
        ActivityManager.finishActivityByName(InfoFwpjDetail.class.getName());
        return;
      }
      // The station name and both times are kept in locals and are only shown. The other values
      // are stored in fields for the save.
      JSONObject obj = JSON.parseObject(array.get(0).toString());
      djh = obj.getString("djh");
      String dqczs = obj.getString("djczs.organiseSimpleName");
      String djsj = obj.getString("createdTime");
      String gzsj = obj.getString("gzqrsj");
      // Parsing and re-formatting with the same lenient pattern pads single-digit fields and drops
      // any text after the seconds. If the first time fails to parse, the second is shown as
      // received.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      try {
        Date date = sdf.parse(djsj);
        djsj = sdf.format(date);
        date = sdf.parse(gzsj);
        gzsj = sdf.format(date);
      } catch (ParseException e) {
        e.printStackTrace();
      }
      hx = "";
      dqczsId = obj.getString("czsId");
      cbdjId = obj.getString("cbdjId");
      cmch = obj.getString("cmch");
      // The raw direction "1" is shown as 上行 and any other value as 下行. On save, 上行 maps back to
      // "1" and everything else to "2".
      if ("1".equals(obj.getString("hx"))) {
        hx = "上行";
      } else {
        hx = "下行";
      }
      TextView view = (TextView) this.findViewById(R.id.fwpj_dqczs_detail);
      view.setText(dqczs + "船闸");
      view = (TextView) this.findViewById(R.id.fwpj_hx_detail);
      view.setText(hx);
      view = (TextView) this.findViewById(R.id.fwpj_djsj_detail);
      view.setText(djsj);
      view = (TextView) this.findViewById(R.id.fwpj_gzsj_detail);
      view.setText(gzsj);
      // The grade labels are loaded next, because every row reads them as soon as it is bound.
      sendMessage(REG_MSG_MYD, null);
    }
    // Loads the grade dictionary into the adapter's dataarray, then starts the row query. getView
    // reads entries 0 to 3, so the dictionary must hold at least four.
    if (msg.what == REG_MSG_MYD) {
      //得到的字典数据
      String url = SjfwConstant.SJFW_URL + "/jj!bc.a";
      Map<String, String> map = new HashMap<String, String>();
      GetServerPostByHttpService parameter = new GetServerPostByHttpService(url, map, null, new ResultCallback() {
        @Override
        public void onSuccess(Object object) throws JSONException {
          String result = (String) object;
          // 获得指标JSONArray
          JSONArray array = JSON.parseArray(result);
          mAdapter.setDataList(array);
          sendMessage(REG_MSG_CHECK, null);
        }

        @Override
        public void onFail(int errorCode) {
          Log.e("error saveFwpjXx", String.valueOf(errorCode));
          sendMessage(errorCode, null);
        }
      });
      mDefaultThreadPool.execute(parameter);

    }
    // Loads the items to be graded. The progress dialog opened here is closed by code 1000.
    if (msg.what == REG_MSG_CHECK) {
      showProgressDialog(this);
      //数据加载的任务
      String url = SjfwConstant.SJFW_URL + "/jj!bd.a";
      Map<String, String> map = new HashMap<String, String>();
      map.put("", "");
      GetServerPostByHttpService parameter = new GetServerPostByHttpService(url, map, null, new ResultCallback() {
        @Override
        public void onSuccess(Object object) throws JSONException {
          String result = (String) object;
          // 获得指标JSONArray
          JSONArray array = JSON.parseArray(result);
          setAdapterData(array);
        }

        @Override
        public void onFail(int errorCode) {
          Log.e("error saveFwpjXx", String.valueOf(errorCode));
          sendMessage(errorCode, null);
        }
      });
      mDefaultThreadPool.execute(parameter);

    }
    // Submits the grades. The reason text is read only when some row is graded "2". Otherwise pjyy
    // is empty and no item carries it.
    if (msg.what == REG_MSG_SAVEXX) {
      showProgressDialog(this);
    	String XZ = "false";
		for(int i=0;i<lstPjdjs.size();i++){
			if("2".equals(lstPjdjs.get(i))){
				XZ = "true";
			}
		}
      if(XZ.equals("true")){
	      EditText bmyyyEdit =
	              (EditText) InfoFwpjDetail.this.findViewById(R.id.bmyyy);
	      pjyy = bmyyyEdit.getText().toString();
      }else{
    	  pjyy = "";
      }
      JSONObject json = new JSONObject();
      json.put("cbdjId", cbdjId);
      json.put("djh", djh);
      json.put("djczsId", dqczsId);
      if ("上行".equals(hx)) {
        json.put("hx", "1");
      } else {
        json.put("hx", "2");
      }
      json.put("cmch", cmch);
      JSONArray dataList = new JSONArray();
      // Gives one entry per row. With three rows graded "3", "2" and "0", only the second entry
      // gets the pjyy reason.
      for (int i = 0; i < tem; i++) {
        JSONObject entityData = new JSONObject();
        entityData.put("pjywId", lstIds.get(i));
        entityData.put("pjdj", lstPjdjs.get(i));
        if ("2".equals(lstPjdjs.get(i))) {
          entityData.put("pjyy", pjyy);
        }
        dataList.add(entityData);
      }
      json.put("data", dataList);
      Map<String, String> map = new HashMap<String, String>();
      map.put("fw", json.toString());
      // The whole request goes as one JSON string in the "fw" parameter.
      String url = SjfwConstant.SJFW_URL + "/jj!be.a";
      GetServerPostByHttpService service = new GetServerPostByHttpService(url, map, null, new ResultCallback() {
        @Override
        public void onSuccess(Object object) throws JSONException {
          String os = (String) object;
          // A reply of "0" means the grading was already stored and leads to the repeat-submission
          // message. Any other reply counts as success.
          if ("0".equals(os)) {
            sendMessage(REG_MSG_SAVE_FAIL, null);
          } else {
            sendMessage(REG_MSG_SAVE, null);
          }
        }

        @Override
        public void onFail(int errorCode) {
          dismissProgressDialog();
          Log.e("error saveFwpjXx", String.valueOf(errorCode));
          sendMessage(errorCode, null);
        }
      });
      mDefaultThreadPool.execute(service);


    }
    // On success, closes the dialog, shows the success text, opens the home menu and finishes this
    // screen.
    if (msg.what == REG_MSG_SAVE) {

      dismissProgressDialog();
      show(R.string.info_fwpj_tjpj_success, Toast.LENGTH_LONG);

      Intent intent = new Intent(this, HomeMenu.class);
      startActivity(intent);
      ActivityManager.finishActivityByName(InfoFwpjDetail.class.getName());
    }
    // On a repeated submission, closes the dialog, warns the user and opens the home menu.
    if (msg.what == REG_MSG_SAVE_FAIL) {

      dismissProgressDialog();
      show("本次评价已提交，请勿重复提交", Toast.LENGTH_LONG);

      Intent intent = new Intent(this, HomeMenu.class);
      startActivity(intent);
    }
  }
  /**
   * Adds each item to the adapter's rows in server order, then signals code 1000.
   */
  private void setAdapterData(JSONArray array) {
    for (int i = 0; i < array.size(); i++) {
      mAdapter.add(array.getJSONObject(i));
    }
    sendMessage(1000, null);
  }

  /**
   * Holds two sources: dataList, the items shown as rows, and dataarray, the grade dictionary
   * whose "zdsm" texts label every row's four buttons.
   */
  class MessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    protected List<JSONObject> dataList;                      //数据源
    protected Map<String, String> map = new HashMap<String, String>();
    protected String sfbmy = "0";
    /**
     * Never assigned in this class, so it stays 0.
     */
    protected int currPage;                                  //当前页编号
    protected int totalPage;
    protected JSONArray dataarray;

    public MessageAdapter(Context context) {
      inflater = LayoutInflater.from(context);
      dataList = new ArrayList<JSONObject>();
      dataarray = new JSONArray();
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

    /**
     * Returns the grade dictionary, not the row list.
     */
    public JSONArray getDataList() {
      return dataarray;
    }

    public void setDataList(JSONArray array) {
      dataarray = array;
    }

    public final class ViewHolder {

      TextView pjmc;

      RadioGroup pjGroup;

      int pos;

      RadioButton gzradioa;

      RadioButton gzradiob;

      RadioButton gzradioc;

      RadioButton gzradiod;

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
      final ViewHolder holder;
      if (view == null) {
        holder = new ViewHolder();
        view = inflater.inflate(R.layout.info_fwpj_pj_item, null);
        holder.pjmc = (TextView) view.findViewById(R.id.fwpj_djpj);
        holder.pjGroup = (RadioGroup) view
                .findViewById(R.id.fwpj_rg_djpj);
        holder.gzradioa = (RadioButton) view.findViewById(R.id.djhmy);
        holder.gzradiob = (RadioButton) view.findViewById(R.id.djmy);
        holder.gzradioc = (RadioButton) view.findViewById(R.id.djjbmy);
        holder.gzradiod = (RadioButton) view.findViewById(R.id.djbmy);
        view.setTag(holder);

      } else {
        holder = (ViewHolder) view.getTag();
      }
      // The group id is set to the row position on every bind, recycled rows included, so that
      // onCheckedChanged can read the row index back and use it as the index into lstPjdjs.
      holder.pjGroup.setId(position);
      holder.pos = position;
      if (dataList.size() > 0) {
        view.setBackgroundResource(R.drawable.item_single);
      }
      final JSONObject message = dataList.get(position);
      holder.pjmc.setText(message.getString("pjmc"));
      // Also updates the activity's shared pjywId and tem on every bind.
      pjywId = message.getString("pjywId");
      tem = dataList.size();
      // A row's id and default grade are appended the first time its position is bound, so the
      // index of each pair is the row position however often the list binds it.
      if (position == lstIds.size()) {
        lstIds.add(pjywId);
      }
      // Button labels come from dictionary entries 0 to 3 in order. The change listener maps the
      // labels back to codes "3", "0", "1" and "2".
      holder.gzradioa.setText(dataarray.getJSONObject(0).getString("zdsm"));
      holder.gzradiob.setText(dataarray.getJSONObject(1).getString("zdsm"));
      holder.gzradioc.setText(dataarray.getJSONObject(2).getString("zdsm"));
      holder.gzradiod.setText(dataarray.getJSONObject(3).getString("zdsm"));
      // Resets the shared value so that a row bound for the first time stores the default "3", the
      // code of the first label.
      radio = "3";
      holder.pjGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
          LinearLayout bmyyy = (LinearLayout) InfoFwpjDetail.this.findViewById(R.id.layout_bmyyy);
          radioButtonId = group.getCheckedRadioButtonId();
          radioIndex = group.getId();
          RadioButton rb = (RadioButton) InfoFwpjDetail.this.findViewById(radioButtonId);
          // The checked button is matched by its text, not its id, so the labels in the dictionary
          // must be distinct.
          if (dataarray.getJSONObject(0).getString("zdsm").equals(rb.getText())) {
            radio = "3";
          } else if (dataarray.getJSONObject(1).getString("zdsm").equals(rb.getText())) {
            radio = "0";
          } else if (dataarray.getJSONObject(2).getString("zdsm").equals(rb.getText())) {
            radio = "1";
          } else {
            radio = "2";
            bmyyy.setVisibility(View.VISIBLE);
          }
          // Stores the grade at the row index, which comes from the group id set during binding.
          lstPjdjs.set(radioIndex, radio);
          int temp=0;
          // Counts the rows graded "2". The reason layout stays visible while at least one such
          // row exists and is hidden once none remain.
          for(int i=0;i<lstPjdjs.size();i++){
        	  if("2".equals(lstPjdjs.get(i))){
        		  temp=temp+1;
        	  }
          }
          if(temp<1)
            bmyyy.setVisibility(View.GONE);
        }
      });
      // Runs after the listener is attached but before any click, so the value stored is the "3"
      // set above.
      if (position == lstPjdjs.size()) {
        lstPjdjs.add(radio);
      }
      return view;
    }

  }
}
