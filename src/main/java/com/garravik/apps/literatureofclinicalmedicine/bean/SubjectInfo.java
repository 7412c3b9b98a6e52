package com.garravik.apps.literatureofclinicalmedicine.bean;

/**
 * A subject; checked is nonzero when the user subscribed to it.
 */
public class SubjectInfo {
	private long type_id;
	private String type_name;
	private int checked;

	public long getType_id() {
		return type_id;
	}

	public void setType_id(long type_id) {
		this.type_id = type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}
}
