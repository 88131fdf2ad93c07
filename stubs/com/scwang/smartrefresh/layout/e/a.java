package com.scwang.smartrefresh.layout.e;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Stand-in for the obfuscated name of SmartRefreshLayout 1.x's OnLoadMoreListener; a is onLoadMore.
 */
public interface a {
    void a(j refreshLayout);
}
