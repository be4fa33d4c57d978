/*
 * Sends the app's backend calls as POSTs, each method naming a controller and an action, and turns
 * the JSON reply into subscriber calls. A caller builds a SubjectPost with its fields and a
 * ProgressSubscriber. post copies the fields, sends them through one shared client, and reports
 * onStart, then onNext or onError, then onComplete. The base URLs come from system properties,
 * with the given defaults.
 */
package com.ps.zhiruan.http;

import com.common.net.entity.SubjectPost;
import com.common.net.subscribers.ProgressSubscriber;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

/**
 * The app backend's calls: POST {API}app.php?c=C&a=A with the post's fields, answered as
 * {"code":0,"msg":"","data":...}. Code 0 hands data on, anything else its msg as a failure.
 */
public class HttpManager {
    /** App backend. */
    public static final String API = System.getProperty("zhiruan.api", "https://api.example/");
    /** Cut-out service. */
    public static final String KOU = System.getProperty("zhiruan.kou", "https://kou.example/");
    /** Template service. */
    public static final String CKT = System.getProperty("zhiruan.ckt", "https://api-v2.chuangkit.com");

    /**
     * One instance and one client serve every call.
     */
    private static final HttpManager INSTANCE = new HttpManager();
    private final AsyncHttpClient client = new AsyncHttpClient();

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public void userLogin(SubjectPost post) {
        post("User", "login", post);
    }

    public void getUserMsg(SubjectPost post) {
        post("User", "getUserMsg", post);
    }

    public void delAccount(SubjectPost post) {
        post("User", "delAccount", post);
    }

    public void version(SubjectPost post) {
        post("Index", "version", post);
    }

    public void getArticleList(SubjectPost post) {
        post("Article", "getArticleList", post);
    }

    public void getArticleMsg(SubjectPost post) {
        post("Article", "getArticleMsg", post);
    }

    public void orderBill(SubjectPost post) {
        post("Order", "orderBill", post);
    }

    public void getOrderList(SubjectPost post) {
        post("Order", "getOrderList", post);
    }

    public void getPayForm(SubjectPost post) {
        post("Order", "getPayForm", post);
    }

    public void getPPayForm(SubjectPost post) {
        post("Order", "getPPayForm", post);
    }

    /**
     * The same action name as getPayForm, but on the UserPay controller.
     */
    public void getPayForm1(SubjectPost post) {
        post("UserPay", "getPayForm", post);
    }

    public void getPayForm2(SubjectPost post) {
        post("UserPay", "getPayForm2", post);
    }

    private void post(String c, String a, SubjectPost post) {
        final ProgressSubscriber subscriber = post.getSubscriber();
        RequestParams params = new RequestParams();
        for (Map.Entry<String, Object> e : post.getParams().entrySet()) {
            // Every value is sent as text, so a null value goes as "null".
            params.put(e.getKey(), String.valueOf(e.getValue()));
        }
        // Example: version posts to API + "app.php?c=Index&a=version".
        client.post(API + "app.php?c=" + c + "&a=" + a, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                subscriber.onStart();
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the subscriber's dialog is
                // dismissed either way.
                subscriber.onComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                // The exception's text is preferred, and the body is used only when there is no
                // exception.
                subscriber.onError(throwable == null ? String.valueOf(body) : throwable.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                JsonObject json;
                try {
                    json = JsonParser.parseString(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    subscriber.onError("数据解析错误");
                    return;
                }
                JsonElement code = json.get("code");
                // Example: {"code":0,"data":{...}} passes data on, {"code":3,"msg":"x"} fails with
                // "x", and a reply with neither code nor msg fails with "请求失败".
                if (code != null && code.getAsInt() == 0) {
                    // An absent data field is passed on as null.
                    subscriber.onNext(json.get("data"));
                } else {
                    subscriber.onError(json.has("msg") ? json.get("msg").getAsString() : "请求失败");
                }
            }
        });
    }
}
