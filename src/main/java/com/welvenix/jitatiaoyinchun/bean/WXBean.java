/*
 * Holds the four values of WeChat's access-token answer; the persenter builds it and passes it to
 * updateWXLoginInfo.
 */
package com.welvenix.jitatiaoyinchun.bean;

import org.json.JSONObject;

/** WeChat's answer to sns/oauth2/access_token. */
public class WXBean {
    private final String access_token;
    /**
     * A number in the JSON; optString turns it into text, so 7200 seconds reads as "7200".
     */
    private final String expires_in;
    private final String openid;
    private final String unionid;

    public WXBean(JSONObject json) {
        access_token = json.optString("access_token");
        expires_in = json.optString("expires_in");
        openid = json.optString("openid");
        unionid = json.optString("unionid");
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
