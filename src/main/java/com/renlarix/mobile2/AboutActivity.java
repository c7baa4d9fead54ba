/*
 * Shows the about screen: a back icon, a version label and an indented introduction text. onCreate
 * registers the activity with MyApplication when checkActivity allows it, applies the Huawei
 * layout adjustment and a light, translucent status bar, then fills the views through initView.
 * Any click sent to onClick closes the screen.
 */
package com.renlarix.mobile2;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlarix.mobile2.app.MyApplication;
import com.renlarix.mobile2.single.MyTypeFace;
import com.renlarix.mobile2.utils.HuaWeiPhone;
import com.renlarix.mobile2.utils.StatusBarUtil;
import com.renlarix.mobile2.utils.Version;

public class AboutActivity extends AppCompatActivity {

    TextView about_detail_back, about_us_introduce, version_code;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        if (MyApplication.checkActivity(this)) {

            MyApplication.setActivity(this);

        }


        //华为手机适配
        View baseView = findViewById(R.id.about_rootView);
        HuaWeiPhone.huaWeiSet(baseView, this);

        //状态栏设为亮色模式，并设为半透明
        StatusBarUtil.StatusBarLightMode(this);
        // The translucent status flag exists only from API 19, so older devices keep the
        // light-mode bar alone.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        initView();

    }

    /**
     * 初始化
     */
    private void initView() {

        about_detail_back = findViewById(R.id.about_detail_back);
        about_detail_back.setTypeface(MyTypeFace.getIconfont(this));

        about_us_introduce = findViewById(R.id.about_us_introduce);
        version_code = findViewById(R.id.version_code);
        float version = Version.getLocalVersion(this);
        // Pads short version strings with a trailing zero, e.g. version 1.1f prints as "1.1"
        // (length 3) and shows "1.10", while a string longer than five characters is shown
        // unchanged.
        if ((version + "").length() <= 5) {
            version_code.setText("系统版本号" + version + "0");
        } else {
            version_code.setText("系统版本号" + version);
        }
        // The two full-width spaces act as a first-line indent for the Chinese paragraph.
        about_us_introduce.setText("　　" + this.getResources().getString(R.string.about_us_introduce));

    }

    /**
     * 点击事件
     * @param view 点击的控件
     */
    public void onClick(View view) {

        // Every click routed here closes the screen, whichever view was tapped.
        finish();

    }
}
