package com.syrovio.paint.model;

/**
 * The logged-in user (Constants.mUser), filled by Gson from the "uinfo" of the login and edit
 * answers; the field names are the JSON keys.
 */
public class User {

	/**
	 * A key absent from uinfo leaves its field null. Any screen showing nickname, studio or
	 * headimg has to allow for that.
	 */
	private String id;
	private String username; // 登录名
	private String nickname; // 昵称
	private String headimg; // 头像文件id
	private String studio; // 所在画室
	private String belong; // 身份

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getStudio() {
		return studio;
	}

	public String getBelong() {
		return belong;
	}

}
