/*
 * Shows a student vote: it decodes a start-vote event passed as bytes in the launching intent,
 * lays out its answers as an image grid, and sends the one checked answer through StudentApi. The
 * screen stays open only while the bound ClassService reports voting; binding, a session update,
 * disconnection and a vote-stop event each close it through exitVote. The submitted flag drives
 * the hint text, grid choice mode and the submit or close menu title together, and it survives
 * recreation through the saved state. A pending submission is tracked by submitDisposable and
 * disposed when progress is cancelled, the screen exits or it stops.
 */
package com.fensatro.hdclass.student.ui.clazz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatro.hdclass.api.quiz.Vote;
import com.fensatro.hdclass.common.glide.GlideApp;
import com.fensatro.hdclass.common.ui.FullscreenImageGalleryActivity;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.clazz.ApiErrors;
import com.fensatro.hdclass.student.clazz.ClassService;
import com.fensatro.hdclass.student.clazz.ConnectionInfo;
import com.fensatro.hdclass.student.clazz.StudentApi;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class VoteActivity extends BaseClassActivity {

    private Vote.StartVoteEvent startVoteEvent;
    private boolean submitted;
    private List<Vote.StartVoteEvent.Answer> answers;
    private TextView hintView;
    private GridView answerGrid;
    private AnswerAdapter answerAdapter;
    private Disposable submitDisposable;

    /**
     * Both checks are needed because classService is null until the asynchronous bind completes
     * and again after a disconnect.
     */
    private boolean isServiceReady() {
        return classService != null && classService.isVoting();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
     */
    public static void start(Context context, byte[] startEvent) {
        Intent intent = new Intent(context, VoteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_data", startEvent);
        context.startActivity(intent);
    }

    /**
     * Keeps the hint, the grid choice mode and the menu title in step; it needs hintView and
     * answerGrid already found, so onCreate calls it only after findViewById.
     */
    private void setSubmitted(boolean submitted) {
        this.submitted = submitted;
        hintView.setText(submitted ? R.string.hint_voted : R.string.hint_vote);
        // CHOICE_MODE_NONE after submitting blocks further picks; setting false again after a
        // failed request restores single choice for a retry.
        answerGrid.setChoiceMode(this.submitted ? GridView.CHOICE_MODE_NONE : GridView.CHOICE_MODE_SINGLE);
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onServiceBound(ClassService service) {
        // Runs once the bind completes; if no vote is active by then, the screen closes.
        if (!isServiceReady()) {
            exitVote();
        }
    }

    @Override
    protected void onSessionUpdated(ConnectionInfo session) {
        if (!isServiceReady()) {
            exitVote();
        }
    }

    @Override
    protected void onProgressCancelled() {
        super.onProgressCancelled();
        cancelSubmit();
    }

    @Override
    protected void onClassServiceDisconnected() {
        exitVote();
    }

    @Override
    protected void onVoteStopped() {
        super.onVoteStopped();
        exitVote();
    }

    private void submitVote() {
        if (!isServiceReady()) {
            return;
        }

        // getCheckedItemPosition returns -1 when nothing is checked, and the upper bound rejects a
        // position past the list. Example: with 4 answers only positions 0 to 3 pass.
        int selectedPosition = answerGrid.getCheckedItemPosition();
        if (selectedPosition < 0 || selectedPosition > answers.size() - 1) {
            ToastUtils.makeToast(this, R.string.please_select_an_answer);
            return;
        }
        Vote.StartVoteEvent.Answer answer = answers.get(selectedPosition);

        StudentApi api = getClassApi();
        if (api == null) {
            return;
        }

        // Prevents a second request while one is pending; both terminal callbacks set
        // submitDisposable to null so a later tap can submit again.
        if (RxSchedulers.isDisposed(submitDisposable)) {
            submitDisposable = api.submitVote(answer.getId())
                    .compose(RxSchedulers.applySchedulers())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) {
                            showProgress();
                        }
                    })
                    .subscribe(new Consumer<Vote.SubmitVoteResp>() {
                        // The response body is unused; success is handled in the completion action
                        // below.
                        @Override
                        public void accept(Vote.SubmitVoteResp ret) {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            // On error the screen returns to the unsubmitted state so the student
                            // can choose and submit again, then ApiErrors reports the failure.
                            dismissProgress();
                            setSubmitted(false);
                            submitDisposable = null;
                            ApiErrors.handleError(VoteActivity.this, e);
                        }
                    }, new Action() {
                        @Override
                        public void run() {
                            dismissProgress();
                            setSubmitted(true);
                            submitDisposable = null;
                        }
                    });
        }
    }

    private void exitVote() {
        // Disposing before finish keeps the request's callbacks from touching views of a finished
        // screen.
        cancelSubmit();
        finish();
    }

    private void cancelSubmit() {
        dismissProgress();
        RxSchedulers.dispose(submitDisposable);
        submitDisposable = null;
    }

    /**
     * Reads the activity's answers field directly; getCount reports 0 until onCreate has parsed
     * the event.
     */
    private class AnswerAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public AnswerAdapter() {
            inflater = LayoutInflater.from(VoteActivity.this);
        }

        @Override
        public int getCount() {
            return answers == null ? 0 : answers.size();
        }

        @Override
        public Object getItem(int position) {
            return answers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            final AnswerViewHolder holder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.grid_item_vote_answer, parent, false);
                holder = new AnswerViewHolder();
                holder.imageView = view.findViewById(R.id.iv_answer);
                holder.zoomButton = view.findViewById(R.id.btn_zoom);
                // The listener is attached once per inflated row, so it reads the position from
                // the button tag, which getView rewrites on every bind.
                holder.zoomButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        Vote.StartVoteEvent.Answer answer = answers.get(position);
                        if (answer != null) {
                            FullscreenImageGalleryActivity.startWithImage(VoteActivity.this, Uri.parse(answer.getImageUrl()));
                        }
                    }
                });
                holder.titleView = view.findViewById(R.id.tv_title);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (AnswerViewHolder) view.getTag();
            }

            Vote.StartVoteEvent.Answer answer = answers.get(position);

            // Glide cancels an earlier load into the same recycled ImageView, so a reused row does
            // not end up with the previous answer's image.
            GlideApp.with(VoteActivity.this)
                    .load(answer.getImageUrl())
                    .into(holder.imageView);

            // Must be refreshed on every bind because a recycled row keeps the click listener set
            // for its first position.
            holder.zoomButton.setTag(position);
            holder.titleView.setText(answer.getTitle());

            return view;
        }
    }

    private static class AnswerViewHolder {
        public ImageView imageView;
        public Button zoomButton;
        public TextView titleView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote);

        Intent data = getIntent();
        if (data == null) {
            finish();
        } else {
            // Back now needs a double press, so one accidental press does not leave the vote.
            enableBackPressGuard();

            try {
                // Any exception while decoding the extra finishes the screen before views are set
                // up, so the return avoids using null answers.
                startVoteEvent = Vote.StartVoteEvent.parseFrom(data.getByteArrayExtra("extra_data"));
                answers = startVoteEvent.getAnswersList();
            } catch (Exception e) {
                finish();
                return;
            }

            hintView = findViewById(R.id.tv_hint);

            answerGrid = findViewById(R.id.gv_answer);
            answerAdapter = new AnswerAdapter();
            answerGrid.setAdapter(answerAdapter);
            answerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicks are ignored after submitting, matching the CHOICE_MODE_NONE set by
                    // setSubmitted.
                    if (!submitted) {
                        answerGrid.setItemChecked(position, true);
                    }
                }
            });

            if (savedInstanceState != null) {
                // Restores the flag after recreation, so a student who already voted sees the
                // voted hint and a close button.
                submitted = savedInstanceState.getBoolean("key_submitted", false);
            }

            setSubmitted(submitted);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.submit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_submit:
                // One menu item serves both roles: it submits first and closes after a successful
                // submission.
                if (submitted) {
                    finish();
                } else {
                    submitVote();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_submit);
        if (item != null) {
            // setSubmitted invalidates the menu, so this runs again and the title follows each
            // change of submitted.
            item.setTitle(submitted ? R.string.close : R.string.submit);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_submitted", submitted);
    }

    @Override
    protected void onStop() {
        // The base onStop unbinds the service first; disposing then means the result of a request
        // still in flight is no longer observed here.
        super.onStop();
        cancelSubmit();
    }
}
