/*
 * Feeds a ListView with literature rows plus a trailing footer row that drives paging, and in
 * home-page mode a leading banner row. getCount and getView share one layout rule: in
 * TYPE_HOME_PAGE the banner sits at position 0, list items at 1..n and the footer at n+1; every
 * other type has items at 0..n-1 and the footer at n. When the footer is drawn with auto-loading
 * on and no load pending, getView calls onShowLast with the current type and sets loading, so the
 * owner must fetch the next page, update the list and call setLoading(false) before another
 * request can fire. The banner is built once, by getView or addChiledToBanner, and kept in
 * myFlipper with the flipper, the dot indicator and a Timer that auto-advances it.
 */
package com.garravik.apps.literatureofclinicalmedicine.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmelin.tools.OnShowLast;
import com.garravik.apps.literatureofclinicalmedicine.R;
import com.garravik.apps.literatureofclinicalmedicine.ShowLiteratureActivity;
import com.garravik.apps.literatureofclinicalmedicine.ShowPeriodicalContentActivity;
import com.garravik.apps.literatureofclinicalmedicine.bean.BannerInfor;
import com.garravik.apps.literatureofclinicalmedicine.bean.LiteratureInfoViews;
import com.garravik.apps.literatureofclinicalmedicine.bean.LiteratureInfor;
import com.garravik.apps.literatureofclinicalmedicine.widget.LinearLayoutFlipper;
import com.garravik.apps.literatureofclinicalmedicine.widget.PointLayout;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomePagePeriodicalListAdapter extends BaseAdapter
{
	/**
	 * type starts at 0, which is TYPE_HOME_PAGE, yet autoLoading starts true; setType is what
	 * applies the per-mode defaults, so call it after construction.
	 */
	public HomePagePeriodicalListAdapter(List<LiteratureInfor> list,
			Context context)
	{
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * The type constants are passed unchanged to onShowLast so the listener can tell which list
	 * needs its next page; only TYPE_HOME_PAGE changes the row layout.
	 */
	public static final int TYPE_HOME_PAGE = 0;

	public static final int TYPE_WEARELOOKING = 1;

	public static final int TYPE_LITERATURE_LIST = 2;

	public static final int TYPE_WEARELOOKING_MORE = 5;

	public static final int TYPE_LITERATURE_LIST_MORE = 6;
	
	public static final int TYPE_PERIODCAL_LIST_MORE = 7;

	//list
	private List<LiteratureInfor> list;

	/**
	 * Entry i is opened when flipper child i is showing, because a tap reads the index selected on
	 * the dot indicator.
	 */
	private List<BannerInfor> bannerList;

	private LayoutInflater inflater;

	//条目类型
	private int type;

	//是否开启自动加载
	private boolean autoLoading = true;

	//是否正在加载中。
	private boolean loading = false;

	//是否显示网络错误
	private boolean netError = false;

	private OnShowLast onShowLast;

	private Handler handler;
	
	private Timer timer;
	
	private Context context;
	
	private PointLayout points;
	
	
	/**
	 * @return handler
	 */
	public Handler getHandler()
	{
		return handler;
	}

	/**
	 * @param handler 要设置的 handler
	 */
	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	/**
	 * @return bannerList
	 */
	public List<BannerInfor> getBannerList()
	{
		return bannerList;
	}

	/**
	 * @param bannerList 要设置的 bannerList
	 */
	public void setBannerList(List<BannerInfor> bannerList)
	{
		this.bannerList = bannerList;
	}

	/**
	 * @return autoLoading
	 */
	public boolean isAutoLoading()
	{
		return autoLoading;
	}

	/**
	 * @param autoLoading 要设置的 autoLoading
	 */
	public void setAutoLoading(boolean autoLoading)
	{
		this.autoLoading = autoLoading;
	}

	/**
	 * @return netError
	 */
	public boolean isNetError()
	{
		return netError;
	}

	/**
	 * @param netError 要设置的 netError
	 */
	public void setNetError(boolean netError)
	{
		this.netError = netError;
		// Redraws at once so the footer switches between the error view and the loading view.
		this.notifyDataSetChanged();
	}

	/**
	 * @return loading
	 */
	public boolean isLoading()
	{
		return loading;
	}

	/**
	 * @param loading 要设置的 loading
	 */
	public void setLoading(boolean loading)
	{
		// Does not redraw; clearing it lets the next footer draw request another page.
		this.loading = loading;
	}

	/**
	 * @return onShowLast
	 */
	public OnShowLast getOnShowLast()
	{
		return onShowLast;
	}

	/**
	 * @param onShowLast 要设置的 onShowLast
	 */
	public void setOnShowLast(OnShowLast onShowLast)
	{
		this.onShowLast = onShowLast;
	}

	/**
	 * @return list
	 */
	public List<LiteratureInfor> getList()
	{
		return list;
	}

	/**
	 * @param list 要设置的 list
	 */
	public void setList(List<LiteratureInfor> list)
	{
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Example: ten items in home-page mode give 12 rows (banner, ten items, footer), in any
		// other mode 11. A null list gives 0, so not even the footer or banner shows.
		int count = 0;

		switch (type) {
			case TYPE_HOME_PAGE:
				if (list != null)
				{
					count = list.size() + 2;
				}
				break;
			default:
				if (list != null)
				{
					count = list.size() + 1;
				}
				break;
		}

		return count;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * @return type
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * @param type 要设置的 type
	 */
	public void setType(int type)
	{
		this.type = type;
		// Home page shows the can-not-load footer by default; other modes reset to auto-loading
		// with no request pending, so the first footer draw fetches.
		if(type == TYPE_HOME_PAGE)
		{
			autoLoading =false;
		}
		else
		{
			autoLoading = true;
			loading = false;
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = null;
		// The last row is the footer in every mode; it is inflated fresh each time and never
		// tagged, so the item branches below never reuse it.
		if (position == getCount() - 1)
		{
			if (netError)
			{
				convertView = inflater.inflate(R.layout.neterror, null);
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						// Retry only works once a listener is set. loading is set true before the
						// call so the redraw shows the spinner without the footer firing a second
						// request.
						if (onShowLast != null)
						{
							netError = false;
							autoLoading = true;
							loading = true;
							onShowLast.onShowLast(type);
							HomePagePeriodicalListAdapter.this.notifyDataSetChanged();
						}
					}
				});
				view = convertView;

			}
			else if (autoLoading)
			{
				// loading guards against repeated requests, since the ListView may draw the footer
				// many times while one page is in flight.
				if (loading)
				{
					convertView = inflater.inflate(R.layout.auto_loading, null);
					view = convertView;
				}
				else
				{
					convertView = inflater.inflate(R.layout.auto_loading, null);
					if (onShowLast != null)
					{
						onShowLast.onShowLast(type);
					}
					loading = true;
					view = convertView;
				}

			}
			else
			{
				// With auto-loading off the footer shows the can-not-load view and requests
				// nothing.
				convertView = inflater.inflate(R.layout.can_not_loading, null);
				view = convertView;
			}

		}
		else
		{

			switch (type) {
				case TYPE_HOME_PAGE:
					if(position==0)
					{
						// Row 0 ignores convertView and returns the single cached banner, so the
						// banner keeps its children, selection and timer across redraws.
						if (myFlipper!=null)
						{
							view = myFlipper;
						}
						else 
						{
							convertView = inflater.inflate(R.layout.fly_pictures, null);
							myFlipper = convertView;
							View.OnTouchListener linstener = new View.OnTouchListener()
							{
								
								@Override
								public boolean onTouch(View v, MotionEvent event)
								{
									if(event.getAction()==MotionEvent.ACTION_UP)
									{
										// A tap opens the entry behind the currently selected dot;
										// with no banner data the tap is just consumed.
										if(bannerList==null)return true;
										BannerInfor bi = bannerList.get(points.getSelect());
										if(bi==null)return true;
										// Banner type picks the target: 0 opens b_content as a
										// URI, 1 and 2 open periodical content with type 0 or 1, 3
										// opens a literature entry; for 1 to 3, b_content must
										// parse as a long or Long.parseLong throws.
										switch (bi.getType()) {
										case 0:
											Uri uri = Uri.parse(bi.getB_content());
										    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										    // NEW_TASK is needed because the adapter's context
										    // need not be an Activity.
										    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);
											break;
										case 1:
											intent = new Intent(context, ShowPeriodicalContentActivity.class);
											intent.putExtra("ID", Long.parseLong(bi.getB_content()));
											intent.putExtra("type", 0);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);
											break;
										case 2:
											intent = new Intent(context, ShowPeriodicalContentActivity.class);
											intent.putExtra("ID", Long.parseLong(bi.getB_content()));
											intent.putExtra("type", 1);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);
											break;
										case 3:
											intent = new Intent(context, ShowLiteratureActivity.class);
											intent.putExtra("id", Long.parseLong(bi.getB_content()));
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);
											break;
										default:
											break;
										}
									}
									// Touching restarts auto-advance with a 10 s first delay so
									// the banner does not flip right after the user interacts; a
									// cancelled Timer cannot be rescheduled, hence the new one.
									if(event.getAction()==MotionEvent.ACTION_DOWN){
										timer.cancel();
										timer = new Timer();
										timer.scheduleAtFixedRate(new TimerTask()
										{
											@Override
											public void run()
											{
												// Runs on the Timer's own thread, not the UI thread,
												// and advances only when the flipper holds more than
												// two children.
												if(flipper.getChildCount()>2){
													flipper.postShowNext();
													flipper.postInvalidate();
												}	
											}
										}, 10000, 4000);
									}
									// Returning true consumes every event, which keeps ACTION_UP
									// coming to this listener after ACTION_DOWN.
									return true;
								}
							};
							flipper = (LinearLayoutFlipper) myFlipper.findViewById(R.id.view_homepage_banner);
							// getView adds one placeholder picture so the banner is not empty
							// before real pictures arrive; addChiledToBanner does not add it.
							View child = inflater.inflate(R.layout.fly_picture, null);
							flipper.addView(child);
							flipper.setOnTouchListener(linstener);

							flipper.setOnChanged(new LinearLayoutFlipper.onViewChanged()
							{
								
								@Override
								public void onViewCHanged(int mWhich)
								{
									// Keeps the dot indicator in step with the flipper, since the
									// tap handler reads its selection.
									points.setSelect(mWhich);									
								}
							});
							points=(PointLayout) myFlipper.findViewById(R.id.view_homepage_banner_point);
							points.setSelect(0);
							points.setCount(1) ;
							//设置定时刷新.
							timer = new Timer();
							// First flip 4 s after the banner is built, then every 4 s.
							timer.scheduleAtFixedRate(new TimerTask()
							{
								
								@Override
								public void run()
								{
									//这里更新界面，一次一个
									if(flipper.getChildCount()>2)flipper.postShowNext();
									
								}
							}, 4000, 4000);
							view = convertView;
							}
						}
					else
					{
						LiteratureInfoViews liv;
						// A recycled footer or banner has no tag, so it is not reused as an item
						// row; a fresh item view is inflated and its holder stored as the tag.
						if (convertView == null || convertView.getTag() == null)
						{
							liv = new LiteratureInfoViews();
							convertView = inflater.inflate(R.layout.list_homepagelist_item, null);
							liv.setTitle((TextView) convertView.findViewById(R.id.list_homepagelis_item_title));
							liv.setTime((TextView) convertView.findViewById(R.id.list_homepagelis_item_time));
							liv.setPeriodical((TextView) convertView.findViewById(R.id.list_homepagelis_item_periodical));
						
							convertView.setTag(liv);
						}
						else
						{
							liv = (LiteratureInfoViews) convertView.getTag();
						}
						
						// Positions shift by one because the banner takes row 0: row 1 shows list
						// item 0.
						LiteratureInfor infor = list.get(position-1);
						liv.title.setText(infor.getTitle());
						liv.time.setText(infor.getTime());
						liv.periodical.setText(infor.getAuthor());
						// id and publics are stored only on the holder, which is reachable through
						// the row view's tag.
						liv.id = infor.getTid();
						liv.publics = infor.getPublics();
						view =  convertView;
					}
					break;
				default:
					LiteratureInfoViews liv;
					if (convertView == null || convertView.getTag() == null)
					{
						liv = new LiteratureInfoViews();
						convertView = inflater.inflate(R.layout.list_homepagelist_item, null);
						liv.setTitle((TextView) convertView.findViewById(R.id.list_homepagelis_item_title));
						liv.setTime((TextView) convertView.findViewById(R.id.list_homepagelis_item_time));
						liv.setPeriodical((TextView) convertView.findViewById(R.id.list_homepagelis_item_periodical));
						convertView.setTag(liv);
					}
					else
					{
						liv = (LiteratureInfoViews) convertView.getTag();
					}
					// Without a banner, positions map straight to list indices.
					LiteratureInfor infor = list.get(position);
					liv.title.setText(infor.getTitle());
					liv.time.setText(infor.getTime());
					liv.periodical.setText(infor.getAuthor());
					liv.id = infor.getTid();
					liv.publics = infor.getPublics();
					view =  convertView;
					break;
			}

		}
		
		
		return view;
	}

	/**
	 * Acts only in home-page mode once the banner exists, passing the call to the banner flipper's
	 * adjustView.
	 */
	public void adjustFlyper()
	{
		if(type==TYPE_HOME_PAGE&&myFlipper!=null)
		{
			LinearLayoutFlipper llf=(LinearLayoutFlipper) myFlipper.findViewById(R.id.view_homepage_banner);
			llf.adjustView();
		}		
	}

	private LinearLayoutFlipper flipper;

	private View myFlipper;

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		// Cancels auto-advance if the adapter is ever collected; cancelTimer is the explicit
		// route.
		timer.cancel();
	}

	/**
	 * Stops the banner's auto-advance. The timer's thread holds this adapter, so it is never
	 * collected while the timer runs: the screen showing the banner calls this when it is
	 * destroyed.
	 */
	public void cancelTimer()
	{
		if(timer!=null)
			timer.cancel();
	}
	
	/**
	 * Clears the pictures only; the dot count is set again by the next addChiledToBanner.
	 */
	public void removeChildFromBanner()
	{
		if(flipper!=null){
			flipper.removeAllViews();
		}
	}

	/**
	 * Adds a view to the banner, creating the banner first if needed.
	 * @param child
	 */
	public void addChiledToBanner(View child)
	{
		// Builds the same banner as getView row 0 when the list has not drawn it yet, so pictures
		// can arrive before the banner row is shown; either path leaves myFlipper set and the
		// other reuses it.
		if(myFlipper==null){
			myFlipper = inflater.inflate(R.layout.fly_pictures, null);
			View.OnTouchListener linstener = new View.OnTouchListener()
			{
				
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction()==MotionEvent.ACTION_UP)
					{
						if(bannerList==null)return true;
						BannerInfor bi = bannerList.get(points.getSelect());
						if(bi==null)return true;
						switch (bi.getType()) {
						case 0:
							Uri uri = Uri.parse(bi.getB_content());
						    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							break;
						case 1:
							intent = new Intent(context, ShowPeriodicalContentActivity.class);
							intent.putExtra("ID", Long.parseLong(bi.getB_content()));
							intent.putExtra("type", 0);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							break;
						case 2:
							intent = new Intent(context, ShowPeriodicalContentActivity.class);
							intent.putExtra("ID", Long.parseLong(bi.getB_content()));
							intent.putExtra("type", 1);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							break;
						case 3:
							intent = new Intent(context, ShowLiteratureActivity.class);
							intent.putExtra("id", Long.parseLong(bi.getB_content()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							break;
						default:
							break;
						}
					}
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						timer.cancel();
						timer = new Timer();
						timer.scheduleAtFixedRate(new TimerTask()
						{
							@Override
							public void run()
							{
								if(flipper.getChildCount()>2){
									flipper.postShowNext();
									flipper.postInvalidate();
								}	
							}
						}, 10000, 4000);
					}
					return true;
				}
			};
			flipper = (LinearLayoutFlipper) myFlipper.findViewById(R.id.view_homepage_banner);
			flipper.setOnTouchListener(linstener);
			flipper.setOnChanged(new LinearLayoutFlipper.onViewChanged()
			{
				
				@Override
				public void onViewCHanged(int mWhich)
				{
					points.setSelect(mWhich);									
				}
			});
			points=(PointLayout) myFlipper.findViewById(R.id.view_homepage_banner_point);
			points.setSelect(0);
			points.setCount(1) ;
			//设置定时刷新.
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask()
			{
				
				@Override
				public void run()
				{
					//这里更新界面，一次一个
					if(flipper.getChildCount()>2)flipper.postShowNext();
					
				}
			}, 4000, 4000);
		}
		flipper.addView(child);
		// The dot count follows the child count; after getView's placeholder plus two pictures
		// that is 3, the point where auto-advance starts.
		points.setCount(flipper.getChildCount());
		flipper.invalidate();
	}

}
