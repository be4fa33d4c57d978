/*
 * Lists FAQ article titles from the QuestionPresenter and opens the tapped one in
 * NewsDetailActivity. initEventAndData sets up an empty adapter and asks the presenter for the
 * list. The presenter calls back showList, which refills both the questions list and the adapter's
 * titles from the same beans in the same order.
 */
package com.ps.zhiruan.view.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.common.util.StartActivityUtil;
import com.ps.zhiruan.R;
import com.ps.zhiruan.base.BaseActivity;
import com.ps.zhiruan.domain.QuestionBean;
import com.ps.zhiruan.view.contract.QuestionContract;
import com.ps.zhiruan.view.presenter.QuestionPresenter;

import java.util.ArrayList;
import java.util.List;

/** The FAQ: article titles; a tap opens the article. */
public class QuestionActivity extends BaseActivity<QuestionPresenter> implements QuestionContract.QuestionView {
    /**
     * Kept parallel to the adapter's titles, so a list position also indexes the bean whose
     * article_id is passed on.
     */
    private final List<QuestionBean> questions = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void createPresenter() {
        mPresenter = new QuestionPresenter(this, this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_question;
    }

    @Override
    protected void initEventAndData() {
        setTitleBar("常见问题");
        ListView list = findViewById(R.id.question_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The article_id goes out as the "id" extra, which NewsDetailActivity uses to
                // fetch the article.
                bundle.putString("id", questions.get(position).article_id);
                StartActivityUtil.startActivity(QuestionActivity.this, NewsDetailActivity.class, bundle);
            }
        });
        mPresenter.getList();
    }

    @Override
    public void showList(List<QuestionBean> info) {
        // Both lists are cleared before refilling, so a repeated load replaces the rows rather
        // than appending to them.
        questions.clear();
        questions.addAll(info);
        adapter.clear();
        for (QuestionBean bean : info) {
            adapter.add(bean.title);
        }
    }

    @Override
    public void showDetail(QuestionBean info) {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }
}
