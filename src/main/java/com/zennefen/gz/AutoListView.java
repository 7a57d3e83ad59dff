package com.zennefen.gz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// SKELETON: to be written (issue 7)
public class AutoListView extends ListView {
	public static int pageSize = 10;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
	}

	public void setOnLoadListener(OnLoadListener l) {
	}

	public void onRefreshComplete() {
	}

	public void onLoadComplete() {
	}

	public void setResultSize(int resultSize) {
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
