/*
 * Holds one row's id, its int state and its views: the pTtitle/pIcon pair, the wTitle/wIcon pair,
 * a describe text, and the mClass, wen and per views.
 */
package com.garravik.apps.literatureofclinicalmedicine.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PerView {
	public long id;
	public TextView pTtitle;
	public TextView wTitle;
	public TextView describe;
	public ImageView pIcon;
	public ImageView wIcon;
	public View mClass;
	public View wen;
	public View per;

	public int state;
}
