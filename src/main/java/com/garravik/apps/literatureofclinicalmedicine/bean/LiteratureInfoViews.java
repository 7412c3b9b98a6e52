package com.garravik.apps.literatureofclinicalmedicine.bean;

import android.widget.TextView;

/**
 * Row views of a literature list item, kept as its tag.
 */
public class LiteratureInfoViews {
	public TextView title;
	public TextView time;
	public TextView periodical;
	public long id;
	public int publics;

	public void setTitle(TextView title) {
		this.title = title;
	}

	public void setTime(TextView time) {
		this.time = time;
	}

	public void setPeriodical(TextView periodical) {
		this.periodical = periodical;
	}
}
