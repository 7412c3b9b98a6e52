/*
 * Describes one periodical by qid, name, a publics value (default 1) and a picture URL. Setting
 * the URL fills in fileName, while picFilePath changes only through its own setter.
 */
package com.garravik.apps.literatureofclinicalmedicine.bean;

import android.content.Context;
import android.os.Handler;

import com.garmelin.tools.ToMD5;

public class periodicalinfor {
	private int publics = 1;
	private String picURL;
	private String picFilePath;
	private String fileName;
	private String name;
	private long qid;
	private Context context;
	/**
	 * Static, so every instance shares one Handler, and it stays null until something assigns it.
	 */
	public static Handler handler;

	public int getPublics() {
		return publics;
	}

	public void setPublics(int publics) {
		this.publics = publics;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getQid() {
		return qid;
	}

	public void setQid(long qid) {
		this.qid = qid;
	}

	public String getPicURL() {
		return picURL;
	}

	/**
	 * Sets fileName to ToMD5.MD5 of the URL, or to the raw URL if that call throws. fileName has
	 * no setter, so this is the only place it is set.
	 */
	public void setPicURL(String picURL) {
		this.picURL = picURL;
		try {
			fileName = ToMD5.MD5(picURL);
		} catch (Exception e) {
			e.printStackTrace();
			fileName = picURL;
		}
	}

	public String getPicFilePath() {
		return picFilePath;
	}

	public void setPicFilePath(String picFilePath) {
		this.picFilePath = picFilePath;
	}

	public String getFileName() {
		return fileName;
	}

}
