/*
 * Shows the fragment_order layout and nothing else: initView inflates it into the inherited view
 * field, and the presenter, progress and lazy-load hooks are left empty.
 */
package com.ps.zhiruan.fragment.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.mvpbase.BaseFragment;
import com.ps.zhiruan.R;

public class OrderFragment extends BaseFragment {

    @Override
    public void initPresenter() {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void errorMsg(String msg) {

    }

    @Override
    protected void lazyload() {

    }

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null root means the layout's root params are not resolved against container.
        view = inflater.inflate(R.layout.fragment_order,null);
        return view;
    }
}
