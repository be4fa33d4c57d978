/*
 * Tests OrderPayMoneyActivity, MyOrderOneActivity and PayOrderPresenter against a fresh Backend,
 * with each test paying under a new token stored in SPUtils. pay() builds the payment screen for a
 * backend order and waits for its fee text. payWithMi can arm the Mi SDK to report success before
 * pressing btn_ok, and confirmPaid clicks the right button of the ZDYTipDialog that follows.
 * WeChat is simulated by sending a PayResp bundle that starts WXPayEntryActivity. The presenter
 * tests record every view callback in a Recorder and check what each payment method's answer
 * became.
 */
package com.ps.zhiruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.common.dialog.ZDYTipDialog;
import com.common.util.SPUtils;
import com.ps.zhiruan.view.contract.PayOrderContract;
import com.ps.zhiruan.view.presenter.PayOrderPresenter;
import com.ps.zhiruan.view.ui.LoginActivity;
import com.ps.zhiruan.view.ui.MyOrderOneActivity;
import com.ps.zhiruan.view.ui.OrderPayMoneyActivity;
import com.ps.zhiruan.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import zhiruan.backend.Backend;

/** Paying: the payment screen and the orders list. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private Backend backend;
    private Application app;
    /**
     * The nanoTime suffix gives each test its own payer name, so no two tests ask for a token
     * under the same name.
     */
    private String token;
    /**
     * This holds the last built payment screen so tests can pause and resume it; each call to
     * pay() overwrites it.
     */
    private ActivityController<OrderPayMoneyActivity> screen;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        token = backend.token("payer" + System.nanoTime());
        SPUtils.put(app, "token", token);
    }

    private OrderPayMoneyActivity pay(String orderId, boolean poster) {
        // The price extra comes from the backend order's "allprice" field, and imgSrc is a fixed
        // path.
        Intent intent = new Intent(app, OrderPayMoneyActivity.class).putExtra("order_id", orderId)
                .putExtra("price", backend.order(orderId).get("allprice").getAsString()).putExtra("imgSrc", "img/x.png");
        // The "qqqq" extra gives the poster variant: showsThePriceAndTheFees expects fees of 29.90
        // and 128.00, twoRbtn preselected and ll_erase hidden.
        if (poster) {
            intent.putExtra("qqqq", "qqqq");
        }
        screen = Robolectric.buildActivity(OrderPayMoneyActivity.class, intent).setup();
        OrderPayMoneyActivity activity = screen.get();
        // A non-empty txt_price2 is taken as the sign that the fees have loaded and the screen is
        // ready for clicks.
        Screens.waitFor(() -> text(activity, R.id.txt_price2).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void payWithMi(OrderPayMoneyActivity activity, boolean paid) {
        if (paid) {
            // This is armed only when paid is true; otherwise the next Mi payment is answered as
            // unpaid, which unpaidAnswersToastAndStay expects to produce the "支付发生错误" toast.
            MiCommplatform.getInstance().answerNextPayPaid();
        }
        Screens.click(activity.findViewById(R.id.btn_ok));
    }

    private void confirmPaid() {
        // The wait checks for ZDYTipDialog specifically, so any other dialog showing does not
        // count as the paid confirmation.
        Screens.waitFor(() -> Screens.dialog() instanceof ZDYTipDialog);
        Screens.dialog().findViewById(R.id.dialog_right).performClick();
    }

    @Test
    public void showsThePriceAndTheFees() {
        OrderPayMoneyActivity activity = pay(backend.newOrder(token, "2", "u"), false);
        // An order of type "2" shows ￥6.00元 with fees of 19.90 and 99.00, oneRbtn preselected and
        // ll_erase visible.
        assertEquals("￥6.00元", text(activity, R.id.txt_price));
        assertEquals("19.90元", text(activity, R.id.txt_price1));
        assertEquals("99.00元", text(activity, R.id.txt_price2));
        assertTrue(((RadioButton) activity.findViewById(R.id.oneRbtn)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_erase).getVisibility());
        // The request is captured before pause and resume; assertSame then checks that resuming
        // issues no new permission request.
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        screen.pause().resume();
        assertSame("a refused permission is asked once", asked, shadowOf(activity).getLastRequestedPermission());

        OrderPayMoneyActivity poster = pay(backend.newOrder(token, "1", "u"), true);
        assertEquals("29.90元", text(poster, R.id.txt_price1));
        assertEquals("128.00元", text(poster, R.id.txt_price2));
        assertTrue(((RadioButton) poster.findViewById(R.id.twoRbtn)).isChecked());
        assertEquals(View.GONE, poster.findViewById(R.id.ll_erase).getVisibility());
    }

    @Test
    public void miPaidOrderClosesWithResultOk() {
        // With mi_login at "1", the Mi option is preselected and the Alipay button is hidden, as
        // the next assertions check.
        SPUtils.put(app, "mi_login", "1");
        String order = backend.newOrder(token, "3", "u");
        OrderPayMoneyActivity activity = pay(order, false);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_pay_mi)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.rb_pay_zfb).getVisibility());
        payWithMi(activity, true);
        confirmPaid();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void miPaidPosterOrderClosesWithResultOk() {
        SPUtils.put(app, "mi_login", "1");
        OrderPayMoneyActivity activity = pay(backend.newOrder(token, "1", "u"), true);
        ((RadioButton) activity.findViewById(R.id.oneRbtn)).setChecked(true);
        payWithMi(activity, true);
        confirmPaid();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void miPaidMembershipSettlesTheOrderOnlyWhenTheMembershipCovers() {
        SPUtils.put(app, "mi_login", "1");
        String order = backend.newOrder(token, "2", "u");
        OrderPayMoneyActivity activity = pay(order, false);
        ((RadioButton) activity.findViewById(R.id.threeRbtn)).setChecked(true);
        payWithMi(activity, true);
        confirmPaid();
        Screens.waitFor(() -> "会员未开通或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // After setMembership for plan "2" until 2099-12-31, paying with twoRbtn finishes the
        // screen with RESULT_OK and sets the backend order's status to "1".
        backend.setMembership(token, "2", "2099-12-31", null);
        ((RadioButton) activity.findViewById(R.id.twoRbtn)).setChecked(true);
        payWithMi(activity, true);
        confirmPaid();
        Screens.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1", backend.order(order).get("status").getAsString());
    }

    /** Plays WeChat's part: it answers a payment by starting the app's WXPayEntryActivity. */
    private void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        resp.toBundle(args.bundle);
        // The send records an activity start on the shadow application; that intent is built into
        // WXPayEntryActivity, which must finish as soon as it has handled the response.
        MMessageActV2.send(app, args);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatPaidOrderClosesWithResultOkAndAFailureStoresNothing() {
        OrderPayMoneyActivity activity = pay(backend.newOrder(token, "3", "u"), false);
        ((RadioButton) activity.findViewById(R.id.rb_pay_wx)).setChecked(true);
        Screens.click(activity.findViewById(R.id.btn_ok));
        // A cancelled answer must leave SPUtils "pay" at "0"; the paid confirmation is expected
        // only after the ERR_OK answer and a pause and resume of the payment screen.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("0", SPUtils.get(app, "pay", "0"));
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        screen.pause().resume();
        confirmPaid();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void unpaidAnswersToastAndStay() {
        SPUtils.put(app, "mi_login", "1");
        OrderPayMoneyActivity activity = pay(backend.newOrder(token, "3", "u"), false);
        payWithMi(activity, false);
        Screens.waitFor(() -> "支付发生错误".equals(ShadowToast.getTextOfLatestToast()));
        SPUtils.put(app, "mi_login", "0");
        OrderPayMoneyActivity alipay = pay(backend.newOrder(token, "3", "u"), false);
        // Clearing the toasts before the Alipay attempt means the wait detects a toast from this
        // click, not the earlier Mi error.
        ShadowToast.reset();
        Screens.click(alipay.findViewById(R.id.btn_ok));
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Neither unpaid path may show the paid confirmation or finish its screen.
        assertFalse(Screens.dialog() instanceof ZDYTipDialog);
        assertFalse(activity.isFinishing() || alipay.isFinishing());
    }

    @Test
    public void backAndTxtBackAskBeforeLeaving() {
        OrderPayMoneyActivity activity = pay(backend.newOrder(token, "3", "u"), false);
        activity.onBackPressed();
        Screens.settle();
        AlertDialog exit = (AlertDialog) Screens.dialog();
        assertEquals("当前未支付成功，确认退出吗", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        // The positive button of the back-press dialog keeps the screen open, while the negative
        // button of the txt_back dialog finishes it.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertFalse(activity.isFinishing());
        Screens.click(activity.findViewById(R.id.txt_back));
        Screens.settle();
        Screens.click(((AlertDialog) Screens.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
    }

    private MyOrderOneActivity orders(int type) {
        return Robolectric.buildActivity(MyOrderOneActivity.class, new Intent(app, MyOrderOneActivity.class)
                .putExtra("title", "图片订单").putExtra("type", type)).setup().get();
    }

    private View row(RecyclerView list, String status) {
        // Rows exist as children only after layout, so the list is laid out before it is scanned;
        // the method returns null when no visible row shows that status.
        Screens.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (status.equals(((TextView) list.getChildAt(i).findViewById(R.id.order_status)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void ordersListShowsTheTypeAndReopensUnpaidOnes() {
        // Three orders are created: an unpaid one of type "3", one of type "3" marked paid with
        // status "1", and one of type "2"; orders(3) must list only the two of type 3.
        String unpaid = backend.newOrder(token, "3", "u");
        backend.order(backend.newOrder(token, "3", "u")).addProperty("status", "1");
        backend.newOrder(token, "2", "u");
        MyOrderOneActivity orders = orders(3);
        RecyclerView list = orders.findViewById(R.id.order_list);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("图片订单", text(orders, R.id.txt_title));
        assertEquals(View.GONE, orders.findViewById(R.id.order_empty).getVisibility());
        row(list, "已支付").performClick();
        // A paid row opens nothing, while the unpaid row opens the payment screen for a result
        // with its order id and price "3.00".
        assertNull(shadowOf(orders).getNextStartedActivityForResult());
        row(list, "待支付").performClick();
        Intent payment = shadowOf(orders).getNextStartedActivityForResult().intent;
        assertEquals(OrderPayMoneyActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(unpaid, payment.getStringExtra("order_id"));
        assertEquals("3.00", payment.getStringExtra("price"));

        // After the order is marked paid and RESULT_OK is delivered, the wait passes only once the
        // list has reloaded and no "待支付" row remains.
        backend.order(unpaid).addProperty("status", "1");
        shadowOf(orders).receiveResult(payment, Activity.RESULT_OK, null);
        Screens.waitFor(() -> row(list, "待支付") == null);
    }

    @Test
    public void noOrdersShowsSo() {
        MyOrderOneActivity orders = orders(2);
        Screens.waitFor(() -> orders.findViewById(R.id.order_empty).getVisibility() == View.VISIBLE);
    }

    /** The presenter's view: records what each answer became. */
    static class Recorder implements PayOrderContract.PayOrderView {
        /**
         * Every answer is kept in arrival order: Alipay info as a String, WeChat info as a
         * JSONObject, and errors prefixed with "error:"; progress callbacks and errorMsg are not
         * recorded.
         */
        final List<Object> calls = new ArrayList<>();

        public void payAliayInfo(String url) {
            calls.add(url);
        }

        public void payWxInfo(JSONObject info) {
            calls.add(info);
        }

        public void showErrorMsg(String s) {
            calls.add("error:" + s);
        }

        public void showProgress() {
        }

        public void hideProgress() {
        }

        public void errorMsg(String msg) {
        }
    }

    private Object answer(Recorder view, Runnable request) {
        // Taking the size before the request lets answer return the first call made after it, even
        // when earlier answers are still in the list.
        int before = view.calls.size();
        request.run();
        Screens.waitFor(() -> view.calls.size() > before);
        return view.calls.get(before);
    }

    @Test
    public void presenterSplitsOrderAnswersByMethod() throws Exception {
        Recorder view = new Recorder();
        // A started LoginActivity is passed as the presenter's second argument.
        PayOrderPresenter presenter = new PayOrderPresenter(view, Robolectric.buildActivity(LoginActivity.class).setup().get());
        String order = backend.newOrder(token, "3", "u");
        // Alipay answers arrive through payAliayInfo and wxpay answers through payWxInfo; mipay
        // answers are "mimimi:" strings with the order id and amount; an unknown order arrives
        // through showErrorMsg.
        String alipay = (String) answer(view, () -> presenter.getOrderPayInfo(token, order, "alipay"));
        assertTrue(alipay.contains("alipay.trade.app.pay"));
        JSONObject wx = (JSONObject) answer(view, () -> presenter.getOrderPayInfo(token, order, "wxpay"));
        assertEquals("1900000109", wx.getJSONObject("pay_parameters").getString("partnerid"));
        // Mi amounts are in cents: the type "3" order priced 3.00 gives 300, and a poster order of
        // type "1" gives 990.
        assertEquals("mimimi:order" + order + "&300", answer(view, () -> presenter.getOrderPayInfo(token, order, "mipay")));
        String poster = backend.newOrder(token, "1", "u");
        assertEquals("mimimi:order" + poster + "&990", answer(view, () -> presenter.getPosterOrderPayInfo(token, poster, "mipay")));
        assertEquals("error:订单不存在", answer(view, () -> presenter.getOrderPayInfo(token, "404", "alipay")));
    }

    @Test
    public void presenterJoinsMembershipMiAnswersAsThePaymentSplitsThem() {
        Recorder view = new Recorder();
        PayOrderPresenter presenter = new PayOrderPresenter(view, Robolectric.buildActivity(LoginActivity.class).setup().get());
        String month = (String) answer(view, () -> presenter.getMemberPayInfo(token, "1", "mipay"));
        // Member plan "1" yields 1990 (19.90) and poster plan "4" yields 12800, while the
        // non-poster member call for plan "4" answers "套餐不存在".
        assertEquals("1990", month.replace("mimimi:", "").split("&")[1]);
        String posterYear = (String) answer(view, () -> presenter.getPosterMemberPayInfo(token, "4", "mipay"));
        assertEquals("12800", posterYear.replace("mimimi:", "").split("&")[1]);
        assertEquals("error:套餐不存在", answer(view, () -> presenter.getMemberPayInfo(token, "4", "alipay")));
    }
}
