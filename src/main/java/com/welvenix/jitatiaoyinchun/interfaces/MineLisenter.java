package com.welvenix.jitatiaoyinchun.interfaces;

/** What the mine tab asks of the activity that hosts it. */
public interface MineLisenter {

    /** Opens the membership pay popup. */
    void startPayPop();

    /** A login (0) or payment (1) ended without success. */
    void cancleLoginOrPay(int type);

    /** The server login told whether the user is a member. */
    void updateMember(boolean isMember);
}
