/*
 * Holds one periodical row's ID, its picture and name views, and a publics value that starts at 1.
 */
package com.garravik.apps.literatureofclinicalmedicine.bean;

import android.widget.ImageView;
import android.widget.TextView;

public class periodicalinView {
	public long ID;
	public ImageView picture;
	public TextView name;
	public int publics = 1;
}
