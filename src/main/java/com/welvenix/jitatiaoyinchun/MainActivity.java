package com.welvenix.jitatiaoyinchun;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.welvenix.jitatiaoyinchun.fragment.MineFragment;
import com.welvenix.jitatiaoyinchun.interfaces.MineLisenter;

/** The launcher: hosts the mine tab and its membership pay popup. */
public class MainActivity extends FragmentActivity implements MineLisenter {

    private MineFragment mineFragment;

    private AlertDialog payPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the fragment manager has brought the tab back already.
        mineFragment = (MineFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (mineFragment == null) {
            mineFragment = new MineFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mineFragment).commit();
        }
        mineFragment.setOnMineLisenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a confirmed account cancellation: the tab logs out.
        mineFragment.zxLogin();
    }

    @Override
    public void startPayPop() {
        if (payPop == null) {
            payPop = new AlertDialog.Builder(this).setTitle("吉他调音-年会员").setPositiveButton("微信支付", null).create();
            payPop.show();
            // Set here, not on the builder, so that paying leaves the popup up.
            payPop.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> mineFragment.payWeiXin());
        }
        payPop.show();
    }

    @Override
    public void cancleLoginOrPay(int type) {
        if (payPop != null) {
            payPop.dismiss();
        }
    }

    @Override
    public void updateMember(boolean isMember) {
        if (isMember) {
            cancleLoginOrPay(1);
        }
    }
}
