/*
 * Lets the user choose which barges go with a ship. The barge groups in SjfwConstant.SHIP_INFO's
 * "cdbzS" become the groups of an expandable list, and each group's "cdbzmx" array supplies its
 * child rows. newBcArray holds the current selection: it starts as group 0's barges, is replaced
 * whole when a group's radio button is picked, and is edited one barge at a time by the child
 * check boxes, which match barges by "cbId". The two toggle buttons on a child row write "cz" and
 * "cck" codes, read from the cached CZJB and CCK dictionaries, into that barge. OK hands the
 * selection as a JSON string to SelectBargeDialog and closes this screen, while the add button
 * opens newAddBarge with the typed barge name.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseExpandableListActivity;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;
import com.alsabex.nj.ntsjfw.widget.SelectBargeDialog;

import java.util.List;

public class BargeSelection extends AppBaseExpandableListActivity {
	private ExpandableListView listView;
	private bargeListAdapter mAdapter;
	private SjfwDatabase database;
	/**
	 * Barge object most recently touched by a child row's toggle or check box; each listener
	 * reloads it from its own row before using it.
	 */
	private JSONObject bcBzObject;
	/**
	 * The current selection that OK sends on. Check-box additions skip a barge whose "cbId" is
	 * already present, and removals and toggle updates find entries by that same field.
	 */
	private JSONArray newBcArray;

	@Override
	protected int getLayoutId() {
		return R.layout.ship_barge_choose;
	}

	@Override
	protected void setupView() {
		listView = getExpandableListView();
		listView.setDivider(null);
		listView.setGroupIndicator(null);
		ImageButton newBargeButton = (ImageButton) findViewById(R.id.ship_btn_bo_tianjia);
		newBargeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addBarge();
			}
		});
		ImageButton OkButton = (ImageButton) findViewById(R.id.ship_barge_btn_ok);
		OkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectBarge();
			}
		});
	}

	@Override
	protected void initializData() {
		database = SjfwDatabase.getDatabase(this);
		mAdapter = new bargeListAdapter(this);
		// With no groups the adapter never receives a data list and is never set on the list, so
		// getDataList() stays null and selectBarge does nothing.
		if (SjfwConstant.SHIP_INFO.getJSONArray("cdbzS").size() > 0) {
			List<JSONObject> cdbzList = JSON.parseObject(
					SjfwConstant.SHIP_INFO.getString("cdbzS"), List.class);
			mAdapter.setDataList(cdbzList);
			if (cdbzList.size() > 0) {
				// The starting selection is a fresh parse of group 0's barges, which matches
				// selectedRadioPosition's start value of 0. Because it is a separate copy, editing
				// the selection leaves the row objects alone.
				newBcArray = JSON.parseArray(cdbzList.get(0).get("cdbzmx")
						.toString());
			} else {
				newBcArray = mAdapter.getDataList().get(
						mAdapter.getSelectedRadioPosition())
						.getJSONArray("cdbzmx");
			}
			setListAdapter(mAdapter);
		}
	}

	/* 新增驳船 */
	public void addBarge() {
		Intent intent = new Intent(this, newAddBarge.class);
		EditText bargeText = (EditText) findViewById(R.id.ship_txt_bo_xx);
		String firstBarge = bargeText.getText().toString().trim();
		// The input is trimmed first, so a name made only of spaces counts as empty and shows the
		// prompt instead of opening newAddBarge.
		if (firstBarge.equals("")) {
			this.show(R.string.barge_add_null_input, Toast.LENGTH_SHORT);
		} else {
			intent.putExtra("firstBarge", firstBarge);
			startActivity(intent);
		}
	}

	public void selectBarge() {
		// A null data list means no groups were loaded, and newBcArray is unset then too, so this
		// check has to come before its size is read.
		if (mAdapter.getDataList() != null) {
			Intent intent = new Intent(this, SelectBargeDialog.class);
			if (newBcArray.size() == 0) {
				this.show("请选择驳船！", Toast.LENGTH_SHORT);
			} else {
				// The selection crosses to SelectBargeDialog as one JSON string under "content".
				intent.putExtra("content", newBcArray.toString());
				startActivity(intent);
				// This screen is closed by class name after the dialog has been started.
				ActivityManager.finishActivityByName(BargeSelection.class
						.getName());
			}
		}
	}

	/**
	 * Views of a group row, kept as the row's tag so a recycled row skips the lookups.
	 */
	private final class ViewHolder {
		RadioButton mRadioButton;
		ImageButton expandableBtn;
		TextView bzmc;
		ViewGroup mViewGroup;
	}

	/**
	 * Views of a barge row, kept as the row's tag.
	 */
	private final class ChildViewHolder {
		TextView cmchText;
		TextView bcCdText;
		TextView bcKdText;
		TextView bcXsText;
		TextView bcZzdwText;
		TextView bcJfjsText;
		ToggleButton czjbButton;
		ToggleButton cckButton;
		CheckBox checkBox;
	}

	private class bargeListAdapter extends BaseExpandableListAdapter {
		/**
		 * Index of the group whose radio button is checked. That group's barges are bound as
		 * checked, and only its header reacts to touches.
		 */
		private int selectedRadioPosition = 0;
		private LayoutInflater inflater;

		private List<JSONObject> dataList;

		public bargeListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setDataList(List<JSONObject> dataList) {
			this.dataList = dataList;
		}

		public List<JSONObject> getDataList() {
			return dataList;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return dataList.get(groupPosition).getJSONArray(
					"cdbzmx").get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// The children of this row's group, captured by the click and check listeners below.
			final JSONArray bcBzArray = mAdapter.getDataList().get(groupPosition)
					.getJSONArray("cdbzmx");
			ChildViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.barge_bc_child, null);
				holder = new ChildViewHolder();
				holder.cmchText = (TextView) convertView
						.findViewById(R.id.barge_child_item_cmch);
				holder.bcCdText = (TextView) convertView
						.findViewById(R.id.barge_child_info_cbcd);
				holder.bcKdText = (TextView) convertView
						.findViewById(R.id.barge_child_info_cbkd);
				holder.bcXsText = (TextView) convertView
						.findViewById(R.id.barge_child_info_cbxs);
				holder.bcZzdwText = (TextView) convertView
						.findViewById(R.id.barge_child_info_zzdw);
				holder.bcJfjsText = (TextView) convertView
						.findViewById(R.id.barge_child_info_jfjs);
				holder.czjbButton = (ToggleButton) convertView
						.findViewById(R.id.register_toggle_btn_czjb);
				holder.cckButton = (ToggleButton) convertView
						.findViewById(R.id.register_toggle_btn_cck);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.barge_list_chkbox);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			// 设置多选按钮的选中状态; the listener of the row this view showed before is removed
			// first, so setting the box doesn't select or drop that row's barge.
			holder.checkBox.setOnCheckedChangeListener(null);
			// On every bind, each barge of the chosen group shows checked and all others
			// unchecked, whatever was ticked before. For example, with group 1 chosen, rows of
			// group 0 come back unchecked when they are scrolled into view.
			if (groupPosition == selectedRadioPosition) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			// 设置czjb切换按钮的监听
			final ChildViewHolder holderCopy = holder;
			holder.czjbButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The row's own object from its group's "cdbzmx" array is edited in place.
					bcBzObject = (JSONObject) bcBzArray.get(childPosition);
					TCache czjbCache = database.getCacheByType("CZJB");
					JSONArray czjbArray = JSON.parseArray(czjbCache
							.getContent().toString());
					TCache cckCache = database.getCacheByType("CCK");
					JSONArray cckArray = JSON.parseArray(cckCache.getContent()
							.toString());
					// Checked stores the "xtzdId" of the second CZJB cache entry and unchecked
					// that of the first, so the cache content must parse as a JSON array with at
					// least two entries.
					if (holderCopy.czjbButton.isChecked()) {
						bcBzObject.put("cz", JSON.parseObject(
								czjbArray.get(1).toString()).get("xtzdId"));
					} else {
						bcBzObject.put("cz", JSON.parseObject(
								czjbArray.get(0).toString()).get("xtzdId"));
					}
					// A barge with no "cck" yet gets the first CCK entry's id, so after a toggle
					// click both codes are set.
					if (bcBzObject != null && bcBzObject.get("cck") == null) {
						bcBzObject
								.put("cck", JSON.parseObject(
										cckArray.get(0).toString()).get("xtzdId"));
					}
					// Each selection entry with the same "cbId" is replaced by the edited object.
					// A barge that isn't selected gets no entry here.
					for (int i = 0; i < newBcArray.size(); i++) {
						String cbId = JSON
								.parseObject(newBcArray.get(i).toString())
								.get("cbId").toString();
						String strCbId = bcBzObject.get("cbId").toString();
						if (cbId.equals(strCbId)) {
							newBcArray.remove(JSON.parseObject(newBcArray
									.get(i).toString()));
							newBcArray.add(bcBzObject);
						}
					}
				}
			});
			// 设置cck切换按钮的监听
			holder.cckButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bcBzObject = (JSONObject) bcBzArray.get(childPosition);
					TCache czjbCache = database.getCacheByType("CZJB");
					JSONArray czjbArray = JSON.parseArray(czjbCache
							.getContent().toString());
					TCache cckCache = database.getCacheByType("CCK");
					JSONArray cckArray = JSON.parseArray(cckCache.getContent()
							.toString());
					// Mirror of the czjb handler: checked takes the second CCK entry's "xtzdId",
					// unchecked the first, and a missing "cz" is filled from the first CZJB entry.
					if (holderCopy.cckButton.isChecked()) {
						bcBzObject.put("cck", JSON.parseObject(
								cckArray.get(1).toString()).get("xtzdId"));
					} else {
						bcBzObject.put("cck", JSON.parseObject(
								cckArray.get(0).toString()).get("xtzdId"));
					}
					if (bcBzObject != null && bcBzObject.get("cz") == null) {
						bcBzObject.put("cz", JSON.parseObject(
								czjbArray.get(0).toString()).get("xtzdId"));
					}
					for (int i = 0; i < newBcArray.size(); i++) {
						String cbId = JSON
								.parseObject(newBcArray.get(i).toString())
								.get("cbId").toString();
						String strCbId = bcBzObject.get("cbId").toString();
						if (cbId.equals(strCbId)) {
							newBcArray.remove(JSON.parseObject(newBcArray
									.get(i).toString()));
							newBcArray.add(bcBzObject);
						}
					}
				}
			});
			// Only the last child of the last group gets the closing background. For example, with
			// 3 groups and 4 barges in group 2, child 3 of group 2 does.
			if (groupPosition == getGroupCount() - 1
					&& (childPosition == getChildrenCount(groupPosition) - 1)) {
				convertView.setBackgroundResource(R.drawable.item_last_gray);
			} else {
				convertView.setBackgroundResource(R.drawable.item_normal_gray);
			}
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Each change reloads the adapter's groups from SHIP_INFO, while
							// bcBzArray keeps the array captured when this row was bound.
							List<JSONObject> cdbzList = JSON
									.parseObject(SjfwConstant.SHIP_INFO
											.getString("cdbzS"), List.class);
							mAdapter.setDataList(cdbzList);
							bcBzObject = (JSONObject) bcBzArray
									.get(childPosition);
							if (isChecked) {
								if (newBcArray.size() == 0) {
									newBcArray.add(bcBzObject);
								} else {
									// 只在尚未选中时加入
									boolean exists = false;
									for (int i = 0; i < newBcArray.size(); i++) {
										if (JSON
												.parseObject(
														newBcArray.get(i)
																.toString())
												.get("cbId")
												.equals(bcBzObject.get("cbId"))) {
											exists = true;
											break;
										}
									}
									if (!exists) {
										newBcArray.add(bcBzObject);
									}
								}
							} else {
								// Unchecking drops the entries whose "cbId" equals the barge's.
								for (int i = 0; i < newBcArray.size(); i++) {
									if ((JSON.parseObject(newBcArray.get(i)
											.toString()).get("cbId"))
											.equals(bcBzObject.get("cbId"))) {
										newBcArray.remove(newBcArray.get(i));
									}
								}
							}
						}
					});
			// The row's text comes from the adapter's current data list at this position.
			JSONObject bc = dataList.get(groupPosition)
					.getJSONArray("cdbzmx").getJSONObject(childPosition);
			holder.cmchText.setText(bc.getString("cmch"));
			holder.bcCdText.setText(bc.getString("cbzc"));
			holder.bcKdText.setText(bc.getString("zdck"));
			holder.bcXsText.setText(bc.getString("zdxs"));
			holder.bcZzdwText.setText(bc.getString("zzdw"));
			holder.bcJfjsText.setText(bc.getString("jfjs"));
			return convertView;
		}

		public int getChildrenCount(int i) {
			return dataList.get(i).getJSONArray("cdbzmx").size();
		}

		public Object getGroup(int i) {
			return dataList.get(i);
		}

		public int getGroupCount() {
			return dataList.size();
		}

		public long getGroupId(int i) {
			return i;
		}

		public View getGroupView(final int groupPosition,
				final boolean isExpanded, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.barge_list_group, null);
				holder.mRadioButton = (RadioButton) convertView
						.findViewById(R.id.fleet_radio);
				holder.expandableBtn = (ImageButton) convertView
						.findViewById(R.id.fleet_group_expandle);
				holder.bzmc = (TextView) convertView
						.findViewById(R.id.fleet_item_bzmc);
				holder.mViewGroup = parent;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With several groups, the first gets item_first, the last gets item_last unless it is
			// open with barges under it, and the middle ones get item. A lone group is item_first
			// when open and item_single when closed.
			if (dataList.size() > 1) {
				if (groupPosition == 0) {
					convertView.setBackgroundResource(R.drawable.item_first);
				} else if (groupPosition == dataList.size() - 1) {
					if (isExpanded && getChildrenCount(groupPosition) > 0) {
						convertView.setBackgroundResource(R.drawable.item);
					} else {
						convertView.setBackgroundResource(R.drawable.item_last);
					}
				} else {
					convertView.setBackgroundResource(R.drawable.item);
				}
			} else {
				if (isExpanded) {
					convertView.setBackgroundResource(R.drawable.item_first);
				} else {
					convertView.setBackgroundResource(R.drawable.item_single);
				}
			}
			if (isExpanded) {
				holder.expandableBtn
						.setBackgroundResource(R.drawable.group_up);
			} else {
				holder.expandableBtn
						.setBackgroundResource(R.drawable.group_down);
			}
			// The expand button is pinned to the row's right edge on every bind.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.expandableBtn
					.getLayoutParams();
			holder.mRadioButton.setTag(groupPosition);
			holder.mRadioButton.setVisibility(View.VISIBLE);
			holder.mRadioButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Radio buttons are cleared by looking at the first child of each visible row
					// in the list, then toggle re-checks the clicked one, so at most one shown
					// group stays checked.
					if ((parent != null) && (parent.getChildCount() >= 1)) {
						for (int i = 0; i < parent.getChildCount(); i++) {
							View layout = parent.getChildAt(i);
							View view = ((ViewGroup) layout).getChildAt(0);
							if (view instanceof RadioButton) {
								((RadioButton) view).setChecked(false);
							}
						}
						((RadioButton) v).toggle();
						// The tag set at bind time is this row's group position; tapping the third
						// group, for example, sets 2.
						selectedRadioPosition = (Integer) v.getTag();
						JSONObject jsonObject = dataList
								.get(selectedRadioPosition);
						// Choosing a group replaces the whole selection with all of that group's
						// barges, parsed into objects of its own as in initializData, so editing
						// the selection doesn't reorder the group's rows.
						newBcArray = JSON.parseArray(jsonObject.get("cdbzmx").toString());
					}
				}
			});
			if (groupPosition == selectedRadioPosition) {
				holder.mRadioButton.setChecked(true);
			} else {
				holder.mRadioButton.setChecked(false);
			}
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.expandableBtn.setLayoutParams(layoutParams);
			// 只有选中的父组由触摸事件控制展开/收缩
			convertView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					boolean flag = true;
					ImageButton btn = (ImageButton) v
							.findViewById(R.id.fleet_group_expandle);
					int iAction = event.getAction();
					// Headers of other groups return false so the touch passes on.
					if (groupPosition == selectedRadioPosition) {
						if (iAction == MotionEvent.ACTION_DOWN && isExpanded) {
							btn.setBackgroundResource(R.drawable.group_up);
						} else if (iAction == MotionEvent.ACTION_DOWN
								&& !isExpanded) {
							btn.setBackgroundResource(R.drawable.group_down);
						} else if (iAction == MotionEvent.ACTION_UP
								&& isExpanded) {
							btn.setBackgroundResource(R.drawable.group_down);
							listView.collapseGroup(groupPosition);
						} else if (iAction == MotionEvent.ACTION_UP
								&& !isExpanded) {
							btn.setBackgroundResource(R.drawable.group_up);
							// Expanding on release collapses every other group, so touching keeps
							// at most one group open.
							for (int i = 0; i < dataList.size(); i++) {
								if (groupPosition == i) {
									listView.expandGroup(groupPosition);
								} else {
									listView.collapseGroup(i);
								}
							}
						} else if (iAction == MotionEvent.ACTION_CANCEL
								&& isExpanded) {
							btn.setBackgroundResource(R.drawable.group_up);
						} else if (iAction == MotionEvent.ACTION_CANCEL
								&& !isExpanded) {
							btn.setBackgroundResource(R.drawable.group_down);
						}
					} else {
						flag = false;
					}
					return flag;
				}
			});
			/*
			 * 设置父节点数据
			 */
			JSONObject cdbz = dataList.get(groupPosition);
			holder.bzmc.setText(cdbz.getString("cdbzmc"));
			return convertView;
		}

		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Children aren't selectable, so choices go only through the check boxes and toggles.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		public int getSelectedRadioPosition() {
			return selectedRadioPosition;
		}

	}

}
