package com.scwang.smartrefresh.layout.e;

/**
 * The decompiler's other name for the OnRefreshListener stand-in {@link c}.
 */
public interface c_2 extends c {
}
