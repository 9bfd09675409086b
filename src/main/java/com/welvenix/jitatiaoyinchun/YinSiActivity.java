package com.welvenix.jitatiaoyinchun;

import android.os.Bundle;
import android.widget.Button;

import com.welvenix.jitatiaoyinchun.constant.Constant;

/**
 * A page like TextWebViewActivity's; the account cancellation page adds a confirm button, after
 * which the main screen logs out.
 */
public class YinSiActivity extends TextWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constant.zhuXiao.equals(getIntent().getStringExtra("url"))) {
            Button confirm = new Button(this);
            confirm.setText("确认注销");
            confirm.setOnClickListener(v -> {
                Constant.isZx = true;
                finish();
            });
            page.addView(confirm);
        }
    }
}
