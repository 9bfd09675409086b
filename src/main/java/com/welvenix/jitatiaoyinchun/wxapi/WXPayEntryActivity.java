/*
 * Takes WeChat pay's result: onCreate hands the launching intent to the SDK's handleIntent, which
 * calls back onResp, and onResp posts the error code on the default EventBus as a MessageEvent of
 * login type 1, then closes the screen.
 */
package com.welvenix.jitatiaoyinchun.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvenix.jitatiaoyinchun.R;
import com.welvenix.jitatiaoyinchun.bean.MessageEvent;
import com.welvenix.jitatiaoyinchun.constant.Constant;

import org.greenrobot.eventbus.EventBus;

/** Receives WeChat pay's answer and relays it to subscribers as a MessageEvent of login type 1. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // "0" paid, "-2" cancelled, anything else failed.
        MessageEvent messageEvent = new MessageEvent();
        // Concatenating with "" turns the int into text, e.g. -2 becomes "-2".
        messageEvent.setState(baseResp.errCode + "");
        messageEvent.setLoginType(1);
        EventBus.getDefault().post(messageEvent);
        // finish ends this screen after the one answer it handles.
        finish();
    }
}
