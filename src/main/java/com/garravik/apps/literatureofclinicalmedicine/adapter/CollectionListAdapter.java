/*
 * Extends BaseAdapter but reports zero rows and returns no views, so a list bound to it shows
 * nothing. The constructor only sets up a BitmapManager with a size of 30 and the
 * collection-loading message code, and setHandler stores a handler on that manager.
 */
package com.garravik.apps.literatureofclinicalmedicine.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garmelin.tools.BitmapManager;
import com.garravik.apps.literatureofclinicalmedicine.MainActivity;

import java.util.List;

public class CollectionListAdapter extends BaseAdapter
{
	private Context context;
	private List<String> list;
	private BitmapManager bitmapManager;

	public CollectionListAdapter(Context context, List<String> list)
	{
		this.context = context;
		this.list = list;
		bitmapManager = new BitmapManager();
		bitmapManager.size = 30;
		bitmapManager.messageCode = MainActivity.ACTION_IMAGE_COLLECTION_LOADING_FINSHED;
	}

	public void setHandler(Handler handler)
	{
		bitmapManager.handler = handler;
	}

	@Override
	public int getCount()
	{
		return 0;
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
		return null;
	}
}
