/*
 * Holds one article's display fields; each is set and read back unchanged, and no field is checked
 * against or derived from another.
 */
package com.garravik.apps.literatureofclinicalmedicine.bean;

/**
 * One article; content is HTML.
 */
public class LiteratureContent {
	private String title;
	private String author;
	private String time;
	/**
	 * Kept as set; this class neither escapes nor parses the HTML.
	 */
	private String content;
	/**
	 * Plain int kept as set; nothing here keeps it in step with any list of comments.
	 */
	private int comment_count;
	/**
	 * Defaults to false, so an article shows as not collected unless setCollected(true) is called.
	 */
	private boolean collected;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public boolean getCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}
}
