/*
 * Shows one stored wrong question on a whiteboard, and can save edits back to its record or delete
 * it. onCreate loads the record's picture into the board and finishes with RESULT_OK when that
 * fails; every later action works on that same record. Each board change goes through
 * onBoardChanged to invalidateOptionsMenu, so onPrepareOptionsMenu checks hasUnsavedChanges again
 * and enables or disables Save. Back and the toolbar home button both go through confirmExit,
 * which asks before dropping unsaved edits.
 */
package com.fensatro.hdclass.student.ui.wquestion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fensatro.hdclass.common.util.DialogUtils;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.common.whiteboard.WhiteBoardActivity;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.data.NoteFiles;
import com.fensatro.hdclass.student.database.DatabaseRx;
import com.fensatro.hdclass.student.database.entity.NotebookRecord;

import io.reactivex.disposables.Disposable;
import io.reactivex.CompletableObserver;

public class WQuestionDetailActivity extends WhiteBoardActivity {

    /**
     * Record from the launching intent, set in onCreate. It is null only when the activity is
     * already finishing.
     */
    private NotebookRecord question;

    /**
     * A null activity starts nothing. The result returns to the caller's onActivityResult under
     * requestCode; the list screen passes 2.
     */
    public static void start(Activity activity, NotebookRecord question, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, WQuestionDetailActivity.class);
            intent.putExtra("arg_wquestion", question);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Saves only when the board has unsaved changes and storage is available. Otherwise, or when
     * no bitmap can be captured, it returns false without any toast. fromExit finishes the activity
     * in place of onBoardSaved once the write has succeeded; a failed write shows a toast and
     * keeps the activity open with its edits.
     */
    private boolean saveQuestion(final boolean fromExit) {
        if (hasUnsavedChanges() && NoteFiles.isSdCardAvailable(this)) {
            final Bitmap bitmap = captureBitmap();
            if (bitmap != null) {
                DatabaseRx.updateResource(this, question, bitmap)
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable disposable) {}

                            @Override
                            public void onError(Throwable t) {
                                // Recycled in both final callbacks, only after the write has
                                // finished with the pixels.
                                bitmap.recycle();
                                ToastUtils.makeToast(WQuestionDetailActivity.this, R.string.wquestion_save_failed);
                            }

                            @Override
                            public void onComplete() {
                                bitmap.recycle();
                                ToastUtils.makeToast(WQuestionDetailActivity.this, R.string.wquestion_saved);
                                if (!fromExit) {
                                    // Reported to the board only after the write succeeds, with
                                    // the same path the board was loaded from.
                                    onBoardSaved(question.getPicUrl());
                                } else {
                                    finish();
                                }
                            }
                        });
                // True means a write has started, not that it succeeded; the outcome arrives in
                // the callbacks above.
                return true;
            }
        }
        return false;
    }

    private void confirmExit() {
        // With nothing unsaved, leaving needs no prompt.
        if (!hasUnsavedChanges()) {
            finish();
        } else {
            // The first choice saves and then exits. The second exits and drops the edits.
            DialogUtils.showTwoChoiceDialog(this, R.string.is_needing_save, R.string.exit_and_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A started save finishes the activity once it has succeeded, so a failed
                    // one keeps the edits. With no save started it finishes now.
                    if (!saveQuestion(true)) {
                        finish();
                    }
                }
            }, R.string.only_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    private void confirmDelete() {
        DialogUtils.showConfirmDialog(this, R.string.delete_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity closes only after the record is deleted. On failure it stays open
                // and shows a toast.
                DatabaseRx.deleteResource(WQuestionDetailActivity.this, question)
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable disposable) {}

                            @Override
                            public void onError(Throwable t) {
                                ToastUtils.makeToast(WQuestionDetailActivity.this, R.string.delete_failed);
                            }

                            @Override
                            public void onComplete() {
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeAsUp();
        // A missing extra finishes the activity without setting any result.
        question = getIntent().getParcelableExtra("arg_wquestion");
        if (question == null) {
            finish();
        } else if (!loadWhiteBoard(question.getPicUrl())) {
            // RESULT_OK here marks a board that could not load the record's picture. The list
            // screen starts this activity with request code 2 and reports this result as a missing
            // file.
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            setTitle(question.getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_note_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.menu_delete) {
            confirmDelete();
        } else if (item.getItemId() == R.id.menu_save) {
            saveQuestion(false);
        } else if (item.getItemId() == android.R.id.home) {
            confirmExit();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem saveItem = menu.findItem(R.id.menu_save);
        // Disabled while hasUnsavedChanges is false. onBoardChanged invalidates the menu, so this
        // runs again after each edit.
        if (saveItem != null) saveItem.setEnabled(hasUnsavedChanges());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onBoardChanged() {
        super.onBoardChanged();
        invalidateOptionsMenu();
    }
}
