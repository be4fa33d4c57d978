/*
 * Starts the two article requests for the question screen through the HttpManager singleton. The
 * list request always sends cat_id 1, and the detail request sends the article id it is given. In
 * both, the caller's listener rides inside a ProgressSubscriber that receives the response.
 */
package com.ps.zhiruan.view.model;

import android.content.Context;

import com.common.net.entity.SubjectPost;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.subscribers.ProgressSubscriber;
import com.ps.zhiruan.http.HttpManager;
import com.ps.zhiruan.view.contract.QuestionContract;

import java.util.HashMap;
import java.util.Map;

public class QuestionModel implements QuestionContract.QuestionMdl {
    private Context context;

    public QuestionModel(Context context) {
        this.context = context;
    }

    @Override
    public void getList( HttpOnNextListener listener) {
        Map<String, Object> mparams = new HashMap<>();
        // Fixed category, put as an Integer rather than a String; the list call takes no arguments
        // to change it.
        mparams.put("cat_id", 1);
        SubjectPost post = new SubjectPost(
                new ProgressSubscriber(listener, context, false,false,"获取会员配置中..."),
                mparams);
        HttpManager.getInstance().getArticleList(post);
    }

    @Override
    public void getDetail(String articleId, HttpOnNextListener listener) {
        Map<String, Object> mparams = new HashMap<>();
        // The id is put exactly as given, with no check for null or empty.
        mparams.put("article_id", articleId);
        SubjectPost post = new SubjectPost(
                new ProgressSubscriber(listener, context, true,false,"获取详情..."),
                mparams);
        HttpManager.getInstance().getArticleMsg(post);
    }
}
