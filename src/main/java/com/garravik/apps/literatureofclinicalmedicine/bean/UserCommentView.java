/*
 * Holds a tid value with one row's icon and title text views and a comments LinearLayout.
 */
package com.garravik.apps.literatureofclinicalmedicine.bean;

import android.widget.LinearLayout;
import android.widget.TextView;

public class UserCommentView {
	public long tid;
	public TextView icon;
	public TextView title;
	public LinearLayout comments;
}
