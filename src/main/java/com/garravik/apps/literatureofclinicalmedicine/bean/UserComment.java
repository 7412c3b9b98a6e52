/*
 * Groups one literature, by tid and title, with a list of Comments entries; getComments returns
 * null only after setComments(null).
 */
package com.garravik.apps.literatureofclinicalmedicine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A literature with the current user's comments on it; comments starts empty.
 */
public class UserComment {
	private long tid;
	private String title;
	private List<Comments> comments = new ArrayList<Comments>();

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

	public List<Comments> getComments() {
		return comments;
	}

	/**
	 * Stores the caller's list reference itself, so later changes the caller makes to that list
	 * show through getComments.
	 */
	public void setComments(List<Comments> comments) {
		this.comments = comments;
	}

	/**
	 * Static, so it can be built without a UserComment; mid and comment are public fields, while
	 * comment_time goes through accessors.
	 */
	public static class Comments {
		public long mid;
		public String comment;
		private String comment_time;

		public String getComment_time() {
			return comment_time;
		}

		public void setComment_time(String comment_time) {
			this.comment_time = comment_time;
		}
	}
}
