/*
 * Shows the signed-in user's cached profile (avatar, nickname, phone, sex, signature) from the
 * "phoneNumber_info" preferences, lets the user edit it, and posts the edited values to the
 * server. onCreate runs its steps in a set order: storage folders, view lookup, intent creation,
 * data fill, then popup creation; the onClick handler relies on all of those fields being ready.
 * Nickname and signature edits go through ChangeInfoDetailActivity and come back through
 * onActivityResult. Avatar changes go from album or camera into ClicpImageActivity, which crops
 * into DCIM/header/header.png. saveInfo sends the current view text plus the stored token, and on
 * success writes the values back to preferences and finishes with SAVE_INFO.
 */
package com.renlarix.mobile2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renlarix.mobile2.app.MyApplication;
import com.renlarix.mobile2.bean.UserInfoBean;
import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.config.Constant;
import com.renlarix.mobile2.parse.ParseUser;
import com.renlarix.mobile2.single.MyTypeFace;
import com.renlarix.mobile2.utils.HiddenTopBar;
import com.renlarix.mobile2.utils.HuaWeiPhone;
import com.renlarix.mobile2.utils.SdCard;
import com.renlarix.mobile2.utils.SecretKey;
import com.renlarix.mobile2.utils.StatusBarUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
 * 个人中心的显示界面
 */
public class ChangeUserInfoActivity extends AppCompatActivity {
    private ImageView change_ac_info_header;        //头像
    private TextView change_ac_back_tv;             //返回图标
    private TextView change_ac_nickName;            //昵称
    private TextView change_ac_phoneNum;            //手机号
    private TextView change_ac_info_sex;            //性别
    private TextView change_ac_info_autograph;      //个签
    /**
     * Log tag used by the network callbacks and the lifecycle logging.
     */
    private String TAG = "TAG";

    /**
     * One Intent is reused for every launch of ChangeInfoDetailActivity: onClick sets its target
     * class on each click, and each branch overwrites the "data" and "tag" extras before starting
     * it.
     */
    private Intent intent;                              //普通Intent
    /**
     * Created once in initPopWindow and shown or dismissed many times.
     */
    private PopupWindow imageWindow;
    private PopupWindow sexWindow;
    private View popImage;
    /**
     * Separately inflated copy of this screen's layout, used only as the anchor view passed to
     * showAtLocation for both popups.
     */
    private View main;
    /**
     * Dimming mask shown while a popup is open; onBackPressed checks its visibility to tell
     * whether a popup needs closing.
     */
    private RelativeLayout change_ac_pop_bg;            //蒙层
    /**
     * Set only when cropping returns 555; saveInfo then copies the "imageHeaderPath" preference
     * into "userheadimg" before sending.
     */
    private boolean isChoice = false;                     //是否改变了图片
    private String userheadimg;                         //个人信息的参数
    private String username;
    private String userphone;
    private String usersex;
    private String usersign;
    /**
     * Sent as "t" by saveInfo; filled by setData and replaced by getInfoFromWeb when that request
     * succeeds.
     */
    private String usertoken;
    /**
     * Shared by setData and saveInfo; the same editor is reused for every commit on this screen.
     */
    private SharedPreferences share;
    private SharedPreferences.Editor edit;
    private View popView;
    private Intent broadIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must come before initView's findViewById lookups, and initView must come
        // before setData, which writes into those views.
        setContentView(R.layout.activity_change_user_info);
        // Registers this screen with MyApplication only when checkActivity returns true.
        if(MyApplication.checkActivity(this)){
            MyApplication.setActivity(this);
        }
        //创建相机与相册所需的路径
        createFile();
        //适配华为手机底部
        HuaWeiPhone.huaWeiSet(findViewById(R.id.change_rootView),this);
        HiddenTopBar.ImmerseBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        //初始化view
        initView();
        //初始化intent
        dealIntent();
        //设置个人信息
        setData();
        //初始化弹窗
        initPopWindow();
    }

    //设置个人信息
    private void setData() {
        // Loads the cached profile; each missing key falls back to "", so a fresh install shows
        // empty fields and Glide receives an empty load string.
        share = getSharedPreferences("phoneNumber_info", Context.MODE_APPEND);
        edit = share.edit();
        userheadimg = share.getString("userheadimg", "");
        username = share.getString("username", "");
        userphone = share.getString("userphone", "");
        usersex = share.getString("usersex", "");
        usersign = share.getString("usersign", "");
        usertoken = share.getString("usertoken", "");

        // Avatar is scaled to 92x92 pixels with fitCenter before display.
        Glide.with(this).load(userheadimg).override(92, 92).fitCenter().into(change_ac_info_header);
        change_ac_nickName.setText(username);
        change_ac_phoneNum.setText(userphone);
        change_ac_info_sex.setText(usersex);
        change_ac_info_autograph.setText(usersign);
    }


    /**
     * If storage write permission is missing, asks for storage and camera together under request
     * code 110 and leaves folder creation to onRequestPermissionsResult; otherwise creates them at
     * once.
     */
    private void createFile() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 110 must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 110);
        } else {
            doCreate();
        }
    }


    /**
     * Makes sure DCIM/header/header.png exists on external storage. mkdir creates only one level,
     * which is why DCIM is created before DCIM/header.
     */
    private void doCreate() {

        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM");
        if (!file.exists()) {
            //若不存在，创建目录
            file.mkdir();
        }
        File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/header");
        if (!file1.exists()) {
            //若不存在，创建目录
            file1.mkdir();
        }
        String fileName = "header.png";
        File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/header", fileName);
        if (myFile.exists()) {
        }
        if (!myFile.exists()) {
            try {
                // The camera is later told to write into this same path, and the crop result is
                // read back from it; a failure here is only printed.
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Both popups span the full width, wrap their content in height and share one animation style.
     */
    private void initPopWindow() {
        change_ac_pop_bg = (RelativeLayout) findViewById(R.id.change_ac_pop_bg);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, so this view is not the one on screen; it serves only as the
        // popups' anchor.
        main = inflater.inflate(R.layout.activity_change_user_info, null);
        //得到加载view
        popImage = inflater.inflate(R.layout.user_image_pop, null);
        imageWindow = new PopupWindow(popImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        imageWindow.setAnimationStyle(R.style.AnimationStyle2);

        // The sex popup holds the male and female buttons handled in onClick.
        popView = inflater.inflate(R.layout.sex_popwindow, null);
        sexWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        sexWindow.setAnimationStyle(R.style.AnimationStyle2);
    }

    private void dealIntent() {
        intent = new Intent();
        broadIntent = new Intent();

    }

    private void initView() {
        change_ac_info_header = (ImageView) findViewById(R.id.change_ac_info_header);
        change_ac_back_tv = (TextView) findViewById(R.id.change_ac_back_tv);
        change_ac_nickName = (TextView) findViewById(R.id.change_ac_nickName);
        change_ac_phoneNum = (TextView) findViewById(R.id.change_ac_phoneNum);
        change_ac_info_sex = (TextView) findViewById(R.id.change_ac_info_sex);
        change_ac_info_autograph = (TextView) findViewById(R.id.change_ac_info_autograph);


        // The back text uses an icon font, so its characters render as an icon glyph.
        change_ac_back_tv.setTypeface(MyTypeFace.getIconfont(this));
    }

    /**
     * 当前界面所需数据的访问,加载到控件和sharedperference
     */
    private void getInfoFromWeb() {
        // Reads the stored phone and "code" to identify the user to the server.
        SharedPreferences share = getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE);
        String userphone = share.getString("userphone", "");
        String code = share.getString("code", "");

        // The URL is PREFIX + endpoint path + LINK_TAG + the value from SecretKey.getSecretKey,
        // the same pattern saveInfo uses.
        RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.REGISTER_USER + WebBean.LINK_TAG +
                SecretKey.getSecretKey(this));
        params.addBodyParameter("p", userphone);
        params.addBodyParameter("c", code);
        Log.d("TAG", "getInfoFromWeb: "+userphone);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                // The parsed bean refreshes every view; the locals below shadow the fields, so of
                // the profile fields only usertoken is updated.
                UserInfoBean userInfoBean = ParseUser.parseUserInfo(result);

                final String username = userInfoBean.getUsername();
                final String userphone = userInfoBean.getUserphone();
                final String usersex = userInfoBean.getUsersex();
                final String usersign = userInfoBean.getUsersign();
                final String userheadimg = userInfoBean.getUserheadimg();
                usertoken = userInfoBean.getUsertoken();

                change_ac_nickName.setText(username);
                change_ac_phoneNum.setText(userphone);
                change_ac_info_sex.setText(usersex);
                change_ac_info_autograph.setText(usersign);
                Glide.with(ChangeUserInfoActivity.this).load(userheadimg).override(92,92).fitCenter().into
                        (change_ac_info_header);
                // Caches the server avatar URL under "imageHeaderPath", the key saveInfo reads
                // when a new image was chosen.
                SharedPreferences share = getSharedPreferences("imageHeaderUrl", Context.MODE_APPEND);
                SharedPreferences.Editor edit = share.edit();
                edit.putString("imageHeaderPath", userheadimg);
                edit.commit();

            }

            // Errors and cancellations are ignored, so the views keep the values setData loaded.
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
     * Dispatches on view id for this screen and both popup layouts; each row and its inner view
     * share the same branch so a tap on either acts alike.
     */
    public void onClick(View view) {
        // Set before the switch so every branch that starts the shared intent targets the detail
        // screen.
        intent.setClass(this, ChangeInfoDetailActivity.class);

        switch (view.getId()) {
            case R.id.change_ac_back_rela:                          //返回
                finish();
                break;

            case R.id.change_ac_info_save:                          //保存编辑后的信息
                saveInfo();
                break;

            case R.id.change_ac_header_rela:
                change_ac_pop_bg.setVisibility(View.VISIBLE);
                showImageWindow();
                break;
            case R.id.change_ac_info_header:
                change_ac_pop_bg.setVisibility(View.VISIBLE);
                showImageWindow();
                break;
            case R.id.change_ac_nickname_rela:
                intent.putExtra("data", change_ac_nickName.getText().toString());
                // Tag "1" tells the detail screen it edits the nickname; the new text returns
                // under request code CHANGE_NICK_NAME.
                intent.putExtra("tag", "1");
                startActivityForResult(intent, Constant.CHANGE_NICK_NAME);
                break;
            case R.id.change_ac_nickName:
                intent.putExtra("data", change_ac_nickName.getText().toString());
                intent.putExtra("tag", "1");
                startActivityForResult(intent, Constant.CHANGE_NICK_NAME);
                break;

            case R.id.change_ac_sex_rela:
                                       //性别
                showSexPop();
                change_ac_pop_bg.setVisibility(View.VISIBLE);
                break;
            case R.id.change_ac_info_sex:
                //性别
                showSexPop();
                change_ac_pop_bg.setVisibility(View.VISIBLE);
                break;
            case R.id.change_ac_autograph_rela:
                intent.putExtra("data", change_ac_info_autograph.getText().toString());
                // Tag "4" marks the signature; the result returns under CHANGE_AUTOGRAPH_TV.
                intent.putExtra("tag", "4");
                startActivityForResult(intent, Constant.CHANGE_AUTOGRAPH_TV);
                break;
            case R.id.change_ac_info_autograph:
                intent.putExtra("data", change_ac_info_autograph.getText().toString());
                intent.putExtra("tag", "4");
                startActivityForResult(intent, Constant.CHANGE_AUTOGRAPH_TV);
                break;
            // Logout clears all three preference files, then returns BACK_LOGIN so the caller can
            // react.
            case R.id.back_login:
                SharedPreferences phoneNumber_info = getSharedPreferences("phoneNumber_info", Context
                        .MODE_APPEND);
                SharedPreferences imageHeaderUrl = getSharedPreferences("imageHeaderUrl", Context
                        .MODE_APPEND);
                SharedPreferences imageRomeUrl = getSharedPreferences("imageRomeUrl", Context
                        .MODE_APPEND);
                phoneNumber_info.edit().clear().commit();
                imageHeaderUrl.edit().clear().commit();
                imageRomeUrl.edit().clear().commit();
                Toast.makeText(this, "您已退出登录", Toast.LENGTH_SHORT).show();
                setResult(Constant.BACK_LOGIN);
                finish();
                break;
            //点击蒙层
            case R.id.change_ac_pop_bg:
                // Tapping the mask closes whichever popup is showing and hides the mask.
                change_ac_pop_bg.setVisibility(View.GONE);
                if (imageWindow.isShowing()) {
                    imageWindow.dismiss();
                }
                if (sexWindow.isShowing()) {
                    sexWindow.dismiss();
                }
                break;

            //弹出性别框界面的点击事件
            case R.id.sex_window_man_bt:
                //点击“男”
                change_ac_info_sex.setText("男");
                // Choosing a sex only changes the label; it is stored only after saveInfo
                // succeeds.
                sexWindow.dismiss();
                change_ac_pop_bg.setVisibility(View.GONE);
                break;
            case R.id.wex_window_woman_bt:
                //点击“女”
                change_ac_info_sex.setText("女");
                sexWindow.dismiss();
                change_ac_pop_bg.setVisibility(View.GONE);
                break;
            //弹出图片框界面的点击事件
            case R.id.user_open_image_list_rela:
                //打开相册
                //内存释放
                System.gc();
                openAlbum();
                break;
            case R.id.user_open_image_list:
                //打开相册
                //内存释放
                System.gc();
                openAlbum();
                break;
            case R.id.user_open_camera_rela:
                //打开相机
                //内存释放
                System.gc();
                //检测sd卡状态
                if (SdCard.getSdCardState()) {
                    openCamera();
                }
                break;
            case R.id.user_open_camera:
                //打开相机
                //内存释放
                System.gc();
                //检测sd卡状态
                if (SdCard.getSdCardState()) {
                    openCamera();
                }
                break;
            case R.id.user_cancel_rela:
                //取消
                if (imageWindow.isShowing()) {
                    imageWindow.dismiss();
                    change_ac_pop_bg.setVisibility(View.GONE);
                }
                break;
            case R.id.user_cancel:
                //取消
                if (imageWindow.isShowing()) {
                    imageWindow.dismiss();
                    change_ac_pop_bg.setVisibility(View.GONE);
                }
                break;

        }
    }

    /**
     * Same permission check as createFile, but with permission granted it opens the avatar popup;
     * with it missing it only requests, and the 110 handler then runs doCreate instead of opening
     * the popup.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA}, 110);
        } else {
            change_ac_pop_bg.setVisibility(View.VISIBLE);
            showImageWindow();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 110:
                // Needs at least two results with both granted, in the order storage then camera
                // as requested; if either is denied the folders are not created here, though
                // openCamera creates them itself.
                if (grantResults.length > 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        doCreate();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showSexPop() {
        //显示性别框界面
        sexWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    //打开相册的方法
    private void openAlbum() {
        //得到相册的intent
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked image comes back in onActivityResult under OPEN_ALBUM; the popup and mask
        // close right after launch.
        startActivityForResult(i, Constant.OPEN_ALBUM);
        imageWindow.dismiss();
        change_ac_pop_bg.setVisibility(View.GONE);
    }

    //打开相机的方法
    private void openCamera() {
        //创建文件夹获取文件
        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM");
        if (!file.exists()) {
            //若不存在，创建目录
            file.mkdir();
        }
        File file1 = new File(Environment.getExternalStorageDirectory() + "/DCIM/header");
        if (!file1.exists()) {
            //若不存在，创建目录
            file1.mkdir();
        }
        //新建头像的图片文件
        String fileName = "header.png";
        // Same path as doCreate, created again here so the camera has a target even if the file
        // was removed.
        File myFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/header", fileName);
        if (!myFile.exists()) {
            //如果文件不存在
            try {
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // EXTRA_OUTPUT makes the camera app write the full image into header.png, so the result
        // handler reads the file rather than the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(myFile));
        startActivityForResult(intent, Constant.OPEN_CAMERA);
        imageWindow.dismiss();
        change_ac_pop_bg.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //接收数据的位置,将改变的值设置到TextView上
        if (resultCode == Constant.CHANGE_BACK_INTENT) {
            switch (requestCode) {
                case Constant.CHANGE_NICK_NAME:
                    change_ac_nickName.setText(data.getStringExtra("back"));
                    break;
                case Constant.CHANGE_AUTOGRAPH_TV:
                    change_ac_info_autograph.setText(data.getStringExtra("back"));
                    break;
            }
        }
        //相册
        if (requestCode == Constant.OPEN_ALBUM && resultCode == RESULT_OK) {

            // Resolves the picked content URI to a file path by reading the DATA column of the
            // first row.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String filePath = cursor.getString(columnIndex);

            //告诉裁剪界面的相应图片的放置位置
            Log.d(TAG, "onActivityResult: 图片路径" + filePath);
            Intent intent = new Intent(this, ClicpImageActivity.class);
            intent.putExtra("header_filePath", filePath);
            // Request code 200 is the crop step; the crop screen receives the source path to read
            // from.
            startActivityForResult(intent, 200);
            if (cursor != null) {
                cursor.close();
            }
        }
        //相机
        if (requestCode == Constant.OPEN_CAMERA && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, ClicpImageActivity.class);
            // For camera shots the crop source is header.png itself, the file the camera just
            // wrote.
            intent.putExtra("header_filePath", Environment.getExternalStorageDirectory() + "/DCIM/header/header.png");
            startActivityForResult(intent, 200);
        }

        // Result 555 from the crop screen means the cropped image is in header.png; it is decoded
        // and shown, and isChoice marks it for saveInfo.
        if (requestCode == 200 && resultCode == 555) {
            isChoice = true;
            FileInputStream fis = null;
            //裁剪完成后将该图片替换头像
            try {
                fis = new FileInputStream(Environment.getExternalStorageDirectory() + "/DCIM/header/header.png");
                // decodeStream returns null if the file can't be decoded, which leaves the avatar
                // view empty.
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                change_ac_info_header.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * 显示头像的弹框界面
     */
    private void showImageWindow() {
        //显示头像窗口
        imageWindow.showAtLocation(main, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 保存这次改变的信息到服务器
     */
    private void saveInfo() {
        // With a new image chosen, copies the "imageHeaderPath" value into "userheadimg" and
        // commits before the request, so the body below sends that value.
        if (isChoice) {
            SharedPreferences imageHeader_pref = getSharedPreferences("imageHeaderUrl", Context.MODE_PRIVATE);
            edit.putString("userheadimg", imageHeader_pref.getString("imageHeaderPath", ""));
            edit.commit();
        }

            // Body fields: p phone, t token, username, userheadimg, usersex and usersign, taken
            // from the current view text and preferences.
            RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.SET_USER_INFO + WebBean.LINK_TAG +
                    SecretKey.getSecretKey(this));
            params.addBodyParameter("p", change_ac_phoneNum.getText().toString());
            params.addBodyParameter("t", usertoken);
            params.addBodyParameter("username", change_ac_nickName.getText().toString());
            params.addBodyParameter("userheadimg",share.getString("userheadimg",""));
            params.addBodyParameter("usersex", change_ac_info_sex.getText().toString());
            params.addBodyParameter("usersign", change_ac_info_autograph.getText().toString());

            Log.d(TAG, "saveInfo: 手机号"+change_ac_phoneNum.getText().toString()+"用户名"+change_ac_nickName.getText().toString()+"头像"+share.getString("userheadimg","")+"性别"+change_ac_info_sex.getText().toString()+"个签"+change_ac_info_autograph.getText().toString());

            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d(TAG, "onSuccess: ssssss"+result);
                    // The nickname-taken reply is matched as an exact string; any other body is
                    // parsed as JSON.
                    if (result.equals("{\"error\":\"该昵称已被使用,请更换昵称\"}")) {
                        Toast.makeText(ChangeUserInfoActivity.this, "该昵称已被使用,请更换昵称", Toast.LENGTH_SHORT).show();
                    } else {

                        try {
                            //解析json,并显示toast,返回修改后界面
                            JSONObject json = new JSONObject(result);
                            // getString throws JSONException when "success" is absent; that is
                            // caught and only printed, so no toast is shown.
                            String answer = json.getString("success");
                            if (answer.equals("success")) {
                                Toast.makeText(ChangeUserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                //存储个人信息到sharedperference
                                edit.putString("username", change_ac_nickName.getText().toString());
                                edit.putString("usersex", change_ac_info_sex.getText().toString());
                                edit.putString("usersign", change_ac_info_autograph.getText().toString());
                                edit.commit();
                                // SAVE_INFO tells the calling screen the profile changed.
                                setResult(Constant.SAVE_INFO);
                                finish();
                            } else
                                Toast.makeText(ChangeUserInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network or server errors show the same failure toast as a non-success reply.
                    Toast.makeText(ChangeUserInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // A visible mask means a popup is open, so back closes both popups and the mask instead of
        // leaving the screen.
        if (change_ac_pop_bg.getVisibility() == View.VISIBLE) {
            sexWindow.dismiss();
            imageWindow.dismiss();
            change_ac_pop_bg.setVisibility(View.GONE);
        } else super.onBackPressed();


    }
}
