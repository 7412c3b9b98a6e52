/*
 * Holds one document row's mClass view, its title, periodical and time views, its id, and a
 * publics value that starts at 1.
 */
package com.garravik.apps.literatureofclinicalmedicine.bean;

import android.view.View;
import android.widget.TextView;

public class DocView {
	public View mClass;
	public TextView title;
	public TextView periodical;
	public TextView time;
	public long id;
	public int publics = 1;
}
