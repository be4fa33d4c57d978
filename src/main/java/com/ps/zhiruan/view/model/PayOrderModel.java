/*
 * Builds the form parameters for four payment-info requests and hands each to the HttpManager
 * singleton. The caller's listener is wrapped in a ProgressSubscriber that always carries the same
 * progress text. Order requests send token, order_id and pay_method, while price requests send
 * token, price_id and paymethod. Each method only starts the request; the response reaches the
 * listener that the presenter passed in, not this class.
 */
package com.ps.zhiruan.view.model;

import android.content.Context;

import com.common.net.entity.SubjectPost;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.subscribers.ProgressSubscriber;
import com.common.util.LogUtil;
import com.ps.zhiruan.http.HttpManager;
import com.ps.zhiruan.view.contract.PayOrderContract;

import java.util.HashMap;
import java.util.Map;

public class PayOrderModel implements PayOrderContract.PayOrderMdl {
    /**
     * Set once in the constructor and given to every ProgressSubscriber this model creates.
     */
    private Context context;

    public PayOrderModel(Context context) {
        this.context = context;
    }

    @Override
    public void getOrderPayInfo(String token, String order_id, String pay_method, HttpOnNextListener listener) {
        // Keys go out exactly as put here. This request and getPosterOrderPayInfo use pay_method, while
        // the price requests use paymethod.
        Map<String, Object> mparams = new HashMap<>();
        mparams.put("token", token);
        mparams.put("order_id", order_id);
        mparams.put("pay_method", pay_method);
        // the token is left out of the log
        LogUtil.d("sdfasd", "order_id=" + order_id + ", pay_method=" + pay_method);
        // The caller's listener travels inside the subscriber, which is how the response gets back
        // to the presenter's callbacks; nothing here waits for it.
        SubjectPost post = new SubjectPost(
                new ProgressSubscriber(listener, context, true,false,"获取支付信息"),
                mparams);
        // Sent to getPayForm; getPosterOrderPayInfo sends the same three keys to getPPayForm
        // instead.
        HttpManager.getInstance().getPayForm(post);
    }

    @Override
    public void getMemberPayInfo(String token, String price_id, String pay_method, HttpOnNextListener listener) {
        // A new map on each call, so concurrent requests never share or overwrite each other's
        // parameters.
        Map<String, Object> mparams = new HashMap<>();
        mparams.put("token", token);
        mparams.put("price_id", price_id);
        mparams.put("paymethod", pay_method);
        LogUtil.d("sdfasd", "price_id=" + price_id + ", paymethod=" + pay_method);
        SubjectPost post = new SubjectPost(
                new ProgressSubscriber(listener, context, true,false,"获取支付信息"),
                mparams);
        // Same parameters as getPosterMemberPayInfo; only the endpoint differs (getPayForm1 here,
        // getPayForm2 there).
        HttpManager.getInstance().getPayForm1(post);
    }
    @Override
    public void getPosterMemberPayInfo(String token, String price_id, String pay_method, HttpOnNextListener listener) {
        Map<String, Object> mparams = new HashMap<>();
        mparams.put("token", token);
        mparams.put("price_id", price_id);
        mparams.put("paymethod", pay_method);
        LogUtil.d("sdfasd", "price_id=" + price_id + ", paymethod=" + pay_method);
        SubjectPost post = new SubjectPost(
                new ProgressSubscriber(listener, context, true,false,"获取支付信息"),
                mparams);
        HttpManager.getInstance().getPayForm2(post);
    }

    @Override
    public void getPosterOrderPayInfo(String token, String order_id, String pay_method, HttpOnNextListener listener) {
        Map<String, Object> mparams = new HashMap<>();
        mparams.put("token", token);
        mparams.put("order_id", order_id);
        mparams.put("pay_method", pay_method);
        LogUtil.d("sdfasd", "order_id=" + order_id + ", pay_method=" + pay_method);
        SubjectPost post = new SubjectPost(
                new ProgressSubscriber(listener, context, true,false,"获取支付信息"),
                mparams);
        // Same keys and logging as getOrderPayInfo; only the HttpManager method differs.
        HttpManager.getInstance().getPPayForm(post);
    }
}
