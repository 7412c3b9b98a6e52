/*
 * Pairs a check box with the text view that names one subject in a list row.
 */
package com.garravik.apps.literatureofclinicalmedicine.bean;

import android.widget.CheckBox;
import android.widget.TextView;

public class SubjectItemView {
	public CheckBox checkbox;
	public TextView name;
}
