/*
 * Base list adapter for rows of JSON objects shown in one of two layouts; a subclass fills in each
 * row through setData. getView ignores convertView and keeps one inflated view per position in
 * viewMap, so each position is inflated once and reused until notifyDataSetChanged empties the
 * map. The layout depends on the row's djzt: "1" gives common_item_passing, and any other value,
 * including a missing one, gives common_item.
 */
package com.alsabex.nj.ntsjfw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.ntsjfw.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公共LISTVIEW适配器
 * 
 */
public abstract class CommonItemListAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	protected List<JSONObject> dataList;
	/**
	 * Maps each position to its own inflated view; it grows with each position shown until the
	 * next notify.
	 */
	private Map<Integer, View> viewMap;

	public CommonItemListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		dataList = new ArrayList<JSONObject>();
		viewMap = new HashMap<Integer, View>();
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
	 * Replaces the list without notifying; the list view shows the change only after
	 * notifyDataSetChanged.
	 */
	public void clear() {
		dataList = new ArrayList<JSONObject>();
	}
	
	public List<JSONObject> getDataList() {
		return dataList;
	}

	/**
	 * Keeps the given list itself, so later changes to it appear after the next notify.
	 */
	public void setDataList(List<JSONObject> dataList) {
		this.dataList = dataList;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Clearing the cache makes every row inflate again, so a row whose djzt changed gets the
		// other layout.
		viewMap = new HashMap<Integer, View>();
		super.notifyDataSetChanged();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject object = dataList.get(position);
		View rowView = viewMap.get(position);
		ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();

			int id;
			String djzt = object.getString("djzt");
			if("1".equals(djzt)){//过往登记
				id = R.layout.common_item_passing;
			}else{
				id = R.layout.common_item;
			}
			rowView = inflater.inflate(id, null);

			holder.title = (TextView) rowView.findViewById(R.id.common_title);

			holder.lblOne = (TextView) rowView.findViewById(R.id.common_lbl_1);
			holder.infoOne = (TextView) rowView.findViewById(R.id.common_info_1);

			holder.lblTwo = (TextView) rowView.findViewById(R.id.common_lbl_2);
			holder.infoTwo = (TextView) rowView.findViewById(R.id.common_info_2);

			holder.lblThree = (TextView) rowView
					.findViewById(R.id.common_lbl_3);
			holder.infoThree = (TextView) rowView
					.findViewById(R.id.common_info_3);

			holder.lblFour = (TextView) rowView.findViewById(R.id.common_lbl_4);
			holder.infoFour = (TextView) rowView
					.findViewById(R.id.common_info_4);
			
			holder.layoutTwo = (LinearLayout) rowView.findViewById(R.id.common_layout_2);
			
			holder.layoutFour = (LinearLayout) rowView.findViewById(R.id.common_layout_4);

			rowView.setTag(holder);
			viewMap.put(position, rowView);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		// Called on every bind, for cached and new views alike, so setData must set every field it
		// uses.
		setData(holder, object);
		
		return rowView;
	}

	public abstract void setData(ViewHolder holder, JSONObject object);
	
	public final class ViewHolder {

		public TextView title;

		public TextView lblOne;
		public TextView infoOne;
		
		public LinearLayout layoutTwo;
		public TextView lblTwo;
		public TextView infoTwo;

		public TextView lblThree;
		public TextView infoThree;

		public TextView lblFour;
		public TextView infoFour;
		public LinearLayout layoutFour;
	}
}
