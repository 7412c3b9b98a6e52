/*
 * Holds one album's did, name, description, item count, publics value and picture URL. It also
 * keeps a picture file path that is worked out again each time the URL is set.
 */
package com.garravik.apps.literatureofclinicalmedicine.bean;

import com.garmelin.tools.ToMD5;

public class AlbumInfor {
	private int publics = 1;
	private long did;
	private String name;
	private String Description;
	private String picURL;
	private long count;
	private String picFilePath;

	public int getPublics() {
		return publics;
	}

	public void setPublics(int publics) {
		this.publics = publics;
	}

	public long getDid() {
		return did;
	}

	public void setDid(long did) {
		this.did = did;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getPicURL() {
		return picURL;
	}

	/**
	 * Also overwrites picFilePath with ToMD5.MD5 of the URL. If that call throws, the raw URL is
	 * stored instead, so picFilePath is set either way. A later setPicFilePath call replaces this
	 * value.
	 */
	public void setPicURL(String picURL) {
		this.picURL = picURL;
		try {
			picFilePath = ToMD5.MD5(picURL);
		} catch (Exception e) {
			e.printStackTrace();
			picFilePath = picURL;
		}
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public String getPicFilePath() {
		return picFilePath;
	}

	public void setPicFilePath(String picFilePath) {
		this.picFilePath = picFilePath;
	}

}
