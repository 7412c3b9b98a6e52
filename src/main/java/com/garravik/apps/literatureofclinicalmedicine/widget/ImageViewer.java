/*
 * Shows one bitmap that can be fitted to the view, dragged, pinched, tapped between fitted and 1:1
 * pixel size, flung, and glided back into bounds. The outer view owns the measured size and the
 * touch handling. The inner Image owns the on-screen rectangle mImageRect and mScale, which counts
 * bitmap pixels per screen pixel, so a larger mScale shows a smaller picture. The touch listener
 * set in init() feeds a GestureDetector for taps and flings and handles drags and pinches itself.
 * Animations advance one step per redraw: Image.draw paints, steps the running animation and
 * invalidates until it ends.
 */
package com.garravik.apps.literatureofclinicalmedicine.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class ImageViewer extends View {

	public ImageViewer(Context context) {
		super(context);
	}

	private GestureDetector gd;

	public ImageViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Holds one bitmap, its destination rectangle and the state of one running animation chosen by
	 * animationType; it reads the outer view's mWidth and mHeight and calls its invalidate.
	 */
	public class Image {

		public static final int ANIMATION_TYPE_SCALE = 0;
		public static final int ANIMATION_TYPE_TRANSLATE = 1;
		public static final int ANIMATION_TYPE_FLY = 2;

		private Bitmap image;
		public float bestScale;
		private Rect mInitialImageRect;
		private Rect mImageRect;
		private float mScale = 1;
		private Paint mPaint = new Paint();
		private boolean animation;
		private int animationType;
		private int animationTime = 200;
		private int moveDistanceX;
		private int moveDistanceY;
		private int toDistanceX;
		private int toDistanceY;
		private Scroller mScroller;
		private int flyDistanceX;
		private int flyDistanceY;
		private float toScale;
		private float fromScale;

		private float flyVelocity;
		private float flyDirection;
		private float flyRotation;
		private long lastTime;
		private static final float ACCELERATION = 100;

		/**
		 * The starting rectangle is centred on the origin at the bitmap's own size until init()
		 * replaces it with a fitted one; the Scroller, with a decelerating curve, drives fling and
		 * snap-back glides.
		 */
		public Image(Bitmap image) {
			this.image = image;
			int mImageWidth = image.getWidth();
			int mImageHeight = image.getHeight();
			mImageRect = new Rect(0 - mImageWidth >> 1, 0 - mImageHeight >> 1,
					(mImageWidth + 0) >> 1, (mImageHeight + 0) >> 1);
			mScroller = new Scroller(getContext(), new DecelerateInterpolator());
		}

		public Rect getmImageRect() {
			return mImageRect;
		}

		public void setmImageRect(Rect mImageRect) {
			this.mImageRect = mImageRect;
		}

		public int getAnimationTime() {
			return animationTime;
		}

		public void setAnimationTime(int animationTime) {
			this.animationTime = animationTime;
		}

		public boolean isAnimation() {
			return animation;
		}

		public void setAnimation(boolean animation) {
			this.animation = animation;
		}

		public float getmScale() {
			return mScale;
		}

		public void setmScale(float mScale) {
			this.mScale = mScale;
		}

		/**
		 * Fits the bitmap inside an x by y view keeping its aspect ratio, filling the tighter side
		 * and centring the other. Example: view 400x800 and bitmap 800x600 give scaleX 2 and
		 * scaleY 0.75, so the width fills 0..400, the height becomes 600 / 2 = 300 with top 250
		 * and bottom 550, and mScale is 2. A zero x or y makes the ratios infinite, so this needs
		 * a measured view.
		 */
		public void init(int x, int y) {
			int centerX = x >> 1;
			int centerY = y >> 1;
			float scaleX = (float) image.getWidth() / x;
			float scaleY = (float) image.getHeight() / y;
			if (scaleX > scaleY) {
				mImageRect.left = 0;
				mImageRect.right = x;
				int mHalfImageHeight = (int) (image.getHeight() / scaleX) / 2;
				mImageRect.top = centerY - mHalfImageHeight;
				mImageRect.bottom = centerY + mHalfImageHeight;
				mScale = scaleX;
			} else {
				mImageRect.top = 0;
				mImageRect.bottom = y;
				int mHalfImageWidth = (int) (image.getWidth() / scaleY) / 2;
				mImageRect.left = centerX - mHalfImageWidth;
				mImageRect.right = centerX + mHalfImageWidth;
				mScale = scaleY;
			}
			// Kept as the fit target that a tap returns to.
			bestScale = mScale;

			mInitialImageRect = new Rect(centerX - image.getWidth() >> 1,
					centerY - image.getHeight() >> 1, (image.getWidth() + centerX) >> 1, (image.getHeight() + centerY) >> 1);
			System.out.println("mScale=" + mScale);
			System.out.println("mImageRect=" + mImageRect.toString());
			System.out
					.println("viewer width=" + x + "  viewer height=" + y);
		}

		/**
		 * Each redraw advances a running animation by one step and requests the next frame, so
		 * animations progress only while the view keeps being drawn.
		 */
		public void draw(Canvas canvas) {
			canvas.drawBitmap(image, null, mImageRect, mPaint);
			if (animation) {
				playAnimation();
				invalidate();
			}
		}

		/**
		 * Starts a decelerating glide covering half of each given value in pixels, over as many
		 * milliseconds as half the vector's length; computFly applies it step by step. Example:
		 * (600, 0) glides 300 pixels over 300 ms.
		 */
		public void flyBy(float velocityX, float velocityY) {

			System.out.println(velocityX);
			System.out.println(velocityY);
			mScroller.startScroll(0, 0, (int) velocityX >> 1,
					(int) velocityY >> 1,
					(int) (Math.sqrt(velocityX * velocityX + velocityY
							* velocityY) / 2));
			// The glide starts from offset 0,0, so the last applied offset is reset for
			// computFly's deltas.
			flyDistanceX = 0;
			flyDistanceY = 0;
			animation = true;
			animationType = ANIMATION_TYPE_FLY;
		}

		public void moveBy(int x, int y) {
			mImageRect.offset(x, y);
			invalidate();
		}

		/**
		 * With animation set, only the target offset and the translate animation type are recorded
		 * instead of moving at once.
		 */
		public void moveBy(int x, int y, boolean animation) {
			if (animation) {
				moveDistanceX = 0;
				moveDistanceY = 0;
				toDistanceX = x;
				toDistanceY = y;
				this.animation = true;
				animationType = ANIMATION_TYPE_TRANSLATE;
				lastTime = System.currentTimeMillis();
			} else {
				moveBy(x, y);
			}
		}

		/**
		 * Resizes mImageRect about its own centre so its width becomes bitmap width / scale.
		 * Example: a bitmap 800 wide shown 400 wide with scaleTo(1) gives (800 - 400) >> 1 = 200
		 * added to each side, so the width becomes 800.
		 */
		public void scaleTo(float scale) {
			int currentWidth = mImageRect.width();
			int currentHeight = mImageRect.height();

			int halfScaleWidth = (int) (image.getWidth() / scale - currentWidth) >> 1;
			int halfScaleHeight = (int) (image.getHeight() / scale - currentHeight) >> 1;
			mImageRect.left = mImageRect.left - halfScaleWidth;
			mImageRect.right = mImageRect.right + halfScaleWidth;
			mImageRect.top = mImageRect.top - halfScaleHeight;
			mImageRect.bottom = mImageRect.bottom + halfScaleHeight;
			mScale = scale;
			invalidate();
		}

		/**
		 * The animated form records start and target scales and lets computScale step from the
		 * current mScale on each redraw over animationTime milliseconds.
		 */
		public void scaleTo(float scale, boolean animation) {
			if (animation) {
				lastTime = System.currentTimeMillis();
				this.animation = true;
				animationType = ANIMATION_TYPE_SCALE;
				fromScale = mScale;
				toScale = scale;
				invalidate();
			} else {
				scaleTo(scale);
			}
		}

		/**
		 * Resizes like scaleTo but splits the change by the fractions centerX and centerY, so the
		 * point at that fraction stays roughly in place. Example: 200 extra width with centerX
		 * 0.25 moves the left edge out by 50 and the right edge by 150.
		 */
		public void scaleT(float scale, float centerX, float centerY) {
			int currentWidth = mImageRect.width();
			int currentHeight = mImageRect.height();
			int scaleWidth = (int) (image.getWidth() / scale - currentWidth);
			int scaleHeight = (int) (image.getHeight() / scale - currentHeight);
			mImageRect.left = (int) (mImageRect.left - (centerX) * scaleWidth);
			mImageRect.right = (int) (mImageRect.right + (1.0f - centerX)
					* scaleWidth);
			mImageRect.top = (int) (mImageRect.top - (centerY)
					* scaleHeight);
			mImageRect.bottom = (int) (mImageRect.bottom + (1.0f - centerY)
					* scaleHeight);
			mScale = scale;
			invalidate();
		}

		/**
		 * Advances mScale linearly by elapsed real time, so the speed does not depend on frame
		 * rate. Example: 2 to 1 over 200 ms is -0.005 per ms, so a 16 ms gap gives 1.92. A step
		 * past toScale is clamped, the flag cleared and the snap-back into bounds requested.
		 */
		private void computScale() {
			float scalePerMills = (toScale - fromScale) / animationTime;
			long currentTime = System.currentTimeMillis();
			int passedTime = (int) (currentTime - lastTime);
			lastTime = currentTime;
			float currentScale = mScale + passedTime * scalePerMills;
			if (toScale > fromScale) {
				if (currentScale > toScale) {
					animation = false;
					currentScale = toScale;
					adjustImagePostion();
				}
			} else {
				if (currentScale < toScale) {
					animation = false;
					currentScale = toScale;
					adjustImagePostion();
				}
			}
			scaleTo(currentScale);
		}

		/**
		 * Applies the Scroller's position as a delta from the previously applied one, so the
		 * rectangle moves by the glide's own distance from wherever it was; a finished Scroller
		 * brings the image back within bounds.
		 */
		private void computFly() {
			if (mScroller.computeScrollOffset()) {
				int currentDistanceX = mScroller.getCurrX();
				int currentDistanceY = mScroller.getCurrY();
				moveBy(currentDistanceX - flyDistanceX, currentDistanceY
						- flyDistanceY);
				flyDistanceX = currentDistanceX;
				flyDistanceY = currentDistanceY;
			} else {
				animation = false;
				adjustImagePostion();
			}
		}

		private void playAnimation() {
			switch (animationType) {
			case ANIMATION_TYPE_SCALE:
				computScale();
				break;
			case ANIMATION_TYPE_TRANSLATE:
				break;
			case ANIMATION_TYPE_FLY:
				computFly();
				break;
			default:
				break;
			}
		}

		/**
		 * Finds the offset that keeps the image in place: a side smaller than the view is centred,
		 * a side larger than the view must cover it, so a gap at either edge is closed. Example:
		 * view width 400 and rect 50..850 give toX = -50.
		 */
		public void adjustImagePostion() {
			boolean needadjust = false;
			int toX = 0;
			int toY = 0;

			if (mImageRect.width() < mWidth) {
				if (mImageRect.centerX() != (mWidth >> 1)) {
					toX = (mWidth >> 1) - mImageRect.centerX();
					needadjust = true;
				}
			} else {
				if (mImageRect.left > 0) {
					toX = -mImageRect.left;
					needadjust = true;
				}
				if (mImageRect.right < mWidth) {
					toX = mWidth - mImageRect.right;
					needadjust = true;
				}
			}

			if (mImageRect.height() < mHeight) {
				if (mImageRect.centerY() != mHeight >> 1) {
					toY = (mHeight >> 1) - mImageRect.centerY();
					needadjust = true;
				}
			} else {
				if (mImageRect.top > 0) {
					toY = -mImageRect.top;
					needadjust = true;
				}
				if (mImageRect.bottom < mHeight) {
					toY = mHeight - mImageRect.bottom;
					needadjust = true;
				}
			}
			// Doubling cancels flyBy's halving, so the glide ends exactly toX, toY away, over as
			// many milliseconds as that offset's length.
			if (needadjust) {
				this.flyBy(toX << 1, toY << 1);
				invalidate();
			}
		}

	}

	private Image image;
	/**
	 * The measured view size, read in init(); zero until the first layout.
	 */
	private int mWidth;

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	/**
	 * Fits the new bitmap to the current mWidth and mHeight, so it belongs after isCanAdd() turns
	 * true; postInvalidate lets the call come from a non-UI thread.
	 */
	public void addImage(Bitmap image) {
		Image i = new Image(image);
		i.init(mWidth, mHeight);
		setImage(i);
		postInvalidate();

	}

	/**
	 * Runs on each layout, rebuilding the gesture detector and touch listener and re-reading the
	 * measured size.
	 */
	private void init() {

		gd = new GestureDetector(new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {

				// computScale clamps to exactly the target, so after an animation to 1 this
				// equality holds and the next tap goes back to the fitted size.
				if (image.getmScale() == 1) {
					image.scaleTo(image.bestScale, true);
					invalidate();
				} else {
					image.scaleTo(1, true);
				}
				return false;

			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// Flings under 400 pixels per second on both axes are ignored; faster ones glide
				// by half the velocity.
				if (Math.abs(velocityX) < 400 && Math.abs(velocityY) < 400) {
				} else {
					image.flyBy(velocityX, velocityY);
					invalidate();
				}
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
		mHeight = this.getMeasuredHeight();
		mWidth = this.getMeasuredWidth();
		this.setOnTouchListener(new OnTouchListener() {

			private float startTouchdistance;
			private float startX;
			private float startY;
			private float moveX;
			private float moveY;
			private boolean recoredDoubledTouch;
			private boolean moved;

			@SuppressLint("NewApi")
			public boolean onTouch(View v, MotionEvent event) {

				// Without an image nothing is consumed, so the event goes on to the view's own
				// handling.
				if (image == null) {
					return false;
				}
				// The detector sees each event first, so a tap or fling it recognises runs
				// alongside the drag and pinch handling below.
				gd.onTouchEvent(event);

				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_POINTER_DOWN:
					// A finger put back during a pinch measures the spread afresh on the next move.
					recoredDoubledTouch = false;
					break;
				// A new touch stops any running animation so the image stays under the finger, and
				// later drag positions are measured from here.
				case MotionEvent.ACTION_DOWN:
					image.setAnimation(false);
					startX = (int) event.getX();
					startY = (int) event.getY();
					moveX = 0;
					moveY = 0;
					break;
				// Lifting the last finger ends pinch mode and glides the image back within bounds.
				case MotionEvent.ACTION_UP:
					recoredDoubledTouch = false;
					image.adjustImagePostion();
					break;
				case MotionEvent.ACTION_MOVE:
					// A pinch changes the scale by the ratio of finger spread between consecutive
					// moves. Example: a spread of 100 then 120 gives 1.2, so mScale 2 becomes
					// about 1.667 and an 800-pixel bitmap shows about 480 wide.
					if (event.getPointerCount() == 2) {

						float distanceX = event.getX(0) - event.getX(1);
						float distanceY = event.getY(0) - event.getY(1);
						float currentTouchDistance = (float) Math.sqrt(Math
								.pow(distanceX, 2)
								+ Math.pow(distanceY, 2));
						if (!recoredDoubledTouch) {
							startTouchdistance = currentTouchDistance;
							recoredDoubledTouch = true;
						} else {
							float scale = Math.abs(currentTouchDistance)
									/ Math.abs(startTouchdistance);
							startTouchdistance = currentTouchDistance;
							image.scaleTo(image.getmScale() / scale);

						}
					} else {
						// Dragging applies the total movement since ACTION_DOWN minus what was
						// already applied. After a pinch, one remaining finger does not drag until
						// the next ACTION_UP, so lifting a finger causes no jump.
						if (!recoredDoubledTouch) {
							float currentMoveX = event.getX() - startX;
							float currentMoveY = event.getY() - startY;
							image.moveBy((int) (currentMoveX - moveX),
									(int) (currentMoveY - moveY));
							moveX = currentMoveX;
							moveY = currentMoveY;
						}
					}
					break;

				default:
					break;
				}
				// Each event is consumed while an image is present, so the rest of the gesture
				// keeps arriving here.
				return true;
			}
		});
	}

	/**
	 * Multiplies the current scale by the given factor, animated; a factor above 1 makes the
	 * picture smaller on screen.
	 */
	public void scaleTo(float scale) {
		if (image != null) {
			image.scaleTo(image.getmScale() * scale, true);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (image != null) {
			image.draw(canvas);
		}
	}

	private int mHeight;
	/**
	 * Set after the first layout; volatile so another thread polling isCanAdd() sees the change.
	 */
	private volatile boolean canAdd = false;

	public boolean isCanAdd() {
		return canAdd;
	}

	public void setCanAdd(boolean canAdd) {
		this.canAdd = canAdd;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Log.i("ImageViewer", "onLayout" + this.getMeasuredHeight());
		init();
		canAdd = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.i("ImageViewer", "onMeasure" + this.getMeasuredHeight());
	}

}
