/*
 * Runs the mine tab's network calls: WeChat's code-for-token and user-info requests, and the app
 * server's login and order requests. Each public method builds a URL and an optional form body,
 * then request fetches it on a new thread, rejects answers with a non-zero errcode or code, and
 * lets an Answer parse the JSON off the main thread. The parsed result is posted through a
 * main-looper Handler, where onLoadSuccess runs before the view update; any failure posts
 * onLoadFailed instead. Requests run on separate threads, so two calls can finish in either order.
 */
package com.welvenix.jitatiaoyinchun.mvp.persenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.welvenix.jitatiaoyinchun.bean.PayBean;
import com.welvenix.jitatiaoyinchun.bean.WXBean;
import com.welvenix.jitatiaoyinchun.constant.Constant;
import com.welvenix.jitatiaoyinchun.mvp.views.IMineFragmentViews;
import com.welvenix.jitatiaoyinchun.utils.RandomUtils;
import com.welvenix.jitatiaoyinchun.utils.SharedPreferencesUtils;
import com.welvenix.jitatiaoyinchun.utils.SystemUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The mine tab's requests to WeChat's open API and the app's server, each on its own thread; an
 * answer with a non-zero errcode or code counts as failed.
 */
public class MineFragmentPersenter {

    private final Context context;
    private final IMineFragmentViews views;
    /**
     * Bound to the main looper, so view callbacks run on the UI thread whichever worker posts
     * them.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public MineFragmentPersenter(Context context, IMineFragmentViews views) {
        this.context = context;
        this.views = views;
    }

    /** Swaps a WeChat authorization code for an access token. */
    public void getWeiXinInfo(Activity activity, String code) {
        // The query carries appid, secret, code and grant_type, each value URL-encoded by form;
        // post is null, so fetch sends a GET.
        request(Constant.WX_API + "sns/oauth2/access_token?" + form("appid", Constant.APP_ID,
                "secret", Constant.APP_SECRET, "code", code, "grant_type", "authorization_code"), null,
                json -> () -> views.updateWXLoginInfo(new WXBean(json)));
    }

    /** WeChat's user info: name, header picture and union id. */
    public void getWeiXinUserInfo(Activity activity, String token, String openid) {
        request(Constant.WX_API + "sns/userinfo?" + form("access_token", token, "openid", openid), null, json -> {
            Bitmap header;
            // The picture is downloaded inside read, on the worker thread, so the main thread only
            // gets a decoded Bitmap; a missing headimgurl throws JSONException and fails the whole
            // answer, and an undecodable image gives a null Bitmap.
            try (InputStream in = new URL(json.getString("headimgurl")).openStream()) {
                header = BitmapFactory.decodeStream(in);
            }
            return () -> {
                views.updateWXName(json.optString("nickname"));
                views.updateHeaderImg(header);
                views.updateUnion(json.optString("unionid"));
            };
        });
    }

    /** Restores a cached login: the union id that was stored logs in to the app server again. */
    public void getWeiXinUserInfoFromCache(Activity activity, String token, String id) {
        // Each call logs in with a fresh random name from RandomUtils, such as user_3f9a1c2b.
        getNetToken(id, RandomUtils.getRundom());
    }

    /** Logs in to the app server with the WeChat union id. */
    public void getNetToken(String unionId, String uname) {
        // Sent as a POST form body; the result sits under "data", whose absence fails the request,
        // and optInt gives 0 for a missing members or uid.
        request(Constant.SERVER + "api/login", form("unionid", unionId, "uname", uname), json -> {
            JSONObject data = json.getJSONObject("data");
            return () -> views.updateNetToken(data.optString("token"), data.optInt("members"),
                    data.optString("expireTime"), data.optInt("uid"));
        });
    }

    /** Asks the app server for an order, with the stored server token. */
    public void getPay(String price, String payId, String name) {
        // An empty token is sent when none has been stored yet.
        String token = SharedPreferencesUtils.getStringData(context, Constant.NETTOKEN, "");
        request(Constant.SERVER + "api/pay", form("token", token, "price", price, "payId", payId, "name", name),
                json -> {
                    PayBean.Data data = new PayBean.Data(json.getJSONObject("data"));
                    return () -> views.updatePay(data);
                });
    }

    /**
     * Splitting parsing from display lets slow work, such as the picture download, run on the
     * worker thread while the returned Runnable only touches views.
     */
    private interface Answer {
        /** Runs off the main thread; what it returns runs on the main thread. */
        Runnable read(JSONObject json) throws Exception;
    }

    private void request(String url, String post, Answer answer) {
        new Thread(() -> {
            Runnable show;
            try {
                // fetch returns the whole body; a body that is not a JSON object throws here and
                // counts as a failure.
                JSONObject json = new JSONObject(fetch(url, post));
                // WeChat reports errors in errcode and the app server reports them in code; optInt
                // reads a missing key as 0, so {"errcode":40029} fails while {"code":0,"data":{}}
                // passes.
                if (json.optInt("errcode") != 0 || json.optInt("code") != 0) {
                    throw new IOException(json.toString());
                }
                // read runs here, still off the main thread, and its exceptions land in the same
                // catch.
                show = answer.read(json);
            } catch (Exception e) {
                SystemUtil.print("request failed: " + e);
                // On failure only onLoadFailed runs; neither onLoadSuccess nor any update follows.
                main.post(views::onLoadFailed);
                return;
            }
            // onLoadSuccess and the update share one main-thread message, so no other posted work
            // runs between them.
            main.post(() -> {
                views.onLoadSuccess();
                show.run();
            });
        }).start();
    }

    private static String fetch(String url, String post) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Setting doOutput makes HttpURLConnection send a POST; without a body the request stays a
        // GET.
        if (post != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(post.getBytes(StandardCharsets.UTF_8));
            }
        }
        // An HTTP error status makes getInputStream throw IOException, so 4xx and 5xx answers fail
        // the request.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // \A matches only at the start of input, so next() returns the whole stream as one
            // token; an empty body throws NoSuchElementException, which request also treats as a
            // failure.
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * Joins name and value pairs with & and URL-encodes only the values, e.g. ("a","x y","b","1")
     * gives a=x%20y&b=1; a null value becomes the text null, since Uri.encode returns null for
     * null, and an odd argument count throws ArrayIndexOutOfBoundsException.
     */
    private static String form(String... pairs) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                    .append(Uri.encode(pairs[i + 1]));
        }
        return form.toString();
    }
}
