package com.garravik.apps.literatureofclinicalmedicine.bean;

import android.graphics.Bitmap;

/**
 * Home banner. type 0 opens b_content as a URL; 1, 2 and 3 read it as a periodical, subject or
 * literature id. image is the loaded picture, not part of the JSON.
 */
public class BannerInfor {
	private String title;
	private String pic_url;
	private int type;
	private String b_content;
	private Bitmap image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getB_content() {
		return b_content;
	}

	public void setB_content(String b_content) {
		this.b_content = b_content;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
