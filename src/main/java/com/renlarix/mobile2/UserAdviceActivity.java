/*
 * Collects feedback text and posts it to a server endpoint. onCreate sets up the screen, then
 * reads a key, the user's phone and the stored app version. onClick later sends those with the
 * typed text as body fields p, c and v in a POST through xUtils and reports the outcome with a
 * toast.
 */
package com.renlarix.mobile2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarix.mobile2.app.MyApplication;
import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.single.MyTypeFace;
import com.renlarix.mobile2.utils.HiddenTopBar;
import com.renlarix.mobile2.utils.HuaWeiPhone;
import com.renlarix.mobile2.utils.PhoneNumber;
import com.renlarix.mobile2.utils.SecretKey;
import com.renlarix.mobile2.utils.StatusBarUtil;
import com.renlarix.mobile2.utils.Version;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 意见反馈
 */

public class UserAdviceActivity extends AppCompatActivity {

    private TextView user_advice_back;
    private EditText user_advice_et;
    /**
     * These three values are filled once in onCreate and sent with every post.
     */
    private String user_phone;
    private String version;
    private String secret_key;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_advice);
        if (MyApplication.checkActivity(this)) {
            MyApplication.setActivity(this);
        }
        //华为手机设置，底部栏
        HuaWeiPhone.huaWeiSet(findViewById(R.id.user_advice_rootView),this);
        StatusBarUtil.StatusBarLightMode(this);
        HiddenTopBar.ImmerseBar(this);
        //初始化组件
        initView();
        //获取密钥
        secret_key = SecretKey.getSecretKey(this);
        //获取手机号
        user_phone = PhoneNumber.getUserPhone(this);
        //获取版本号
        float version_temp = Version.getLocalVersion(this);
        // Pads five-character versions with a trailing zero: 10.01 prints as "10.01", five
        // characters, and becomes "10.010". 10.016 has six characters and is kept as it is.
        if (("" + version_temp).length() == 5) {//补零
            version = version_temp + "" + 0;
        } else {
            version = "" + version_temp;
        }
    }


    private void initView() {
        user_advice_back = ((TextView) findViewById(R.id.user_advice_back));
        user_advice_back = ((TextView) findViewById(R.id.user_advice_back));
        user_advice_et = ((EditText) findViewById(R.id.user_advice_et));
        user_advice_back.setTypeface(MyTypeFace.getIconfont(this));
    }

    /**
     * Handles the back and post controls. Post sends only when the text is non-empty, and
     * whitespace alone counts as content.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ad_back_rela://返回键
                UserAdviceActivity.this.finish();
                break;
            case R.id.post_button://发表
                if (user_advice_et.getText().toString() != null && user_advice_et.getText().toString().length() > 0) {
                    // The request URL ends with the key read in onCreate, appended after
                    // WebBean.LINK_TAG.
                    RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.USER_FEEDBACK + WebBean.LINK_TAG + secret_key);
                    params.addBodyParameter("p", user_phone);
                    params.addBodyParameter("c", user_advice_et.getText().toString());
                    params.addBodyParameter("v", "" + version);
                    Log.d("TAG", "onClick: " + user_phone + "$$$" + user_advice_et.getText().toString() + "$$$" + version);
                    x.http().request(HttpMethod.POST, params, new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            Log.d("TAG", "onSuccess: " + s);
                            JSONObject jsonObject = null;
                            // Success needs a JSON body whose "success" field equals "success";
                            // the input is then cleared. Any other value shows the failure toast.
                            // A body that is not JSON or lacks the field throws JSONException,
                            // which is only printed, so the user sees no toast.
                            try {
                                jsonObject = new JSONObject(s);
                                String success = jsonObject.getString("success");
                                Log.d("TAG", "onSuccess: " + success);
                                if (success.equals("success")) {
                                    Toast.makeText(UserAdviceActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
                                    user_advice_et.setText("");
                                } else {
                                    Toast.makeText(UserAdviceActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            // Network or server errors arrive here and show the same failure
                            // toast.
                            Toast.makeText(UserAdviceActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } else {
                    // Empty text never builds a request.
                    Toast.makeText(this, "反馈为空", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
