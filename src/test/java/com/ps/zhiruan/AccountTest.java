/*
 * Robolectric tests for the account screens, run against a Backend started before each test. Each
 * test stores its starting state in SPUtils, opens a screen and drives it by clicks. It then waits
 * with Screens.waitFor for the asynchronous replies and checks views, stored keys, toasts or
 * started intents. A Mi login here succeeds unless answerNextLogin sets another answer first. The
 * backend hands out a token per user name and lets a test set a token's membership.
 */
package com.ps.zhiruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.SPUtils;
import com.ps.zhiruan.view.ui.LoginActivity;
import com.ps.zhiruan.view.ui.MyOrderOneActivity;
import com.ps.zhiruan.view.ui.NewsDetailActivity;
import com.ps.zhiruan.view.ui.QuestionActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import zhiruan.backend.Backend;

/** The account: Mi login, the user's page, the FAQ and articles. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Backend backend;
    private Application app;
    /**
     * Kept so tearDown can take MainActivity through pause, stop and destroy after the tests that
     * opened it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "isfirstu", "0");
        SPUtils.put(app, "miok", "1");
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** MainActivity on the 我的 tab; its root view. */
    private View mine() {
        // Clicking rg_service switches to the 我的 tab, and settle lets the fragment finish starting
        // before its view is read.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.click(main.get().findViewById(R.id.rg_service));
        Screens.settle();
        return main.get().getSupportFragmentManager().findFragmentById(R.id.three).getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void loginActivityLogsInWithMiAndCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        Screens.waitFor(login::isFinishing);
        // The token is non-empty only once the backend has accepted the login; the nickname comes
        // from the Mi account.
        assertFalse("".equals(SPUtils.get(app, "token", "")));
        assertEquals("mi", SPUtils.get(app, "login_type", ""));
        assertTrue(SPUtils.get(app, "nickname", "").toString().startsWith("小米用户"));
        assertEquals("1", SPUtils.get(app, "mi_login", "0"));
    }

    @Test
    public void cancelledLoginStaysLoggedOut() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The next Mi login answers with cancel, which LoginActivity treats as failure: the screen
        // stays open, "mi_login" is "0" and no token is stored.
        MiCommplatform.getInstance().answerNextLogin(MiCommplatform.LOGIN_CANCEL);
        login.findViewById(R.id.btn_login).performClick();
        Screens.settle();
        assertFalse(login.isFinishing());
        assertEquals("0", SPUtils.get(app, "mi_login", ""));
        assertEquals("", SPUtils.get(app, "token", ""));
    }

    @Test
    public void minePageLoggedOutThenLogsInThroughTheLoginButton() {
        View mine = mine();
        // When logged out, only btn_exit1 shows; the logout and delete buttons and the membership
        // line stay hidden.
        assertEquals("未登录", text(mine, R.id.txt_name));
        assertTrue(shown(mine, R.id.btn_exit1));
        assertFalse(shown(mine, R.id.btn_exit) || shown(mine, R.id.btn_del) || shown(mine, R.id.date_tv));
        // The service line arrives from the backend, so the test waits for it rather than reading
        // it at once.
        Screens.waitFor(() -> "客服微信：zhiruan_kf，工作日 9:00-18:00".equals(text(mine, R.id.kf)));
        // Tapping the first order entry while logged out ends with the Mi nickname on the page,
        // and the logout and delete buttons replace btn_exit1.
        Screens.click(mine.findViewById(R.id.txt_order_one));
        Screens.waitFor(() -> text(mine, R.id.txt_name).startsWith("小米用户"));
        assertTrue(shown(mine, R.id.btn_exit) && shown(mine, R.id.btn_del));
        assertFalse(shown(mine, R.id.btn_exit1));
    }

    @Test
    public void membershipLinesFollowTheGroup() {
        String token = backend.token("member");
        SPUtils.put(app, "token", token);
        // Group "2" with a date shows the date under the cut-out membership label and hides the
        // second line. Group "3" shows the lifetime label, and group "1" hides both lines.
        backend.setMembership(token, "2", "2030-01-01", null);
        View mine = mine();
        Screens.waitFor(() -> shown(mine, R.id.date_tv));
        assertEquals("抠图会员到期日:2030-01-01", text(mine, R.id.date_tv));
        assertFalse(shown(mine, R.id.date_tv2));

        backend.setMembership(token, "3", null, null);
        // onResume is called directly to make the page fetch the membership again after the
        // backend changed it.
        main.get().getSupportFragmentManager().findFragmentById(R.id.three).onResume();
        Screens.waitFor(() -> "终生会员".equals(text(mine, R.id.date_tv)));

        backend.setMembership(token, "1", null, null);
        main.get().getSupportFragmentManager().findFragmentById(R.id.three).onResume();
        Screens.waitFor(() -> !shown(mine, R.id.date_tv) && !shown(mine, R.id.date_tv2));
    }

    @Test
    public void unknownTokenToastsTheBackendsMessage() {
        // For a token the backend does not know, the backend's message is toasted.
        SPUtils.put(app, "token", "no-such-token");
        mine();
        Screens.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutAndDeleteAccount() {
        String token = backend.token("leaving");
        SPUtils.put(app, "token", token);
        SPUtils.put(app, "nickname", "leaving");
        View mine = mine();
        assertEquals("leaving", text(mine, R.id.txt_name));
        // Logout takes effect at once, with no request to wait for.
        mine.findViewById(R.id.btn_exit).performClick();
        assertEquals("未登录", text(mine, R.id.txt_name));

        // The token is stored again and the page resumed, so the delete starts from a logged-in
        // state.
        SPUtils.put(app, "token", token);
        main.get().getSupportFragmentManager().findFragmentById(R.id.three).onResume();
        mine.findViewById(R.id.btn_del).performClick();
        // The dialog's confirm button runs the delete. Afterwards the stored token is empty, and
        // the backend issues a new token for the same name, which shows the old account is gone.
        Screens.dialog().findViewById(R.id.dialog_right).performClick();
        Screens.waitFor(() -> "未登录".equals(text(mine, R.id.txt_name)));
        assertEquals("", SPUtils.get(app, "token", "x"));
        assertNotEquals(token, backend.token("leaving"));
    }

    @Test
    public void ordersAndQuestionsOpenTheirScreens() {
        SPUtils.put(app, "token", backend.token("orders"));
        View mine = mine();
        mine.findViewById(R.id.txt_order_two).performClick();
        // The second order entry opens MyOrderOneActivity with type 3, and the questions row opens
        // QuestionActivity.
        Intent orders = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MyOrderOneActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(3, orders.getIntExtra("type", 0));
        mine.findViewById(R.id.ll_ques).performClick();
        assertEquals(QuestionActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void faqListsTitlesAndOpensTheArticle() {
        QuestionActivity faq = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        ListView list = faq.findViewById(R.id.question_list);
        // The backend holds three FAQ articles; the first has id "21", which the tap passes on as
        // the "id" extra.
        Screens.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("如何制作证件照？", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(faq).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("21", detail.getStringExtra("id"));
    }

    @Test
    public void articleShowsItsFieldsAndHidesAMissingImage() {
        // Article 21 has an image and article 22 has none; 22 checks that the image view hides and
        // that back finishes the screen.
        NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(app, NewsDetailActivity.class).putExtra("id", "21")).setup().get();
        Screens.waitFor(() -> text(article.getWindow().getDecorView(), R.id.titleOne).length() > 0);
        View root = article.getWindow().getDecorView();
        assertEquals("如何制作证件照？", text(root, R.id.txt_title));
        assertEquals("2024-02-01", text(root, R.id.read_data_v));
        assertEquals("证件照制作步骤", text(root, R.id.read_small_title));
        assertEquals("在工具页选择证件照，选取一张正面照片，选择底色后保存。", text(root, R.id.read_content).trim());
        assertTrue(shown(root, R.id.read_img));

        NewsDetailActivity plain = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(app, NewsDetailActivity.class).putExtra("id", "22")).setup().get();
        Screens.waitFor(() -> !shown(plain.getWindow().getDecorView(), R.id.read_img));
        Screens.click(plain.findViewById(R.id.txt_back));
        assertTrue(plain.isFinishing());
    }

    @Test
    public void missingArticleReachesErrorMsg() {
        // An unknown id reaches the view as the backend's error, shown as a toast.
        Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(app, NewsDetailActivity.class).putExtra("id", "999")).setup();
        Screens.waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
