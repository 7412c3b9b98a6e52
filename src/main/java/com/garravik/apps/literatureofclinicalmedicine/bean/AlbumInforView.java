/*
 * Groups one album row's image and three text views with its did and a publics value that starts
 * at 1.
 */
package com.garravik.apps.literatureofclinicalmedicine.bean;

import android.widget.ImageView;
import android.widget.TextView;

public class AlbumInforView {
	public int publics = 1;
	public long did;
	public ImageView pic;
	public TextView title;
	public TextView content;
	public TextView count;
}
