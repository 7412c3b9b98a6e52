/*
 * Feeds a grid of periodicals, each cell a cover image and name, plus one trailing footer cell
 * that pages in more data: drawing the footer with auto-loading on and nothing pending calls
 * onShowLast with TYPE_PERIODCAL_LIST and sets loading until the owner calls setLoading(false).
 * Covers come from an LRUBitMapManager cache, and a miss starts a load by URL and leaves the cell
 * blank.
 */
package com.garravik.apps.literatureofclinicalmedicine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelin.tools.LRUBitMapManager;
import com.garmelin.tools.OnShowLast;
import com.garravik.apps.literatureofclinicalmedicine.MainActivity;
import com.garravik.apps.literatureofclinicalmedicine.R;
import com.garravik.apps.literatureofclinicalmedicine.bean.periodicalinView;
import com.garravik.apps.literatureofclinicalmedicine.bean.periodicalinfor;

import java.util.List;

public class MyGrideViewAdapter extends BaseAdapter {	
	private List<periodicalinfor> list;
	private Context context;
	private LayoutInflater inflater;
	private LRUBitMapManager bitmapManager;
	private OnShowLast onShowLast;
	//是否开启自动加载
	private boolean autoLoading = true;
	//是否正在加载中。
	private boolean loading = false;
	//是否显示网络错误
	private  boolean  netError =false;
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
		this.notifyDataSetChanged();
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
	 * Nothing here changes it, so every paging request carries TYPE_PERIODCAL_LIST.
	 */
	private int type = TYPE_PERIODCAL_LIST;
	/**
	 * @return loading
	 */
	public boolean isLoading()
	{
		return loading;
	}

	public static final int TYPE_PERIODCAL_LIST = 3;
	

	public MyGrideViewAdapter(List<periodicalinfor> list, Context context){
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// init runs before the manager is built, and messageCode is set to
		// MainActivity.ACTION_IMAGE_LOADING_FINSHED; setHandler supplies the manager's handler.
		LRUBitMapManager.init(context);
		bitmapManager = new LRUBitMapManager(120, 160);
		bitmapManager.messageCode = MainActivity.ACTION_IMAGE_LOADING_FINSHED;
	}
	
	@Override
	public int getCount() {
		// A null list gives no cells at all; otherwise one extra for the footer, so 6 periodicals
		// give 7 cells.
		return list == null ? 0 : list.size() +1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int poistion, View contentView, ViewGroup parent) {
		periodicalinView piv = null;
		if(poistion==getCount()-1){
			if (netError)
			{
				contentView = inflater.inflate(R.layout.periodical_list_item_net_error, null);
				contentView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0)
					{
						// Sets loading before the request so the redraw shows the loading cell
						// instead of firing another request.
						if(onShowLast!=null){
							
							netError = false;
							autoLoading = true;
							loading = true;
							onShowLast.onShowLast(type);
							MyGrideViewAdapter.this.notifyDataSetChanged();
						}
					}
				});
			}
			else if(autoLoading){
				// loading stops repeated requests while the footer is redrawn during one fetch.
				if(loading){
					contentView = inflater.inflate(R.layout.periodical_list_item_loading, null);
				}else {
					contentView = inflater.inflate(R.layout.periodical_list_item_loading, null);
					if(onShowLast!=null){
						onShowLast.onShowLast(type);
					}
					loading = true;
				}
			}else {
				// With auto-loading off the footer shows the more view and requests nothing.
				contentView = inflater.inflate(R.layout.periodical_list_item_more, null);
			}
		}
		else {
			// Footer cells are never tagged, so they are not reused as periodical cells.
			if(contentView != null && contentView.getTag() != null) {
				piv =(periodicalinView) contentView.getTag();
			} else {
				piv = new periodicalinView();
				contentView = inflater.inflate(R.layout.periodical_list_item, null);
				piv.picture = (ImageView) contentView.findViewById(R.id.periodical_item_imageview);
				piv.name = (TextView) contentView.findViewById(R.id.periodical_item_textview1);
				contentView.setTag(piv);
			}
			periodicalinfor pi = list.get(poistion);
			Bitmap image = bitmapManager.getBitmap(pi.getFileName());
			// On a cache miss the image is cleared first so a recycled cell does not keep the
			// previous periodical's cover, then the load is requested by URL; the cache itself is
			// looked up by file name.
			if(image ==null){
				piv.picture.setImageBitmap(null);
				bitmapManager.loadImage( pi.getPicURL());
			}
			else {
				piv.picture.setImageBitmap(image);			
			}
			piv.name.setText(pi.getName());
			piv.ID=pi.getQid();
			piv.publics  = pi.getPublics();
	
		
		}
		return contentView;
	}
	public void setList(List periodicalList)
	{
		this.list = periodicalList;
		this.notifyDataSetChanged();
	}
	
	
	/**
	 * The handler goes to the bitmap manager rather than being kept here.
	 */
	public void setHandler(Handler handler){
		bitmapManager.handler = handler;
	}
	


	/**
	 * @param b 要设置的 loading
	 */
	public  void setLoading(boolean b)
	{
		// Neither this nor setAutoLoading redraws; setLoading(false) re-arms the footer for its
		// next request.
		loading = b;
	}

	/**
	 * @param b 要设置的 autoLoading
	 */
	public  void setAutoLoading(boolean b)
	{
		autoLoading =b;
	}
}
