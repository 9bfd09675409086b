package com.welvenix.jitatiaoyinchun.pay;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvenix.jitatiaoyinchun.bean.PayBean;
import com.welvenix.jitatiaoyinchun.constant.Constant;

/** Hands an order from the app server to WeChat pay. getInstance must run before pay. */
public class PayUtils {
    private static IWXAPI api;

    public static PayUtils getInstance(Context context) {
        api = WXAPIFactory.createWXAPI(context, Constant.APP_ID);
        api.registerApp(Constant.APP_ID);
        return new PayUtils();
    }

    /** Type 1 is WeChat pay, the one kind there is: sends WeChat a PayReq for the order. */
    public static void pay(int type, PayBean.Data data) {
        PayReq req = new PayReq();
        req.appId = data.appid;
        req.partnerId = data.partnerid;
        req.prepayId = data.prepayid;
        req.packageValue = data.packageValue;
        req.nonceStr = data.noncestr;
        req.timeStamp = data.timestamp;
        req.sign = data.sign;
        api.sendReq(req);
    }
}
