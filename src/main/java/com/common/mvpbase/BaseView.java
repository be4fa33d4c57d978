/*
 * What a presenter can ask its screen to do: show progress and report errors.
 */
package com.common.mvpbase;

public interface BaseView {
    void showProgress();

    void hideProgress();

    void errorMsg(String msg);
}
