// Stand-in for SmartRefreshLayout 1.x (not served by any registry): see README.md.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
