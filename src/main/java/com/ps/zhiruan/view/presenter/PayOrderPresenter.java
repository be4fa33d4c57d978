/*
 * Turns the four payment-info responses into view calls. Each public method asks PayOrderModel for
 * the data and, in its listener, picks one of three routes. For mipay it builds a "mimimi:" string
 * from pay_parameters. If the response contains alipay, it passes that string to payAliayInfo;
 * otherwise it parses the whole response into a JSONObject for payWxInfo. The two order methods
 * share payMi, while the two price methods build the mipay string inline. Failures go to
 * showErrorMsg, and onStart and onComplete do nothing.
 */
package com.ps.zhiruan.view.presenter;

import android.content.Context;

import com.common.mvpbase.BasePresenter;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.util.JSONUtils;
import com.common.util.LogUtil;
import com.google.gson.JsonObject;
import com.ps.zhiruan.view.contract.PayOrderContract;
import com.ps.zhiruan.view.model.PayOrderModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderPresenter extends BasePresenter<PayOrderContract.PayOrderView> implements PayOrderContract.PayOrderPtr{
    /**
     * Created in the constructor from the given context; every request in this presenter goes
     * through it.
     */
    private PayOrderModel model;


    public PayOrderPresenter(PayOrderContract.PayOrderView view, Context context) {
        super(view);
        // The view goes to BasePresenter through super, and the callbacks reach it as mView.
        model=new PayOrderModel(context);
    }

    @Override
    public void getOrderPayInfo(String token, String order_id, String pay_method) {
        // pay_method is read later inside the callback, which Java allows because the parameter is
        // effectively final.
        model.getOrderPayInfo(token, order_id, pay_method, new HttpOnNextListener() {
            @Override
            public void onNext(Object result) {
                LogUtil.d("dsfasdf",result.toString());
                // mipay is chosen by pay_method; otherwise the alipay branch is picked by a substring
                // match over the whole response text. Any other response is passed whole to payWxInfo.
                if("mipay".equals(pay_method)){
                    payMi(result);
                }else if(result.toString().contains("alipay")){
                    // Because the test is a substring match, a response whose text contains alipay
                    // anywhere, even inside another field's value, lands here. pay_parameters is
                    // then read as a plain string rather than as the object the mipay branch
                    // expects.
                    JsonObject json =  JSONUtils.getAsJsonObject(result);
                    mView.payAliayInfo(json.get("pay_parameters").getAsString());
                }else{
                    try {
                        // Only this branch needs the response to be valid JSON text. A
                        // JSONException is printed, and then neither payWxInfo nor showErrorMsg is
                        // called.
                        mView. payWxInfo(new JSONObject(result.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFail(Object error) {
                // Request failures arrive here as an object whose text goes straight to the view.
                mView.showErrorMsg(error.toString());
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onStart() {

            }
        });
    }

    @Override
    public void getMemberPayInfo(String token, String price_id, String pay_method) {
model.getMemberPayInfo(token, price_id, pay_method, new HttpOnNextListener() {
    @Override
    public void onNext(Object result) {
        // Unlike the order methods, the mipay string is built inline here, after the raw response
        // and pay_parameters are logged.
        if("mipay".equals(pay_method)){
            try {
                LogUtil.d("dfasdf",result.toString());
                JSONObject json = new JSONObject(result.toString());
                JSONObject payParameters = json.getJSONObject("pay_parameters");
                LogUtil.d("dfasdf",payParameters.toString());
                // Joined with "&", which payAliayInfo splits on, so cpOrderId "A1" and feeValue
                // "600" give "mimimi:A1&600".
                mView.payAliayInfo("mimimi:"+payParameters.getString("cpOrderId")+"&"+payParameters.getString("feeValue"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // The same substring choice as getOrderPayInfo: text containing alipay goes to
            // payAliayInfo, and anything else is parsed for payWxInfo.
            if (result.toString().contains("alipay")) {
                JsonObject json = JSONUtils.getAsJsonObject(result);
                mView.payAliayInfo(json.get("pay_parameters").getAsString());
            } else {

                try {
                    mView.payWxInfo(new JSONObject(result.toString()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    @Override
    public void onFail(Object error) {
        mView.showErrorMsg(error.toString());
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onStart() {

    }

});
    }

    @Override
    public void getPosterMemberPayInfo(String token, String price_id, String pay_method) {
        // Behaves like getMemberPayInfo, but goes through the model's poster price request and
        // does not log the response.
        model.getPosterMemberPayInfo(token, price_id, pay_method, new HttpOnNextListener() {
            @Override
            public void onNext(Object result) {
                if("mipay".equals(pay_method)){
                    try {
                        JSONObject json = new JSONObject(result.toString());
                        JSONObject payParameters = json.getJSONObject("pay_parameters");
                        // Joined with "&", so cpOrderId "A1" and feeValue "600" give
                        // "mimimi:A1&600".
                        mView.payAliayInfo("mimimi:"+payParameters.getString("cpOrderId")+"&"+payParameters.getString("feeValue"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    if (result.toString().contains("alipay")) {
                        JsonObject json = JSONUtils.getAsJsonObject(result);
                        mView.payAliayInfo(json.get("pay_parameters").getAsString());
                    } else {
                        try {
                            mView.payWxInfo(new JSONObject(result.toString()));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }

            @Override
            public void onFail(Object error) {
                mView.showErrorMsg(error.toString());
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onStart() {

            }

        });
    }

    @Override
    public void getPosterOrderPayInfo(String token, String order_id, String pay_method) {
        // Mirrors getOrderPayInfo step for step, using the model's poster order request instead.
        model.getPosterOrderPayInfo(token, order_id, pay_method, new HttpOnNextListener() {
            @Override
            public void onNext(Object result) {
                if("mipay".equals(pay_method)){
                    payMi(result);
                }else if(result.toString().contains("alipay")){
                    JsonObject json =  JSONUtils.getAsJsonObject(result);
                    mView.payAliayInfo(json.get("pay_parameters").getAsString());
                }else{
                    try {
                        mView. payWxInfo(new JSONObject(result.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFail(Object error) {
                mView.showErrorMsg(error.toString());
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onStart() {

            }
        });
    }

    /** An order's mipay answer: pay_parameters' cpOrderId and feeValue, joined as payAliayInfo splits them. */
    private void payMi(Object result) {
        try {
            // A response without a pay_parameters object, or without either key, throws
            // JSONException. That is printed, and the view is left uncalled.
            JSONObject payParameters = new JSONObject(result.toString()).getJSONObject("pay_parameters");
            mView.payAliayInfo("mimimi:" + payParameters.getString("cpOrderId") + "&" + payParameters.getString("feeValue"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
