/*
 * Gathers preference keys, two process-wide flags, WeChat app credentials and the server addresses
 * used across the app.
 */
package com.welvenix.jitatiaoyinchun.constant;

/** Keys, flags and addresses; the system properties wx.api and app.server move the two bases. */
public class Constant {
    public static final String QQTOKEN = "qq_token";
    public static final String EXPIRESIN = "expires_in";
    public static final String OPENID = "openid";
    public static final String NETTOKEN = "net_token";
    public static final String LOGINTYPE = "login_type";

    /**
     * Mutable statics shared by screens: YinSiActivity's confirm button sets isZx.
     */
    public static boolean isZx = false;
    public static boolean isMember = false;

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /**
     * Read once when the class loads, so StubServer.start must set the properties before anything
     * touches Constant.
     */
    public static final String WX_API = System.getProperty("wx.api", "https://api.weixin.qq.com/");
    public static final String SERVER = System.getProperty("app.server", "https://YOUR_APP_SERVER/");

    /**
     * Fixed when the class loads, from whatever SERVER was at that moment.
     */
    public static final String yinsi = SERVER + "yinsi.html";
    public static final String serviceUrl = SERVER + "service.html";
    public static final String TYJC = SERVER + "tyjc.html";
    public static final String zhuXiao = SERVER + "zhuxiao.html";
}
