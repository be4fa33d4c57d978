/*
 * Holds the view a presenter reports to, set once at construction.
 */
package com.common.mvpbase;

public class BasePresenter<V extends BaseView> {
    protected V mView;

    public BasePresenter(V view) {
        this.mView = view;
    }
}
