package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Small working replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served): hosts
 * one content view (declared inside it in the layout); pulling the content down past its top starts
 * a refresh, pulling it up past its end starts a load-more, each with a spinner in the gap until
 * finishRefresh/finishLoadMore.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private final int trigger;
    private final int touchSlop;
    private View content;
    private ProgressBar header;
    private ProgressBar footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;
    private boolean dragging;
    private float downY;
    private float lastY;
    private float offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pull needed to start a refresh or load-more is a fixed 60dp here, while the library
        // takes header and footer heights and trigger ratios from its attributes and setters.
        trigger = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        // Plain spinners stand in for the header and footer, where the library draws its own
        // header and footer views, which can be swapped. The RefreshLayout this class hands to its
        // listeners declares no methods in this stub, so a listener must reach finishRefresh or
        // finishLoadMore through this class, whereas the library's interface declares them.
        header = new ProgressBar(getContext());
        footer = new ProgressBar(getContext());
        header.setVisibility(INVISIBLE);
        footer.setVisibility(INVISIBLE);
        // Added first, so the content is drawn over them and they show only in the gap.
        addView(header, 0);
        addView(footer, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(trigger, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(trigger, MeasureSpec.AT_MOST));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        if (content != null) {
            content.layout(left, top, right, bottom);
        }
        if (header != null) {
            int x = (left + right - header.getMeasuredWidth()) / 2;
            int y = top + (trigger - header.getMeasuredHeight()) / 2;
            header.layout(x, y, x + header.getMeasuredWidth(), y + header.getMeasuredHeight());
            y = bottom - (trigger + footer.getMeasuredHeight()) / 2;
            footer.layout(x, y, x + footer.getMeasuredWidth(), y + footer.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - downY;
                if (!dragging && content != null && !refreshing && !loading && Math.abs(dy) > touchSlop) {
                    dragging = dy > 0 ? enableRefresh && !content.canScrollVertically(-1)
                            : enableLoadMore && !noMoreData && !content.canScrollVertically(1);
                    lastY = y;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    onInterceptTouchEvent(ev);
                    return true;
                }
                float next = offset + (y - lastY) / 2;
                // A drag stays on the side it started on.
                moveContent(downY < y ? Math.max(0, next) : Math.min(0, next));
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= trigger) {
                        startRefresh();
                    } else if (offset <= -trigger) {
                        startLoadMore();
                    } else {
                        moveContent(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void moveContent(float newOffset) {
        offset = newOffset;
        if (content != null) {
            content.setTranslationY(newOffset);
            header.setVisibility(newOffset > 0 ? VISIBLE : INVISIBLE);
            footer.setVisibility(newOffset < 0 ? VISIBLE : INVISIBLE);
        }
    }

    private void startRefresh() {
        refreshing = true;
        moveContent(trigger);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        loading = true;
        moveContent(-trigger);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public SmartRefreshLayout finishRefresh() {
        if (refreshing) {
            refreshing = false;
            moveContent(0);
        }
        return this;
    }

    public SmartRefreshLayout finishLoadMore() {
        if (loading) {
            loading = false;
            moveContent(0);
        }
        return this;
    }

    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    /** Starts a refresh as if pulled, on the next pass of the UI thread. */
    public boolean autoRefresh() {
        if (!enableRefresh || refreshing || loading) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!refreshing && !loading) {
                    startRefresh();
                }
            }
        });
        return true;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }
}
