package com.garravik.apps.literatureofclinicalmedicine.bean;

/**
 * 用户信息类
 * 
 * 
 */
public class UserInfor {
	/**
	 * 评论次数
	 */
	public int comment_count;
	/**
	 * 收藏次数
	 */
	public int collect_count;
	/**
	 * 密码
	 */
	public String password;
}
