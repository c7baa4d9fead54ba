/*
 * Carries seventeen string values for one entry, romid through online, with no parsing or checks:
 * times, amounts and counts all stay Strings as given. Objects are filled either all at once by
 * the seventeen-argument constructor or field by field through setters after the no-argument
 * constructor, and getters return each value unchanged.
 */
package com.renlarix.mobile2.bean;

public class LiveBean {
	private String romid;
	private String userid;
	private String romname;
	private String startime;
	private String duration;
	private String status;
	private String romimg;
	private String addtime;
	private String livestartime;
	/**
	 * Held as text, so any arithmetic needs the caller to parse it first and to handle a null or
	 * non-numeric value there.
	 */
	private String money;
	private String vurl;
	private String zan;
	private String username;
	private String userheadimg;
	private String userphone;
	private String direction;
	private String online;

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}



	/**
	 * Every parameter is a String, so the compiler cannot catch two swapped arguments; callers
	 * must match this order, which equals the field declaration order from romid through online.
	 */
	public LiveBean(String romid, String userid, String romname,
			String startime, String duration, String status, String romimg,
			String addtime, String livestartime, String money, String vurl,
			String zan, String username, String userheadimg, String userphone,
			String direction, String online) {
		super();
		this.romid = romid;
		this.userid = userid;
		this.romname = romname;
		this.startime = startime;
		this.duration = duration;
		this.status = status;
		this.romimg = romimg;
		this.addtime = addtime;
		this.livestartime = livestartime;
		this.money = money;
		this.vurl = vurl;
		this.zan = zan;
		this.username = username;
		this.userheadimg = userheadimg;
		this.userphone = userphone;
		this.direction = direction;
		this.online = online;
	}

	/**
	 * Leaves all seventeen fields null until setters run, so getters return null for anything not
	 * set.
	 */
	public LiveBean() {
		super();
	}

	public String getZan() {
		return zan;
	}

	public void setZan(String zan) {
		this.zan = zan;
	}

	public String getRomid() {
		return romid;
	}

	public void setRomid(String romid) {
		this.romid = romid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getRomname() {
		return romname;
	}

	public void setRomname(String romname) {
		this.romname = romname;
	}

	public String getStartime() {
		return startime;
	}

	public void setStartime(String startime) {
		this.startime = startime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRomimg() {
		return romimg;
	}

	public void setRomimg(String romimg) {
		this.romimg = romimg;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getLivestartime() {
		return livestartime;
	}

	public void setLivestartime(String livestartime) {
		this.livestartime = livestartime;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getVurl() {
		return vurl;
	}

	public void setVurl(String vurl) {
		this.vurl = vurl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserheadimg() {
		return userheadimg;
	}

	public void setUserheadimg(String userheadimg) {
		this.userheadimg = userheadimg;
	}

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

}
