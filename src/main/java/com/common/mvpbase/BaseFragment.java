/*
 * A base fragment that, each time its view is created, builds a loading dialog, then the subclass
 * view, then the presenter, and then starts the first load, in that order.
 */
package com.common.mvpbase;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements BaseView {
    protected View view;
    protected Context mContext;
    protected ProgressDialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from onAttach, so mContext is already set when onCreateView runs.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("加载中...");
        view = initView(inflater, container, savedInstanceState);
        // The presenter comes after initView, so the subclass views exist, and before lazyload,
        // which may use it.
        initPresenter();
        lazyload();
        return view;
    }

    public abstract View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract void initPresenter();

    protected abstract void lazyload();
}
