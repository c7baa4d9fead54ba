/*
 * Holds eleven string values for one entry, nid through nishot, with no logic: the eleven-argument
 * constructor sets them all, the no-argument constructor leaves them null, and each getter and
 * setter reads or replaces one field.
 */
package com.renlarix.mobile2.bean;

public class InfoBean {

	private String nid;
	private String nishot;
	private String nscontent;
	private String npic;
	private String nre;
	private String nzan;
	private String nhit;
	private String naddtime;
	private String nauthor;
	private String nclass;
	private String nname;

	/**
	 * Parameter order is nid, nname, nclass, nauthor, naddtime, nhit, nzan, nre, npic, nscontent,
	 * nishot, almost the reverse of the field declarations; since every type is String, a call
	 * written in field order compiles and silently stores values in the wrong fields.
	 */
	public InfoBean(String nid, String nname, String nclass, String nauthor,
					String naddtime, String nhit, String nzan, String nre, String npic,
					String nscontent, String nishot) {
		super();
		this.nid = nid;
		this.nishot=nishot;
		this.nscontent = nscontent;
		this.npic = npic;
		this.nre = nre;
		this.nzan = nzan;
		this.nhit = nhit;
		this.naddtime = naddtime;
		this.nauthor = nauthor;
		this.nclass = nclass;
		this.nname = nname;

	}

	/**
	 * All fields start null, so each getter returns null until its matching setter runs.
	 */
	public InfoBean() {
		super();
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getNishot() {
		return nishot;
	}

	public void setNishot(String nishot) {
		this.nishot = nishot;
	}

	public String getNscontent() {
		return nscontent;
	}

	public void setNscontent(String nscontent) {
		this.nscontent = nscontent;
	}

	public String getNpic() {
		return npic;
	}

	public void setNpic(String npic) {
		this.npic = npic;
	}

	public String getNre() {
		return nre;
	}

	public void setNre(String nre) {
		this.nre = nre;
	}

	public String getNzan() {
		return nzan;
	}

	public void setNzan(String nzan) {
		this.nzan = nzan;
	}

	public String getNhit() {
		return nhit;
	}

	public void setNhit(String nhit) {
		this.nhit = nhit;
	}

	public String getNaddtime() {
		return naddtime;
	}

	public void setNaddtime(String naddtime) {
		this.naddtime = naddtime;
	}

	public String getNauthor() {
		return nauthor;
	}

	public void setNauthor(String nauthor) {
		this.nauthor = nauthor;
	}

	public String getNclass() {
		return nclass;
	}

	public void setNclass(String nclass) {
		this.nclass = nclass;
	}

	public String getNname() {
		return nname;
	}

	public void setNname(String nname) {
		this.nname = nname;
	}

}
