/*
 * Shows one status page of the student's homework as a pull-to-refresh list and opens a tapped
 * item's detail screen. newInstance stores the status in the arguments, onCreateView reads it, and
 * onRefresh and onLoadMore send it with each taskIndex call. Refresh replaces the homeworks list
 * and load more appends to it, and the adapter reads that same list on every getView. Refresh and
 * load more share the listRequest field, so only one list call runs at a time, while a tap runs a
 * separate detail call tracked by detailRequest.
 */
package com.fensatro.hdclass.student.ui.homework;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensatro.hdclass.common.api.ApiException;
import com.fensatro.hdclass.common.ui.RefreshListFragment;
import com.fensatro.hdclass.common.util.DateUtils;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.api.ApiClient;
import com.fensatro.hdclass.student.api.ApiErrorHandler;
import com.fensatro.hdclass.student.api.TaskDetailResponse;
import com.fensatro.hdclass.student.api.TaskListResponse;
import com.fensatro.hdclass.student.bean.Homework;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.data.UserSession;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class HomeworkListFragment extends RefreshListFragment {
    private static final String ARG_HOMEWORK_STATUS = "arg_homework_status";

    private HomeworkAdapter homeworkAdapter;

    /**
     * Status code sent as a string in every list request; it is read from the arguments in
     * onCreateView, so the fragment must be built through newInstance or getArguments returns null
     * there.
     */
    private int homeworkStatus;
    /**
     * Backing list for the adapter; refresh swaps in the server's list, which may be null, so
     * getCount and onLoadMore test for null before use.
     */
    private ArrayList<Homework> homeworks = new ArrayList<>();

    /**
     * Handles of the running list and detail calls; each entry point returns early while
     * isDisposed reports its handle as live, and the error and completion callbacks set the handle
     * to null once the call ends.
     */
    private Disposable listRequest, detailRequest;

    /**
     * Holds a row's six text views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private static class HomeworkViewHolder {
        public TextView titleView;
        public TextView teacherView;
        public TextView typeView;
        public TextView timeView;
        public TextView resultView;
        public TextView backView;
    }

    private class HomeworkAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public HomeworkAdapter() { inflater = LayoutInflater.from(getContext()); }

        @Override
        public int getCount() { return (homeworks == null) ? 0 : homeworks.size(); }

        @Override
        public Object getItem(int position) { return homeworks.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            HomeworkViewHolder holder;
            // A new row is inflated and its views looked up once; a recycled row gets them back
            // from its tag.
            if (view == null) {
                holder = new HomeworkViewHolder();
                view = inflater.inflate(R.layout.list_item_homework, viewGroup, false);
                holder.titleView = view.findViewById(R.id.tv_subject);
                holder.teacherView = view.findViewById(R.id.tv_teacher);
                holder.typeView = view.findViewById(R.id.tv_answer_type);
                holder.timeView = view.findViewById(R.id.tv_time);
                holder.resultView = view.findViewById(R.id.tv_result);
                holder.backView = view.findViewById(R.id.tv_back);
                view.setTag(holder);
            } else {
                holder = (HomeworkViewHolder) view.getTag();
            }

            Homework homework = homeworks.get(position);
            if (homework != null) {
                holder.titleView.setText(homework.subjectName);
                holder.teacherView.setText(homework.teacherName);
                // The answerType codes "0" to "3" each set a start-side icon and a label together.
                switch (homework.answerType) {
                    case "0":
                        holder.typeView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                ContextCompat.getDrawable(getContext(), R.drawable.bg_answer_type_image), null, null, null);
                        holder.typeView.setText(getString(R.string.answer_type_image));
                        break;
                    case "1":
                        holder.typeView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                ContextCompat.getDrawable(getContext(), R.drawable.bg_answer_type_text), null, null, null);
                        holder.typeView.setText(getString(R.string.answer_type_text));
                        break;
                    case "2":
                        holder.typeView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                ContextCompat.getDrawable(getContext(), R.drawable.bg_answer_type_video), null, null, null);
                        holder.typeView.setText(getString(R.string.answer_type_video));
                        break;
                    case "3":
                        holder.typeView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                ContextCompat.getDrawable(getContext(), R.drawable.bg_answer_type_voice), null, null, null);
                        holder.typeView.setText(getString(R.string.answer_type_voice));
                        break;
                    default:
                        break;
                }
                // createTime must be a decimal number string, since Long.parseLong throws
                // NumberFormatException on anything else; DateUtils turns the value into date-time
                // text.
                holder.timeView.setText(DateUtils.format(Long.parseLong(homework.createTime), DateUtils.FORMAT_DATE_TIME));
                // Only items with status "2" show the result badge and possibly the back marker;
                // both branches set visibility explicitly because a recycled row may still show
                // the previous item's badge.
                if (homework.status.equals("2")) {
                    holder.resultView.setVisibility(View.VISIBLE);
                    // The result code picks the badge background: "0" right, "1" wrong, "2" read,
                    // going by the drawable names.
                    switch(homework.result) {
                        case "0":
                            holder.resultView.setBackgroundResource(R.drawable.bg_homework_result_right);
                            break;
                        case "1":
                            holder.resultView.setBackgroundResource(R.drawable.bg_homework_result_wrong);
                            break;
                        case "2":
                            holder.resultView.setBackgroundResource(R.drawable.bg_homework_result_read);
                        default:
                            break;
                    }

                    // isBack equal to "1" shows the back marker; status and isBack must be
                    // non-null because equals is called on them.
                    if (homework.isBack.equals("1")) {
                        holder.backView.setVisibility(View.VISIBLE);
                    } else {
                        holder.backView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.resultView.setVisibility(View.INVISIBLE);
                    holder.backView.setVisibility(View.INVISIBLE);
                }
            }
            return view;
        }
    }

    /**
     * Stops whichever list call is running and closes both the refresh and load-more indicators,
     * so neither stays open after the call is dropped.
     */
    private void cancelListRequest() {
        if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        RxSchedulers.dispose(listRequest);
        listRequest = null;
    }

    /**
     * The dialog is closed here because a disposed call never reaches the callbacks that would
     * hide it.
     */
    private void cancelDetailRequest() {
        hideLoadingDialog();

        RxSchedulers.dispose(detailRequest);
        detailRequest = null;
    }

    /**
     * The arguments bundle is how the status reaches onCreateView; it is also kept when the system
     * recreates the fragment.
     */
    public static HomeworkListFragment newInstance(int homeworkStatus) {
        Bundle args = new Bundle();
        args.putInt(ARG_HOMEWORK_STATUS, homeworkStatus);

        HomeworkListFragment fragment = new HomeworkListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An out-of-range position, a missing API client, a detail call still live, or an invalid
     * session each end the method with no request and no message.
     */
    private void openHomework(int position) {
        if (homeworks == null || (homeworks.size() == 0) || (position >= homeworks.size())) return;

        ApiClient apiClient = ApiErrorHandler.getApiClient(getContext());
        if ((apiClient == null) || (!RxSchedulers.isDisposed(detailRequest))) return;

        StudentInfoBean userInfo = App.getUserInfo();
        if (!UserSession.isValidUser(userInfo)) return;

        // Captured before the call so the detail screen gets the tapped item's id even if a
        // refresh replaces homeworks while the call is out.
        final String answerId = homeworks.get(position).answerId;
        detailRequest = apiClient.taskDetail(userInfo.token, answerId, userInfo.studentId)
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        showLoadingDialog(getContext());
                    }
                })
                .subscribe(new Consumer<TaskDetailResponse>() {
                    @Override
                    public void accept(TaskDetailResponse response) throws ApiException {
                        // A server-side failure is thrown as ApiException; RxJava passes an
                        // exception thrown in the success consumer to the error consumer, which
                        // reports it through ApiErrorHandler.
                        if (!response.isSuccess()) throw response.getException();
                        HomeworkDetailActivity.start(getContext(), response, answerId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        hideLoadingDialog();
                        detailRequest = null;

                        ApiErrorHandler.handleError(getContext(), throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        detailRequest = null;
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_list, container, false);

        homeworkStatus = getArguments().getInt(ARG_HOMEWORK_STATUS);

        initViews(view, R.string.homework_list_empty);
        homeworkAdapter = new HomeworkAdapter();
        listView.setAdapter(homeworkAdapter);
        // The click position indexes homeworks directly; openHomework checks it against the
        // current size.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openHomework(position);
            }
        });

        return view;
    }

    @Override
    protected void onRefresh() {
        ApiClient apiClient = ApiErrorHandler.getApiClient(getContext());
        // Skipped while a refresh or load more is live, since both use listRequest.
        if ((apiClient == null) || (!RxSchedulers.isDisposed(listRequest))) return;

        StudentInfoBean userInfo = App.getUserInfo();
        if (!UserSession.isValidUser(userInfo)) return;

        // Always asks for the first page: "0" sits where onLoadMore passes the last item's
        // lastTime, and "10" matches what onLoadMore sends.
        listRequest = apiClient.taskIndex(userInfo.token,
                userInfo.studentId,
                "0",
                "10",
                String.valueOf(homeworkStatus))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<TaskListResponse>() {
                    @Override
                    public void accept(TaskListResponse response) throws ApiException {
                        // The refresh indicator closes before the success check, so it also closes
                        // when the body reports failure; setNoMoreData(false) re-enables load more
                        // after an earlier empty page.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(false);
                        }

                        if (!response.isSuccess()) throw response.getException();
                        // Replaces the whole list, dropping pages added by earlier load-more
                        // calls; the new list may be null.
                        homeworks = response.taskList;
                        homeworkAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(false);
                        }

                        listRequest = null;

                        ApiErrorHandler.handleError(getContext(), throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        listRequest = null;
                    }
                });
    }

    @Override
    protected void onLoadMore() {
        ApiClient apiClient = ApiErrorHandler.getApiClient(getContext());
        // Each early exit still calls finishLoadMore so the load-more indicator does not stay open
        // when no call is made.
        if ((apiClient == null) || (!RxSchedulers.isDisposed(listRequest))) {
            refreshLayout.finishLoadMore();
            return;
        }

        StudentInfoBean userInfo = App.getUserInfo();
        // An empty or null list has no last item to page from, so load more does nothing until a
        // refresh has loaded data.
        if (!UserSession.isValidUser(userInfo) || (homeworks == null) || (homeworks.size() == 0)) {
            refreshLayout.finishLoadMore();
            return;
        }

        // 以当前最后一条作业的时间作为分页起点
        final String lastTime = homeworks.get(homeworks.size() - 1).lastTime;
        listRequest = apiClient.taskIndex(userInfo.token,
                userInfo.studentId,
                lastTime,
                "10",
                String.valueOf(homeworkStatus))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<TaskListResponse>() {
                    @Override
                    public void accept(TaskListResponse response) throws ApiException {
                        if (!response.isSuccess()) throw response.getException();

                        // Example: with 10 items shown and 10 returned, the list grows to 20 and
                        // load more stays enabled; an empty or null page sets no-more-data, which
                        // only a refresh clears.
                        if (response.taskList != null && (response.taskList.size() > 0)) {
                            homeworks.addAll(response.taskList);
                            refreshLayout.setNoMoreData(false);
                        } else {
                            refreshLayout.setNoMoreData(true);
                        }

                        refreshLayout.finishLoadMore();
                        homeworkAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        refreshLayout.finishLoadMore();
                        listRequest = null;

                        ApiErrorHandler.handleError(getContext(), throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        listRequest = null;
                    }
                });
    }

    @Override
    protected void showLoading() {
        // Loading is shown by starting the refresh layout's automatic refresh rather than a
        // dialog.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void releaseRequests() {
        // Both calls are dropped here, and the cancel helpers close their indicators and dialog.
        cancelListRequest();
        cancelDetailRequest();
    }

    @Override
    protected void onCancel() {
        // Only the detail call is dropped here; a running list call keeps going.
        super.onCancel();
        cancelDetailRequest();
    }
}
