/*
 * A ListView with a fixed header view and a "more" footer. It asks its listener for the next page
 * when scrolling stops at the footer, or when the footer is tapped. The loadingMore flag blocks
 * further requests until the owner calls moreDone. Once the footer is removed, more() finds no
 * footer and does nothing.
 */
package com.alsabex.nj.androidFramework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsabex.nj.ntsjfw.R;

/**
 * 带下拉头和"更多"尾的列表：滚动到底部或点击尾部时加载下一页
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface RefreshListener {
		Object refreshing();

		void refreshed(Object obj);

		void more();
	}

	private RefreshListener refreshListener;
	private View headerView;
	private View footerView;
	private TextView footerText;
	private ProgressBar footerProgress;
	private boolean loadingMore;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with the list as parent but without attaching gives the views this list's
		// layout params; they are attached only once, as header and footer, below.
		headerView = inflater.inflate(R.layout.refresh_list_header, this, false);
		footerView = inflater.inflate(R.layout.refresh_list_footer, this, false);
		footerText = (TextView) footerView.findViewById(R.id.refresh_list_footer_text);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.refresh_list_footer_progressbar);
		// Both views are added with no data object and as not selectable.
		addHeaderView(headerView, null, false);
		addFooterView(footerView, null, false);
		// A tap on the footer goes through the same guards in more() as reaching the bottom.
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				more();
			}
		});
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last position is the footer; for
		// example, with 10 rows the count is 12 and loading starts when position 11 is visible at
		// rest.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			more();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void more() {
		// Stops when a load is already running, when no listener is set, or when removeFootView
		// has taken the footer away.
		if (loadingMore || refreshListener == null || getFooterViewsCount() == 0) {
			return;
		}
		// The flag is set before the listener runs, so scrolls and taps are ignored until moreDone
		// clears it.
		loadingMore = true;
		footerText.setText(R.string.app_list_footer_loading);
		footerProgress.setVisibility(VISIBLE);
		refreshListener.more();
	}

	/**
	 * 加载更多结束，尾部恢复为"更多"
	 */
	public void moreDone() {
		loadingMore = false;
		footerText.setText(R.string.app_list_footer_more);
		footerProgress.setVisibility(GONE);
	}

	/**
	 * 加载结束且不再分页：去掉尾部
	 */
	public void moreDoneAndRemoveFooter() {
		// The flag and the footer text are reset first; once the footer is gone, later scrolls do
		// not reach the listener.
		moreDone();
		removeFootView();
	}

	public void removeHeaderView() {
		removeHeaderView(headerView);
	}

	public void removeFootView() {
		removeFooterView(footerView);
	}
}
