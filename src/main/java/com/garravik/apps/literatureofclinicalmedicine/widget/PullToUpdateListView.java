package com.garravik.apps.literatureofclinicalmedicine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garravik.apps.literatureofclinicalmedicine.R;

/**
 * ListView with a pull-down header: pulling down at the top and releasing calls the refresher.
 */
public class PullToUpdateListView extends ListView {
	private Puller puller = new Puller();

	public PullToUpdateListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(
				R.layout.pull_to_update_listview_header, this, false);
		puller.setHeader(header);
		addHeaderView(header, null, false);
	}

	public void setRefresher(onRefresh refresher) {
		puller.refresher = refresher;
	}

	/**
	 * Hides the header again; safe when no refresh is running.
	 */
	public void refreshCompleted() {
		puller.completed();
	}

	/**
	 * Not needed: the list reads its first visible position itself.
	 */
	public void setFirstItemIndex(int firstItemIndex) {
	}

	/**
	 * The adapter given to setAdapter, not the wrapper that adds the header.
	 */
	@Override
	public ListAdapter getAdapter() {
		ListAdapter adapter = super.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Seen here, before any row, so a pull starting on a row that keeps its touches works.
		puller.onTouch(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	public interface onRefresh {
		void refresh();
	}

	/**
	 * The pull logic, shared with PullToRefreshGridView. The header is hidden by a negative top
	 * padding and shown by half the pulled distance; released past its height it shows progress
	 * and calls the refresher once, until completed() is called.
	 */
	static class Puller {
		onRefresh refresher;
		private View header;
		private int height;
		private float startY;
		private boolean ready;
		private boolean refreshing;

		void setHeader(View header) {
			this.header = header;
			header.measure(0, 0);
			height = header.getMeasuredHeight();
			completed();
		}

		void onTouch(AbsListView view, MotionEvent ev) {
			if (header == null || refreshing) {
				return;
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int pull = (int) (ev.getY() - startY) / 2;
				boolean atTop = view.getFirstVisiblePosition() == 0
						&& (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= view
								.getPaddingTop());
				if (!atTop || pull < 0) {
					// The pull starts from here.
					startY = ev.getY();
					pull = 0;
				}
				setTop(pull - height);
				if (ready != (pull >= height)) {
					ready = !ready;
					showState();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (ready && refresher != null) {
					refreshing = true;
					setTop(0);
					showState();
					refresher.refresh();
				} else if (header.getPaddingTop() > -height) {
					completed();
				}
				break;
			}
		}

		void completed() {
			if (header != null) {
				refreshing = false;
				ready = false;
				setTop(-height);
				showState();
			}
		}

		private void setTop(int top) {
			header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(),
					header.getPaddingBottom());
		}

		/**
		 * The header shows a down arrow (turned up once releasing would refresh), or progress.
		 */
		private void showState() {
			((TextView) header.findViewById(R.id.pull_to_update_listview_note))
					.setText(refreshing ? "正在刷新..." : ready ? "松开刷新" : "下拉刷新");
			header.findViewById(R.id.pull_to_update_listview_progress).setVisibility(
					refreshing ? View.VISIBLE : View.GONE);
			ImageView arrows = (ImageView) header
					.findViewById(R.id.pull_to_update_listview_arrows_image);
			arrows.setVisibility(refreshing ? View.GONE : View.VISIBLE);
			arrows.setRotation(ready ? 180 : 0);
		}
	}
}
