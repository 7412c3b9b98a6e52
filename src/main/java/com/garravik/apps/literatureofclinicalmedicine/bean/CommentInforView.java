/*
 * Holds the five text views that one comment row shows: floor, time, author, comeFrom and content.
 */
package com.garravik.apps.literatureofclinicalmedicine.bean;

import android.widget.TextView;

public class CommentInforView {
	public TextView floor;
	public TextView time;
	public TextView author;
	public TextView comeFrom;
	public TextView content;
}
