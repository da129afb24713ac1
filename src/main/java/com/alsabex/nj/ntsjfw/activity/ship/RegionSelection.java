/*
 * Shows the locally stored dictionary entries under key "YJQQD" as a list, lets the user filter
 * them by name, and hands the tapped entry back to the caller. initializData opens SjfwDatabase
 * and fills a QqdListAdapter with every entry. The search button reads the text box and calls
 * doQuery, which uses the database field set in initializData and installs a new adapter holding
 * only the matches. Tapping a row sets RESULT_OK with the extras "yjqqdId" and "yjqqdmc", then
 * closes this activity through ActivityManager.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseListActivity;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TXtzd;
import com.alsabex.nj.ntsjfw.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域调度列表
 */

public class RegionSelection extends AppBaseListActivity {
	/**
	 * Assigned once in initializData and read again by every doQuery call.
	 */
	private SjfwDatabase database;
	/**
	 * Replaced by a new adapter on each search rather than updated in place.
	 */
	private QqdListAdapter mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.ship_common_list;
	}

	@Override
	protected void setupView() {
		NavigationBar navBar = (NavigationBar) findViewById(R.id.common_list_navbar);
		navBar.setTitle(R.string.region_title);

		ListView list = getListView();
		// Dividers are removed because getView gives each row its own background based on its
		// position.
		list.setDivider(null);

		// Selection happens by tapping a row, so the parent of the OK button is hidden.
		ImageButton btnOK = (ImageButton) findViewById(R.id.common_list_ok);
		((View) btnOK.getParent()).setVisibility(View.GONE);

		RelativeLayout layout_search = (RelativeLayout) findViewById(R.id.register_query_layout);
		layout_search.setVisibility(View.VISIBLE);

		ImageButton btnQqd = (ImageButton) findViewById(R.id.register_qqd_btn);
		btnQqd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The field is read when the button is clicked, so each press filters by whatever
				// is typed at that moment.
				EditText txtQqd = (EditText) findViewById(R.id.register_qqd_txt);
				String strQqd=txtQqd.getText().toString();
				doQuery(strQqd);
			}
		});
	}

	/**
	 * 查询输入的区域调度信息
	 *
	 * @param qqdMc
	 */
	private void doQuery(String qqdMc) {
		// Matching is a case-sensitive substring test. An empty input matches every entry, because
		// contains("") is true, so searching with a blank field brings back the full list.
		List<TXtzd> lst = new ArrayList<>();
		List<TXtzd> lstQqd=database.getXtzdSByKey("YJQQD");
		for(int i=0;i<lstQqd.size();i++){
			String mc=lstQqd.get(i).getXtzdMc();
			if(mc.contains(qqdMc)) lst.add(lstQqd.get(i));
		}
		mAdapter = new QqdListAdapter(this);
		mAdapter.setDataList(lst);
		setListAdapter(mAdapter);
	}

	@Override
	protected void initializData() {
		database = SjfwDatabase.getDatabase(this);
		mAdapter = new QqdListAdapter(this);
		// The adapter keeps the list returned by the database as its backing list.
		mAdapter.setDataList(database.getXtzdSByKey("YJQQD"));
		setListAdapter(mAdapter);
	}

	class QqdListAdapter extends BaseAdapter {

		private LayoutInflater inflater;// 视图容器
		private List<TXtzd> dataList;

		public QqdListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			dataList = new ArrayList<>();
		}

		public void add(TXtzd obj) {
			dataList.add(obj);
		}

		/**
		 * Stores the given list reference; the adapter does not copy it.
		 */
		public void setDataList(List<TXtzd> dataList) {
			this.dataList = dataList;
		}

		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int i) {
			return dataList.get(i);
		}

		/**
		 * The row position doubles as the item id.
		 */
		public long getItemId(int i) {
			return i;
		}

		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;

			// A recycled row already carries its ViewHolder as its tag, so the view lookup only
			// runs for newly inflated rows.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.ship_region_list_item, null);
				holder.mTextView = (TextView) view.findViewById(R.id.region_item_mc);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (dataList.size() > 0) {
				// For 3 rows the backgrounds are item_first, item and item_last. For 2 rows they
				// are item_first and item_last. A single row gets item_single.
				if (i == 0) {
					if (dataList.size() > 1) {
						view.setBackgroundResource(R.drawable.item_first);
					} else {
						view.setBackgroundResource(R.drawable.item_single);
					}
				} else if (i == dataList.size() - 1) {
					view.setBackgroundResource(R.drawable.item_last);
				} else {
					view.setBackgroundResource(R.drawable.item);
				}
			}
			TXtzd qqd = dataList.get(i);
			// The id is stored in the holder so the click handler can read it back from the view's
			// tag.
			holder.id = qqd.getXtzdId();
			holder.mTextView.setText(qqd.getXtzdMc());

			// The listener is set again on every bind and reads the holder from the clicked view's
			// tag, so a recycled row returns its current entry.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();

					Bundle data = new Bundle();
					data.putString("yjqqdId", holder.id);
					data.putString("yjqqdmc", (String) holder.mTextView.getText());
					Intent it = new Intent();
					it.putExtras(data);
					setResult(Activity.RESULT_OK, it);
					// Closes the activity by class name through the framework's ActivityManager.
					ActivityManager.finishActivityByName(RegionSelection.class.getName());
				}
			});

			return view;
		}

		/**
		 * Holds the entry id and the name TextView for one row. The name TextView also supplies
		 * the returned "yjqqdmc" value.
		 */
		public final class ViewHolder {
			String id;
			TextView mTextView;
		}
	}
}
