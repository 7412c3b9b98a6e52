/*
 * Plain holder for one comment's fields, with a getter and setter for each field and no checks or
 * conversion between them.
 */
package com.garravik.apps.literatureofclinicalmedicine.bean;

/**
 * A comment on a literature; state 1 marks the current user's own.
 */
public class CommentsInfor {
	/**
	 * int defaults to 0, so a comment whose state is never set is not marked as the user's own.
	 */
	private int state;
	private String author;
	private String hospital;
	/**
	 * Text kept exactly as set; nothing here parses or formats it.
	 */
	private String time;
	private String comment;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
