/*
 * Integer request and result codes that screens compare in onActivityResult; codes tested together
 * in one check must stay distinct.
 */
package com.renlarix.mobile2.config;

public class Constant {
    //改变签名
    public static final int CHANGE_AUTOGRAPH_TV = 100;
    //界面跳转页面
    public static final int BACK_LOGIN = 101;
    //保存用户信息
    public static final int SAVE_INFO = 102;
    //修改昵称
    public static final int CHANGE_NICK_NAME= 50;
    //打开相机
    public static final int OPEN_CAMERA = 1001;
    //打开相册
    public static final int OPEN_ALBUM = 1002;
    //接收到的返回值
    public static final int CHANGE_BACK_INTENT = 500;

}
