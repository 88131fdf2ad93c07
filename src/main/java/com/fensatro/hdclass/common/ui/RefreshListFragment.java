/*
 * Base for a pull-to-refresh list screen: it wires a SmartRefreshLayout's refresh and load-more
 * gestures to abstract methods and ties loading to the visibility callbacks of LazyLoadFragment.
 */
package com.fensatro.hdclass.common.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.fensatro.hdclass.common.ResourceIds;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public abstract class RefreshListFragment extends LazyLoadFragment {

    protected SmartRefreshLayout refreshLayout;
    protected TextView emptyView;
    protected ListView listView;

    /**
     * Call from the subclass once its view is inflated; the view must contain layout_refresh,
     * tv_empty and lv_refresh, and emptyTextId is a string resource shown while the list's adapter
     * is empty.
     */
    protected void initViews(View view, int emptyTextId) {
        refreshLayout = view.findViewById(ResourceIds.Id.layout_refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                RefreshListFragment.this.onRefresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                RefreshListFragment.this.onLoadMore();
            }
        });

        emptyView = view.findViewById(ResourceIds.Id.tv_empty);
        emptyView.setText(emptyTextId);

        listView = view.findViewById(ResourceIds.Id.lv_refresh);
        listView.setEmptyView(emptyView);
    }

    /**
     * The list loads each time it comes into view, and its requests stop when it leaves.
     */
    @Override
    protected void onUserVisible() {
        showLoading();
    }

    @Override
    protected void onUserInvisible() {
        releaseRequests();
    }

    /**
     * Empty hooks: subclasses override them to start loading and to cancel pending requests.
     */
    protected void showLoading() {
    }

    protected void releaseRequests() {
    }

    protected abstract void onRefresh();

    protected abstract void onLoadMore();
}
