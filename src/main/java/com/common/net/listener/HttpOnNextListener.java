/*
 * Callbacks for one request: its start, its result, its failure and its end.
 */
package com.common.net.listener;

public interface HttpOnNextListener {
    void onNext(Object result);

    void onFail(Object error);

    void onComplete();

    void onStart();
}
