/*
 * Carries a search response as two lists. text holds LiteratureInfor entries, and qkwx holds per
 * entries, each with an id, name, state, description and picture URL. Setting a per's picture URL
 * also fills in its fileName.
 */
package com.garravik.apps.literatureofclinicalmedicine.bean;

import com.garmelin.tools.ToMD5;

import java.util.List;

public class SearchResult {
	/**
	 * LiteratureInfor entries from the response; null until setText is called or the field is
	 * assigned.
	 */
	public List<LiteratureInfor> text;
	/**
	 * Entries of the inner per type; null until setQkwx is called or the field is assigned.
	 */
	public List<per> qkwx;

	/**
	 * Non-static inner class, so each instance is bound to an enclosing SearchResult and must be
	 * created through one, as in result.new doc().
	 */
	public class doc {
		private long text_id;
		private String text_title;
		private String text_content;

		public long getText_id() {
			return text_id;
		}

		public void setText_id(long text_id) {
			this.text_id = text_id;
		}

		public String getText_content() {
			return text_content;
		}

		public void setText_content(String text_content) {
			this.text_content = text_content;
		}

		public String getText_title() {
			return text_title;
		}

		public void setText_title(String text_title) {
			this.text_title = text_title;
		}
	}

	/**
	 * Also a non-static inner class, so code outside must create it through an enclosing
	 * SearchResult, as in result.new per().
	 */
	public class per {
		private int qkwx_state;
		private long pkwx_id;
		private String qkwx_name;
		private String picURL;
		private String description;
		private String fileName;

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getPicURL() {
			return picURL;
		}

		/**
		 * Also sets fileName from ToMD5.MD5 of the URL. If that call throws, the trace is printed
		 * and fileName keeps its previous value, which is null on a fresh object.
		 */
		public void setPicURL(String picURL) {
			this.picURL = picURL;
			try {
				this.fileName = ToMD5.MD5(picURL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public int getQkwx_state() {
			return qkwx_state;
		}

		public void setQkwx_state(int qkwx_state) {
			this.qkwx_state = qkwx_state;
		}

		public long getPkwx_id() {
			return pkwx_id;
		}

		public void setPkwx_id(long pkwx_id) {
			this.pkwx_id = pkwx_id;
		}

		public String getQkwx_name() {
			return qkwx_name;
		}

		public void setQkwx_name(String qkwx_name) {
			this.qkwx_name = qkwx_name;
		}

	}

	public List<LiteratureInfor> getText() {
		return text;
	}

	public void setText(List<LiteratureInfor> text) {
		this.text = text;
	}

	public List<per> getQkwx() {
		return qkwx;
	}

	public void setQkwx(List<per> qkwx) {
		this.qkwx = qkwx;
	}
}
