/*
 * Shows comments followed by one footer row that uses the same paging scheme as the album list,
 * but without a network-error state. When the loading footer is first built, the adapter calls the
 * OnShowLast callback once with type 0 and sets loading, which stays set until setLoading(false).
 * Each comment row shows a floor number equal to its position plus one. Rows for comments whose
 * state is 1 get the "me" background and white author and hospital text, and all others get the
 * "other" background and black text.
 */
package com.garravik.apps.literatureofclinicalmedicine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmelin.tools.OnShowLast;
import com.garravik.apps.literatureofclinicalmedicine.R;
import com.garravik.apps.literatureofclinicalmedicine.bean.CommentInforView;
import com.garravik.apps.literatureofclinicalmedicine.bean.CommentsInfor;

import java.util.List;

public class CommentListAdapter extends BaseAdapter
{
	/**
	 * Only stored and returned here; it plays no part in how rows are drawn.
	 */
	private int state;
	private OnShowLast onShowLast;
	private boolean autoLoading = true;
	private boolean loading;
	/**
	 * Never changed here, so every request passes 0.
	 */
	private int type = 0;
	
	private List<CommentsInfor> list;
	private Context context;
	private LayoutInflater inflater;
	public CommentListAdapter(List<CommentsInfor> list, Context context)
	{
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public OnShowLast getOnShowLast()
	{
		return onShowLast;
	}

	public void setOnShowLast(OnShowLast onShowLast)
	{
		this.onShowLast = onShowLast;
	}

	public boolean isAutoLoading()
	{
		return autoLoading;
	}

	/**
	 * Redraws so the footer switches between the loading layout and the can-not-loading layout.
	 */
	public void setAutoLoading(boolean autoLoading)
	{
		this.autoLoading = autoLoading;
		notifyDataSetChanged();
	}

	public boolean isLoading()
	{
		return loading;
	}

	/**
	 * Does not redraw; the setList call that brings new data refreshes the list.
	 */
	public void setLoading(boolean loading)
	{
		this.loading = loading;
	}
	
	
	public List<CommentsInfor> getList()
	{
		return list;
	}

	public void setList(List<CommentsInfor> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// An empty list still yields one footer row, but a null list yields none, so no request is
		// made.
		return list == null ? 0 : list.size() + 1;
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
	public View getView(int poistion, View v, ViewGroup parent)
	{
		if(poistion == getCount() -1)
		{
			if (autoLoading)
			{
				if (loading)
				{
					// 正在加载中..
					v = inflater
							.inflate(R.layout.auto_loading, null);
				} else
				{
					// 自动加载 且第一次请求数据 
					v = inflater
							.inflate(R.layout.auto_loading, null);
					// Loading is marked even when no callback is set, which stops further attempts
					// until it is reset.
					if (onShowLast != null)
						onShowLast.onShowLast(type);
					loading = true;
				}
			} else
			{
				// 不允许自动加载
				v = inflater
						.inflate(R.layout.can_not_loading, null);
			}
		}
		else
		{
			CommentInforView civ;
			if(v == null || v.getTag() == null)
			{
				v = inflater.inflate(R.layout.list_comment_item, null);
				civ = new CommentInforView();
				civ.floor = (TextView) v.findViewById(R.id.list_comment_item_floor);
				civ.author = (TextView) v.findViewById(R.id.list_comment_item_user_name);
				civ.comeFrom = (TextView) v.findViewById(R.id.list_comment_item_come_from);
				civ.content = (TextView) v.findViewById(R.id.list_comment_item_content);
				civ.time = (TextView) v.findViewById(R.id.list_comment_item_time);
			}
			else
			{
				civ = (CommentInforView) v.getTag();
			}
			CommentsInfor ci = list.get(poistion);
			// Each branch sets both the background and the text colours, so a row never keeps
			// styling from an earlier comment.
			if(ci.getState()==1)
			{
				v.setBackgroundResource(R.drawable.list_comment_item_background_me);
				civ.author.setTextColor(0xffffffff);
				civ.comeFrom.setTextColor(0xffffffff);
			}
			else
			{
				v.setBackgroundResource(R.drawable.list_comment_item_background_other);
				civ.author.setTextColor(0xff000000);
				civ.comeFrom.setTextColor(0xff000000);
			}
			civ.author.setText(ci.getAuthor());
			civ.comeFrom.setText(ci.getHospital());
			civ.time.setText(ci.getTime());
			// Position 0 shows floor "1".
			civ.floor.setText(String.valueOf(poistion+1));
			civ.content.setText(ci.getComment());
		}
		return v;
	}

}
