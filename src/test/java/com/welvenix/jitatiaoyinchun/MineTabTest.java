/*
 * Robolectric tests that drive MainActivity's mine tab through its views and check toasts, texts,
 * preferences and started activities. setUp starts StubServer, which points Constant's two base
 * URLs at itself, and a WeChatClient built on that server answers the login and pay steps. The
 * app's requests run on real threads, so the tests call waitFor, which sleeps and idles the main
 * looper until a condition holds. The helpers find views by id or by their text. Every test must
 * call start or login, because tearDown uses main without a null check.
 */
package com.welvenix.jitatiaoyinchun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.welvenix.jitatiaoyinchun.constant.Constant;
import com.welvenix.jitatiaoyinchun.fragment.MineFragment;
import com.welvenix.jitatiaoyinchun.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.StubServer;
import standin.WeChatClient;

/** The mine tab's features from MainActivity, against the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private WeChatClient weChat;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // The server has to exist before Constant loads, because Constant reads the two properties
        // only once.
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        // This throws NullPointerException if a test never called start or login.
        main.pause().stop().destroy();
    }

    /** Also the start (README): prints the texts on MainActivity's screen and saves its picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void startShowsGuest() throws Exception {
        start();
        View screen = main.get().getWindow().getDecorView();
        // find serves only as a walk here: the predicate prints each shown TextView and returns
        // false, so every view gets visited.
        find(screen, v -> {
            if (v instanceof TextView && v.isShown()) {
                System.out.println("screen: " + ((TextView) v).getText());
            }
            return false;
        });
        // NATIVE graphics mode makes draw produce real pixels, and the qualifier fixes the screen
        // at 360x640 dp.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must exist, or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertGuest();
    }

    @Test
    public void loginThroughWeChat() throws Exception {
        login("alice");
        // Expects the ordinary-user line and a numeric ID, with one or more spaces before the line
        // break.
        assertTrue(text(R.id.activity_main_name).matches("账号等级:普通用户 +\n账号ID:\\d+"));
        assertEquals(View.VISIBLE, view(R.id.fragment_mine_header_open).getVisibility());
        assertEquals("登录成功", toast());
        // The OPENID key holds the union id u_alice, which the server derives from the nickname,
        // and not the o_ openid.
        assertEquals("u_alice", pref(Constant.OPENID));
        assertFalse(pref(Constant.NETTOKEN).isEmpty());
    }

    @Test
    public void loginErrors() throws Exception {
        start();
        // No WeChatClient exists yet, so the test expects the toast saying the WeChat client is
        // not installed.
        click(R.id.activity_main_exit);
        assertEquals("未安装微信客户端，请先下载", toast());
        weChat = new WeChatClient(server);
        click(R.id.activity_main_exit);
        // Error codes -2 and -4 should give the cancelled toast and the authorization-denied
        // toast.
        weChat.answerAuth("bob", -2);
        assertEquals("登录取消", toast());
        click(R.id.activity_main_exit);
        weChat.answerAuth("bob", -4);
        assertEquals("微信授权被拒绝", toast());
        click(R.id.activity_main_exit);
        // With uuid changed, the test expects the activity that answerAuth returns to be
        // finishing, and a normal login to still work afterwards.
        MineFragment.uuid = "stale";
        assertTrue(weChat.answerAuth("bob", 0).isFinishing());
        login("bob");
        // The first click logs bob out; the second starts a new login.
        click(R.id.activity_main_exit);
        click(R.id.activity_main_exit);
        // A null nickname is expected to end in the network-error toast, with the tab back to
        // guest.
        weChat.answerAuth(null, 0);
        waitFor(() -> "网络开小差,请检查网络".equals(toast()));
        assertGuest();
    }

    @Test
    public void restoresCachedLogin() throws Exception {
        // Seeds the three cached-login keys, so the tab should log in at start without any WeChat
        // step.
        for (String key : new String[] {Constant.QQTOKEN, Constant.EXPIRESIN, Constant.OPENID}) {
            SharedPreferencesUtils.saveStringData(app, key, "u_carol");
        }
        start();
        // The login request runs on its own thread, so the test waits for the ID to appear on the
        // name line.
        waitFor(() -> text(R.id.activity_main_name).contains("账号ID:"));
        assertEquals("退出登录", text(R.id.activity_main_exit));
    }

    @Test
    public void logoutClearsLogin() throws Exception {
        login("dora");
        click(R.id.activity_main_exit);
        assertGuest();
        // Concatenating the four values checks in one assertion that all of them are empty.
        assertEquals("", pref(Constant.QQTOKEN) + pref(Constant.EXPIRESIN) + pref(Constant.OPENID) + pref(Constant.NETTOKEN));
    }

    @Test
    public void copiesUserId() throws Exception {
        start();
        // A long press on the header copies the user ID only after login; before that, the test
        // expects the please-log-in toast.
        view(R.id.activity_main_header).performLongClick();
        assertEquals("请登录后复制", toast());
        login("emma");
        view(R.id.activity_main_header).performLongClick();
        // The clipboard must hold exactly the ID that ends the name line, after its last colon.
        assertTrue(text(R.id.activity_main_name).endsWith(":" + app.getSystemService(ClipboardManager.class).getText()));
        assertEquals("用户ID复制成功", toast());
    }

    @Test
    public void buysMembership() throws Exception {
        start();
        // Paying before login: pay returns null here, because only the please-log-in toast
        // appears.
        pay(R.id.activity_main_ds, false);
        assertEquals("请先微信登录", toast());
        login("fay");
        // The first payment is cancelled; the order must carry a wx prepay id and a 32-digit
        // uppercase hex MD5 sign made by the server.
        PayReq unpaid = pay(R.id.fragment_mine_header_open, false);
        assertTrue(unpaid.prepayId.matches("wx[0-9a-f]{32}") && unpaid.sign.matches("[0-9A-F]{32}"));
        assertEquals("支付取消", toast());
        // A cancelled payment must dismiss the popup.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Membership is granted on the server before the paid attempt, so the test waits until the
        // name line shows member status.
        server.grantMembership("u_fay");
        pay(R.id.fragment_mine_header_open, true);
        waitFor(() -> text(R.id.activity_main_name).contains("会员用户"));
        assertEquals("续费", text(R.id.fragment_mine_header_open));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void membershipRules() {
        start();
        MineFragment tab = (MineFragment) main.get().getSupportFragmentManager().getFragments().get(0);
        long now = System.currentTimeMillis();
        // Each case is {members, expireTime, expected membership}. Only members 2 with a future
        // time counts, e.g. 2 with now+99999 ms. A 10-digit time is read as seconds: now/1000-99
        // is past, and 4102488000 falls on 2100/01/01. 12345678901 has 11 digits, so it is read as
        // milliseconds, which lands in 1970 and is past.
        Object[][] cases = {{2, "", false}, {1, "" + (now + 99999), false}, {2, "" + (now - 99999), false},
                {2, "" + (now + 99999), true}, {2, "" + (now / 1000 - 99), false}, {2, "12345678901", false},
                {2, "4102488000", true}};
        for (Object[] c : cases) {
            tab.updateNetToken("t", (Integer) c[0], (String) c[1], 7);
            // The case's time string is the failure message, so a failing row names itself.
            assertEquals(c[1].toString(), c[2], Constant.isMember);
            assertEquals(c[2].equals(true) ? "续费" : "开通会员", text(R.id.fragment_mine_header_open));
            assertEquals(c[2], text(R.id.activity_main_name).startsWith("账号等级:会员用户"));
        }
        // The last case leaves its date on the name line, formatted yyyy/MM/dd.
        assertTrue(text(R.id.activity_main_name).endsWith("时间:2100/01/01"));
    }

    @Test
    public void rowsOpenPages() {
        start();
        // Each row: the view to click, the activity expected to start, its title, and the URL its
        // WebView loads, or null where the page has no WebView.
        Object[][] rows = {{R.id.activity_main_yinsi, TextWebViewActivity.class, "隐私政策", Constant.yinsi},
                {R.id.activity_main_yhxy, TextWebViewActivity.class, "用户协议", Constant.serviceUrl},
                {R.id.activity_main_jc, YinSiActivity.class, "调音教程", Constant.TYJC},
                {R.id.activity_main_zx, YinSiActivity.class, "账号注销", Constant.zhuXiao},
                {R.id.activity_main_about, AboutActivity.class, "关于我们", null},
                {R.id.activity_main_feedback, FeedBackActivity.class, "意见反馈", null}};
        for (Object[] row : rows) {
            click((Integer) row[0]);
            // getNextStartedActivity removes the intent it returns, so each row sees only the
            // activity its own click started.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            // The intent is replayed into a real build of the page, so its title and WebView can
            // be checked.
            Activity page = Robolectric.buildActivity((Class<Activity>) row[1], intent).setup().get();
            assertEquals(row[2], page.getTitle());
            View web = find(page.getWindow().getDecorView(), v -> v instanceof WebView);
            // find returns null on pages without a WebView, which matches the row's null URL.
            assertEquals(row[3], web == null ? null : shadowOf((WebView) web).getLastLoadedUrl());
        }
    }

    @Test
    public void cancellationLogsOut() throws Exception {
        login("gus");
        click(R.id.activity_main_zx);
        Activity page = Robolectric.buildActivity(YinSiActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // MainActivity is paused and stopped first, so the later restart and resume run onResume,
        // where zxLogin runs after the confirm button has set Constant.isZx.
        main.pause().stop();
        clickText(page.getWindow().getDecorView(), "确认注销");
        assertTrue(page.isFinishing());
        main.restart().resume();
        assertGuest();
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Reuses one WeChatClient and one MainActivity per test, then clicks login, answers the
     * authorization and waits until the button reads 退出登录 (log out).
     */
    private void login(String nickname) throws Exception {
        if (weChat == null) {
            weChat = new WeChatClient(server);
        }
        if (main == null) {
            start();
        }
        click(R.id.activity_main_exit);
        weChat.answerAuth(nickname, 0);
        waitFor(() -> "退出登录".equals(text(R.id.activity_main_exit)));
    }

    /** Opens the pay popup with this button and pays; answers the PayReq that reaches WeChat. */
    private PayReq pay(int button, boolean paid) throws Exception {
        click(button);
        // Finds the dialog's pay button by its text 微信支付.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信支付");
        // Waits until the app starts WeChat's pay screen or shows the log-in-first toast; peek
        // leaves the intent for answerPay.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || "请先微信登录".equals(toast()));
        return shadowOf(app).peekNextStartedActivity() == null ? null : weChat.answerPay(paid);
    }

    private void assertGuest() {
        ImageView header = main.get().findViewById(R.id.activity_main_header);
        // The header must show the default picture, checked through the resource id the drawable
        // was created from.
        assertEquals(R.mipmap.header_default, shadowOf(header.getDrawable()).getCreatedFromResId());
        assertEquals("Hi,游客", text(R.id.activity_main_name));
        assertEquals("微信登录", text(R.id.activity_main_exit));
        // Guest mode hides the membership button as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view(R.id.fragment_mine_header_open).getVisibility());
    }

    private static String toast() {
        // This is the latest toast of the whole test, so a check can see an older toast if no new
        // one has appeared since.
        return ShadowToast.getTextOfLatestToast();
    }

    private String pref(String key) {
        return SharedPreferencesUtils.getStringData(app, key, "");
    }

    private View view(int id) {
        return main.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
    }

    private static void clickText(View root, String text) {
        // Throws NullPointerException when no TextView carries exactly this text.
        find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).performClick();
    }

    /**
     * Depth first, testing a parent before its children, and returning the first match or null.
     */
    private static View find(View root, Predicate<View> wanted) {
        if (wanted.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the app's requests run, for ten seconds at most. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 1000 rounds of 10 ms; on timeout it returns quietly and leaves the caller's
        // next assertion to fail.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs posted Handler messages, such as the persenter's results posted to the
            // main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
