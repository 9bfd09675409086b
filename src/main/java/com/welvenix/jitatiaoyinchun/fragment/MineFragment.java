/*
 * Runs the account screen: WeChat sign-in and sign-out, membership status, and entries for
 * payment, policy pages, help and feedback. Clicks go through one shared listener, and login work
 * goes to a presenter that answers through the view callbacks in a chain. The auth code yields a
 * WeChat token, which is saved to preferences. Then come the user name and avatar, then a union
 * ID, then a server token with membership data that sets the labels and the global member flag.
 * Login and payment results arrive as EventBus messages on the main thread, and initData restores
 * a saved session when the view is created.
 */
package com.welvenix.jitatiaoyinchun.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvenix.jitatiaoyinchun.AboutActivity;
import com.welvenix.jitatiaoyinchun.FeedBackActivity;
import com.welvenix.jitatiaoyinchun.R;
import com.welvenix.jitatiaoyinchun.TextWebViewActivity;
import com.welvenix.jitatiaoyinchun.YinSiActivity;
import com.welvenix.jitatiaoyinchun.bean.MessageEvent;
import com.welvenix.jitatiaoyinchun.bean.PayBean;
import com.welvenix.jitatiaoyinchun.bean.WXBean;
import com.welvenix.jitatiaoyinchun.constant.Constant;
import com.welvenix.jitatiaoyinchun.customview.CustomProgress;
import com.welvenix.jitatiaoyinchun.interfaces.MineLisenter;
import com.welvenix.jitatiaoyinchun.mvp.persenter.MineFragmentPersenter;
import com.welvenix.jitatiaoyinchun.mvp.views.IMineFragmentViews;
import com.welvenix.jitatiaoyinchun.pay.PayUtils;
import com.welvenix.jitatiaoyinchun.utils.DateUtils;
import com.welvenix.jitatiaoyinchun.utils.RandomUtils;
import com.welvenix.jitatiaoyinchun.utils.SharedPreferencesUtils;
import com.welvenix.jitatiaoyinchun.utils.SystemUtil;
import com.welvenix.jitatiaoyinchun.utils.ToastUtil;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view and as the single click listener for every clickable row,
 * dispatching on the view id.
 */
public class MineFragment extends Fragment implements IMineFragmentViews, View.OnClickListener {

    /**
     * These views are assigned by the ButterKnife binding in onCreateView and set to null by
     * unbind in onDestroyView, so no method here may touch them after the view is destroyed.
     */
    @BindView(R.id.activity_main_header)
    ImageView headerImg;
    @BindView(R.id.activity_main_name)
    TextView state;
    @BindView(R.id.activity_main_exit)
    TextView exit;
    @BindView(R.id.activity_main_ds)
    TextView ds;
    @BindView(R.id.activity_main_yinsi)
    LinearLayout yinsi;
    @BindView(R.id.activity_main_jc)
    LinearLayout jc;
    @BindView(R.id.activity_main_zx)
    LinearLayout zx;
    @BindView(R.id.activity_main_feedback)
    LinearLayout feedback;
    @BindView(R.id.activity_main_yhxy)
    LinearLayout yhxy;
    @BindView(R.id.activity_main_about)
    LinearLayout about;
    @BindView(R.id.fragment_mine_header_open)
    TextView open;
    private Unbinder unbinder;

    private IWXAPI api;

    private CustomProgress mDialog;

    private MineLisenter lisenter;

    /**
     * Holds the random state sent with the latest auth request. It is public static, so it
     * outlives this instance, and each login attempt replaces it.
     */
    public static String uuid;

    /**
     * Holds the WeChat session, read from and written to preferences under QQTOKEN, EXPIRESIN and
     * OPENID. initData needs all three to be non-empty.
     */
    private String token;
    private String expires_in;
    private String openId;

    private String uname;
    /**
     * The server account ID as text, set only by updateNetToken. While it is empty, the long press
     * on the avatar refuses to copy.
     */
    private String uid;

    private String price = "";

    private MineFragmentPersenter mPersenter;

    private PayBean.Data payData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Binding must come first because initView dereferences the bound views, and initData must
        // follow initView because it uses the presenter that initView creates.
        unbinder = ButterKnife.bind(this, view);
        initView();
        initWeiXin();
        initData();
        return view;
    }

    private void initView(){

        // Pairs with the unregister in onDestroyView. EventBus throws if the same subscriber
        // registers twice, so a new view must not be created without that unregister.
        EventBus.getDefault().register(this);

        mPersenter = new MineFragmentPersenter(getContext(),this);


        exit.setOnClickListener(this);
        ds.setOnClickListener(this);
        yinsi.setOnClickListener(this);
        jc.setOnClickListener(this);
        feedback.setOnClickListener(this);
        open.setOnClickListener(this);
        zx.setOnClickListener(this);
        about.setOnClickListener(this);
        yhxy.setOnClickListener(this);

        // A long press on the avatar copies the account ID. Returning true consumes the event, so
        // no click follows it.
        headerImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if (TextUtils.isEmpty(uid)) {
                    Toast.makeText(getActivity(),"请登录后复制",Toast.LENGTH_LONG).show();
                }else{
                    copy(uid,getActivity());
                    Toast.makeText(getActivity(), "用户ID复制成功", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
    }

    private void copy(String content, Context context) {
        // ClipboardManager 复制对象
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Surrounding whitespace is trimmed before the text reaches the clipboard.
        cmb.setText(content.trim());
    }

    private void initData(){
        token = SharedPreferencesUtils.getStringData(getActivity(), Constant.QQTOKEN,"");
        expires_in = SharedPreferencesUtils.getStringData(getActivity(),Constant.EXPIRESIN,"");
        openId = SharedPreferencesUtils.getStringData(getActivity(),Constant.OPENID,"");
        // If any of the three values is missing, the session counts as absent, no request is made,
        // and the screen keeps its layout defaults.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(expires_in) || TextUtils.isEmpty(openId)) {

        }else{
            mPersenter.getWeiXinUserInfoFromCache(getActivity(),token,openId);
        }
    }

    /**
     * Signs out only while the global isZx flag is set. It clears the same four keys as the
     * sign-out click and resets the flag, so a second call does nothing.
     */
    public void zxLogin(){
        if (Constant.isZx) {
            headerImg.setImageResource(R.mipmap.header_default);
            state.setText("Hi,游客");
            SharedPreferencesUtils.saveStringData(getActivity(), Constant.QQTOKEN,"");
            SharedPreferencesUtils.saveStringData(getActivity(), Constant.EXPIRESIN, "");
            SharedPreferencesUtils.saveStringData(getActivity(), Constant.OPENID, "");
            SharedPreferencesUtils.saveStringData(getActivity(), Constant.NETTOKEN, "");

            updateLoginButton(1);
            Constant.isZx = false;
        }
    }

    public void payWeiXin(){
        // A server token exists only after updateNetToken has run, so a user who is not signed in
        // gets a toast and no order request is sent.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getStringData(getActivity(),Constant.NETTOKEN,""))) {
            Toast.makeText(getActivity(),"请先微信登录",Toast.LENGTH_LONG).show();
        }else{
            mPersenter.getPay("10", getActivity().getString(R.string.pay_id),"吉他调音-年会员");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventMessage(MessageEvent event){
        if (event != null) {
            String code = event.getState();
            SystemUtil.print("################eventMessage:" + event.getLoginType());
            // State "0" is success, "-2" is a user cancel, and anything else is an error; the
            // comparison ignores case. loginType 2 marks a login result and the other types a
            // payment result, and the listener receives 0 for login outcomes and 1 for payment
            // outcomes. A successful login passes its auth code on to start the presenter chain,
            // while a successful payment re-reads the stored session through initData.
            if(code.equalsIgnoreCase("0")){
                if (event.getLoginType() == 2){
                    SystemUtil.print("################eventMessage");
                    mPersenter.getWeiXinInfo(getActivity(),event.getCode());
                }else{
                    initData();
                }

            }else if(code.equalsIgnoreCase("-2")){
                //用户取消
                if (event.getLoginType() == 2) {
                    if (lisenter != null) {
                        lisenter.cancleLoginOrPay(0);
                    }
                    ToastUtil.getlongToast(getActivity(), "登录取消").show();
                }else{
                    if (lisenter != null) {
                        lisenter.cancleLoginOrPay(1);
                    }
                    ToastUtil.getlongToast(getActivity(), "支付取消").show();
                }

            }else{
                //用户拒绝授权
                if (event.getLoginType() == 2) {
                    if (lisenter != null) {
                        lisenter.cancleLoginOrPay(0);
                    }
                    ToastUtil.getlongToast(getActivity(),"微信授权被拒绝").show();
                }else if(event.getLoginType() == 1) {
                    if (lisenter != null) {
                        lisenter.cancleLoginOrPay(1);
                    }
                    ToastUtil.getlongToast(getActivity(),"支付参数有误").show();
                }else{
                    if (lisenter != null) {
                        lisenter.cancleLoginOrPay(1);
                    }
                    ToastUtil.getlongToast(getActivity(), "支付取消").show();
                }
            }
        }
    }


    private void initWeiXin(){
        // loginWeiXin calls into this object, so it must be created before any login click.
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets every bound field to null and throws if it is called a second time, so this
        // must stay its only call.
        unbinder.unbind();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public Context getViewContext() {
        return null;
    }

    @Override
    public void onLoadSuccess() {
        closeProgressDialog();
    }

    @Override
    public void onLoadFailed() {
        closeProgressDialog();
        Toast.makeText(getActivity(),"网络开小差,请检查网络",Toast.LENGTH_LONG).show();
    }

    @Override
    public void updateWXLoginInfo(WXBean bean) {
        // The union ID from the token response is stored under OPENID, while the response's openid
        // field goes to the user-info request below. LOGINTYPE "2" records a WeChat login.
        token = bean.getAccess_token();
        expires_in = bean.getExpires_in();
        openId = bean.getUnionid();

        SharedPreferencesUtils.saveStringData(getActivity(), Constant.QQTOKEN,token);
        SharedPreferencesUtils.saveStringData(getActivity(),Constant.EXPIRESIN,expires_in);
        SharedPreferencesUtils.saveStringData(getActivity(),Constant.OPENID,openId);
        SharedPreferencesUtils.saveStringData(getActivity(),Constant.LOGINTYPE,"2");


        mPersenter.getWeiXinUserInfo(getActivity(),bean.getAccess_token(),bean.getOpenid());
    }

    @Override
    public void updateWXName(String name) {
        state.setText(name);
    }

    @Override
    public void  updateHeaderImg(Bitmap bitmap){
        headerImg.setImageBitmap(bitmap);
    }

    @Override
    public void updateUnion(String unionId) {
        // A new value from RandomUtils is made on each call and sent with the union ID to get the
        // server token.
        uname = RandomUtils.getRundom();

        System.out.println("##########uname:" + uname);

        mPersenter.getNetToken(unionId,uname);
    }

    public void setOnMineLisenter(MineLisenter lisenter){
        this.lisenter = lisenter;
    }

    @Override
    public void updateNetToken(String token,int members,String expireTime,int uid) {
        SystemUtil.print("###########updateNetToken");
        SharedPreferencesUtils.saveStringData(getActivity(),Constant.NETTOKEN,token);
        this.uid = uid + "";

        String type =  "账号等级:普通用户";

        // Every branch below overwrites this true, so it never survives as a default.
        Constant.isMember = true;
        SystemUtil.print("###########updateNetToken.members:" + members);
        if (members == 1) {
            Constant.isMember = false;
            //是普通用户
            open.setText("开通会员");
        }else{

            if (!TextUtils.isEmpty(expireTime)) {
                // Parsing happens before the length check, so a non-numeric value throws
                // NumberFormatException out of this method before any label is changed.
                long expire = Long.parseLong(expireTime);
                if(expireTime.length() == 13) {
                    //毫秒时间戳
                    if (expire < System.currentTimeMillis()) {
                        //会员时间过期
                        Constant.isMember = false;
                        open.setText("开通会员");
                    }else{
                        //时间未过期的会员
                        open.setText("续费");
                        type = "账号等级:会员用户";
                        Constant.isMember = true;
                    }
                }else{
                    if(expireTime.length() == 10) {
                        //秒时间戳
                        if (expire < System.currentTimeMillis() / 1000) {
                            Constant.isMember = false;
                            open.setText("开通会员");
                        }else{
                            //时间未过期的会员
                            open.setText("续费");
                            type = "账号等级:会员用户";
                            Constant.isMember = true;
                        }
                    }else{
                        Constant.isMember = false;
                        open.setText("开通会员");
                    }
                }

            }else{
                Constant.isMember = false;
                open.setText("开通会员");
            }
        }

        if (lisenter != null) {
            lisenter.updateMember(Constant.isMember);
        }

        // If the date formatting throws, the assignment is skipped and the label keeps only the
        // level text, without the ID.
        try {
            if (TextUtils.isEmpty(expireTime)) {
                // uid here is the int parameter, which shadows the field of the same name.
                type = type + "  \n账号ID:" + uid;
            } else {
                type = type + "  \n账号ID:" + uid + "  \n时间:" + DateUtils.timeslashData(expireTime);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        state.setText(type);
        // Switches the button to sign-out and shows the open button, matching the signed-in state.
        updateLoginButton(0);
        ToastUtil.getlongToast(getActivity(),"登录成功").show();
    }

    @Override
    public void updatePay(PayBean.Data bean) {

        payData = bean;

        // The value returned by getInstance is not used; the call runs before the static pay call.
        PayUtils.getInstance(getActivity());
        PayUtils.pay(1,bean);
    }

    @Override
    public void updatePayState(String status) {

        closeProgressDialog();
        // Only "SUCCESS", matched without regard to case, counts as paid; any other status,
        // including an empty one, shows the failure toast.
        if(status.equalsIgnoreCase("SUCCESS")){
            ToastUtil.getlongToast(getActivity(),"支付成功").show();
            //刷新数据
            initData();
        }else{
            ToastUtil.getlongToast(getActivity(),"支付失败").show();
        }
    }

    @Override
    public void updatePrice(String price, String message) {
        this.price = price;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The open button and the ds row share this branch and only ask the listener to show
            // the payment popup, so nothing happens if no listener is set.
            case R.id.fragment_mine_header_open:
            case R.id.activity_main_ds:
                if (lisenter != null) {
                    lisenter.startPayPop();
                }
                break;
            case R.id.activity_main_yinsi:
                // The privacy and agreement pages open TextWebViewActivity with a type extra of 0
                // or 1, while the tutorial and account-cancel pages open YinSiActivity without
                // one.
                Intent intent1 = new Intent(getActivity() , TextWebViewActivity.class);
                intent1.putExtra("url", Constant.yinsi);
                intent1.putExtra("type", 0);
                intent1.putExtra("title", "隐私政策");
                startActivity(intent1);
                break;
            case R.id.activity_main_jc:
                Intent intent2 = new Intent(getActivity() , YinSiActivity.class);
                intent2.putExtra("url", Constant.TYJC);
                intent2.putExtra("title", "调音教程");
                startActivity(intent2);
                break;
            case R.id.activity_main_zx:
                Intent intent3 = new Intent(getActivity() , YinSiActivity.class);
                intent3.putExtra("url", Constant.zhuXiao);
                intent3.putExtra("title", "账号注销");
                startActivity(intent3);
                break;
            case R.id.activity_main_yhxy:

                Intent intentxy = new Intent(getActivity() , TextWebViewActivity.class);
                intentxy.putExtra("url", Constant.serviceUrl);
                intentxy.putExtra("type", 1);
                intentxy.putExtra("title", "用户协议");
                startActivity(intentxy);

                break;
            case R.id.activity_main_about:
                startActivity(new Intent(getActivity(), AboutActivity.class ));
                break;
            case R.id.activity_main_feedback:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            case R.id.activity_main_exit:
                //微信登录
                if (exit.getText().toString().equalsIgnoreCase("微信登录")) {
                    loginWeiXin();

                } else {
                    // Sign-out clears the same four session keys as zxLogin and switches the
                    // button back to login.
                    headerImg.setImageResource(R.mipmap.header_default);
                    state.setText("Hi,游客");
                    SharedPreferencesUtils.saveStringData(getActivity(), Constant.QQTOKEN,"");
                    SharedPreferencesUtils.saveStringData(getActivity(), Constant.EXPIRESIN, "");
                    SharedPreferencesUtils.saveStringData(getActivity(), Constant.OPENID, "");
                    SharedPreferencesUtils.saveStringData(getActivity(), Constant.NETTOKEN, "");

                    updateLoginButton(1);

                }
                break;
        }
    }

    /**
     * Sends an auth request with a new random state. eventMessage handles login results carried as
     * a MessageEvent with loginType 2.
     */
    public void loginWeiXin() {
        System.out.println("#########loginWeiXin ");
        // Without the WeChat client installed, no request is sent and uuid keeps its previous
        // value.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(getActivity(), "未安装微信客户端，请先下载", Toast.LENGTH_LONG).show();
            return;
        }

        uuid = UUID.randomUUID().toString();

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = uuid;

        System.out.println("#########state: " + uuid);

        api.sendReq(req);
    }

    /**
     * 1 means logged out; any other value means logged in. The open button shows only while
     * logged in.
     */
    private void updateLoginButton(int loginType) {
        if (loginType == 1) {
            exit.setText("微信登录");
            open.setVisibility(View.INVISIBLE);
        } else {
            exit.setText("退出登录");
            open.setVisibility(View.VISIBLE);
        }
    }

    public void showProgressDialog() {
        // Any open dialog is closed first, so at most one is shown and none is left unreferenced.
        // Cancelling only drops the reference, because the dialog is already closing.
        closeProgressDialog();
        mDialog = CustomProgress.show(getActivity(), getResources().getString(R.string.progress_content),
                true, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        mDialog = null;
                    }
                });
    }

    public void closeProgressDialog() {
        // Does nothing when no dialog is open, so the load and payment callbacks can call it
        // without checking.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }


}
