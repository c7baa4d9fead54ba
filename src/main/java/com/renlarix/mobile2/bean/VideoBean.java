/*
 * Holds thirteen string values for one video entry, vid through vishot, filled by the
 * thirteen-argument constructor or by setters after the no-argument one, and read back through
 * getters without any conversion.
 */
package com.renlarix.mobile2.bean;

public class VideoBean {
	private String vauthor;

	public String getVauthor() {
		return vauthor;
	}

	public void setVauthor(String vauthor) {
		this.vauthor = vauthor;
	}

	/**
	 * Parameters run vid, vname, vauthor and on to vishot, unlike the fields, where vauthor is
	 * declared first and apart; all are Strings, so a swapped pair still compiles and stores
	 * values in the wrong fields.
	 */
	public VideoBean(String vid, String vname, String vauthor, String vclass, String vaddtime,
			String vtime, String vhit, String vzan, String vre, String vpic,String vurl,
			String vsynopsis,String vishot) {
		super();
		this.vid = vid;
		this.vname = vname;
		this.vauthor = vauthor;
		this.vclass = vclass;
		this.vaddtime = vaddtime;
		this.vtime = vtime;
		this.vhit = vhit;
		this.vzan = vzan;
		this.vre = vre;
		this.vpic = vpic;
		this.vurl = vurl;
		this.vsynopsis = vsynopsis;
		this.vishot = vishot;
	}
	/**
	 * Declared below the constructor that assigns them; Java lets a constructor use fields
	 * declared later in the class.
	 */
	private String vid;
	 private String vname;
	 private String vclass;
	 private String vaddtime;
	 private String vtime;
	 private String vhit;
	 private String vzan;
	 private String vre;
	 private String vpic;
	 private String vurl;
	 private String vsynopsis;
	 private String vishot;
	/**
	 * All thirteen fields stay null after this constructor until setters fill them.
	 */
	public VideoBean() {
		super();
	}
	public String getVid() {
		return vid;
	}
	public void setVid(String vid) {
		this.vid = vid;
	}
	public String getVname() {
		return vname;
	}
	public void setVname(String vname) {
		this.vname = vname;
	}
	public String getVclass() {
		return vclass;
	}
	public void setVclass(String vclass) {
		this.vclass = vclass;
	}
	public String getVaddtime() {
		return vaddtime;
	}
	public void setVaddtime(String vaddtime) {
		this.vaddtime = vaddtime;
	}
	public String getVtime() {
		return vtime;
	}
	public void setVtime(String vtime) {
		this.vtime = vtime;
	}
	public String getVhit() {
		return vhit;
	}
	public void setVhit(String vhit) {
		this.vhit = vhit;
	}
	public String getVzan() {
		return vzan;
	}
	public void setVzan(String vzan) {
		this.vzan = vzan;
	}
	public String getVre() {
		return vre;
	}
	public void setVre(String vre) {
		this.vre = vre;
	}
	public String getVpic() {
		return vpic;
	}
	public void setVpic(String vpic) {
		this.vpic = vpic;
	}
	public String getVurl() {
		return vurl;
	}
	public void setVurl(String vurl) {
		this.vurl = vurl;
	}
	public String getVsynopsis() {
		return vsynopsis;
	}
	public void setVsynopsis(String vsynopsis) {
		this.vsynopsis = vsynopsis;
	}

	public String getVishot() {
		return vishot;
	}

	public void setVishot(String vishot) {
		this.vishot = vishot;
	}
}
