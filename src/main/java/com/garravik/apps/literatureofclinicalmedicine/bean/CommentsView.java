/*
 * Pairs a tid value with the comment and time text views of one row.
 */
package com.garravik.apps.literatureofclinicalmedicine.bean;

import android.widget.TextView;

public class CommentsView {
	public long tid;
	public TextView comment;
	public TextView time;
}
