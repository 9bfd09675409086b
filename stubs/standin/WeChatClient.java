package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Stand-in for the WeChat client app inside Robolectric. It installs package com.tencent.mm with
 * the certificate that the SDK checks, takes the request that the app started, and answers it
 * through the SDK's own channel, the way the client does.
 */
public class WeChatClient {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server;
    private String code;

    public WeChatClient(StubServer server) throws Exception {
        this.server = server;
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = MMessageActV2.MM_ENTRY_PACKAGE_NAME;
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        // The SDK sends a PayReq to the entry class that the client names here.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Answers the app's SendAuth.Req for this user; a null nickname sends the last code again. */
    public Activity answerAuth(String nickname, int errCode) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = new SendAuth.Req(shadowOf(app).getNextStartedActivity().getExtras()).state;
        code = nickname == null ? code : server.newCode(nickname);
        resp.code = errCode == 0 ? code : null;
        return answer(resp, null);
    }

    /** Answers the app's PayReq, unpaid unless the caller says paid, and returns it. */
    public PayReq answerPay(boolean paid) throws Exception {
        PayReq req = new PayReq();
        req.fromBundle(shadowOf(app).getNextStartedActivity().getExtras());
        PayResp resp = new PayResp();
        resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = req.prepayId;
        answer(resp, app.getPackageName() + ".wxapi.WXPayEntryActivity");
        return req;
    }

    /** Sends the answer as the client does, then runs the app's entry activity that receives it. */
    private Activity answer(BaseResp resp, String targetClass) throws Exception {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        args.targetPkgName = app.getPackageName();
        args.targetClassName = targetClass;
        // The app id as the client learnt it, from the app's registration broadcast.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (ConstantsAPI.ACTION_HANDLE_APP_REGISTER.equals(sent.getAction())) {
                args.content = sent.getStringExtra(ConstantsAPI.CONTENT).replace("registerapp", "sendresp");
            }
        }
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }
}
