/*
 * Reads the order the app server returns into the seven strings that PayUtils copies into WeChat's
 * PayReq.
 */
package com.welvenix.jitatiaoyinchun.bean;

import org.json.JSONObject;

/** The app server's answer to an order. */
public class PayBean {

    /** The order's fields that WeChat's PayReq carries. */
    public static class Data {
        public final String appid;
        public final String partnerid;
        public final String prepayid;
        public final String packageValue;
        public final String noncestr;
        public final String timestamp;
        public final String sign;

        public Data(JSONObject json) {
            // optString yields an empty string for a missing key instead of throwing, so a partial
            // order still builds.
            appid = json.optString("appid");
            partnerid = json.optString("partnerid");
            prepayid = json.optString("prepayid");
            // The JSON key is package, a Java keyword, hence the field name packageValue.
            packageValue = json.optString("package");
            noncestr = json.optString("noncestr");
            timestamp = json.optString("timestamp");
            sign = json.optString("sign");
        }
    }
}
