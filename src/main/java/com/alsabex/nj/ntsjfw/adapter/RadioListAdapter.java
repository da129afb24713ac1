/*
 * List adapter of TXtzd entries with a radio button on each row and a single selection kept as a
 * position. A click anywhere on a row unchecks the radio button in each child of the parent list
 * view, checks its own, and records its position in selectedRadioPosition. getView then checks
 * only that position whenever rows are bound again. Callers read the choice through
 * getSelectedRadioPosition, which stays 0 until a row is clicked.
 */
package com.alsabex.nj.ntsjfw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.entity.TXtzd;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选RadioButton适配器
 * 
 */
public class RadioListAdapter extends BaseAdapter {

	/**
	 * Starts at 0, so the first row shows as selected before any click.
	 */
	private int selectedRadioPosition = 0;

	private LayoutInflater inflater;

	private List<TXtzd> dataList;

	public RadioListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		dataList = new ArrayList<TXtzd>();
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

	public void add(TXtzd object) {
		dataList.add(object);
	}

	public int getSelectedRadioPosition() {
		return selectedRadioPosition;
	}

	public final class ViewHolder {

		public RadioButton mRadioButton;
		public TextView mTextView;
		public ViewGroup parent;
		public String xtzdId;
	}

	public List<TXtzd> getDataList() {
		return dataList;
	}

	public void setDataList(List<TXtzd> dataList) {
		this.dataList = dataList;
	}

	public View getView(final int position, View view, ViewGroup viewGroup) {

		ViewHolder holder = null;
		if (view == null) {

			holder = new ViewHolder();
			view = inflater.inflate(R.layout.common_item_radio, null);
			holder.mRadioButton = (RadioButton) view.findViewById(R.id.ra_select);
			holder.mTextView = (TextView) view.findViewById(R.id.lbl_item_mc);
			holder.parent = viewGroup;
			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}
		
		// Picks a background by position: with 3 rows they get item_first, item and item_last; a
		// single row gets item_single.
		if (dataList.size() > 0) {
			if (position == 0) {
				if (dataList.size() > 1) {
					view.setBackgroundResource(R.drawable.item_first);
				} else {
					view.setBackgroundResource(R.drawable.item_single);
				}
			} else if (position == dataList.size() - 1) {
				view.setBackgroundResource(R.drawable.item_last);
			} else {
				view.setBackgroundResource(R.drawable.item);
			}
		}
		// The id is set to the position, so the click handler can read back which row was chosen.
		holder.mRadioButton.setId(position);

		// 增加单击事件（用于当单击文本框时，触发RadioButton事件）
		holder.mRadioButton.setClickable(false);
		// Each child's first child is taken as its RadioButton, which holds only while
		// common_item_radio keeps the button first. Only rows currently present in the parent are
		// unchecked; other rows take their state from selectedRadioPosition when bound.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				if (holder.parent != null) {
					if (holder.parent.getChildCount() >= 1) {
						for (int i = 0; i < holder.parent.getChildCount(); i++) {
							ViewGroup layoutChild = (ViewGroup) holder.parent
									.getChildAt(i);
							// 0为子组件中的第一个组件
							RadioButton checedBtn = (RadioButton) layoutChild.getChildAt(0);
							checedBtn.setChecked(false);
						}
						holder.mRadioButton.setChecked(true);
						selectedRadioPosition = holder.mRadioButton.getId();
					}
				}
			}
		});

		// Setting the state on every bind keeps a recycled view from showing the check of the row
		// it held before.
		if (position == selectedRadioPosition) {
			holder.mRadioButton.setChecked(true);
		} else {
			holder.mRadioButton.setChecked(false);
		}

		TXtzd obj = dataList.get(position);
		holder.xtzdId = obj.getXtzdId();
		holder.mTextView.setText(obj.getXtzdMc());
		return view;
	}
}
