/*
 * Plain holder for one list row, with a getter and setter per field and no validation.
 */
package com.garravik.apps.literatureofclinicalmedicine.bean;

/**
 * Literature list row; publics starts at 1 (open to guests) until set otherwise.
 */
public class LiteratureInfor {
	/**
	 * Zero until setTid is called, since a long field defaults to 0.
	 */
	private long tid;
	private String title;
	private String author;
	private String time;
	private int publics = 1;

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getPublics() {
		return publics;
	}

	/**
	 * Any int is accepted, including 0 or negatives; no range is enforced.
	 */
	public void setPublics(int publics) {
		this.publics = publics;
	}
}
