/*
 * Collects references to thirty-one Android views: nine RelativeLayouts, fourteen TextViews, an
 * ImageView, a WebView, two plain Views, a Button, an EditText, a ScrollView and a
 * ListViewForScrollView, so code can hand them around as one object. Instances come two ways:
 * getInstance lazily makes one shared object whose fields start null and are filled through
 * setters, while the public constructor fills every field at once in a separate object that
 * getInstance never returns. Getters hand back the stored reference and setters replace it;
 * nothing here finds, inflates or checks the views.
 */
package com.renlarix.mobile2.bean;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlarix.mobile2.view.ListViewForScrollView;

/**
 * 一些组件
 */

public class InfoDetailView {

	/**
	 * Stays null until the first getInstance call; views later stored on the shared object through
	 * setters remain reachable from this static field until a setter replaces them.
	 */
	private static InfoDetailView infoDetailView=null;

	/**
	 * Private, so the no-argument path to an instance is only getInstance; it sets nothing,
	 * leaving every view field null.
	 */
	private InfoDetailView(){

	}

	/**
	 * Builds the shared object on the first call and returns that same object on every later call.
	 * The null check and the assignment take no lock, so this assumes all calls come from one
	 * thread.
	 */
	public static InfoDetailView getInstance(){
		if(infoDetailView==null){
			infoDetailView=new InfoDetailView();
		}
		return infoDetailView;
	}

	/**
	 * Fills every field in one call, in a new object separate from the shared one. The nine
	 * RelativeLayout and fourteen TextView parameters each share a type, so swapping two of them
	 * still compiles; pass them in exactly the declared order. Button and EditText are TextView
	 * subclasses and every widget is a View, so the compiler also accepts those in a wrong slot.
	 */
	public InfoDetailView(RelativeLayout back_rela, RelativeLayout info_detail_share_black_bg, RelativeLayout rootView, RelativeLayout newest_detail_common_rela, RelativeLayout related_comment_left, RelativeLayout related_comment_right, RelativeLayout related_comment_fly_rela, RelativeLayout newest_detail_black_bg, RelativeLayout share_cancel_rela, TextView new_detail_back, TextView news_detail_title, TextView news_detail_nauthor, TextView new_detail_time, TextView newest_detail_footer_tv, TextView newest_detail_header_ic, TextView newest_detail_header_tv, TextView write_common_tag, TextView related_comment, TextView newest_detail_share, TextView newest_detail_zan_ic, TextView newest_detail_zan_tv, TextView newest_detail_comment_ic, TextView newest_detail_comment_tv, ImageView newest_detail_empty_view, WebView webView, View lv_header, View lv_footer, Button info_ac_button, EditText newest_detail_editText, ScrollView newest_detail_scrollView, ListViewForScrollView newest_detail_listView) {
		this.back_rela = back_rela;
		this.info_detail_share_black_bg = info_detail_share_black_bg;
		this.rootView = rootView;
		this.newest_detail_common_rela = newest_detail_common_rela;
		this.related_comment_left = related_comment_left;
		this.related_comment_right = related_comment_right;
		this.related_comment_fly_rela = related_comment_fly_rela;
		this.newest_detail_black_bg = newest_detail_black_bg;
		this.share_cancel_rela = share_cancel_rela;
		this.new_detail_back = new_detail_back;
		this.news_detail_title = news_detail_title;
		this.news_detail_nauthor = news_detail_nauthor;
		this.new_detail_time = new_detail_time;
		this.newest_detail_footer_tv = newest_detail_footer_tv;
		this.newest_detail_header_ic = newest_detail_header_ic;
		this.newest_detail_header_tv = newest_detail_header_tv;
		this.write_common_tag = write_common_tag;
		this.related_comment = related_comment;
		this.newest_detail_share = newest_detail_share;
		this.newest_detail_zan_ic = newest_detail_zan_ic;
		this.newest_detail_zan_tv = newest_detail_zan_tv;
		this.newest_detail_comment_ic = newest_detail_comment_ic;
		this.newest_detail_comment_tv = newest_detail_comment_tv;
		this.newest_detail_empty_view = newest_detail_empty_view;
		// The parameter is the lowercase webView while the field is named WebView like its type;
		// this.WebView names the field.
		this.WebView = webView;
		this.lv_header = lv_header;
		this.lv_footer = lv_footer;
		this.info_ac_button = info_ac_button;
		this.newest_detail_editText = newest_detail_editText;
		this.newest_detail_scrollView = newest_detail_scrollView;
		this.newest_detail_listView = newest_detail_listView;
	}

	/**
	 * Returns the stored reference as is, which on the shared object is null until the setter
	 * runs; every getter below behaves the same way.
	 */
	public ListViewForScrollView getNewest_detail_listView() {
		return newest_detail_listView;
	}

	/**
	 * Replaces the reference without checking it, so passing null simply clears the slot; every
	 * setter below works the same way.
	 */
	public void setNewest_detail_listView(ListViewForScrollView newest_detail_listView) {
		this.newest_detail_listView = newest_detail_listView;
	}

	public RelativeLayout getBack_rela() {
		return back_rela;
	}

	public void setBack_rela(RelativeLayout back_rela) {
		this.back_rela = back_rela;
	}

	public RelativeLayout getInfo_detail_share_black_bg() {
		return info_detail_share_black_bg;
	}

	public void setInfo_detail_share_black_bg(
			RelativeLayout info_detail_share_black_bg) {
		this.info_detail_share_black_bg = info_detail_share_black_bg;
	}

	public RelativeLayout getRootView() {
		return rootView;
	}

	public void setRootView(RelativeLayout rootView) {
		this.rootView = rootView;
	}

	public RelativeLayout getNewest_detail_common_rela() {
		return newest_detail_common_rela;
	}

	public void setNewest_detail_common_rela(
			RelativeLayout newest_detail_common_rela) {
		this.newest_detail_common_rela = newest_detail_common_rela;
	}

	public RelativeLayout getRelated_comment_left() {
		return related_comment_left;
	}

	public void setRelated_comment_left(RelativeLayout related_comment_left) {
		this.related_comment_left = related_comment_left;
	}

	public RelativeLayout getRelated_comment_right() {
		return related_comment_right;
	}

	public void setRelated_comment_right(RelativeLayout related_comment_right) {
		this.related_comment_right = related_comment_right;
	}

	public RelativeLayout getRelated_comment_fly_rela() {
		return related_comment_fly_rela;
	}

	public void setRelated_comment_fly_rela(
			RelativeLayout related_comment_fly_rela) {
		this.related_comment_fly_rela = related_comment_fly_rela;
	}

	public RelativeLayout getNewest_detail_black_bg() {
		return newest_detail_black_bg;
	}

	public void setNewest_detail_black_bg(RelativeLayout newest_detail_black_bg) {
		this.newest_detail_black_bg = newest_detail_black_bg;
	}

	public RelativeLayout getShare_cancel_rela() {
		return share_cancel_rela;
	}

	public void setShare_cancel_rela(RelativeLayout share_cancel_rela) {
		this.share_cancel_rela = share_cancel_rela;
	}

	public TextView getNew_detail_back() {
		return new_detail_back;
	}

	public void setNew_detail_back(TextView new_detail_back) {
		this.new_detail_back = new_detail_back;
	}

	public TextView getNews_detail_title() {
		return news_detail_title;
	}

	public void setNews_detail_title(TextView news_detail_title) {
		this.news_detail_title = news_detail_title;
	}

	public TextView getNews_detail_nauthor() {
		return news_detail_nauthor;
	}

	public void setNews_detail_nauthor(TextView news_detail_nauthor) {
		this.news_detail_nauthor = news_detail_nauthor;
	}

	public TextView getNew_detail_time() {
		return new_detail_time;
	}

	public void setNew_detail_time(TextView new_detail_time) {
		this.new_detail_time = new_detail_time;
	}

	public TextView getNewest_detail_footer_tv() {
		return newest_detail_footer_tv;
	}

	public void setNewest_detail_footer_tv(TextView newest_detail_footer_tv) {
		this.newest_detail_footer_tv = newest_detail_footer_tv;
	}

	public TextView getNewest_detail_header_ic() {
		return newest_detail_header_ic;
	}

	public void setNewest_detail_header_ic(TextView newest_detail_header_ic) {
		this.newest_detail_header_ic = newest_detail_header_ic;
	}

	public TextView getNewest_detail_header_tv() {
		return newest_detail_header_tv;
	}

	public void setNewest_detail_header_tv(TextView newest_detail_header_tv) {
		this.newest_detail_header_tv = newest_detail_header_tv;
	}

	public TextView getWrite_common_tag() {
		return write_common_tag;
	}

	public void setWrite_common_tag(TextView write_common_tag) {
		this.write_common_tag = write_common_tag;
	}

	public TextView getRelated_comment() {
		return related_comment;
	}

	public void setRelated_comment(TextView related_comment) {
		this.related_comment = related_comment;
	}

	public TextView getNewest_detail_share() {
		return newest_detail_share;
	}

	public void setNewest_detail_share(TextView newest_detail_share) {
		this.newest_detail_share = newest_detail_share;
	}

	public TextView getNewest_detail_zan_ic() {
		return newest_detail_zan_ic;
	}

	public void setNewest_detail_zan_ic(TextView newest_detail_zan_ic) {
		this.newest_detail_zan_ic = newest_detail_zan_ic;
	}

	public TextView getNewest_detail_zan_tv() {
		return newest_detail_zan_tv;
	}

	public void setNewest_detail_zan_tv(TextView newest_detail_zan_tv) {
		this.newest_detail_zan_tv = newest_detail_zan_tv;
	}

	public TextView getNewest_detail_comment_ic() {
		return newest_detail_comment_ic;
	}

	public void setNewest_detail_comment_ic(TextView newest_detail_comment_ic) {
		this.newest_detail_comment_ic = newest_detail_comment_ic;
	}

	public TextView getNewest_detail_comment_tv() {
		return newest_detail_comment_tv;
	}

	public void setNewest_detail_comment_tv(TextView newest_detail_comment_tv) {
		this.newest_detail_comment_tv = newest_detail_comment_tv;
	}

	public ImageView getNewest_detail_empty_view() {
		return newest_detail_empty_view;
	}

	public void setNewest_detail_empty_view(ImageView newest_detail_empty_view) {
		this.newest_detail_empty_view = newest_detail_empty_view;
	}

	/**
	 * Here WebView is the field, not the class: when a simple name could mean a variable or a
	 * type, Java picks the variable, so this returns the stored view.
	 */
	public WebView getWebView() {
		return WebView;
	}

	/**
	 * Assigns the field named WebView from the lowercase parameter; renaming the parameter to
	 * WebView would make this assign the parameter to itself, and renaming only the field would
	 * leave WebView meaning the type and fail to compile.
	 */
	public void setWebView(WebView webView) {
		WebView = webView;
	}

	/**
	 * Typed as plain View, so any view subclass can be stored as lv_header or lv_footer; this
	 * holder does not attach it to any list.
	 */
	public View getLv_header() {
		return lv_header;
	}

	public void setLv_header(View lv_header) {
		this.lv_header = lv_header;
	}

	public View getLv_footer() {
		return lv_footer;
	}

	public void setLv_footer(View lv_footer) {
		this.lv_footer = lv_footer;
	}

	public Button getInfo_ac_button() {
		return info_ac_button;
	}

	public void setInfo_ac_button(Button info_ac_button) {
		this.info_ac_button = info_ac_button;
	}

	public EditText getNewest_detail_editText() {
		return newest_detail_editText;
	}

	public void setNewest_detail_editText(EditText newest_detail_editText) {
		this.newest_detail_editText = newest_detail_editText;
	}

	public ScrollView getNewest_detail_scrollView() {
		return newest_detail_scrollView;
	}

	public void setNewest_detail_scrollView(ScrollView newest_detail_scrollView) {
		this.newest_detail_scrollView = newest_detail_scrollView;
	}

	/**
	 * Fields are declared after the methods that use them, which Java allows; in the shared object
	 * each one starts null.
	 */
	private RelativeLayout back_rela; // 返回
	private RelativeLayout info_detail_share_black_bg; // 底层阴影
	private RelativeLayout rootView;
	private RelativeLayout newest_detail_common_rela; // 写评论
	private RelativeLayout related_comment_left; // 发评论
	private RelativeLayout related_comment_right; // 发评论
	private RelativeLayout related_comment_fly_rela; // 飞碟效果
	private RelativeLayout newest_detail_black_bg;
	private RelativeLayout share_cancel_rela;

	private TextView new_detail_back;
	private TextView news_detail_title;
	private TextView news_detail_nauthor;
	private TextView new_detail_time;
	private TextView newest_detail_footer_tv; // 没有更多评论
	private TextView newest_detail_header_ic;
	private TextView newest_detail_header_tv;
	private TextView write_common_tag;
	private TextView related_comment;
	private TextView newest_detail_share;
	private TextView newest_detail_zan_ic;
	private TextView newest_detail_zan_tv;
	private TextView newest_detail_comment_ic;
	private TextView newest_detail_comment_tv;

	private ImageView newest_detail_empty_view; // 空

	/**
	 * Named the same as its type; inside this class the bare name WebView in an expression always
	 * resolves to this field.
	 */
	private WebView WebView;

	private View lv_header;
	private View lv_footer;

	private Button info_ac_button; // 发评论按钮

	private EditText newest_detail_editText;

	/**
	 * The only field whose type comes from this app's own view package rather than the Android
	 * framework.
	 */
	private ListViewForScrollView newest_detail_listView;

	private ScrollView newest_detail_scrollView; // 滚动

}
