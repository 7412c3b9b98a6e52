package com.garravik.apps.literatureofclinicalmedicine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that reveals a header placed above it when pulled down at the top; releasing the
 * pull calls the refresher.
 */
public class PullToRefreshGridView extends GridView {
	private PullToUpdateListView.Puller puller = new PullToUpdateListView.Puller();

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * header is an inflated pull_to_update_listview_header; the caller adds it above the grid.
	 */
	public void init(View header) {
		puller.setHeader(header);
	}

	public void setRefresher(PullToUpdateListView.onRefresh refresher) {
		puller.refresher = refresher;
	}

	/**
	 * Hides the header again; safe when no refresh is running.
	 */
	public void onRefreshComplete() {
		puller.completed();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		puller.onTouch(this, ev);
		return super.dispatchTouchEvent(ev);
	}
}
