/*
 * Feeds the question screen. getList turns the response's list array into QuestionBean objects for
 * showList. getDetail maps the article_msg object to one QuestionBean for showDetail. Both
 * requests go through QuestionModel, and request failures reach the view through errorMsg.
 */
package com.ps.zhiruan.view.presenter;

import android.content.Context;

import com.common.mvpbase.BasePresenter;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.util.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ps.zhiruan.domain.QuestionBean;
import com.ps.zhiruan.view.contract.QuestionContract;
import com.ps.zhiruan.view.model.QuestionModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionPresenter extends BasePresenter<QuestionContract.QuestionView> implements QuestionContract.QuestionPtr{
    /**
     * Built in the constructor with the view's context; both requests go through it.
     */
    private QuestionModel model;

    public QuestionPresenter(QuestionContract.QuestionView view, Context context) {
        super(view);
        this.model = new QuestionModel(context);
    }

    @Override
    public void getList() {
        model.getList(new HttpOnNextListener() {
            @Override
            public void onNext(Object result) {
                // The result is written back out as JSON text with Gson, keeping null fields. This
                // lets org.json read it whatever object type it arrives as.
                final GsonBuilder gsonb = new GsonBuilder();
                gsonb.serializeNulls();
                final Gson mGson = gsonb.create();
                JSONObject json = null;
                try {
                    json = new JSONObject(mGson.toJson(result));
                    JSONArray jarray;
                    // A missing list key throws JSONException, which is passed to errorMsg. An
                    // empty array gives showList an empty list.
                    jarray = json.getJSONArray("list");
                    List<QuestionBean> types = new ArrayList<>();
                    for (int i = 0; i < jarray.length(); i++) {
                        // Each element is converted on its own from its JSON text with the same
                        // Gson, and order is kept as in the array.
                        QuestionBean basetype = mGson.fromJson(jarray.getJSONObject(i).toString(), QuestionBean.class);
                        types.add(basetype);
                    }
                    mView.showList(types);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mView.errorMsg(e.toString());
                }
            }

            @Override
            public void onFail(Object error) {
                mView.errorMsg(error.toString());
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
    public void getDetail(String articleId) {
        model.getDetail(articleId, new HttpOnNextListener() {
            @Override
            public void onNext(Object result) {
                // Unlike getList, nothing here is caught, so the view's errorMsg is reached only
                // through onFail.
                JsonObject json =  JSONUtils.getAsJsonObject(result);
                QuestionBean articleMsgBean =new Gson().fromJson(json.getAsJsonObject("article_msg").toString(),QuestionBean.class);
                mView.showDetail(articleMsgBean);

            }

            @Override
            public void onFail(Object error) {
                    mView.errorMsg(error.toString());
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onStart() {

            }
        });
    }
}
