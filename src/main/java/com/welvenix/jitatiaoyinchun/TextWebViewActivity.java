/*
 * Loads the "url" extra into a WebView that fills a vertical layout, and titles the screen with
 * the "title" extra.
 */
package com.welvenix.jitatiaoyinchun;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

/** Shows the page at the "url" extra under the "title" extra. */
public class TextWebViewActivity extends Activity {

    /**
     * Left protected so that a subclass can append views below the WebView after super.onCreate,
     * as YinSiActivity does.
     */
    protected LinearLayout page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        webView.loadUrl(getIntent().getStringExtra("url"));
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the WebView all the space that appended views leave.
        page.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(page);
    }
}
