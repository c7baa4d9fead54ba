/*
 * Holds three strings and a list of strings as plain data, set by constructors or setters and
 * returned by getters with no checks.
 */
package com.renlarix.mobile2.bean;

import java.util.List;

public class DanmuBean {

	private String zan;
	private String textnum;
	private String online;
	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	private List<String> list;

	/**
	 * Keeps the caller's list reference, not a copy, so later edits to that list show through
	 * getList.
	 */
	public DanmuBean(String zan, String textnum,String online,List<String> list){
		this.zan=zan;
		this.textnum=textnum;
		this.online=online;
		this.list=list;
	}
	
	
	
	/**
	 * Leaves list null until setList runs.
	 */
	public DanmuBean(String zan, String textnum, String online) {
		super();
		this.zan = zan;
		this.textnum = textnum;
		this.online = online;
	}



	public DanmuBean() {
		super();
	}

	public String getZan() {
		return zan;
	}

	public void setZan(String zan) {
		this.zan = zan;
	}

	public String getTextnum() {
		return textnum;
	}

	public void setTextnum(String textnum) {
		this.textnum = textnum;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}
	
	
}
