/*
 * Lets the user edit one text value passed in by the launching Intent and hands the edited value
 * back. initView looks up the views first, then dealIntent fills the edit box from the "data"
 * extra and picks the title from the "tag" extra. Saving puts the text into the same Intent under
 * "back" and returns it with Constant.CHANGE_BACK_INTENT as the result code. The back button
 * closes without setting a result.
 */
package com.renlarix.mobile2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlarix.mobile2.app.MyApplication;
import com.renlarix.mobile2.config.Constant;
import com.renlarix.mobile2.single.MyTypeFace;
import com.renlarix.mobile2.utils.HiddenTopBar;
import com.renlarix.mobile2.utils.HuaWeiPhone;
import com.renlarix.mobile2.utils.StatusBarUtil;

public class ChangeInfoDetailActivity extends AppCompatActivity {

    private TextView change_detail_back,change_detail_content_show;
    private TextView change_detail_title;
    private EditText change_detail_editText;
    /**
     * Kept as a field so onClick can return the launching Intent itself as the result.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_info_detail);

        if (MyApplication.checkActivity(this)) {

            MyApplication.setActivity(this);

        }

        //华为手机适配
        View baseView = findViewById(R.id.change_detail_rootView);
        HuaWeiPhone.huaWeiSet(baseView, this);

        //沉浸式状态栏
        HiddenTopBar.ImmerseBar(this);

        //状态栏设为亮色模式
        StatusBarUtil.StatusBarLightMode(this);

        initView();
        // Must run after initView, because it writes into the views that initView assigns.
        dealIntent();

    }

    /**
     * 处理传过来的数据
     */
    private void dealIntent(){

        intent = this.getIntent();
        String data = intent.getStringExtra("data");
        String tag = intent.getStringExtra("tag"); //根据不同 tag 做不同的展示
        change_detail_editText.setText(data);
        // Both "data" and "tag" must be present. A missing one is null here, and the length call
        // or the switch on the tag then fails. The selection at data.length() puts the cursor
        // after the last character.
        change_detail_editText.setSelection(data.length());

        // Tag "1" titles the screen as nickname. Tag "4" titles it as signature and sets a prompt
        // line. Any other tag leaves the layout's default texts.
        switch (tag){

            case "1":
                change_detail_title.setText("昵称");
                break;
            case "4":
                change_detail_title.setText("个性签名");
                change_detail_content_show.setText("留下点什么吧");
                break;
            default:
                break;

        }

    }

    /**
     * 初始化
     */
    private void initView(){

        change_detail_back = findViewById(R.id.change_detail_back);
        change_detail_content_show = findViewById(R.id.change_detail_content_show);
        change_detail_title = findViewById(R.id.change_detail_title);
        change_detail_editText = findViewById(R.id.change_detail_editText);

        change_detail_back.setTypeface(MyTypeFace.getIconfont(this));//返回键

    }

    /**
     * 点击事件
     * @param view 点击的控件
     */
    public void onClick(View view) {

        switch (view.getId()){

            // Closes without setResult, so the caller gets the default cancelled result and no
            // "back" extra.
            case R.id.change_detail_back_rela:

                finish();

                break;

            case R.id.change_detail_save:

                intent.putExtra("back", change_detail_editText.getText().toString());
                // The caller receives the edited text under "back" together with this result code.
                this.setResult(Constant.CHANGE_BACK_INTENT, intent);
                finish();

                break;

            default:
                break;

        }

    }



}
