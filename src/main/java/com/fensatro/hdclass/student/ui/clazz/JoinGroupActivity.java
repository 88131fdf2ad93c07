/*
 * Shows the groups from a grouping event as a single-choice grid and lets the student join one
 * through the class API. launch passes the event as serialized protobuf bytes, and onCreate parses
 * them into groups; the adapter reads that list, and joinSelectedGroup indexes it by the grid's
 * checked position. The joined flag drives the hint text, the grid's enabled state and the submit
 * item's title through updateJoinedState, and it is kept across recreation in the saved instance
 * state. At most one join request is held in joinRequest, and cancelJoin disposes it on stop, on
 * progress cancel or on exit. The activity closes whenever the service is unbound or no longer
 * grouping.
 */
package com.fensatro.hdclass.student.ui.clazz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fensatro.hdclass.api.user.GroupOuterClass;
import com.fensatro.hdclass.api.user.GroupOuterClass.StartGroupingEvent;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.clazz.ApiErrors;
import com.fensatro.hdclass.student.clazz.ClassService;
import com.fensatro.hdclass.student.clazz.ConnectionInfo;
import com.fensatro.hdclass.student.clazz.StudentApi;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Action;

import java.util.List;

public class JoinGroupActivity extends BaseClassActivity {

    /**
     * Caches the name view in the recycled cell's tag so getView does not call findViewById on
     * every bind.
     */
    private static class ViewHolder {
        public TextView nameView;
    }

    private class GroupAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public GroupAdapter() {
            inflater = LayoutInflater.from(JoinGroupActivity.this);
        }

        @Override
        public int getCount() {
            // groups is null until onCreate has parsed the event, so the grid reports zero items
            // rather than throwing.
            return groups == null ? 0 : groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as the id; groups is assigned once in onCreate, so positions do not
            // shift afterwards.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_group, parent, false);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.tv_group_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StartGroupingEvent.Group group = groups.get(position);
            holder.nameView.setText(group.getName());

            return convertView;
        }

    }

    /**
     * Parsed once from the launch bytes in onCreate; the adapter and joinSelectedGroup both read
     * it.
     */
    private List<StartGroupingEvent.Group> groups;

    private TextView hintView;
    private GridView groupGrid;

    private GroupAdapter adapter;

    /**
     * Non-null only while a join call is in flight; each terminal callback and cancelJoin set it
     * back to null.
     */
    private Disposable joinRequest;

    /**
     * Checked before joining and on every service callback; it is false when the service is
     * unbound or grouping has ended.
     */
    private boolean isServiceReady() {
        return classService != null && classService.isGrouping();
    }

    private boolean joined;

    /**
     * Disposes any pending join before finishing, so its callbacks cannot update views after the
     * screen closes.
     */
    private void exitActivity() {
        cancelJoin();
        finish();
    }

    /**
     * Joining requires, in order: the service still grouping, a checked cell within the list, an
     * API, and no request already in flight. Progress is shown on subscribe. Completion marks the
     * group as joined. An error restores the unjoined state and is reported through ApiErrors. The
     * response item itself is ignored.
     */
    private void joinSelectedGroup() {
        if (!isServiceReady()) {
            return;
        }

        int pos = groupGrid.getCheckedItemPosition();
        // getCheckedItemPosition is negative when nothing is checked; for example, with 3 groups
        // only positions 0, 1 and 2 pass.
        if (pos < 0 || pos > groups.size() - 1) {
            ToastUtils.makeToast(this, R.string.please_select_a_group);
            return;
        }

        StartGroupingEvent.Group group = groups.get(pos);

        StudentApi api = getClassApi();

        // Only one join request may be in flight at a time
        if (api == null || !RxSchedulers.isDisposed(joinRequest)) {
            return;
        }

        joinRequest = api.joinGroup(group.getId())
                .compose(RxSchedulers.<GroupOuterClass.JoinGroupResp>applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        showProgress();
                    }
                })
                .subscribe(new Consumer<GroupOuterClass.JoinGroupResp>() {
                    @Override
                    public void accept(GroupOuterClass.JoinGroupResp joinGroupResp) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissProgress();
                        updateJoinedState(false);
                        // Resetting to null lets the in-flight check pass again, so the student
                        // can retry after a failure.
                        joinRequest = null;
                        ApiErrors.handleError(JoinGroupActivity.this, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        dismissProgress();
                        updateJoinedState(true);
                        joinRequest = null;
                    }
                });
    }

    /**
     * Dismisses progress and drops the pending request; it is called from onStop,
     * onProgressCancelled and exitActivity.
     */
    private void cancelJoin() {
        dismissProgress();
        RxSchedulers.dispose(joinRequest);
        joinRequest = null;
    }

    /**
     * NEW_TASK allows a start from a non-activity context. data must be a serialized
     * StartGroupingEvent, or onCreate finishes.
     */
    public static void launch(Context context, byte[] data) {
        Intent intent = new Intent(context, JoinGroupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    /**
     * Disabling the grid after joining blocks picking another group. Invalidating the menu reruns
     * onPrepareOptionsMenu, so the submit item switches to close.
     */
    private void updateJoinedState(boolean joined) {
        this.joined = joined;
        hintView.setText(joined ? R.string.hint_joined_group : R.string.hint_join_group);
        groupGrid.setEnabled(!joined);
        supportInvalidateOptionsMenu();
    }

    /**
     * Closes the screen if the newly bound service is not in grouping mode.
     */
    @Override
    protected void onServiceBound(ClassService service) {
        if (!isServiceReady()) {
            exitActivity();
        }
    }

    @Override
    protected void onSessionUpdated(ConnectionInfo connectionInfo) {
        // A session change that ends grouping closes the screen just as onServiceBound does.
        if (!isServiceReady()) {
            exitActivity();
        }
    }

    @Override
    protected void onProgressCancelled() {
        super.onProgressCancelled();
        // Cancelling the progress dialog also abandons the join request it represented.
        cancelJoin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        enableBackPressGuard();

        // A parse failure, including a missing extra, finishes the activity before any view is
        // wired, so groups is non-null past this block.
        try {
            StartGroupingEvent event = StartGroupingEvent.parseFrom(
                    intent.getByteArrayExtra("extra_data"));
            groups = event.getGroupsList();
        } catch (Exception e) {
            finish();
            return;
        }

        hintView = findViewById(R.id.tv_hint);
        groupGrid = findViewById(R.id.gv_group);
        // At most six columns
        groupGrid.setNumColumns(groups.size() > 5 ? 6 : groups.size());

        adapter = new GroupAdapter();
        groupGrid.setAdapter(adapter);

        groupGrid.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Checking the item explicitly records the choice that joinSelectedGroup
                        // later reads with getCheckedItemPosition.
                        groupGrid.setItemChecked(position, true);
                    }
                });

        // Restores the joined state after recreation; a fresh start keeps the default of false.
        if (savedInstanceState != null) {
            joined = savedInstanceState.getBoolean("key_joined", false);
        }

        updateJoinedState(joined);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_submit:
                // Once the student has joined, the same menu item closes the screen instead of
                // submitting again.
                if (joined) {
                    finish();
                } else {
                    joinSelectedGroup();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_submit);
        if (item != null) {
            item.setTitle(joined ? R.string.close : R.string.submit);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_joined", joined);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground abandons an in-flight join; the student must submit again after
        // returning.
        cancelJoin();
    }

    @Override
    protected void onClassServiceDisconnected() {
        exitActivity();
    }

    @Override
    protected void onGroupingStopped() {
        super.onGroupingStopped();
        // When grouping ends, the screen closes and any pending join is disposed.
        exitActivity();
    }

}
