package com.welvenix.jitatiaoyinchun.bean;

/**
 * A WeChat answer as posted over EventBus: state is the error code as text, loginType 2 for a
 * login and 1 for a payment, code the authorization code of a login.
 */
public class MessageEvent {
    private String state;
    private int loginType;
    private String code;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
