/*
 * Activity shown as a dialog that lists JSON items and lets the user check one radio button. The
 * caller passes these extras: title, listData (a JSON array), select_id, idName (the key compared
 * against select_id) and lblName (the key used for each row's label). iSelectedRadio holds the
 * chosen row index, or -1 when none is chosen; it is shared by the row click handler and the OK
 * button. OK returns the chosen item as JSON text under "select_item" with RESULT_OK. Cancel,
 * back, and OK with nothing chosen all close the dialog without setting a result.
 */
package com.alsabex.nj.ntsjfw.widget;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.utils.CommonUtil;
import com.alsabex.nj.ntsjfw.R;

import java.util.List;

public class DialogRadioSelect extends ListActivity
{
	private List<JSONObject> listData;
	private String strTitle;
	/**
	 * Index into listData of the checked row; -1 means none.
	 */
	private int iSelectedRadio = -1;
	private String idName;
	private String lblName;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.addActivity(this);
        setContentView(R.layout.dialog_radio_select);
        
        initPageData();
        setControl();
    }

	private void initPageData() 
	{
		Intent intentT = getIntent();
		this.strTitle = intentT.getStringExtra("title");
		// fastjson builds the list from the array text; its elements are read back as JSONObject.
		this.listData = JSON.parseObject(intentT.getStringExtra("listData"), List.class);
		String selectId = intentT.getStringExtra("select_id");
		this.idName = intentT.getStringExtra("idName");
		this.lblName = intentT.getStringExtra("lblName");
		
		// The first item whose idName value equals select_id wins, e.g. select_id "3" with ids
		// "1","3" gives index 1; with no match it stays -1.
		if(!CommonUtil.isNull(selectId))
		{
			for(int i=0;i<this.listData.size();i++)
			{
				if(selectId.equals(this.listData.get(i).getString(this.idName)))
				{
					this.iSelectedRadio = i;
					
					break;
				}
			}
		}
		else
		{
			this.iSelectedRadio = -1;
		}
	}

	private void setControl() {
		getWindow().setBackgroundDrawable(new BitmapDrawable()); // 关键在此，进行了透明处理 
		
		TextView txtTitle = (TextView)findViewById(R.id.txt_title) ;
		txtTitle.setText(strTitle);
		txtTitle.getPaint().setFakeBoldText(true);
		
		ImageButton button = (ImageButton)findViewById(R.id.btn_ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				// With nothing chosen, setResult is never called, so the caller gets
				// RESULT_CANCELED.
				if(DialogRadioSelect.this.iSelectedRadio == -1)
				{
					ActivityManager.finishActivityByName(DialogRadioSelect.class.getName());
				}
				else
				{
					// The JSONObject's toString is JSON text the caller can parse back.
					String strReturn = DialogRadioSelect.this.listData.get(DialogRadioSelect.this.iSelectedRadio).toString();
					intent.putExtra("select_item",strReturn);
					DialogRadioSelect.this.setResult(RESULT_OK, intent);
					ActivityManager.finishActivityByName(DialogRadioSelect.class.getName());
				}
			}
		});
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the pressed and normal images; returning false lets the click listener
				// still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.radio_dialog_btn_ok_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.radio_dialog_btn_ok_normal);
				}
				return false;
			}
		});
		
		button = (ImageButton)findViewById(R.id.btn_cancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.finishActivityByName(DialogRadioSelect.class.getName());
			}
		});
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.radio_dialog_btn_cancel_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.radio_dialog_btn_cancel_normal);
				}
				return false;
			}
		});
		
		setListAdapter(new ListAdapter(this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Only the first key-down of a back press closes the dialog; auto-repeat events are
		// ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			ActivityManager.finishActivityByName(DialogRadioSelect.class.getName());
		}
		
		return false;
	}
	
	public class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;// 动态布局映射
		
		public ListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return DialogRadioSelect.this.listData.size();
		}
		
		@Override
		public Object getItem(int i) {
			return null;
		}
		
		@Override
		public long getItemId(int i) {
			return 0;
		}
		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			// 自定义视图
			ViewHolder viewHolder = null;
			
			// A holder is made once per inflated row; recycled rows fetch theirs from the tag.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = mInflater.inflate(R.layout.dialog_radio_item, null);
				
				viewHolder.parent = viewgroup;
				viewHolder.iPos = i;
				
				viewHolder.lbl_item_mc = (TextView) view.findViewById(R.id.lbl_item_mc);
				viewHolder.ra_select = (RadioButton) view.findViewById(R.id.ra_select);
				
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			
			// The label and radio are made non-clickable so taps reach the row view and its
			// listener.
			viewHolder.lbl_item_mc.setFocusable(false);
			viewHolder.lbl_item_mc.setClickable(false);
			viewHolder.ra_select.setFocusable(false);
			viewHolder.ra_select.setClickable(false);
			
			// parent and iPos are refreshed on every bind, because a recycled row may have shown
			// another position.
			viewHolder.parent = viewgroup;
			viewHolder.iPos = i;
			
			JSONObject item = DialogRadioSelect.this.listData.get(i);
			
			// 设置控件集到convertView
			viewHolder.lbl_item_mc.setText(item.getString(DialogRadioSelect.this.lblName));
				
			// The checked state comes from iSelectedRadio on every bind, so recycled rows do not
			// keep a stale check.
			if (i != DialogRadioSelect.this.iSelectedRadio){
				viewHolder.ra_select.setChecked(false);
			}
			else{
				viewHolder.ra_select.setChecked(true);
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					
					// Unchecks the radio in each visible row, reading it as child index 1 of the
					// row root. Rows off screen get the correct state from iSelectedRadio when
					// they are rebound.
					if((holder.parent != null) && (holder.parent.getChildCount() >= 1))
					{
						for(int i=0;i<holder.parent.getChildCount();i++)
						{
							RadioButton radio = (RadioButton)((ViewGroup)holder.parent.getChildAt(i)).getChildAt(1);
							radio.setChecked(false);
						}
						
						holder.ra_select.setChecked(true);
						
						// Records the position so OK returns this item.
						DialogRadioSelect.this.iSelectedRadio = holder.iPos;
					}
				}
			});
			
			return view;
		}
	}
	
	public final class ViewHolder {
		public TextView   lbl_item_mc;
		public RadioButton ra_select;
		public ViewGroup parent;
		public int iPos;
	}

}
