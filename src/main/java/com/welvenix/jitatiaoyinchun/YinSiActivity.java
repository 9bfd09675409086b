package com.welvenix.jitatiaoyinchun;

import android.os.Bundle;
import android.widget.Button;

import com.welvenix.jitatiaoyinchun.constant.Constant;

/** A page; on the account cancellation page, confirming makes the main screen log out. */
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
