/*
 * Hides the header above the first row with a negative top padding equal to its measured height,
 * and reveals it by shrinking that padding as the user drags down at the top of the list. Touch
 * moves drive a small state machine (NONE, PULL, RELEASE, REFRESHING) that refreshHeader draws;
 * letting go in RELEASE starts a refresh, which lasts until the owner calls onRefreshComplete.
 * Paging follows the scroll callback: once the last row is visible and setResultSize has allowed
 * more, onLoad runs once, and further loads wait for onLoadComplete.
 */
package com.zennefen.gz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zennefen.client.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

// 下拉刷新、上拉加载更多的ListView：表头（第一行）下拉松开后刷新，滚到表尾时加载下一页
public class AutoListView extends ListView implements OnScrollListener {
	/**
	 * A result size at or above this counts as a full page in setResultSize; the value is shared
	 * by all instances.
	 */
	public static int pageSize = 10;

	private static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private View header, footer;
	private TextView tip, lastUpdate, loadFull, noData, more;
	private ImageView arrow;
	private ProgressBar refreshing, loading;
	private int headerHeight, firstVisibleItem, startY, state = NONE;
	private boolean isRecorded, isLoading, loadEnable;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.autolist_pull_to_refresh_header, this, false);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
		footer = inflater.inflate(R.layout.autolistview_footer, this, false);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		noData = (TextView) footer.findViewById(R.id.noData);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);
		// measure(0, 0) uses UNSPECIFIED specs, so the header reports its natural height before
		// any layout.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		setHeaderPadding(-headerHeight);
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		onRefreshListener = l;
	}

	public void setOnLoadListener(OnLoadListener l) {
		onLoadListener = l;
	}

	public void onRefreshComplete() {
		state = NONE;
		lastUpdate.setText("上次更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		refreshHeader();
	}

	public void onLoadComplete() {
		isLoading = false;
	}

	// 本次取到的条数：满一页 还有更多；否则列表没有行时 暂无数据，有行时 已加载全部
	public void setResultSize(int resultSize) {
		// With pageSize 10, 10 results keep paging on and show more, while 7 results turn it off
		// and show loadFull, or noData when the list holds only its header and footer.
		loadEnable = resultSize >= pageSize;
		// The wrapped adapter counts the header and footer, so a list with only those two is
		// empty; call this after the owner's adapter holds the new rows.
		boolean empty = getAdapter() == null || getAdapter().getCount() <= getHeaderViewsCount() + getFooterViewsCount();
		noData.setVisibility(empty ? View.VISIBLE : View.GONE);
		loadFull.setVisibility(!empty && !loadEnable ? View.VISIBLE : View.GONE);
		more.setVisibility(loadEnable ? View.VISIBLE : View.GONE);
		loading.setVisibility(View.GONE);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// 表尾已显示、还有更多且未在加载时，加载下一页
		if (loadEnable && !isLoading && state != REFRESHING && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount && onLoadListener != null) {
			// isLoading blocks further triggers from later scroll events until onLoadComplete, and
			// the loading spinner stays until setResultSize hides it.
			isLoading = true;
			more.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			onLoadListener.onLoad();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The drag is measured only if it starts while the first item, the header, is at the
			// top.
			if (!isRecorded && firstVisibleItem == 0) {
				isRecorded = true;
				startY = y;
			}
			if (isRecorded && state != REFRESHING) {
				// The pull moves at half the finger distance: with a 60-pixel header, dragging 100
				// gives 50, which is PULL with padding -10, and dragging 200 gives 100, which is
				// above 80 and so RELEASE with padding 40.
				int space = (y - startY) / 2;
				state = space <= 0 ? NONE : space > headerHeight + 20 ? RELEASE : PULL;
				refreshHeader();
				if (state != NONE) {
					// In NONE, refreshHeader has already hidden the header again.
					setHeaderPadding(space - headerHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecorded = false;
			// Letting go past the threshold starts a refresh, a short pull snaps back, and a
			// refresh already running is left alone.
			if (state == RELEASE && onRefreshListener != null) {
				state = REFRESHING;
				refreshHeader();
				onRefreshListener.onRefresh();
			} else if (state == PULL) {
				state = NONE;
				refreshHeader();
			}
			break;
		}
		// The event still reaches ListView so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	private void setHeaderPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	private void refreshHeader() {
		arrow.setVisibility(state == PULL || state == RELEASE ? View.VISIBLE : View.GONE);
		arrow.setImageResource(state == RELEASE ? R.drawable.group_up : R.drawable.group_down);
		refreshing.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		tip.setText(state == RELEASE ? "松开刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
		// NONE hides the header fully and REFRESHING pins it fully open; PULL and RELEASE keep the
		// padding set by the touch code.
		if (state == NONE) {
			setHeaderPadding(-headerHeight);
		} else if (state == REFRESHING) {
			setHeaderPadding(0);
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
