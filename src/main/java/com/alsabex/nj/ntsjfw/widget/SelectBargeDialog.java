/*
 * Lets the user pick and reorder barges passed in as a JSON array string in the "content" extra,
 * showing one barge per grid cell. initializData fills bargeList through the adapter's
 * duplicate-skipping add. The adapter and the up/down buttons all work on that same list, and
 * checkedPosition marks the selected cell. Tapping a cell sets or clears the selection, and up or
 * down moves the selected barge one place. OK turns the ordered list into JSON string extras for
 * ShipRegister, filling missing cck and cz values from the local cache, and then closes this
 * screen.
 */
package com.alsabex.nj.ntsjfw.widget;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.activity.ship.ShipRegister;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description 选择驳船并调整其顺序的弹出窗口
 */
public class SelectBargeDialog extends AppBaseActivity {
	private GridView gridView;
	/**
	 * Backing list of mAdapter, also read directly by move and by the OK handler; its order is the
	 * order sent to ShipRegister.
	 */
	private List<JSONObject> bargeList;
	/**
	 * Index of the selected barge in bargeList, or -1 when none is selected; move shifts it
	 * together with the item so the selection follows the barge.
	 */
	private int checkedPosition = -1;
	private SjfwDatabase database;
	private GridViewAdapter mAdapter;
	
	@Override
	protected int getLayoutId() {
		return R.layout.barge_select_dialog;
	}

	@Override
	protected void setupView() {
		// An empty BitmapDrawable has no bitmap to draw, so the window paints no background of its
		// own behind the layout.
		getWindow().setBackgroundDrawable(new BitmapDrawable());  
        
		gridView = (GridView) findViewById(R.id.barge_ship_grid);
		
		ImageButton btnUp = (ImageButton)findViewById(R.id.barge_ship_move_up);
		btnUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving up needs a selection that is not already the first cell.
				if(checkedPosition!=0 && checkedPosition!=-1){
					move(-1);
				}
			}
		});
		ImageButton btnDown = (ImageButton)findViewById(R.id.barge_ship_move_down);
		btnDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving down needs a selection that is not already last; with three barges only
				// index 0 or 1 passes.
				if(checkedPosition!=bargeList.size()-1 && checkedPosition!=-1){
					move(1);
				}
			}
		});
		
		ImageButton btnOk = (ImageButton)findViewById(R.id.barge_ship_btn_ok);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONArray cdxx = new JSONArray();
				JSONArray cckjb = new JSONArray();
				JSONArray czjb = new JSONArray();
				JSONArray cacheBargeArray = new JSONArray();
				// Walks the list in its current display order, so entry i of cdxx and entry i of
				// cacheCdxx describe the same barge.
				for (int i = 0; i <bargeList.size(); i++) {
					JSONObject bc = bargeList.get(i);
					cdxx.add(bc.getString("cbId"));
					
					// A barge without cck gets the xtzdId of the first entry in the cached CCK
					// list, and that value is also written back into the barge so cacheCdxx
					// carries it; with no CCK cache nothing is added, and cckjb ends up shorter
					// than cdxx.
					if(bc.containsKey("cck")){
						cckjb.add(bc.getString("cck"));
					}else{
						//默认取缓存中的第一项
						TCache cckCache = database.getCacheByType("CCK");
						if(cckCache!=null){
							JSONArray jsonArray = JSON.parseArray(cckCache.getContent()
											.toString());
							cckjb.add(JSON.parseObject(jsonArray.get(0).toString())
									.get("xtzdId"));
							bc.put("cck",JSON.parseObject(jsonArray.get(0).toString())
							.get("xtzdId"));
						}
					}
					
					// Same defaulting for cz from the CZJB cache: the value goes into czjb and
					// into the barge itself.
					if(bc.containsKey("cz")){
						czjb.add(bc.getString("cz"));
					}else{
						//默认取缓存中的第一项
						TCache czjbCache = database.getCacheByType("CZJB");
						if(czjbCache!=null){
							JSONArray jsonArray = JSON.parseArray(czjbCache.getContent()
											.toString());
							czjb.add(JSON.parseObject(jsonArray.get(0).toString())
									.get("xtzdId"));
							bc.put("cz",JSON.parseObject(jsonArray.get(0).toString())
							.get("xtzdId"));
						}
					}
					
					cacheBargeArray.add(bc);
					
				}
				
				Intent intent = new Intent(SelectBargeDialog.this,ShipRegister.class);
				// cdxx holds only each barge's cbId, bcsl the count as a string (three barges give
				// "3"), and cacheCdxx the full objects including any filled-in cck and cz.
				intent.putExtra("cdxx", cdxx.toString());
				intent.putExtra("bcsl", String.valueOf(bargeList.size()));
				intent.putExtra("cckjb", cckjb.toString());
				intent.putExtra("czjb", czjb.toString());
				intent.putExtra("cacheCdxx", cacheBargeArray.toString());
				
				startActivity(intent);
				// Closed by class name through the framework's ActivityManager, after ShipRegister
				// has been started.
				ActivityManager.finishActivityByName(SelectBargeDialog.class.getName());
			}
		});

	}
	
	/**
	 * 设置驳船为选中状态
     * @param flag true:选中,false:非选中
     * @param v 驳船项的视图
     */
    private void setBargeStyle(boolean flag,View v){
    	// The item root is used as a ViewGroup; selection swaps its background and shows its
    	// second child, deselection hides that child.
    	ViewGroup ll = (ViewGroup)v;
		if(flag){
    			ll.setBackgroundResource(R.drawable.group_bg);
    			ll.getChildAt(1).setVisibility(View.VISIBLE);
    	}else{
    			ll.setBackgroundResource(R.drawable.group_bg_g);
    			ll.getChildAt(1).setVisibility(View.GONE);
    	}
    }
	@Override
	protected void initializData() {
		database = SjfwDatabase.getDatabase(this);
		
		bargeList = new ArrayList<JSONObject>();
		mAdapter = new GridViewAdapter();
		
		//接收传递来的数据
		JSONArray jsonArray = JSON.parseArray(getIntent().getStringExtra("content"));
		// When parsing yields no array, the grid starts empty.
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.size();i++){
				mAdapter.add(jsonArray.getJSONObject(i));
			}
		}
		gridView.setAdapter(mAdapter);
	}


	/**
	 * 移动组件
	 * @param step -1:向前移动
	 * 		  	1:向后移动
	 */
	private void move(int step){
		// Example: with [A,B,C] and checkedPosition 1, move(-1) removes B to give [A,C], inserts
		// it at 0 to give [B,A,C], and sets checkedPosition to 0.
		JSONObject jsonObject = bargeList.get(checkedPosition);
		bargeList.remove(checkedPosition);
		bargeList.add(checkedPosition+step,jsonObject);
		checkedPosition +=step;
		mAdapter.notifyDataSetChanged();
	}
	
	protected class GridViewAdapter extends ArrayAdapter<JSONObject> {
		class ViewHolder {
			TextView cmch;
			ImageButton delete;
			ImageView checked;
		}

		public GridViewAdapter() {
			// bargeList becomes the ArrayAdapter's storage, so the superclass and these overrides
			// share one list.
			super(SelectBargeDialog.this, R.layout.barge_ship,bargeList);
		}

		@Override
		public void add(JSONObject jsonObj) {
			// An object already in the list by List.contains is skipped, so passing the same barge
			// twice shows it once.
			if(bargeList.contains(jsonObj)){
				return;
			}
			bargeList.add(jsonObj);
		}

		@Override
		public void remove(JSONObject jsonObj) {
			bargeList.remove(jsonObj);
		}

		@Override
		public int getCount() {
			return bargeList.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			
			ViewHolder holder;
			// Recycled cells reuse the ViewHolder stored as their tag, avoiding repeated
			// findViewById.
			if(convertView==null){
				convertView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.barge_ship, parent,false);
				holder = new ViewHolder();
				holder.cmch = (TextView) convertView.findViewById(R.id.barge_ship_cmch);
				holder.checked = (ImageView) convertView.findViewById(R.id.barge_ship_checked);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cmch.setText(bargeList.get(position).getString("cmch"));
			
			// The style is reapplied on every bind because a recycled view may still carry another
			// cell's selected look.
			if(position==checkedPosition){
				setBargeStyle(true, convertView);
			}else{
				setBargeStyle(false, convertView);
			}
			
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The toggle is decided by whether this view's check image is visible, not by
					// checkedPosition; selecting stores the position captured when the view was
					// bound.
					ViewHolder holder = (ViewHolder)v.getTag();
					if(holder.checked.getVisibility()!=View.VISIBLE){
						checkedPosition = position;
						setBargeStyle(true, v);
					}else{
						setBargeStyle(false, v);
						checkedPosition = -1;
					}
				}
			});
			
			return convertView;
		}

	}
}
