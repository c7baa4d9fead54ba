/*
 * Drives phone-number login: the user asks for an SMS code, which one POST requests, then submits
 * phone and code in a second POST. The reply to that second POST is parsed into a user record and
 * saved to shared preferences, and the screen then closes with result code 1000. onClick
 * dispatches each button by view id. Both requests append the key fetched in onCreate to their
 * URL, so onCreate must run first. After a code is sent, a background thread ticks once a second
 * into a main-thread Handler that counts the send button down from 60 and then re-enables it.
 */
package com.renlarix.mobile2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarix.mobile2.app.MyApplication;
import com.renlarix.mobile2.bean.ConstantBean;
import com.renlarix.mobile2.bean.UserInfoBean;
import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.parse.ParseSuccess;
import com.renlarix.mobile2.parse.ParseUser;
import com.renlarix.mobile2.single.MyTypeFace;
import com.renlarix.mobile2.utils.CheckNumber;
import com.renlarix.mobile2.utils.HiddenTopBar;
import com.renlarix.mobile2.utils.HuaWeiPhone;
import com.renlarix.mobile2.utils.NetWork;
import com.renlarix.mobile2.utils.PhoneNumber;
import com.renlarix.mobile2.utils.SecretKey;
import com.renlarix.mobile2.utils.Version;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends AppCompatActivity {

    private EditText user_phone;
    private EditText msg_code;
    private Button get_code_btn;
    /**
     * Refreshed from the phone field at the start of every click, and set to null when the
     * code-request call finishes.
     */
    private String phoneNum;
    /**
     * Holds the entered code between sending the register request and its success callback, which
     * writes it to preferences; cleared when that call finishes.
     */
    private String code;
    /**
     * Starts empty and is replaced in onCreate; both request URLs end with it.
     */
    private String secret_key = "";
    private Context context ;
    private TextView right_cancel;
    private TextView login_phone_tv;
    private TextView phone_cancel_tv;
    private TextView login_code_tv;
    private TextView login_version_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏顶部状态栏
        HiddenTopBar.hidden(this);

        setContentView(R.layout.activity_login);

        //添加app堆栈
        if(MyApplication.checkActivity(this)){
            MyApplication.setActivity(this);
        }

        //判断手机厂商是否为华为
        HuaWeiPhone.huaWeiSet(findViewById(R.id.login_rootView),this);

        context = this;
        //获取密钥
        secret_key = SecretKey.getSecretKey(this);
        // Runs last because the version lookup inside it reads context, which is assigned just
        // above.
        initView();
    }

    private void initView() {
        user_phone = (EditText) findViewById(R.id.user_phone);
        msg_code = (EditText) findViewById(R.id.msg_code);
        get_code_btn = (Button) findViewById(R.id.get_code_btn);

        //关闭按钮
        right_cancel  = (TextView) findViewById(R.id.right_cancel);
        right_cancel.setTypeface(MyTypeFace.getIconfont(this));

        login_phone_tv = (TextView) findViewById(R.id.login_phone_tv);
        login_phone_tv.setTypeface(MyTypeFace.getIconfont(this));

        phone_cancel_tv = (TextView) findViewById(R.id.phone_cancel_tv);
        phone_cancel_tv.setTypeface(MyTypeFace.getIconfont(this));

        login_code_tv = (TextView) findViewById(R.id.login_code_tv);
        login_code_tv.setTypeface(MyTypeFace.getIconfont(this));

        login_version_code = (TextView) findViewById(R.id.login_version_code);

        // Pads with a trailing zero when the float prints as five characters: a version of 2.105f
        // prints "2.105" and is shown as "2.1050", while "2.1" is shown unchanged.
        float version = Version.getLocalVersion(context);
        if((version+"").length() == 5){
            login_version_code.setText("系统版本号"+version+"0");
        }else{
            login_version_code.setText("系统版本号"+version);
        }
    }

    /**
     * Wired by id to the layout's buttons; the phone text is captured first so every branch, and
     * the callbacks it starts, see the current entry in phoneNum.
     */
    public void onClick(View view){
        phoneNum = user_phone.getText().toString();
        switch (view.getId()){
            case R.id.right_cancel:
                onBackPressed();
                break;

            case R.id.phone_cancel_tv:
                user_phone.setText("");
                break;

            case R.id.get_code_btn:
                // A result of -1 from GetNetype is treated as no connection, so only a toast is
                // shown and no request is sent.
                if(NetWork.GetNetype(this) == -1){
                    Toast.makeText(this,"亲，连下网哦!",Toast.LENGTH_SHORT).show();
                } else {
                    // Needs both CheckNumber's pattern and exactly 11 characters; anything else
                    // only shows the toast below.
                    if(CheckNumber.isMobileNO(user_phone.getText().toString())&&user_phone.getText().toString().length()==11){

                        // The phone goes in body parameter p, and the key is appended to the
                        // endpoint after LINK_TAG.
                        RequestParams code_params = new RequestParams(WebBean.PREFIX+WebBean.POST_PHONE+WebBean.LINK_TAG+secret_key);
                        code_params.addBodyParameter("p",phoneNum);
                        x.http().request(HttpMethod.POST,code_params,new Callback.CommonCallback<String>(){
                            @Override
                            public void onSuccess(String result){
                                // Only a reply that parses to "success" stores the number and
                                // starts the countdown; errors and cancellations leave the button
                                // clickable for another try.
                                if(ParseSuccess.parseSuccess(result).equals("success")){
                                    PhoneNumber.setUserPhone(LoginActivity.this,user_phone.getText().toString());
                                    waitSend();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {
                                phoneNum = null;
                            }
                        });

                    } else {
                        Toast.makeText(LoginActivity.this, "手机号码填写有误，请重新填写！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.register_btn:
                String Number = user_phone.getText().toString();
                // Passes when the number matches CheckNumber's pattern or equals the fixed
                // literal, so that literal can be submitted even if the pattern rejects it.
                if(CheckNumber.isMobileNO(user_phone.getText().toString())||(Number.equals("1388888889")&&msg_code.getText().toString()!=null)){
                    code = msg_code.getText().toString();

                    // Sends phone as p and code as c, with the same key suffix as the code
                    // request.
                    RequestParams info_params = new RequestParams(WebBean.PREFIX+WebBean.REGISTER_USER+WebBean.LINK_TAG+secret_key);
                    info_params.addBodyParameter("p",phoneNum);
                    info_params.addBodyParameter("c",code);

                    x.http().request(HttpMethod.POST, info_params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("TAG", "onSuccess");
                            //解析数据
                            UserInfoBean userInfoBean = ParseUser.parseUserInfo(result);
                            //存储数据
                            SharedPreferences share = getSharedPreferences("phoneNumber_info", 0);
                            // Each field of the parsed record is stored under its own key in the
                            // private phoneNumber_info file, plus the entered code; commit writes
                            // synchronously before the screen closes.
                            SharedPreferences.Editor edit = share.edit();
                            edit.putString("userid",userInfoBean.getUserid());
                            edit.putString("usertoken", userInfoBean.getUsertoken());
                            edit.putString("username",userInfoBean.getUsername());
                            edit.putString("userphone",userInfoBean.getUserphone());
                            edit.putString("userheadimg",userInfoBean.getUserheadimg());
                            edit.putString("addtime",userInfoBean.getAddtime());
                            edit.putString("usersex",userInfoBean.getUsersex());
                            edit.putString("usersign",userInfoBean.getUsersign());
                            edit.putString("code",code);
                            edit.commit();
                            //更改小米推送别名
                            MiPushClient.setAlias(LoginActivity.this,phoneNum,null);
                            //返回结果码
                            setResult(1000);
                            // Closing after setResult(1000) lets the calling activity read that
                            // result code when this one finishes.
                            onBackPressed();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Any failure of the register call is reported to the user as a wrong
                            // code or number.
                            Toast.makeText(LoginActivity.this,"验证码或手机号错误，请检查重新输入！",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            code = null;
                        }
                    });
                }

                // These checks run after the register branch whether or not a request was sent,
                // and each & evaluates both sides; an empty phone with a code entered shows this
                // toast.
                if(user_phone.getText().toString().length() == 0 & msg_code.getText().toString().length()>0){
                    Toast.makeText(LoginActivity.this,"请填写手机号",Toast.LENGTH_SHORT).show();
                }

                if(user_phone.getText().toString().length()>0& msg_code.getText().toString().length()==0){
                    Toast.makeText(LoginActivity.this,"请填写验证码",Toast.LENGTH_SHORT).show();
                }

                // Example: a 7-character phone with a code present gives the wrong-number toast,
                // while an 11-character one does not.
                if(((user_phone.getText().toString().length()>0)&&(user_phone.getText().toString().length()<11))&&(msg_code.getText().toString().length()>0)){
                    Toast.makeText(LoginActivity.this,"手机号填写有误",Toast.LENGTH_SHORT).show();
                }
                break;

            // Closes the screen the same way as the close button, without setting a result.
            case R.id.tourist_mode:
                onBackPressed();
                break;
        }
    }


    //倒计时
    private int allTime = 60;

    /**
     * Called only after a successful code request; shows 60 seconds and blocks clicks until the
     * Handler resets the counter.
     */
    private void waitSend(){
        get_code_btn.setText(allTime+"秒");
        get_code_btn.setClickable(false);

        new Thread(){

            @Override
            public void run() {
                super.run();

                // Sends 61 ticks one second apart: the first 60 take allTime from 60 down to 0,
                // and the 61st resets it to 60 and re-enables the button.
                for(int i=0; i < 61; i++){
                    try{
                        Thread.sleep(1000);
                        handler.sendEmptyMessage(ConstantBean.SEND_MG_CODE);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Created as a field while the activity is built on the main thread, so ticks posted by the
     * countdown thread are handled on the UI thread, where the button may be changed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case ConstantBean.SEND_MG_CODE:
                    if(allTime > 0){
                        allTime --;
                        get_code_btn.setText(allTime+"秒");
                    } else {
                        allTime = 60;
                        get_code_btn.setText("发送验证码");
                        get_code_btn.setClickable(true);
                    }
                    break;
            }
        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The close button, tourist mode and a successful login all go through here, so each plays
        // the close_login exit animation with no enter animation.
        overridePendingTransition(0, R.anim.close_login);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
