/*
 * Declares the three roles of the pay screen. The presenter interface takes a token, an id and a
 * pay method from the caller, and the model interface adds an HttpOnNextListener to each request.
 * The view interface receives a string through payAliayInfo, a JSONObject through payWxInfo, or an
 * error text. Two requests are keyed by an order id and two by a price id.
 */
package com.ps.zhiruan.view.contract;

import com.common.mvpbase.BaseView;
import com.common.net.listener.HttpOnNextListener;

import org.json.JSONObject;

public class PayOrderContract {
    public interface PayOrderView extends BaseView{
        void payAliayInfo(String url);
        void payWxInfo(JSONObject info);
        void showErrorMsg(String s);
    }
    public interface PayOrderMdl{
            void getOrderPayInfo(String token, String order_id, String pay_method, HttpOnNextListener listener);
            void getMemberPayInfo(String token, String price_id, String paymethod, HttpOnNextListener listener);
            void getPosterMemberPayInfo(String token, String price_id, String paymethod, HttpOnNextListener listener);
            void getPosterOrderPayInfo(String token, String order_id, String pay_method, HttpOnNextListener listener);
    }
    public interface PayOrderPtr{
        void getOrderPayInfo(String token, String order_id, String pay_method);
        void getMemberPayInfo(String token, String price_id, String pay_method);
        void getPosterMemberPayInfo(String token, String price_id, String pay_method);
        void getPosterOrderPayInfo(String token, String order_id, String pay_method);
    }
}
