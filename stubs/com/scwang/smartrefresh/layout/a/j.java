package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for the obfuscated name of SmartRefreshLayout 1.x's RefreshLayout, the type its
 * listeners receive; implemented by the replacement {@link com.scwang.smartrefresh.layout.SmartRefreshLayout}.
 */
public interface j {
}
