/*
 * Lists the class's archives, fetched page by page from the class's StudentApi, and lets the
 * student download one at a time through DownloadArchiveService. A SmartRefreshLayout drives
 * loading: pull-to-refresh runs loadFirstPage and load-more runs loadNextPage. Both share the
 * single request field, so only one fetch runs at once. Loading stays disabled until
 * onServiceBound sees a connected class service, which then clears the list and starts an
 * automatic refresh. ProgressListener callbacks from the bound download service set downloadingId
 * and downloadProgress and redraw the list, and ArchiveAdapter uses those two fields to show
 * progress on one row and disable the other buttons.
 */
package com.fensatro.hdclass.student.ui.clazz;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatro.hdclass.api.air.ArchiveOuterClass.GetArchiveListResp;
import com.fensatro.hdclass.common.util.DateUtils;
import com.fensatro.hdclass.common.util.PermissionHelper;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.StorageUtils;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.clazz.ApiErrors;
import com.fensatro.hdclass.student.clazz.ClassService;
import com.fensatro.hdclass.student.clazz.ConnectionInfo;
import com.fensatro.hdclass.student.clazz.DownloadArchiveService;
import com.fensatro.hdclass.student.clazz.StudentApi;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Action;

import java.util.ArrayList;

/**
 * Show archive list
 */
public class ArchiveListActivity extends BaseClassActivity implements DownloadArchiveService.ProgressListener {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;

    private ArchiveAdapter adapter;
    private ArrayList<GetArchiveListResp.Archive> archives = new ArrayList<>();

    /**
     * Total archive count from the last successful page; loaders compare it with archives.size()
     * to tell the refresh layout whether more pages remain.
     */
    private int totalCount;
    private int downloadProgress;
    /**
     * Id of the archive being downloaded, or -1 when none is; with downloadProgress it decides how
     * each row's download button and progress text look.
     */
    private int downloadingId = -1;
    /**
     * Row icons indexed by the archive's file type number, so this order has to follow that enum's
     * numbering, with index 0 for number 0 and so on.
     */
    private int fileTypeIcons[] = new int[] {
        R.drawable.ic_archive_other,
        R.drawable.ic_archive_image,
        R.drawable.ic_archive_video,
        R.drawable.ic_archive_voice,
        R.drawable.ic_archive_text
    };

    /**
     * The one in-flight page request; loaders start only when RxSchedulers.isDisposed(request)
     * says it is done, and every completion and error path sets it back to null.
     */
    private Disposable request;

    protected DownloadArchiveService downloadService;
    protected ServiceConnection downloadServiceConnection;

    /**
     * Dropping downloadingId to -1 makes every row show an enabled download button again, even
     * while a download still runs, until the next onProgress call sets the id back.
     */
    private void clearArchives() {
        archives.clear();
        downloadProgress = 0;
        downloadingId = -1;
    }

    /**
     * Shows a toast and asks for no permission when external storage is not mounted; otherwise
     * asks PermissionHelper for it with no callback.
     */
    private void checkStoragePermission() {
        if (!StorageUtils.isExternalStorageMounted()) {
            ToastUtils.makeToast(this, R.string.save_file_no_sdcard);
            return;
        }
        PermissionHelper.ensurePermission(this, null);
    }

    private void loadFirstPage() {
        StudentApi api = getClassApi();
        if (api != null && RxSchedulers.isDisposed(request)) {
            // Asks for the first 10 archives with cursor 0. The list is replaced only in onNext,
            // so a failed refresh keeps the previous rows, and the adapter is notified only on
            // completion.
            this.request = api.getArchiveList(0, 10)
                    .compose(RxSchedulers.applySchedulers()).subscribe(new Consumer<GetArchiveListResp>() {
                @Override
                public void accept(GetArchiveListResp resp) {
                    clearArchives();
                    archives.addAll(resp.getArchivesList());
                    totalCount = resp.getTotalCount();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) {
                    refreshLayout.finishRefresh();
                    // On error no redraw happens; the no-more-data flag is worked out from the
                    // unchanged list and the previous totalCount.
                    refreshLayout.setNoMoreData(archives.size() >= totalCount);
                    request = null;
                    ApiErrors.handleError(ArchiveListActivity.this, e);
                }
            }, new Action() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    // For example, with totalCount 25, 10 loaded rows leave load-more on, and once
                    // 25 rows are loaded the layout reports no more data.
                    refreshLayout.setNoMoreData(archives.size() >= totalCount);
                    request = null;
                }
            });
        }
    }

    private void loadNextPage() {
        StudentApi api = getClassApi();
        if (api != null && RxSchedulers.isDisposed(request)) {
            // Pages by cursor: the id of the last loaded archive is sent as the start, with a page
            // size of 10. An empty list has no last id, so no request is made.
            GetArchiveListResp.Archive last = archives.isEmpty() ? null : archives.get(archives.size() - 1);
            if (last != null) {
                this.request = api.getArchiveList(last.getId(), 10)
                        .compose(RxSchedulers.applySchedulers()).subscribe(new Consumer<GetArchiveListResp>() {
                    @Override
                    public void accept(GetArchiveListResp resp) {
                        // Appends to the loaded rows, where loadFirstPage replaces them.
                        archives.addAll(resp.getArchivesList());
                        totalCount = resp.getTotalCount();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        refreshLayout.finishLoadMore();
                        refreshLayout.setNoMoreData(archives.size() >= totalCount);
                        request = null;
                        ApiErrors.handleError(ArchiveListActivity.this, e);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishLoadMore();
                        refreshLayout.setNoMoreData(archives.size() >= totalCount);
                        request = null;
                    }
                });
            }
        }
    }

    /**
     * The listener is attached only once connected, and cleared again in unbindDownloadService.
     */
    private void bindDownloadService() {
        downloadServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Once the LocalBinder hands over the service, this activity receives its
                // progress, failure and completion callbacks.
                DownloadArchiveService.LocalBinder binder = (DownloadArchiveService.LocalBinder) service;
                downloadService = binder.getService();
                downloadService.setListener(ArchiveListActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                downloadService = null;
            }

        };
        Intent intent = new Intent(this, DownloadArchiveService.class);
        // Flags 0 omit BIND_AUTO_CREATE, so this binding does not create the service;
        // onServiceConnected fires only while the service exists because something else started
        // it.
        bindService(intent, downloadServiceConnection, 0);
    }

    private void unbindDownloadService() {
        if (downloadService != null) {
            // The listener is cleared before unbinding so the service stops calling into this
            // activity; both fields are nulled so the next bind starts fresh.
            downloadService.setListener(null);
        }
        if (downloadServiceConnection != null) {
            unbindService(downloadServiceConnection);
        }
        downloadServiceConnection = null;
        downloadService = null;
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, ArchiveListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Wires pull-to-refresh to loadFirstPage and load-more to loadNextPage but leaves both
     * disabled until onServiceBound finds a connected class service.
     */
    private void initViews(int emptyText) {
        this.refreshLayout = findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadFirstPage();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadNextPage();
            }
        });
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        this.emptyView = findViewById(R.id.tv_empty);
        this.emptyView.setText(emptyText);

        this.listView = findViewById(R.id.lv_refresh);
        // The empty text shows whenever the adapter reports zero rows.
        this.listView.setEmptyView(emptyView);

    }

    /**
     * Marks the chosen row as downloading at 0 before any progress arrives, so the redraw at once
     * hides its button and disables every other row's button.
     */
    private void startDownload(int position) {
        downloadProgress = 0;
        GetArchiveListResp.Archive file = archives.get(position);
        downloadingId = file.getId();
        DownloadArchiveService.startDownload(this, classService.getSocketUrl(), file.getUrl(), file.getName(), downloadingId);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgress(int progress, int archiveId) {
        // The archive id comes from the service, so the row shown as downloading follows the
        // service even after clearArchives reset it.
        downloadingId = archiveId;
        downloadProgress = progress;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onServiceBound(ClassService service) {
        // Leaves the screen when the class service is missing or not connected, since there is no
        // class to list archives from.
        if (classService == null || !classService.isConnected()) { // has disconnected
            finish();
            return;
        }
        this.refreshLayout.setEnableRefresh(true);
        this.refreshLayout.setEnableLoadMore(true);
        // Clearing first means a list from an earlier session is not kept; the list is told so
        // that it shows none of the old rows.
        clearArchives();
        adapter.notifyDataSetChanged();
        // autoRefresh fires the refresh listener, which runs loadFirstPage.
        this.refreshLayout.autoRefresh();
    }

    @Override
    protected void onSessionUpdated(ConnectionInfo connection) {
        // Closes the screen as soon as a session update finds the class service missing or
        // disconnected.
        if (classService == null || !classService.isConnected()) {
            finish();
        }
    }

    @Override
    public void onFailed() {
        // Failure and completion both put every row back to an enabled download button with no
        // progress shown.
        downloadingId = -1;
        downloadProgress = 0;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onComplete() {
        downloadingId = -1;
        downloadProgress = 0;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_list);

        enableHomeAsUp();
        initViews(R.string.archive_list_empty);

        this.adapter = new ArchiveAdapter();
        this.listView.setAdapter(adapter);

        checkStoragePermission();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // bind to download progress service
        bindDownloadService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stop listening to download
        unbindDownloadService();
        // Disposing the request stops its callbacks from touching the views after stop. Nulling it,
        // and ending the refresh or load-more that it would have ended, lets loading run again
        // after a restart.
        RxSchedulers.dispose(request);
        request = null;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    @Override
    protected void onClassServiceDisconnected() {
        finish();
    }

    /**
     * Holds a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        public ImageView ivType;
        public TextView tvName;
        public TextView tvTeacher;
        public TextView tvTime;
        public Button btnDownload;
        public TextView tvProgress;
    }

    private class ArchiveAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ArchiveAdapter() {
            this.inflater = LayoutInflater.from(ArchiveListActivity.this);
        }

        @Override
        public int getCount() {
            return archives == null ? 0 : archives.size();
        }

        @Override
        public Object getItem(int position) {
            return archives.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, not archive ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_archive, parent, false);
                holder.ivType = convertView.findViewById(R.id.iv_type);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.tvTeacher = convertView.findViewById(R.id.tv_teacher);
                holder.tvTime = convertView.findViewById(R.id.tv_time);
                holder.btnDownload = convertView.findViewById(R.id.btn_download);
                holder.tvProgress = convertView.findViewById(R.id.tv_progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GetArchiveListResp.Archive item = archives.get(position);
            if (item != null) {
                holder.tvName.setText(item.getName());
                holder.tvTeacher.setText(item.getTeacherName());
                // The upload timestamp's seconds are multiplied by 1000 into milliseconds before
                // formatting; 1,000 seconds becomes 1,000,000.
                holder.tvTime.setText(DateUtils.format(item.getUploadTime().getSeconds() * 1000, DateUtils.DEFAULT_PATTERN));
                holder.ivType.setImageResource(fileTypeIcons[item.getFileType().getNumber()]);
            }

            // Three row states: with no download every button is enabled; the downloading row
            // hides its button and shows progress; any other row keeps its button visible but
            // disabled, so only one download runs at a time.
            if (downloadingId == -1) { // not downloading
                holder.btnDownload.setEnabled(true);
                holder.btnDownload.setVisibility(View.VISIBLE);
                holder.tvProgress.setVisibility(View.GONE);
            } else if (downloadingId == item.getId()) { // downloading
                holder.btnDownload.setVisibility(View.GONE);
                holder.tvProgress.setVisibility(View.VISIBLE);
                holder.tvProgress.setText(String.format(getString(R.string.format_progress), downloadProgress));
            } else {
                holder.btnDownload.setEnabled(false);
                holder.btnDownload.setVisibility(View.VISIBLE);
                holder.tvProgress.setVisibility(View.GONE);
            }
            // The click listener is set again on every bind because a recycled view still holds
            // the listener for its old position.
            holder.btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDownload(position);
                }
            });
            return convertView;
        }
    }

}
