/*
 * Declares the question screen's roles: the presenter asks for the list or for one article by id,
 * the model runs each request with an HttpOnNextListener, and the view shows a list of
 * QuestionBean, one QuestionBean, or an error message.
 */
package com.ps.zhiruan.view.contract;

import com.common.mvpbase.BaseView;
import com.common.net.listener.HttpOnNextListener;
import com.ps.zhiruan.domain.QuestionBean;

import java.util.List;

public class QuestionContract {
    public interface QuestionView extends BaseView{
        void showList(List<QuestionBean> info);
        void showDetail(QuestionBean info);
        @Override
        void errorMsg(String msg);
    }

    public interface QuestionPtr{
        void getList();
        void getDetail(String articleId);
    }

    public interface QuestionMdl{
        void getList(HttpOnNextListener listener);
        void getDetail(String articleId,HttpOnNextListener listener);
    }

}
