/*
 * Shows the groups held in the "cdbzS" array of the shared SjfwConstant.SHIP_INFO as an expandable
 * list, each group opening into the entries of its own "cdbzmx" array. The "select" intent extra
 * switches modes. In select mode a radio button on each group picks one, and the OK button returns
 * that group's "cdbzmx" array as JSON text under "BCArray". In normal mode the add button opens
 * BargeArrangement and each group has a delete button. A delete shows a confirm dialog, then sends
 * a request on mDefaultThreadPool, and its callback posts message 1000. The handler reloads the
 * ship info for SjfwConstant.CBID, replaces SHIP_INFO, and posts UPDATE_SHIP, which rebuilds the
 * adapter from the new data.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseExpandableListActivity;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

import java.util.List;

/**
 * 编组列表
 *
 */
public class FleetList extends AppBaseExpandableListActivity {
	
	/**
	 * The activity's expandable list; the group touch listener also uses it to expand, collapse
	 * and scroll groups.
	 */
	private ExpandableListView listView;
	private FleetListAdapter mAdapter; 
	/**
	 * Read once in setupView, before any group view is built. getGroupView checks it on every bind
	 * to choose between radio buttons and the delete button.
	 */
	private boolean isSelect;  //标记是否为选择模式
	
	/**
	 * Posted after the ship info has been reloaded following a delete; handleMyMessage then
	 * rebuilds the list from the new SHIP_INFO.
	 */
	private static final int UPDATE_SHIP = 10;
	
	@Override
	protected int getLayoutId() {
		return R.layout.ship_fleet_list;
	}

	@Override
	protected void setupView() {
		listView = getExpandableListView();
		listView.setDivider(null);
		listView.setGroupIndicator(null);
		
		// Without the extra the screen opens in normal mode, with the add and delete buttons.
		isSelect = getIntent().getBooleanExtra("select", false);
		
		TextView cmchText = (TextView)findViewById(R.id.fleet_info_lt);
		cmchText.setText(SjfwConstant.SHIP_INFO.getString("cmch"));
		
		ImageButton addButton = (ImageButton)findViewById(R.id.fleet_add_barge);
		addButton.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FleetList.this, BargeArrangement.class);
				// Request code 0 is the one onActivityResult checks before it reloads the groups.
				startActivityForResult(intent, 0);
			}
		});
		// Select mode hides the add button's container, shows the OK button's container, and wires
		// the OK button.
		if(isSelect){
			((View) addButton.getParent()).setVisibility(View.GONE);
			ImageButton okButton = (ImageButton)findViewById(R.id.fleet_btn_ok);
			((View) okButton.getParent()).setVisibility(View.VISIBLE);
			okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The data list stays null when initializData found an empty "cdbzS" array. In
					// that case no result is set and the screen simply closes.
					if(mAdapter.getDataList()!=null){
						// selectedRadioPosition starts at 0, so the first group's "cdbzmx" is
						// returned if no radio was ever tapped.
						intent.putExtra("BCArray", mAdapter.getDataList().get(mAdapter.getSelectedRadioPosition()).getJSONArray("cdbzmx").toString());
						setResult(RESULT_OK,intent);
					}
					ActivityManager.finishActivityByName(FleetList.class.getName());
				}
			});
		}
	}

	@Override
	protected void initializData() {
		// The adapter is always created, but it is attached only when "cdbzS" has entries.
		// Otherwise the list has no adapter and its data list stays null.
		mAdapter = new FleetListAdapter(this);
		if(SjfwConstant.SHIP_INFO.getJSONArray("cdbzS").size() > 0){
			// Parses the array's JSON text into a List whose elements are read as JSONObject, one
			// per group.
			List<JSONObject> cdbzList = JSON.parseObject(SjfwConstant.SHIP_INFO.getString("cdbzS"), List.class);
			mAdapter.setDataList(cdbzList);
			setListAdapter(mAdapter);
		}
	}
	
	@Override
	protected void handleMyMessage(Message msg) {
		// The delete callback posts 1000 with a "result" flag. A true flag starts a reload of the
		// ship info; a false one ends the progress dialog with a failure toast.
		if(msg.what == 1000){
			if(msg.getData().getBoolean("result")){   //删除成功
				//根据cbId获取cbInfo.将cdbz的数据更新
				String url = SjfwConstant.SJFW_URL + "/kk!a.a?c=" + SjfwConstant.CBID;
				GetServerDataByHttpService requestCb = new GetServerDataByHttpService(url, null, new ResultCallback(){

					@Override
					public void onSuccess(Object obj) throws JSONException {
						String result = (String)obj;
						// A body of "-1" posts SjfwConstant.MSG_INVALID and leaves the cached
						// SHIP_INFO as it was.
						if ("-1".equals(result)){
							FleetList.this.sendMessage(SjfwConstant.MSG_INVALID, null);
						}else{
							// Replaces the shared SHIP_INFO from the request thread. The list is
							// rebuilt only when UPDATE_SHIP reaches the handler.
							SjfwConstant.SHIP_INFO = JSON.parseObject(result);
							FleetList.this.sendMessage(UPDATE_SHIP, null);
						}
					}

					@Override
					public void onFail(int errorCode) {
						Log.e("error getCbInfoById", String.valueOf(errorCode));
						// The error code itself becomes the message code, which is passed on to
						// the base handler.
						FleetList.this.sendMessage(errorCode, null);
					}
				});
				mDefaultThreadPool.execute(requestCb);
			}else{
				// The progress dialog opened when the delete was confirmed is closed here on
				// failure, or under UPDATE_SHIP on success.
				dismissProgressDialog();
				this.show(R.string.fleet_msg_delete_fail, Toast.LENGTH_SHORT);
			}
		}
		if(msg.what == UPDATE_SHIP){
			// Unlike initializData there is no size check here, so an empty array gives an empty
			// list and zero groups.
			List<JSONObject> cdbzList = JSON.parseObject(SjfwConstant.SHIP_INFO.getString("cdbzS"), List.class);
			mAdapter.setDataList(cdbzList);
			mAdapter.notifyDataSetChanged();
			dismissProgressDialog();
			this.show(R.string.fleet_msg_delete_success, Toast.LENGTH_SHORT);
		}
		// Every message, including 1000 and UPDATE_SHIP, also goes on to the base handler.
		super.handleMyMessage(msg);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from BargeArrangement, under request code 0, reloads the list.
		// setListAdapter is used here because the adapter may not have been attached yet if the
		// list started empty.
		if(requestCode == 0 && resultCode == RESULT_OK){
			if(SjfwConstant.SHIP_INFO.getJSONArray("cdbzS").size() > 0){
				List<JSONObject> cdbzList = JSON.parseObject(SjfwConstant.SHIP_INFO.getString("cdbzS"), List.class);
				mAdapter.setDataList(cdbzList);
				setListAdapter(mAdapter);
			}	
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Groups are the objects in dataList and children are the entries of each one's "cdbzmx"
	 * array. The adapter also holds the index of the chosen radio button.
	 */
	private class FleetListAdapter extends BaseExpandableListAdapter{
		private LayoutInflater inflater;
		/**
		 * Must be set before the adapter is attached, since the count and item methods read it
		 * directly.
		 */
		private List<JSONObject> dataList;
		/**
		 * The first group counts as chosen until a radio button is tapped.
		 */
		private int selectedRadioPosition = 0;// 单选按钮的初始位置

		public FleetListAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}

		public void setDataList(List<JSONObject> dataList) {
			this.dataList = dataList;
		}
		
		public List<JSONObject> getDataList(){
			return dataList;
		}

		public int getSelectedRadioPosition() {
			return selectedRadioPosition;
		}

		@Override
		public int getGroupCount() {
			return dataList.size();
		}

		@Override
		public int getChildrenCount(int i) {
			// The child count is the size of the group's "cdbzmx" array.
			return dataList.get(i).getJSONArray("cdbzmx").size();
		}

		@Override
		public Object getGroup(int i) {
			return dataList.get(i);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return dataList.get(groupPosition).getJSONArray("cdbzmx").get(childPosition);
		}

		@Override
		public long getGroupId(int i) {
			// Ids are plain positions and hasStableIds is false, so a group's id shifts whenever
			// an earlier group is removed.
			return i;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View view,final ViewGroup viewGroup) {
			ViewHolder holder;
			 
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.ship_fleet_list_group_item, null);
				holder.mRadioButton = (RadioButton)view.findViewById(R.id.fleet_radio);
				holder.expandableBtn = (ImageButton)view.findViewById(R.id.fleet_group_expandle);
				holder.bzmc = (TextView)view.findViewById(R.id.fleet_item_bzmc);
				holder.delete = (ImageButton)view.findViewById(R.id.fleet_btn_delete);
				holder.mViewGroup = viewGroup;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// The background shapes the rows as one rounded block. With three groups, group 0 gets
			// item_first and group 1 gets item. Group 2 gets item_last when collapsed, but item
			// when expanded with children, because its child rows then close the block. A single
			// group gets item_first when expanded and item_single when collapsed.
			if (dataList.size() > 1) {
				if (groupPosition == 0) {
					view.setBackgroundResource(R.drawable.item_first);
				} else if (groupPosition == dataList.size()-1){
					if(isExpanded && getChildrenCount(groupPosition)>0){
						view.setBackgroundResource(R.drawable.item);
					}else{
						view.setBackgroundResource(R.drawable.item_last);
					}
				}else {
					view.setBackgroundResource(R.drawable.item);
				}
				
			} else {
				if(isExpanded){
					view.setBackgroundResource(R.drawable.item_first);
				}else{
					view.setBackgroundResource(R.drawable.item_single);
				}
			}
			
			if (isExpanded) {
				holder.expandableBtn.setBackgroundResource(R.drawable.group_up);
			} else {
				holder.expandableBtn.setBackgroundResource(R.drawable.group_down);
			}
			
			// These layout params are changed in select mode to pin the expand button to the right
			// once the delete button is hidden.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.expandableBtn.getLayoutParams();
			if(isSelect){
				// The tag carries the group position, so the click listener can read it back into
				// selectedRadioPosition.
				holder.mRadioButton.setTag(groupPosition);
				holder.mRadioButton.setVisibility(View.VISIBLE);
				holder.mRadioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// viewGroup is the parent list. The listener unchecks the RadioButton
						// found as the first child of each visible row, then toggles the tapped
						// one, so only one row shows as checked.
						if (viewGroup != null && viewGroup.getChildCount() >= 1) {
							// 将所有RadioButton置为未选中状态
							for (int i = 0; i < viewGroup.getChildCount(); i++) {
								View v = ((ViewGroup) viewGroup.getChildAt(i)).getChildAt(0);
								if (v instanceof RadioButton) {
									((RadioButton) v).setChecked(false);
								}
							}
							((RadioButton) view).toggle();
							selectedRadioPosition = (Integer) view.getTag();
						}
					}
				});
				
				// Recycled row views keep another row's checked state, so on each bind the checked
				// state is set again from selectedRadioPosition.
				if (groupPosition == selectedRadioPosition) {
					holder.mRadioButton.setChecked(true);
				} else {
					holder.mRadioButton.setChecked(false);
				}
				((View) holder.delete.getParent()).setVisibility(View.GONE);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.expandableBtn.setLayoutParams(layoutParams);
			}else{
				holder.mRadioButton.setVisibility(View.GONE);
			}
				
			// The listener is set again on each bind, so it captures the group position the
			// recycled view now shows.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The group id is read from dataList when the button is tapped, using the
					// position captured at bind time.
					final String bzId = dataList.get(groupPosition).getString("cdbzId");  
					AlertDialog.Builder ad;
					ad = new AlertDialog.Builder(FleetList.this);
					ad.setTitle(R.string.fleet_dialog_delete_title);
					ad.setMessage(R.string.fleet_dialog_delete_msg);
					ad.setPositiveButton(R.string.login_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface,int i) {
									dialoginterface.dismiss();
									// The progress dialog stays up until handleMyMessage handles
									// the result or the reload.
									showProgressDialogWithCustomMessage(FleetList.this, FleetList.this.getString(R.string.SAVING));
									String url = SjfwConstant.SJFW_URL + "/jj!p.a?bz="+bzId;								
									GetServerDataByHttpService request = new GetServerDataByHttpService(url, null, new ResultCallback(){
							
										@Override
										public void onSuccess(Object obj) throws JSONException {
											Bundle bundle = new Bundle();
											bundle.putInt("pos", groupPosition);
											bundle.putString("bzId", bzId);
											// Boolean.valueOf is true only for the text "true" in
											// any letter case. Any other response body is reported
											// as a failed delete.
											bundle.putBoolean("result", Boolean.valueOf((String)obj));
											FleetList.this.sendMessage(1000, bundle);
										}

										@Override
										public void onFail(int errorCode) {
											Log.e("error deleteBz", String.valueOf(errorCode));
											FleetList.this.sendMessage(errorCode, null);
										}
									});
									mDefaultThreadPool.execute(request);
								}
					});
					ad.setNegativeButton(R.string.login_btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,int i) {
							dialogInterface.dismiss();
						}
					});
					ad.show();
				}
			});
			
			// Returning true consumes every touch, so this listener alone drives expansion. DOWN
			// and CANCEL show the arrow for the current state, and UP swaps the arrow and
			// collapses or expands the group. isExpanded is the state captured when the view was
			// bound.
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					
					ImageButton btn = (ImageButton)v.findViewById(R.id.fleet_group_expandle);
					int iAction = event.getAction();
					if (iAction == MotionEvent.ACTION_DOWN && isExpanded) {
						btn.setBackgroundResource(R.drawable.group_up);
					} else if (iAction == MotionEvent.ACTION_DOWN && !isExpanded) {
						btn.setBackgroundResource(R.drawable.group_down);
					} else if (iAction == MotionEvent.ACTION_UP && isExpanded) {
						btn.setBackgroundResource(R.drawable.group_down);
						listView.collapseGroup(groupPosition);
					} else if (iAction == MotionEvent.ACTION_UP && !isExpanded) {
						btn.setBackgroundResource(R.drawable.group_up);
						listView.expandGroup(groupPosition);
						
						//展开点击组时，若该分组中的选项显示不完全则让包含该选项的分组移动到顶端  
		                if ((v.getBottom()+100)>listView.getBottom()) {  
		                	listView.setSelectedGroup(groupPosition);  
		                }  
					}else if (iAction == MotionEvent.ACTION_CANCEL && isExpanded) {
						btn.setBackgroundResource(R.drawable.group_up);
					}else if (iAction == MotionEvent.ACTION_CANCEL && !isExpanded) {
						btn.setBackgroundResource(R.drawable.group_down);
					}
		
				return true;
				}
			});
		
			JSONObject cdbz = dataList.get(groupPosition);
			holder.bzmc.setText(cdbz.getString("cdbzmc"));
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isExpanded,
				View view, ViewGroup viewGroup) {
			ChildViewHolder holder;
			
			if (view == null) {				
				view = inflater.inflate(R.layout.ship_fleet_list_child_item, null);
				holder = new ChildViewHolder();
				holder.bcLabel = (TextView)view.findViewById(R.id.fleet_child_bc);
				holder.cmchText = (TextView)view.findViewById(R.id.fleet_child_bcmc);
				view.setTag(holder);
			} else {
				holder = (ChildViewHolder) view.getTag();
			}
			// Only the last child of the last group gets item_last_gray, which closes the rounded
			// block below the final group.
			if(groupPosition == (getGroupCount()-1) && childPosition == (getChildrenCount(groupPosition)-1)){
				view.setBackgroundResource(R.drawable.item_last_gray);
			}else{
				view.setBackgroundResource(R.drawable.item_normal_gray);
			}
			
			JSONObject bc = dataList.get(groupPosition).getJSONArray("cdbzmx").getJSONObject(childPosition);
			// The label is shown on the first child only. Later children use INVISIBLE rather than
			// GONE, so they keep its space and their names line up.
			if(childPosition == 0){
				holder.bcLabel.setVisibility(View.VISIBLE);
			}else{
				holder.bcLabel.setVisibility(View.INVISIBLE);
			}
			holder.cmchText.setText(bc.getString("cmch"));
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		
		/**
		 * Caches the views of one inflated group row in its tag, so recycled rows skip
		 * findViewById.
		 */
		private final class ViewHolder {
			TextView bzmc;
			ImageButton delete;
			ImageButton expandableBtn;
			RadioButton mRadioButton;
			ViewGroup mViewGroup;
		}

		private final class ChildViewHolder {
			TextView bcLabel;
			TextView cmchText;
		}
		
	}
}
