package com.scwang.smartrefresh.layout.e;

/**
 * The decompiler's other name for the OnLoadMoreListener stand-in {@link a}.
 */
public interface a_2 extends a {
}
