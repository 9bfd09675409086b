/*
 * The callbacks the persenter makes, all on the main thread: onLoadSuccess or onLoadFailed after
 * each request, then the update that matches the request on success.
 */
package com.welvenix.jitatiaoyinchun.mvp.views;

import android.content.Context;
import android.graphics.Bitmap;

import com.welvenix.jitatiaoyinchun.bean.PayBean;
import com.welvenix.jitatiaoyinchun.bean.WXBean;

/** What MineFragmentPersenter shows through the mine tab. */
public interface IMineFragmentViews {
    Context getViewContext();

    void onLoadSuccess();

    void onLoadFailed();

    void updateWXLoginInfo(WXBean bean);

    void updateWXName(String name);

    void updateHeaderImg(Bitmap bitmap);

    void updateUnion(String unionId);

    /**
     * members and uid come from optInt, so they are 0 when missing; expireTime can be empty.
     */
    void updateNetToken(String token, int members, String expireTime, int uid);

    void updatePay(PayBean.Data bean);

    void updatePayState(String status);

    void updatePrice(String price, String message);
}
