/*
 * Shows one article, fetched by the QuestionPresenter for the "id" extra. initEventAndData asks
 * the presenter for the detail, and the presenter answers through showDetail, which fills the
 * bound views. showList and the progress callbacks of the shared QuestionView contract do nothing
 * here. The back view finishes the screen.
 */
package com.ps.zhiruan.view.ui;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ps.zhiruan.R;
import com.ps.zhiruan.base.BaseActivity;
import com.ps.zhiruan.domain.QuestionBean;
import com.ps.zhiruan.view.contract.QuestionContract;
import com.ps.zhiruan.view.presenter.QuestionPresenter;

import java.util.List;

/** One article, by the "id" extra. */
public class NewsDetailActivity extends BaseActivity<QuestionPresenter> implements QuestionContract.QuestionView {
    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.titleOne)
    TextView titleOne;
    @BindView(R.id.read_data_v)
    TextView readDataV;
    @BindView(R.id.read_small_title)
    TextView readSmallTitle;
    @BindView(R.id.read_img)
    ImageView readImg;
    @BindView(R.id.read_content)
    TextView readContent;

    @Override
    protected void createPresenter() {
        mPresenter = new QuestionPresenter(this, this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_news_detail;
    }

    @Override
    protected void initEventAndData() {
        mPresenter.getDetail(getIntent().getStringExtra("id"));
    }

    @Override
    public void showDetail(QuestionBean info) {
        // The title fills both the bar title and the heading inside the body.
        txtTitle.setText(info.title);
        titleOne.setText(info.title);
        readDataV.setText(info.pubtime);
        readSmallTitle.setText(info.description);
        // An empty or null image address hides the image view, so no blank space is left;
        // otherwise Glide loads the image into it.
        if (TextUtils.isEmpty(info.img)) {
            readImg.setVisibility(View.GONE);
        } else {
            readImg.setVisibility(View.VISIBLE);
            Glide.with(this).load(info.img).into(readImg);
        }
        // Null content becomes an empty string before Html.fromHtml turns the article's HTML
        // markup into styled text.
        readContent.setText(Html.fromHtml(info.content == null ? "" : info.content));
    }

    @Override
    public void showList(List<QuestionBean> info) {
    }

    @OnClick(R.id.txt_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }
}
