/*
 * Shows a list of albums followed by one extra footer row that drives paging. The footer shows a
 * network-error view, a loading view or a no-more view, chosen from the netError, autoLoading and
 * loading flags. When the loading footer is built while no request is pending, the adapter calls
 * the OnShowLast callback with the current type and sets loading, so later redraws don't request
 * again until setLoading(false) is called. Album rows reuse views through a tag holder, and cover
 * images come from an LRU bitmap manager that is asked to download a missing image by URL.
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
import com.garravik.apps.literatureofclinicalmedicine.bean.AlbumInfor;
import com.garravik.apps.literatureofclinicalmedicine.bean.AlbumInforView;

import java.util.List;

public class AlbumListAdapter extends BaseAdapter
{
	/**
	 * Values for type; the current one is passed to onShowLast whenever more data is requested.
	 */
	public static final int TYPE_COLLECT_RECOMMEND = 8;
	public static final int TYPE_COLLECT_ALL = 9;
	/**
	 * When false, the footer shows the can-not-loading layout and never requests data.
	 */
	private boolean autoLoading = true;
	/**
	 * Set once a request is issued and cleared only through setLoading, so each load is requested
	 * once.
	 */
	private boolean loading;
	private int type = AlbumListAdapter.TYPE_COLLECT_RECOMMEND;
	private boolean netError = false;
	private LRUBitMapManager bitmapManager;
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type = type;
	}
	private Context context;
	private OnShowLast onShowLast;
	private LayoutInflater inflater;
	private List<AlbumInfor> list;

	public boolean isNetError()
	{
		return netError;
	}

	public void setNetError(boolean netError)
	{
		this.netError = netError;
		// Redraws so the footer switches between the error view and the loading view.
		notifyDataSetChanged();
	}

	public AlbumListAdapter(Context context, List<AlbumInfor> list)
	{
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		// The manager's static init runs before any instance is built.
		LRUBitMapManager.init(context);
		bitmapManager = new LRUBitMapManager(80,100);
		bitmapManager.messageCode = MainActivity.ACTION_IMAGE_COLLECTION_LOADING_FINSHED;
	}
	public void setHandler(Handler handler)
	{
		bitmapManager.handler = handler;
	}
	@Override
	public int getCount()
	{
		// One row more than the albums, for the footer; with 5 albums position 5 is the footer. A
		// null list gives 0 rows, so there is no footer and no request.
		return	list != null ? (list.size() + 1) : 0 ;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (position == getCount() - 1)
		{
			if (netError)
			{
				// Footer views are inflated fresh each time and never tagged, so they are not
				// reused as album rows.
				convertView = inflater.inflate(R.layout.neterror, null);
				convertView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						// A retry clears the error and marks loading before requesting, so the
						// redraw shows the loading footer without a second request.
						if (onShowLast != null)
						{
							netError = false;
							autoLoading = true;
							loading = true;
							onShowLast.onShowLast(type);
							notifyDataSetChanged();
						}
					}
				});
			} else
			{
				if (autoLoading)
				{
					if (loading)
					{
						convertView = inflater.inflate(R.layout.auto_loading, null);
					} else
					{
						convertView = inflater.inflate(R.layout.auto_loading, null);
						if (onShowLast != null)
							onShowLast.onShowLast(type);
						loading = true;
					}
				} else
				{
					convertView = inflater.inflate(R.layout.can_not_loading, null);
				}
			}
		} else
		{
			AlbumInforView aiv;
			// A recycled footer view has no tag, so the tag check keeps footers from being used as
			// album rows.
			if (convertView == null || convertView.getTag() == null)
			{
				aiv = new AlbumInforView();
				convertView = inflater.inflate(R.layout.list_album_list_item, null);
				aiv.pic = (ImageView) convertView.findViewById(R.id.list_album_list_item_pic);
				aiv.title = (TextView) convertView.findViewById(R.id.list_album_list_item_title);
				aiv.content = (TextView) convertView.findViewById(R.id.list_album_list_item_content);
				aiv.count = (TextView) convertView.findViewById(R.id.list_album_list_item_hahaha);
				convertView.setTag(aiv);
			}
			else
			{
				aiv = (AlbumInforView) convertView.getTag();
			}
			AlbumInfor ai = list.get(position);
			// Looks up the cached bitmap by file path; on a miss it starts a load by URL and sets
			// a null image meanwhile, which clears any old picture left on a recycled row.
			Bitmap b = bitmapManager.getBitmap(ai.getPicFilePath());
			if (b == null)
			{
				bitmapManager.loadImage(ai.getPicURL());
			}
			aiv.pic.setImageBitmap(b);
			aiv.title.setText(ai.getName());
			aiv.content.setText(ai.getDescription());
			aiv.count.setText("已有"+ai.getCount()+"人浏览");
			aiv.did = ai.getDid();
			aiv.publics = ai.getPublics();
		}
		return convertView;
	}

	public void setList(List allList)
	{
		this.list = allList;
		this.notifyDataSetChanged();
	}

	public void setLoading(boolean b)
	{
		this.loading = b;
	}
	public void setAutoLoading(boolean b)
	{
		this.autoLoading = b;
	}
	
	public OnShowLast getOnShowLast()
	{
		return onShowLast;
	}
	public void setOnShowLast(OnShowLast onShowLast)
	{
		this.onShowLast = onShowLast;
	}

}
