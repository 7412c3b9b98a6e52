/*
 * Lays its children side by side, each as wide as the container, and pages between them by
 * horizontal scrolling. Every touch reaches a GestureDetector first; the first scroll of a gesture
 * decides whether it is a horizontal page drag, which cancels the children's touch and withholds
 * later events from them. A fling, ACTION_UP or adjustView then starts a Scroller toward a page
 * boundary, which computeScroll applies per frame, clamped to the first and last pages. Once it
 * stops, the page index mWhich is recomputed from the scroll position and given to the
 * onViewChanged listener.
 */
package com.garravik.apps.literatureofclinicalmedicine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class LinearLayoutFlipper extends FrameLayout {
	/**
	 * Index of the current page, which sits at scrollX = width * mWhich.
	 */
	private int mWhich;
	private Scroller mScroller;
	public final static int ACTION_NEXT = 0;
	public final static int ACTION_PREVIOUS = 1;

	private GestureDetector mGestureDetector;
	private boolean flying;
	private int action;
	private onViewChanged onChanged;
	/**
	 * While true, the children receive no events; it is set when a horizontal drag is recognised.
	 */
	private boolean interceptMotionEvent;

	public onViewChanged getOnChanged() {
		return onChanged;
	}

	public void setOnChanged(onViewChanged onChanged) {
		this.onChanged = onChanged;
	}

	public interface onViewChanged {
		void onViewCHanged(int which);
	}

	public LinearLayoutFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		mScroller = new Scroller(context);
		interceptMotionEvent = false;

	}

	public LinearLayoutFlipper(Context context) {
		super(context);
		init();
		mScroller = new Scroller(context);
		interceptMotionEvent = false;
	}

	/**
	 * Places each visible child at the next multiple of the container's width, so the i-th visible
	 * child sits at scrollX = i * width; GONE children take no slot.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		System.out.println("layout");
		int childLeft = 0;
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = this.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth,
						childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	/**
	 * True until the first scroll of a gesture has classified it; reset on ACTION_UP and in
	 * adjustView.
	 */
	private boolean firstTime;

	private void init() {
		firstTime = true;
		flying = false;
		requestDisallowInterceptTouchEvent(false);

		mGestureDetector = new GestureDetector(
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {

						// A mostly horizontal first scroll makes this a page drag, and an
						// ACTION_CANCEL sent straight to the children ends whatever they were
						// tracking. distanceX is the previous position minus the current one, so a
						// finger moving left gives a positive value and means next.
						if (firstTime) {
							firstTime = false;
							if (Math.abs(distanceY) < Math.abs(distanceX)) {
								flying = true;
								interceptMotionEvent = true;
								LinearLayoutFlipper.super.dispatchTouchEvent(MotionEvent.obtain(
										System.currentTimeMillis(), 0,
										MotionEvent.ACTION_CANCEL, 0, 0, 0));
								if (distanceX < 0) {
									action = ACTION_PREVIOUS;
								} else {
									action = ACTION_NEXT;
								}
							}
						}
						if (mWhich >= 0 && mWhich < getChildCount() && flying) {
							scrollBy((int) distanceX, 0);
						}
						LinearLayoutFlipper.this.invalidate();
						System.out.println(distanceX);
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						System.out.println(velocityX);
						// A fling commits to the direction chosen at the start, or springs back
						// when no page lies that way; clearing flying stops the ACTION_UP handling
						// from settling a second time.
						if (flying) {
							flying = false;
							switch (action) {
							case ACTION_NEXT:
								if (getNext() < 0) {
									returnToCurrent();
								} else {
									showNext();

								}
								break;
							case ACTION_PREVIOUS:
								if (getPrevious() < 0) {
									returnToCurrent();
								} else {
									showPrevious();
								}
								break;
							default:
								break;
							}
						}
						return true;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

				});

	}

	/**
	 * Returns the next index, or -1 past the last child.
	 */
	private int getNext() {
		int tempWhich = mWhich;
		int tempCount = getChildCount();
		if (++tempWhich >= tempCount) {
			tempWhich = -1;
		}
		return tempWhich;
	}

	/**
	 * Returns mWhich - 1, which is -1 on the first page.
	 */
	private int getPrevious() {
		int tempWhich = mWhich;
		return tempWhich - 1;
	}

	/**
	 * Like showNext, but an unmeasured width returns early, avoiding an integer modulo by zero,
	 * and postInvalidate is used so a non-UI thread may call it.
	 */
	public void postShowNext() {
		if (getMeasuredWidth() == 0) {
			return;
		}
		if (getNext() != -1) {
			int distanceX = getMeasuredWidth() - getScrollX()
					% getMeasuredWidth();
			mScroller.startScroll(getScrollX(), 0, distanceX, 0, distanceX * 2);
			postInvalidate();

		} else {
			mWhich = 0;
			mScroller.startScroll(getScrollX(), 0, 0 - getMeasuredWidth()
					* (getChildCount() - 1), 0, getMeasuredWidth() * 2);
			postInvalidate();
		}
	}

	/**
	 * Scrolls the rest of the way to the next page boundary at 2 ms per pixel. Example: width 480
	 * and scrollX 600 give 480 - 120 = 360 pixels to 960, over 720 ms. On the last page it winds
	 * back to page 0.
	 */
	public void showNext() {
		if (getNext() != -1) {
			int distanceX = getMeasuredWidth() - getScrollX()
					% getMeasuredWidth();
			mScroller.startScroll(getScrollX(), 0, distanceX, 0, distanceX * 2);
			invalidate();
		} else {
			mWhich = 0;
			mScroller.startScroll(getScrollX(), 0, 0 - getMeasuredWidth()
					* (getChildCount() - 1), 0, getMeasuredWidth() * 2);
			invalidate();
		}
	}

	/**
	 * Java's remainder keeps the sign of -scrollX, so the distance runs back to the current page's
	 * left edge: width 480 and scrollX 600 give -120, ending at 480. Exactly on a boundary the
	 * remainder is 0, so a full page back is used; page 0 does nothing.
	 */
	public void showPrevious() {
		if (getPrevious() != -1) {
			int distanceX = -getScrollX() % getMeasuredWidth();
			if (distanceX == 0) {
				distanceX = -getMeasuredWidth();
			}
			mScroller.startScroll(getScrollX(), 0, distanceX, 0,
					Math.abs(distanceX) * 2);
			invalidate();
		}
	}

	/**
	 * Events are consumed here whatever the children return, so the container keeps receiving the
	 * whole gesture.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		mGestureDetector.onTouchEvent(ev);

		switch (ev.getAction()) {
		// Lifting the finger between pages settles the drag: within half a page of the current one
		// it springs back (width 480, mWhich 1, scrollX 600 is 120 away, under 240), otherwise it
		// goes on in the drag's direction. On a boundary or when not dragging, control falls
		// through to the default branch.
		case MotionEvent.ACTION_UP:
			firstTime = true;
			int currentScrollX = getScrollX();
			if (currentScrollX % getMeasuredWidth() != 0) {
				if (flying) {
					Log.i("fling", "fling+UP");
					if (Math.abs(getMeasuredWidth() * mWhich - getScrollX()) < (getMeasuredWidth() >> 1)) {
						returnToCurrent();
						flying = false;
						break;
					}
					switch (action) {
					case ACTION_NEXT:
						if (getNext() < 0) {
							returnToCurrent();
						} else {
							showNext();
						}
						break;
					case ACTION_PREVIOUS:
						if (getPrevious() < 0) {
							returnToCurrent();
						} else {
							showPrevious();
						}
						break;
					default:
						break;
					}
					flying = false;
					break;
				}
			}
		default:
			// Clearing the flag at ACTION_UP lets the next gesture reach the children again;
			// otherwise the event goes to the children, and exceptions from their handling are
			// caught and dropped.
			if(interceptMotionEvent){
				if(ev.getAction() == MotionEvent.ACTION_UP)
					interceptMotionEvent = false;
				break;
			}else {

				Log.i("TouchEvent", "dispatchTouchEvent");
				try {
					super.dispatchTouchEvent(ev);
				} catch (Exception e) {
				}
				break;
		}
		}

		return true;
	}

	/**
	 * Scrolls back to the current page's boundary at 2 ms per pixel.
	 */
	private void returnToCurrent() {
		int distanceX = getMeasuredWidth() * mWhich - getScrollX();
		mScroller.startScroll(getScrollX(), 0, distanceX, 0,
				Math.abs(distanceX << 1));
		invalidate();
	}

	/**
	 * Runs during drawing; each Scroller step is clamped to 0 .. width * (count - 1), so overshoot
	 * never shows space past the first or last page, and clamped steps leave interceptMotionEvent
	 * set.
	 */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset() == true) {
			if (mScroller.getCurrX() < 0) {
				scrollTo(0, mScroller.getCurrY());
				invalidate();
			} else if (mScroller.getCurrX() > getMeasuredWidth()
					* (getChildCount() - 1)) {
				scrollTo(getMeasuredWidth() * (getChildCount() - 1),
						mScroller.getCurrY());
				invalidate();
			} else {

				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				invalidate();
				interceptMotionEvent = false;

			}
		} else {

			// mWhich is recomputed once scrolling stops, and reported when a listener is set.
			mWhich = this.getScrollX() / this.getMeasuredWidth();
			// The division rounds down, so a scroll left between pages counts as the page on its
			// left; this branch runs on each draw while idle, so the listener can receive the same
			// index repeatedly.
			if(onChanged != null) {
				onChanged.onViewCHanged(mWhich);
				invalidate();
			}
		}
	}

	/**
	 * Applies the same settling as ACTION_UP from outside the touch path, then clears the drag
	 * flags; an unmeasured view returns before they are cleared.
	 */
	public void adjustView() {
		Log.i("LinerLayoutFlipper", "adjustView");
		firstTime = true;
		if (getMeasuredWidth() == 0) {
			return;
		}
		int currentScrollX = getScrollX();
		if (currentScrollX % getMeasuredWidth() != 0) {
			if (flying) {
				Log.i("fling", "fling+UP");
				if (Math.abs(getMeasuredWidth() * mWhich - getScrollX()) < (getMeasuredWidth() >> 1)) {
					returnToCurrent();
				} else {
					switch (action) {
					case ACTION_NEXT:
						if (getNext() < 0) {
							returnToCurrent();
						} else {
							showNext();
						}
						break;
					case ACTION_PREVIOUS:
						if (getPrevious() < 0) {
							returnToCurrent();
						} else {
							showPrevious();
						}
						break;
					default:
						break;
					}
					flying = false;
				}
			}
		}
		flying = false;
		interceptMotionEvent = false;
	}

}
