/*
 * Shows one level of cargo types from the XTZD dictionary as a single-choice list and returns the
 * pick to the caller. Without a "yjhzId" extra it lists the top-level entries under key YJHZ; with
 * one it lists the children of that id. OK puts the chosen entry's id and name in the result as
 * "hwId" and "hwmc" with RESULT_OK, then closes the screen.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseListActivity;
import com.alsabex.nj.androidFramework.utils.CommonUtil;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.adapter.RadioListAdapter;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TXtzd;
import com.alsabex.nj.ntsjfw.widget.NavigationBar;

import java.util.List;

/**
 * 货物选择界面
 * <p>
 * 1、获取界面传递过来的yjhzId，判断是选择一级货类还是二级货类 2、初始化XTZDList， 3、初始化Adapter
 * 
 */
public class CargoSelection extends AppBaseListActivity {

	/**
	 * Opened in initializData and used only there to load the list.
	 */
	private SjfwDatabase database;

	private RadioListAdapter mAdapter;
	/**
	 * 头部导航条
	 */
	private NavigationBar navbar;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alsabex.nj.androidFramework.activity.AppBaseActivity#getLayoutId()
	 */
	@Override
	protected int getLayoutId() {
		// 返回布局文件ID
		return R.layout.ship_common_list;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alsabex.nj.androidFramework.activity.AppBaseActivity#setupView()
	 */
	@Override
	protected void setupView() {
		navbar = (NavigationBar) findViewById(R.id.common_list_navbar);
		getListView().setDivider(null);
		ImageButton mImageButton = (ImageButton) findViewById(R.id.common_list_ok);
		mImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The adapter's selected position indexes its data list. An empty list has nothing
				// to pick, so OK closes the screen without a result.
				if (mAdapter.getDataList().isEmpty()) {
					ActivityManager.finishActivityByName(CargoSelection.class.getName());
					return;
				}
				// The adapter's selected position indexes the list that initializData gave it.
				TXtzd hw = mAdapter.getDataList().get(mAdapter
						.getSelectedRadioPosition());
				Intent intent = new Intent();
				// The caller reads the chosen id and name back from this result intent.
				intent.putExtra("hwId", hw.getXtzdId());
				intent.putExtra("hwmc", hw.getXtzdMc());
				setResult(RESULT_OK, intent);
				ActivityManager.finishActivityByName(CargoSelection.class
						.getName());
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.alsabex.nj.androidFramework.activity.AppBaseActivity#initializData()
	 */
	@Override
	protected void initializData() {
		database = SjfwDatabase.getDatabase(this);
		// 设置适配器
		mAdapter = new RadioListAdapter(this);
		String yjhzId = this.getIntent().getStringExtra("yjhzId");
		List<TXtzd> xtzdList = null;
		// The title and the data source follow the same test, so the heading always matches the
		// level shown.
		if (CommonUtil.isNull(yjhzId)) {
			navbar.setTitle(R.string.cargo_title_yj);
			// 如果一级货类Id是空，则展示一级货类
			xtzdList = database.getXtzdSByKey("YJHZ");
		} else {
			navbar.setTitle(R.string.cargo_title_ej);
			// 否则展示二级货类
			xtzdList = database.getXtzdSByParentId(yjhzId);
		}
		// Whichever level was loaded becomes the adapter's data, and OK reads its pick from there.
		mAdapter.setDataList(xtzdList);
		setListAdapter(mAdapter);
	}
}
