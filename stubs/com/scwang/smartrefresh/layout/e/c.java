package com.scwang.smartrefresh.layout.e;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Stand-in for the obfuscated name of SmartRefreshLayout 1.x's OnRefreshListener; a_ is onRefresh.
 */
public interface c {
    void a_(j refreshLayout);
}
