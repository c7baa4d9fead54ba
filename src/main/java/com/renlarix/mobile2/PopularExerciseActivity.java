/*
 * Shows a server-hosted activity list page in a WebView and lets the user share the current page
 * through a bottom popup of share targets. On creation it POSTs the stored user id, and only after
 * that request succeeds does it load the list page into the WebView. Each finished page load
 * triggers a second POST to the same URL, and the returned HTML is scanned for the title and meta
 * values that the four share methods read from shared fields. Links ending in "apk" start a
 * background download, gated on the storage write permission. downLoadComplete later opens the
 * saved package file through a view intent.
 */
package com.renlarix.mobile2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.single.MyTypeFace;
import com.renlarix.mobile2.task.MyUpdateTask;
import com.renlarix.mobile2.utils.HiddenTopBar;
import com.renlarix.mobile2.utils.SecretKey;
import com.renlarix.mobile2.utils.StatusBarUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PopularExerciseActivity extends AppCompatActivity implements View.OnClickListener,MyUpdateTask.Complete {
    private RelativeLayout popular_back_rela,popular_close_rela;
    private TextView popular_back,popular_share;
    private WebView popular_webView;
    private String web_Url = "";
    private RequestParams params;
    private String TAG = "TAG";
    /**
     * Reused across page loads: cleared and refilled by each getHtmlItem call, so it only ever
     * holds the values of the most recently parsed page.
     */
    private Map<String, String> map;
    /**
     * Filled from the parsed page by getHtmlItem and read by every share method; they stay null
     * until the first page has finished loading and its HTML has been fetched.
     */
    private String title, shareurl, shareimg, description;
    private View popShare;
    //友盟分享
    private PopupWindow umShareWindow;
    private ShareAction umSahre;
    /**
     * A second inflation of the activity layout, never attached to the window, used only as the
     * anchor view passed to showAtLocation.
     */
    private View main;
    private ImageView ssdk_oks_classic_qq, ssdk_oks_classic_qzone, ssdk_oks_classic_wechat, ssdk_oks_classic_wechatmoments;
    private RelativeLayout share_cancel_rela;
    private TextView ssdk_oks_classic_qq_tv, ssdk_oks_classic_qzone_tv, ssdk_oks_classic_wechat_tv, ssdk_oks_classic_wechatmoments_tv, share_cancel;
    private RelativeLayout popular_share_black_bg;
    /**
     * Created lazily and reused; each completed download overwrites its data and type before it is
     * started.
     */
    private Intent openApkIntent;
    /**
     * Set to true by the first apk download request and not cleared anywhere in this activity, so
     * any later apk link only shows the toast.
     */
    private boolean isDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiddenTopBar.ImmerseBar(this);
        setContentView(R.layout.activity_popular_exercise);
        // 沉浸式状态栏  修改状态栏文字颜色
        StatusBarUtil.StatusBarLightMode(this);
        // setContentView must run first because initView looks up views in the inflated content.
        // initPopWindow builds the popup that the share button opens.
        initView();
        initPopWindow();
    }
    private void initPopWindow(){
        main = LayoutInflater.from(this).inflate(R.layout.activity_popular_exercise, null);
        popShare = LayoutInflater.from(this).inflate(R.layout.um_share_pop, null);
        umSahre = new ShareAction(this);
        // Full screen width and content height; combined with Gravity.BOTTOM in showPopWindow, the
        // panel sits along the bottom edge.
        umShareWindow = new PopupWindow(popShare, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popwindow进出动画
        umShareWindow.setAnimationStyle(R.style.AnimationStyle2);
        ssdk_oks_classic_qq = (ImageView) popShare.findViewById(R.id.ssdk_oks_classic_qq);
        ssdk_oks_classic_qzone = (ImageView) popShare.findViewById(R.id.ssdk_oks_classic_qzone);
        ssdk_oks_classic_wechat = (ImageView) popShare.findViewById(R.id.ssdk_oks_classic_wechat);
        ssdk_oks_classic_wechatmoments = (ImageView) popShare.findViewById(R.id.ssdk_oks_classic_wechatmoments);
        //文字说明
        ssdk_oks_classic_qq_tv = (TextView) popShare.findViewById(R.id.ssdk_oks_classic_qq_tv);
        ssdk_oks_classic_qzone_tv = (TextView) popShare.findViewById(R.id.ssdk_oks_classic_qzone_tv);
        ssdk_oks_classic_wechat_tv = (TextView) popShare.findViewById(R.id.ssdk_oks_classic_wechat_tv);
        ssdk_oks_classic_wechatmoments_tv = (TextView) popShare.findViewById(R.id.ssdk_oks_classic_wechatmoments_tv);
        share_cancel = (TextView) popShare.findViewById(R.id.share_cancel);
        //取消分享
        share_cancel_rela = (RelativeLayout) popShare.findViewById(R.id.share_cancel_rela);
        //注册监听
        ssdk_oks_classic_qq.setOnClickListener(this);
        ssdk_oks_classic_qzone.setOnClickListener(this);
        ssdk_oks_classic_wechat.setOnClickListener(this);
        ssdk_oks_classic_wechatmoments.setOnClickListener(this);
        ssdk_oks_classic_qq_tv.setOnClickListener(this);
        ssdk_oks_classic_qzone_tv.setOnClickListener(this);
        ssdk_oks_classic_wechat_tv.setOnClickListener(this);
        ssdk_oks_classic_wechatmoments_tv.setOnClickListener(this);
        share_cancel.setOnClickListener(this);
        share_cancel_rela.setOnClickListener(this);
    }

    private void initView() {
        popular_back_rela = (RelativeLayout) findViewById(R.id.popular_back_rela);
        popular_close_rela = (RelativeLayout) findViewById(R.id.popular_close_rela);
        popular_back = (TextView) findViewById(R.id.popular_back);
        popular_share = (TextView) findViewById(R.id.popular_share);
        popular_webView = (WebView) findViewById(R.id.popular_webView);
        // Routes link clicks, page-finished events and SSL errors through the inner client below
        // instead of the WebView defaults.
        popular_webView.setWebViewClient(new ExampleWebViewClient());
        WebSettings setting = popular_webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // 设置解码
        setting.setDefaultTextEncodingName("UTF-8");
        popular_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                PopularExerciseActivity.this.setTitle("Loading...");
                // Activity progress runs from 0 to 10000, so the WebView's 0–100 percentage is
                // scaled by 100; for example, 45 becomes 4500 and 100 becomes 10000.
                PopularExerciseActivity.this.setProgress(newProgress * 100);
                if (newProgress == 100) {
                    PopularExerciseActivity.this.setTitle(R.string.app_name);
                }
            }
        });

        popular_share_black_bg = (RelativeLayout) findViewById(R.id.popular_share_black_bg);
        popular_back.setTypeface(MyTypeFace.getIconfont(this));
        popular_share.setTypeface(MyTypeFace.getIconfont(this));
        popular_back_rela.setOnClickListener(this);
        popular_close_rela.setOnClickListener(this);
        popular_share.setOnClickListener(this);

        // Built only once, so the body parameter added below goes into the same params object that
        // the request sends.
        if (params == null) {
            params = new RequestParams(WebBean.PREFIX + "html/hd.php?a=list" + WebBean.LINK_TAG + SecretKey.getSecretKey(this));
        }
        SharedPreferences preferences = getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE);
        // Falls back to an empty uid when no user id has been saved under "userid".
        params.addBodyParameter("uid", preferences.getString("userid", ""));
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                // The first page load depends on this request succeeding; the response body is
                // only logged and the WebView loads the list URL rebuilt with a fresh secret key.
                popular_webView.loadUrl(WebBean.PREFIX + "html/hd.php?a=list" + WebBean.LINK_TAG + SecretKey.getSecretKey(PopularExerciseActivity.this));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void downLoadComplete(boolean isComplete,int type) {
        // Nothing happens when isComplete is false. Type 1 selects renlarix.apk and type 2 selects
        // artTools.apk in external storage root; downLoadTools and the permission callback both
        // create the task with 2.
        if (isComplete){
            if (openApkIntent== null){
                openApkIntent = new Intent();
            }
            // NEW_TASK plus ACTION_VIEW with the package-archive MIME type asks the system to open
            // the saved file as an installable package.
            openApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openApkIntent.setAction(Intent.ACTION_VIEW);
            if (type == 1){
                openApkIntent.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/renlarix.apk"), "application/vnd.android.package-archive");
            }else if (type == 2){
                openApkIntent.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/artTools.apk"), "application/vnd.android.package-archive");
            }
            startActivity(openApkIntent);
        }
    }

    /**
     * Handles link navigation inside the WebView, cancels loads whose certificate fails, and kicks
     * off share-data extraction after each page finishes.
     */
    private class ExampleWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时不继续加载
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "view: sadas///////////" + url);
            // Any URL containing "tel:" is not loaded into the WebView; every other URL is loaded
            // here, including apk links, which are then also downloaded.
            if (url.indexOf("tel:") < 0) {
                view.loadUrl(url);
            }
            // The check compares only the last three characters. For example, "tools.apk" gives
            // "apk" and triggers a download, while "tools.APK" does not.
            if (url.substring(url.length()-3,url.length()).equals("apk")){
                toolsUrl = url;
                downLoadTools(url);
            }
            Log.d(TAG, "shouldOverrideUrlLoading: "+url.substring(url.length()-4,url.length()));
            // Returning true tells the WebView this method has fully handled the navigation, so it
            // does not load the URL a second time.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Records the last finished URL so that getWebData fetches the same page again for its
            // raw HTML.
            web_Url = url;
            getWebData();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

    }

    /**
     * Holds the apk URL between downLoadTools and onRequestPermissionsResult, since the permission
     * callback gets no URL of its own.
     */
    private String toolsUrl = "";
    private void downLoadTools(String url) {
        // The first request sets isDown before the permission check, so taps made while the
        // permission dialog is showing also reach only the toast.
        if (isDown){
            Toast.makeText(this, "\u52a9\u624b\u5df2\u7ecf\u4e0b\u8f7d\u4e2d\u6216\u5df2\u4e0b\u8f7d\u5b8c\u6bd5", Toast.LENGTH_SHORT).show();
        }
        if (!isDown) {
            isDown = true;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 110 must match the check in onRequestPermissionsResult. The
                // download then starts there, using toolsUrl, once permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
            } else {
                Toast.makeText(this, "\u5f00\u59cb\u4e0b\u8f7d", Toast.LENGTH_SHORT).show();
                new MyUpdateTask(this, this, 2).execute(new String[]{url});
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request 110 starts the download. An empty result array, which can come
        // back when the request is interrupted, is skipped by the length check.
        if (requestCode == 110 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "\u5f00\u59cb\u4e0b\u8f7d", Toast.LENGTH_SHORT).show();
            new MyUpdateTask(this, this, 2).execute(new String[]{toolsUrl});

            Log.d("TAG", "\u8fdb\u6765\u4e86\u54175 ");
        }
    }

    @Override
    public void onClick(View view) {
        // Each share target has both an icon and a label that run the same share method, and three
        // different views close the popup.
        switch (view.getId()) {
            case R.id.popular_close_rela:
                this.finish();
                break;
            case R.id.popular_back_rela:
                // The back button in the page header walks back through WebView history first and
                // finishes the activity only when there is no history left.
                if (popular_webView.canGoBack()) {
                    popular_webView.goBack();
                } else {
                    this.finish();
                }
                break;
            case R.id.popular_share:
                showPopWindow();
                break;
            case R.id.popular_share_black_bg:
                closeUmengWindow();
                break;
            case R.id.ssdk_oks_classic_qq:
                //qq分享
                shareQQ();
                break;
            case R.id.ssdk_oks_classic_qq_tv:
                //qq分享
                shareQQ();
                break;
            case R.id.ssdk_oks_classic_qzone:
                //qq空间分享
                shareQZone();
                break;
            case R.id.ssdk_oks_classic_qzone_tv:
                //qq空间分享
                shareQZone();
                break;
            case R.id.ssdk_oks_classic_wechat:
                //微信分享
                shareWeiXin();
                break;
            case R.id.ssdk_oks_classic_wechat_tv:
                //微信分享

                shareWeiXin();
                break;
            case R.id.ssdk_oks_classic_wechatmoments:
                //微信朋友圈分享
                shareWeiXinFriends();
                break;
            case R.id.ssdk_oks_classic_wechatmoments_tv:
                //微信朋友圈分享
                shareWeiXinFriends();
                break;
            case R.id.share_cancel_rela:
                closeUmengWindow();
                break;
            case R.id.share_cancel:
                closeUmengWindow();
                break;
        }
    }

    private void showPopWindow() {
        popular_share_black_bg.setVisibility(View.VISIBLE);
        try {
            // showAtLocation can throw, for example while the activity window is not ready yet. In
            // that case the dim background is hidden again so the screen is not left covered.
            umShareWindow.showAtLocation(main, Gravity.BOTTOM, 0, 0);

        } catch (Exception e) {
            popular_share_black_bg.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the raw HTML of the URL last reported by onPageFinished, then passes it to
     * getHtmlItem. On error or cancel the share fields keep their previous values.
     */
    public void getWebData() {
        RequestParams params = new RequestParams(web_Url);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                getHtmlItem(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Parses the page with plain string splits instead of an HTML parser, then copies four keys
     * into the share fields. Keys missing from the page become null there.
     */
    private Map<String, String> getHtmlItem(String html) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.clear();
        // Takes the text between the first "<title>" and the next "</title>". For example,
        // "<title>Hi</title>" stores "Hi" under "title".
        String title1 = html.split("<title>")[1];
        String[] titles = title1.split("</title>");
        map.put("title", titles[0]);
        if (html.indexOf("<meta") != -1) {
            String[] metas = html.split("<meta");
            int metalength = metas.length;
            if (metalength > 1) {
                for (int i = 1; i < metalength; i++) {
                    // Only text up to the first ">" after each "<meta" is examined, and its first
                    // two quoted values become the key and the value, whatever the attribute names
                    // are.
                    String[] metasItems = metas[i].split(">");
                    int left1 = metasItems[0].indexOf("\"");//第一左引号
                    int right1 = metasItems[0].indexOf("\"", left1 + 1);//第一右引号
                    int left2 = metasItems[0].indexOf("\"", right1 + 1);//第二左引号
                    int right2 = metasItems[0].indexOf("\"", left2 + 1);//第二右引号
                    // Worked example: for ` name="shareimg" content="a.png"` the quotes fall at 6,
                    // 15, 25 and 31, so "shareimg" maps to "a.png". A value that is not quoted
                    // leaves an index at -1 and the tag is skipped, and the strict > 0 also skips
                    // a quote at index 0.
                    if (left1 > 0 && right1 > 0 && left2 > 0 && right2 > 0) {
                        String name = metasItems[0].substring(left1 + 1, right1);
                        String content = metasItems[0].substring(left2 + 1, right2);
                        if (name != null && content != null) {
                            map.put(name, content);
                        }
                    }

                }
            }

        }
        // A meta tag named "title" would overwrite the title taken from the title element, since
        // both use the same map key.
        title = map.get("title");
        shareurl = map.get("shareurl");
        shareimg = map.get("shareimg");
        description = map.get("description");

        return map;
    }


    /**
     * All four share methods send the same title, text, image and target URL taken from the last
     * parsed page, and they differ only in the platform constant. The popup is closed right after
     * the share is requested.
     */
    private void shareQQ() {
        umSahre.setPlatform(SHARE_MEDIA.QQ)
        .withTitle(title)
                .withText(description)
                .withMedia(new UMImage(this, shareimg))
                .withTargetUrl(shareurl)
                .share();
        closeUmengWindow();
        System.gc();
    }

    private void shareQZone() {
        umSahre.setPlatform(SHARE_MEDIA.QZONE)
                .withTitle(title)
                .withText(description)
                .withMedia(new UMImage(this, shareimg))
                .withTargetUrl(shareurl)
                .share();
        closeUmengWindow();
        System.gc();
    }

    private void shareWeiXin() {
        umSahre.setPlatform(SHARE_MEDIA.WEIXIN)
                .withTitle(title)
                .withText(description)
                .withMedia(new UMImage(this, shareimg))
                .withTargetUrl(shareurl)
                .share();
        closeUmengWindow();
        System.gc();
    }

    private void shareWeiXinFriends() {
        umSahre.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
        .withTitle(title)
                .withText(description)
                .withMedia(new UMImage(this, shareimg))
                .withTargetUrl(shareurl)
                .share();
        closeUmengWindow();
        System.gc();
    }

    /**
     * Back first closes an open share popup together with its dim background, then steps back
     * through WebView history, and only then falls through to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        //设置返回键执行逻辑
        if (umShareWindow.isShowing()) {
            umShareWindow.dismiss();
            popular_share_black_bg.setVisibility(View.GONE);
        } else {
            if (popular_webView.canGoBack()) {
                popular_webView.goBack();
            } else {
                super.onBackPressed();
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        popular_webView.destroy();
        popular_webView.removeAllViews();
    }

    /**
     * Safe to call when the popup is already closed, because the dim background is hidden in
     * either case.
     */
    private void closeUmengWindow() {
        if (umShareWindow.isShowing()) {
            umShareWindow.dismiss();
        }
        popular_share_black_bg.setVisibility(View.GONE);
    }
}
