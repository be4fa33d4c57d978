/*
 * Runs the payment screen for either a single order or a membership plan, chosen by three radio
 * buttons. Setup reads price, order id, image and the "qqqq" extra from the intent and starts
 * getFee, which fills objs with plan prices. The confirm button asks the presenter for pay data
 * using "mipay", "alipay" or "wxpay". The view callbacks payAliayInfo and payWxInfo then start the
 * Mi, Alipay or WeChat SDK, and results reach the UI thread through the two Handlers. Success sets
 * isPay and shows payDialog, whose button either returns RESULT_OK or posts getPayForm.
 * Shared-preference flags "pay", "mi_login" and "miok" link this screen to state kept elsewhere.
 */
package com.ps.zhiruan.view.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.common.dialog.MyDialog;
import com.common.dialog.ZDYTipDialog;
import com.common.util.LogUtil;
import com.common.util.SPUtils;
import com.common.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ps.zhiruan.R;
import com.ps.zhiruan.app.MIUIUtils;
import com.ps.zhiruan.app.TimeControlApplication;
import com.ps.zhiruan.base.BaseActivity;
import com.ps.zhiruan.http.HttpManager;
import com.ps.zhiruan.view.contract.PayOrderContract;
import com.ps.zhiruan.view.presenter.PayOrderPresenter;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.limuyang2.customldialog.MaterialMsgDialog;

public class OrderPayMoneyActivity extends BaseActivity<PayOrderPresenter> implements PayOrderContract.PayOrderView {
    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.rb_pay_zfb)
    RadioButton rbPayZfb;
    @BindView(R.id.rb_pay_wx)
    RadioButton rbPayWx;
    @BindView(R.id.txt_right)
    TextView txtRight;
    @BindView(R.id.txt_price)
    TextView txtPrice;
    @BindView(R.id.txt_price1)
    TextView txt_price1;
    @BindView(R.id.txt_price2)
    TextView txt_price2;
    @BindView(R.id.realImg)
    ImageView realImg;
    @BindView(R.id.xkxy_check)
    LinearLayout xkxy_check;
    @BindView(R.id.oneRbtn)
    RadioButton oneRbtn;
    @BindView(R.id.twoRbtn)
    RadioButton twoRbtn;
    @BindView(R.id.threeRbtn)
    RadioButton threeRbtn;
    @BindView(R.id.rb_pay_mi)
    RadioButton rb_pay_mi;
    private MaterialMsgDialog dialog;
    private ZDYTipDialog payDialog;
    /**
     * Becomes true once a payment has succeeded; exit() then finishes directly instead of asking
     * for confirmation.
     */
    private boolean isPay = false;
    /**
     * Keeps the READ_PHONE_STATE request to one per activity instance, even though onResume runs
     * on every return to the screen.
     */
    private boolean permissionAsked = false;

    @Override
    protected void initEventAndData() {
        txtRight.setText("");
        xkxy_check.setVisibility(View.GONE);
        // For example, a "price" extra of "9.9" shows as "￥9.9元".
        txtPrice.setText("￥" + getIntent().getExtras().getString("price") + "元");
        txtTitle.setText("支付订单");
        orderId = getIntent().getExtras().getString("order_id");
        // A relative imgSrc such as "/up/a.png" is loaded from HttpManager.API + "/up/a.png",
        // while one starting with "http" is used as is. With no imgSrc, the image view is hidden.
        if (getIntent().getExtras().getString("imgSrc") != null)
            Glide.with(mContext).load(getIntent().getExtras().getString("imgSrc").startsWith("http") ?
                    getIntent().getExtras().getString("imgSrc") : HttpManager.API + getIntent().getExtras().getString("imgSrc")).into(realImg);
        else
            realImg.setVisibility(View.GONE);
        // The exit confirmation dialog: "取消" closes the screen, and "继续支付" only closes the dialog
        // so the user stays on the payment page.
        dialog = MyDialog.showMaterialDialog(getSupportFragmentManager(), "退出提示", "当前未支付成功，确认退出吗", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        }, "继续支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        // The "qqqq" extra also switches onViewClicked to the poster presenter calls and getFee to
        // the getFee2 endpoint. Here it hides ll_erase, preselects the first plan and relabels
        // both plans.
        if (getIntent().getExtras().getString("qqqq") != null) {
            findViewById(R.id.ll_erase).setVisibility(View.GONE);
            twoRbtn.setChecked(true);
            twoRbtn.setText("30天会员所有模板不限次数制作下载");
            threeRbtn.setText("一年会员所有模板不限次数制作下载");
        }
        // Runs asynchronously, so objs stays empty until the response arrives.
        getFee();
        // After a successful payment, the single-order option returns RESULT_OK right away. Either
        // plan option first posts getPayForm, which finishes with RESULT_OK only if the server
        // answers code 0.
        payDialog = new ZDYTipDialog(this, "支付成功", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
                if (oneRbtn.isChecked()) {

                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                } else
                    getPayForm();
            }
        });
        // "mi_login" is read only here, at creation. A Mi login that completes in onResume changes
        // these radios only the next time the activity is created. When it is "1", the Mi option
        // is the only visible one and is checked, so confirm sends "mipay".
        if ("1".equals(SPUtils.get(this, "mi_login", "0").toString())) {
            rb_pay_mi.setVisibility(View.VISIBLE);
            rb_pay_mi.setChecked(true);
            rbPayWx.setVisibility(View.GONE);
            rbPayZfb.setVisibility(View.GONE);
        }
    }


    @Override
    protected void createPresenter() {
        mPresenter = new PayOrderPresenter(this, this);
    }

    private void requestPermission() {
        // Runtime permission requests exist only from API 23 (M) on. Below that, this does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionAsked) {
            permissionAsked = true;
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                    13);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored "pay" flag of "1" is reset to "0" before the dialog is shown, so each set flag
        // produces the success dialog only once.
        if ("1".equals(SPUtils.get(this, "pay", "0").toString())) {
            SPUtils.put(OrderPayMoneyActivity.this, "pay", "0");
            isPay = true;
            payDialog.show();
        }
        // A Mi login is attempted only when all of these hold: the phone-state permission is
        // granted, the device reports MIUI, "miok" is "1" and "mi_login" is still "0". The outcome
        // is written back to "mi_login".
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {

            if (MIUIUtils.isMIUI()) {

                if ("1".equals(SPUtils.get(this, "miok", "0").toString())) {

                    if ("0".equals(SPUtils.get(this, "mi_login", "0").toString())) {

                        MiCommplatform.getInstance().miLogin(this, new OnLoginProcessListener() {

                            @Override
                            public void finishLoginProcess(int code, @Nullable MiAccountInfo miAccountInfo) {
                                LogUtil.d("dafsd", "" + code);
                                // -3007 means the login succeeded
                                if (code != -3007) {
                                    SPUtils.put(OrderPayMoneyActivity.this, "mi_login", "0");
                                } else {
                                    SPUtils.put(OrderPayMoneyActivity.this, "mi_login", "1");
                                }
                            }
                        }, 1, "mi_sdk", null);
                    }
                }
            }
        }
    }

    @OnClick({R.id.txt_back, R.id.btn_ok})
    public void onViewClicked(View view) {
        // The pay method string is picked in this priority: the Mi radio gives "mipay", else the
        // Alipay radio gives "alipay", else "wxpay".
        switch (view.getId()) {
            case R.id.txt_back:
                exit();
                break;
            case R.id.btn_ok:
                // The order option pays the intent's order_id. The two plan options pay the
                // price_id of objs entry 0 or 1. If getFee has not yet filled objs, those lookups
                // throw and the user sees "获取失败".
                if (oneRbtn.isChecked()) {
                    if (getIntent().getExtras().getString("qqqq") != null) {
                        mPresenter.getPosterOrderPayInfo(token, getIntent().getExtras().getString("order_id"), rb_pay_mi.isChecked() ? "mipay" : rbPayZfb.isChecked() ? "alipay" : "wxpay");
                    } else {
                        mPresenter.getOrderPayInfo(token, getIntent().getExtras().getString("order_id"), rb_pay_mi.isChecked() ? "mipay" : rbPayZfb.isChecked() ? "alipay" : "wxpay");
                    }
                } else if (twoRbtn.isChecked()) {
                    try {
                        if (getIntent().getExtras().getString("qqqq") != null) {
                            mPresenter.getPosterMemberPayInfo(token, objs.getJSONObject(0).getString("price_id"), rb_pay_mi.isChecked() ? "mipay" : rbPayZfb.isChecked() ? "alipay" : "wxpay");
                        } else {
                            mPresenter.getMemberPayInfo(token, objs.getJSONObject(0).getString("price_id"), rb_pay_mi.isChecked() ? "mipay" : rbPayZfb.isChecked() ? "alipay" : "wxpay");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showErrorMsg("获取失败");
                    }
                } else {
                    try {
                        if (getIntent().getExtras().getString("qqqq") != null) {
                            mPresenter.getPosterMemberPayInfo(token, objs.getJSONObject(1).getString("price_id"), rb_pay_mi.isChecked() ? "mipay" : rbPayZfb.isChecked() ? "alipay" : "wxpay");

                        } else {
                            mPresenter.getMemberPayInfo(token, objs.getJSONObject(1).getString("price_id"), rb_pay_mi.isChecked() ? "mipay" : rbPayZfb.isChecked() ? "alipay" : "wxpay");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showErrorMsg("获取失败");
                    }

                }
                break;
        }
    }

    /**
     * The back key and txt_back both end here. The confirmation dialog appears only while no
     * payment has succeeded.
     */
    private void exit() {
        if (!isPay) {
            dialog.show();
        } else
            finish();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void showErrorMsg(String msg) {
        ToastUtil.getInstance().showErrorMsg(msg);
    }

    /**
     * Created with the activity on the main thread, so it carries the Mi SDK result from the pay
     * thread back to the UI. A what of 1 is the failure path; any other value counts as paid.
     */
    private Handler miPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {

                ToastUtil.getInstance().showErrorMsg("支付发生错误");
            } else {
                isPay = true;
                payDialog.show();
            }
        }
    };
    /**
     * Fee plans from getFee. Entry 0 backs twoRbtn and txt_price1, and entry 1 backs threeRbtn and
     * txt_price2.
     */
    JSONArray objs = new JSONArray();
    /**
     * Set from the "order_id" extra in initEventAndData and sent by getPayForm.
     */
    String orderId = "";

    @Override
    public void payAliayInfo(String payInfo) {


        // The payload format decides the channel: text with the "mimimi:" prefix goes to the Mi
        // SDK, and anything else is passed to Alipay unchanged.
        if (payInfo.startsWith("mimimi:")) {

            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    MiBuyInfo miBuyInfo = new MiBuyInfo();
                    // For example, "mimimi:A1&12.9" gives order id "A1" and fee 12, because the
                    // second field is parsed as a double and truncated to an int. A payload
                    // without "&" makes orders[1] throw on this thread.
                    String[] orders = payInfo.replace("mimimi:", "").split("&");
                    miBuyInfo.setCpOrderId(orders[0]);
                    miBuyInfo.setCpUserInfo(SPUtils.get(OrderPayMoneyActivity.this, "user_id", "1").toString());
                    miBuyInfo.setFeeValue(Double.valueOf(orders[1]).intValue());

                    MiCommplatform.getInstance().miUniPay(OrderPayMoneyActivity.this, miBuyInfo, new OnPayProcessListener() {
                        @Override
                        public void finishPayProcess(int code, @android.support.annotation.Nullable String msg) {
                            LogUtil.e("backdata", "" + code);
                            // -4006 means the purchase succeeded
                            if (code != -4006) {
                                miPayHandler.sendEmptyMessage(1);
                            } else {
                                // On success the "isSuccess" preference is set to "0"; the Alipay
                                // failure path sets it to "1".
                                SPUtils.put(mContext, "isSuccess", "0");
                                miPayHandler.sendEmptyMessage(0);
                            }
                        }
                    });

                }
            };
// 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else
            payZFB(payInfo);

    }

    @Override
    public void payWxInfo(JSONObject payInfo) {
        try {
            JSONObject jsonObject = payInfo.getJSONObject("pay_parameters");
            PayReq request = new PayReq();
            request.appId = "YOUR_WECHAT_APP_ID";
            request.partnerId = jsonObject.getString("partnerid");
            request.prepayId = jsonObject.getString("prepayid");
            request.nonceStr = jsonObject.getString("noncestr");
            request.timeStamp = jsonObject.getString("timestamp");
            request.packageValue = "Sign=WXPay";
            request.sign = jsonObject.getString("sign");
            TimeControlApplication.getIwxapi().sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the map returned by PayTask.payV2. It turns the map into JSON through Gson, keeping
     * nulls, so its keys can be read with org.json. The "memo" text is always toasted. Only a
     * resultStatus of 9000 marks the payment done, and a parse failure sets "isSuccess" to "1".
     */
    private Handler zfbHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.serializeNulls();
                Gson gson = gsonBuilder.create();
                JSONObject payResult = new JSONObject(gson.toJson(msg.obj));
                ToastUtil.getInstance().showErrorMsg(payResult.getString("memo"));
                if (payResult.getInt("resultStatus") == 9000) {
                    isPay = true;
                    payDialog.show();
                    SPUtils.put(mContext, "isSuccess", "0");
                }
            } catch (JSONException e) {
                ToastUtil.getInstance().showErrorMsg("支付发生错误");
                SPUtils.put(mContext, "isSuccess", "1");
            }

        }
    };

    /**
     * Posts the order to getPayForm with pay_method "offline", sending the token both as a header
     * and as a parameter. The loading dialog covers the request from start to finish.
     */
    private void getPayForm() {
        try {

            //创建一个异步对象
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", token);
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("order_id", orderId);
            params.put("pay_method", "offline");
            client.post(HttpManager.API + "/app.php?c=Order&a=getPayForm", params, new TextHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // On an HTTP failure the raw response body, possibly null, is what the toast
                    // shows.
                    ToastUtil.getInstance().showErrorMsg(responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    LogUtil.e("backdata", responseString);
                    try {

                        JSONObject jsonObject = new JSONObject(responseString);
                        // Only code 0 closes the screen with RESULT_OK; any other code shows the
                        // server's "msg" and leaves the screen open.
                        if (jsonObject.getInt("code") == 0) {

                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtil.getInstance().showErrorMsg(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            LogUtil.e("backdata", e.toString());
        }
    }

    private void getFee() {
        try {

            //创建一个异步对象
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", token);
            RequestParams params = new RequestParams();
            params.put("token", token);

            // The "qqqq" extra chooses getFee2 over getFee, matching the poster variants used in
            // onViewClicked.
            client.post(HttpManager.API + (getIntent().getExtras().getString("qqqq") != null ? "/app.php?c=UserPay&a=getFee2" : "/app.php?c=UserPay&a=getFee"), params, new TextHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtil.getInstance().showErrorMsg(responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    try {

                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.getInt("code") == 0) {
                            // objs is replaced only on code 0. The response must hold at least two
                            // entries: with one, txt_price1 is set, then entry 1 throws and
                            // txt_price2 keeps its old text.
                            objs = jsonObject.getJSONArray("data");

                            txt_price1.setText(objs.getJSONObject(0).getString("fee") + "元");
                            txt_price2.setText(objs.getJSONObject(1).getString("fee") + "元");
                        } else {
                            ToastUtil.getInstance().showErrorMsg(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });

        } catch (Exception e) {
            LogUtil.e("backdata", e.toString());
        }
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
     * is posted to zfbHandle, which reads only msg.obj and not msg.what.
     */
    private void payZFB(String info) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new PayTask(OrderPayMoneyActivity.this).payV2(info, true);
                Message message = new Message();
                message.what = 1;
                message.obj = map;
                zfbHandle.sendMessage(message);
            }
        };
// 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Left empty; the network calls in this class show and dismiss loadingDialog themselves.
     */
    @Override
    public void hideProgress() {

    }

    @Override
    public void showProgress() {

    }

    /**
     * The layout must contain every id bound above, or binding fails when the activity starts.
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_pay_order;
    }
}
