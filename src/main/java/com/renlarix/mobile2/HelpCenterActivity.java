/*
 * Shows a remote help page inside a WebView. onCreate makes the status bar translucent, sets the
 * layout, switches to dark status text, then initView wires the views and loads the page. Links
 * keep loading inside the same WebView, so its history grows, and onBackPressed walks back through
 * that history before leaving the screen. onDestroy releases the WebView.
 */
package com.renlarix.mobile2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.single.MyTypeFace;
import com.renlarix.mobile2.utils.HiddenTopBar;
import com.renlarix.mobile2.utils.SecretKey;
import com.renlarix.mobile2.utils.StatusBarUtil;

/**
 * Shows the help centre web page. Links open inside the WebView; back goes back in the page
 * history first, then closes the screen.
 */
public class HelpCenterActivity extends AppCompatActivity {
    private TextView help_back;
    private WebView help_webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags go on before setContentView; the dark-text flag below is applied after it.
        HiddenTopBar.ImmerseBar(this);
        setContentView(R.layout.activity_help_center);
        // 沉浸式状态栏  修改状态栏文字颜色
        StatusBarUtil.StatusBarLightMode(this);
        initView();
    }

    private void initView() {
        help_back = (TextView) findViewById(R.id.help_back);
        help_webView = (WebView) findViewById(R.id.help_webView);
        help_back.setTypeface(MyTypeFace.getIconfont(this));
        help_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing the URL elsewhere, which is what gives canGoBack a history to
                // walk.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings setting = help_webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // 设置解码
        setting.setDefaultTextEncodingName("UTF-8");
        // Built the same way as HttpUtils.getWebUrl: prefix, page path, link tag and the saved
        // key; when no key is saved, string concatenation writes the text null.
        help_webView.loadUrl(WebBean.PREFIX + WebBean.HELP_CENTER + WebBean.LINK_TAG + SecretKey.getSecretKey(this));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Only the back container's id is handled, and it reuses the history-first back logic.
            case R.id.help_back_rela:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (help_webView.canGoBack()) {
            help_webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's resources once the activity is destroyed; the WebView must not be
        // used after this.
        help_webView.destroy();
    }
}
