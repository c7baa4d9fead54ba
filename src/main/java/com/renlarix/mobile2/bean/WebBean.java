/*
 * Holds the server endpoints the app requests as static strings: one base address, a key fragment,
 * relative paths whose query already selects an action through a= (some add further parameters),
 * and two complete share addresses. The relative paths carry no scheme or host, so they can only
 * be requested once appended to PREFIX. The share entries are already absolute and end in id=, so
 * an identifier is appended to them directly. Some fields are final and the rest are mutable
 * statics, so reassigning a non-final one changes it for every later reader in the process.
 */
package com.renlarix.mobile2.bean;

/**
 * All members are static, so readers go through the class name and no instance state exists.
 */
public class WebBean {
    /**
     * Ends with a slash while every relative path below starts without one, so plain concatenation
     * such as PREFIX + GET_COMMENT puts exactly one slash between api and column_news.
     */
    public static String PREFIX = "https://api.media.example/api/";
    /**
     * Begins with & rather than ?, so it can only extend an address that already has a query. Each
     * relative path here already contains ?, so appending this to, say, ADD_COMMENT keeps a single
     * ? and adds k as a further parameter.
     */
    public static String LINK_TAG = "&k=";
    //接口加密密钥接口
    public static String INTERFACE_SECRET_KEY = "public/pass.php?k=YOUR_PASS_KEY&a=gp";
    //新增评论接口
    public static String ADD_COMMENT = "column_news/newscommentaction.php?a=addcom";
    //获取评论接口
    public static String GET_COMMENT = "column_news/newscommentaction.php?a=getcom";
    //删除评论接口
    public static String DELETE_COMMENT = "column_news/newscommentaction.php?a=delcom";
    //首页——获取验证码接口
    public static String POST_PHONE = "public/sms.php?a=scode";
    //首页——登录接口
    public static String POST_PHONE_SCODE = "public/sms.php?a=ccode";
    //注册用户接口
    public static String REGISTER_USER = "user/useraction.php?a=getuser";
    //通过token，获取用户信息接口
    public static String GET_USER_INFO_BYTOKEN = "user/useraction.php?a=getuserbytoken";
    //检查用户信息接口
    public static String CHECK_REGISTER = "user/useraction.php?a=ckuser";
    //设置用户信息接口
    public static String SET_USER_INFO = "user/useraction.php?a=setuser";
    //App/意见反馈接口
    public static String USER_FEEDBACK = "public/feedback.php?a=fb";
    //获取最新版本接口
    public static String GET_NEWEST_VERSION = "public/version.php?a=gav";
    //更新最新版本接口
    public static String UPDATE_NEWSEST_EDITION = "public/version.php?a=gau";
    //最新版本介绍接口
    public static String NEWSEST_EDITION_INTRODUCE = "public/version.php?a=gai";
    //应用统计接口
    public static String POST_STATISTICS_INFO = "public/statistics.php?a=ss";
    //期刊-焦点期刊数据接口
    public static String FOCUS_INFO = "column_news/newsaction.php?a=gjdnews";
    //期刊-获取新闻分类接口
    public static String CATEGORY_INFO = "column_news/newsaction.php?a=gnews";
    //期刊-获取新闻内容接口
    public static String INFO_DETAIL = "column_news/newsaction.php?a=gnewsc";
    //期刊——获取点赞接口
    public static final String NEWEST_ZAN = "column_news/newsaction.php?a=zan";
    //期刊——获取视频列表接口
    public static String COMMMON_DEMAND = "column_video/videoaction.php?a=gptvideo";
    //期刊——获取焦点视频接口
    public static String FOCUS_DEMAND = "column_video/videoaction.php?a=gjdvideo";
    //期刊——获取视频详情内容接口
    public static String DEMAND_DETAIL = "column_video/videoaction.php?a=gvideoc";
    //期刊——获取点赞接口
    public static final String RECODING_POST_ZAN = "column_video/videoaction.php?a=zan";
    //期刊——获取评论
    public static final String RECODING_GET_COMMENT = "column_video/videocommentaction.php?a=getcom";
    //期刊——添加评论
    public static final String RECODING_ADD_COMMENT = "column_video/videocommentaction.php?a=addcom";
    //期刊——删除评论
    public static final String RECODING_DELETE_COMMENT = "column_video/videocommentaction.php?a=delcom";
    //直播——获取直播列表接口
    public static String LIVE_LIST = "column_live/liveaction.php?a=glivelist";
    //直播——获取直播详情接口
    public static String LIVE_DETAIL = "column_live/liveaction.php?a=glivec&o=a";
    //直播——进入直播间接口
    public static final String GET_INTO_ROOM = "column_live/liveaction.php?a=in";
    //直播——点赞接口
    public static String LIVE_FABULOUS = "column_live/liveaction.php?a=su";
    //直播——直播间发送弹幕接口
    public static String LIVE_DANMU_POST = "column_live/liveaction.php?a=st";
    //直播——直播间获取弹幕接口
    public static String LIVE_DANMU_GET = "column_live/liveaction.php?a=gt";
    //直播——退出直播间
    public static final String GET_OUTOF_ROOM = "column_live/liveaction.php?a=out";
    //我的——帮助中心
    public static final String HELP_CENTER = "html/help/apphelp.php?a=list";
    //我的——最新热聚接口
    public static final String POPULAR_EXERCISE = "html/hd.php?a=list";
    //分享地址接口
    public static final String SHARE_ADDRESS = "http://www.media.example/share/index.php?id=";
    //期刊-最新页面分享地址
    public static final String SHARE_NEWEST = "http://www.media.example/sharecontents/index.php?id=";
}
