/*
 * A screen whose only setting is its title, 意见反馈 (feedback).
 */
package com.welvenix.jitatiaoyinchun;

import android.app.Activity;
import android.os.Bundle;

/** The feedback screen. */
public class FeedBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
    }
}
