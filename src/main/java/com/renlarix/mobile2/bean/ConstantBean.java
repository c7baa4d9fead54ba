/*
 * Declares only public static final int constants, so each is a compile-time value that works as a
 * switch case label and is copied into every class that reads it; changing one means recompiling
 * those classes.
 */
package com.renlarix.mobile2.bean;

public class ConstantBean {
	
	public static final int GET_KEY_FROM_WEB=100;
	public static final int GET_NEWEST_DATA=200;
	public static final int GET_VERSION_FROM_WEB=200;
	public static final int GET_HOT_FOCUS_DATA=500;
	public static final int GET_VERSION_INTRODUCE_FROM_WEB=300;
	public static final int GET_VERSION_DOWNLOAD_FROM_WEB=400;
	
	public static final int SEND_MG_CODE=798;
	
	public static final int NO_NETWORK_TOAST=404;
	public static final int NO_NETWORK_REFRESH=404;
	
	public static final int ALWAYS_MOVE=1000;
	public static final int SUSPEND_ALWAYS_MOVE=6000;

}
