/*
 * Receives WeChat SDK callbacks and turns an authorization reply into an EventBus message.
 * onCreate creates and registers the API, then passes the launching intent to handleIntent, which
 * calls back onReq or onResp. onResp fills a MessageEvent with the error code and, on success, the
 * authorization code, then posts it and closes the activity.
 */
package com.welvenix.jitatiaoyinchun.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvenix.jitatiaoyinchun.R;
import com.welvenix.jitatiaoyinchun.bean.MessageEvent;
import com.welvenix.jitatiaoyinchun.fragment.MineFragment;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    String APP_ID="YOUR_WECHAT_APP_ID";//从指定平台获取的appid


    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        // The API must be created and registered before handleIntent reads the intent and
        // dispatches to this handler.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.registerApp(APP_ID);
        api.handleIntent(getIntent(), this);
    }


    @Override
    public void onReq(BaseReq baseReq) {
        System.out.println("onRep");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        MessageEvent messageEvent=new MessageEvent();

        // The state holds the error code as decimal text so listeners can tell success, cancel and
        // denial apart; the login type is fixed at 2.
        messageEvent.setState(baseResp.errCode+"");
        messageEvent.setLoginType(2);
        System.out.println("###########onResp");
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //登录成功
                System.out.println("###########成功");
                // The state check drops a reply whose state is null or differs from
                // MineFragment.uuid, finishing without posting any event.
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                //state与请求时不一致则忽略此次回调
                if(resp.state==null||!resp.state.equals(MineFragment.uuid)){
                    finish();
                    return;
                }
                System.out.println("###########code:"+resp.code);
                //resp.code即为授权的code
                messageEvent.setCode(resp.code);
                break;
            case BaseResp.ErrCode.ERR_COMM:
                //签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他错误
                break;

             case BaseResp.ErrCode.ERR_USER_CANCEL:
                 //取消操作
                 System.out.println("#########quxiao");

                 break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
               break;
        }
        // Every other path posts here, including codes with no matching case; only success sets a
        // code.
        EventBus.getDefault().post(messageEvent);
        finish();
    }

}
