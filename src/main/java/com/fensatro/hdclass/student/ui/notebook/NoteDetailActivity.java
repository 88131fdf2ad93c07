/*
 * Shows one saved note picture on the whiteboard so it can be edited, saved or deleted. The caller
 * passes the record as a parcelable extra and starts the screen for a result. onCreate closes the
 * screen at once when the record is missing or its picture will not load. Saving and deleting run
 * through DatabaseRx completables, whose callbacks show a message and then either finish the
 * screen or reopen the board. The back key and the home button both go through confirmExit, and
 * the save item's enabled state follows hasUnsavedChanges by way of refreshMenu,
 * invalidateOptionsMenu and onPrepareOptionsMenu.
 */
package com.fensatro.hdclass.student.ui.notebook;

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
import com.fensatro.hdclass.student.database.entity.ImageRecord;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

public class NoteDetailActivity extends WhiteBoardActivity {

    private static final String ARG_NOTE = "arg_note";
    /**
     * Record read from the launching intent in onCreate. Save and delete both act on it, and its
     * picture path is what the board loads and reloads.
     */
    private ImageRecord note;

    public static void start(Activity activity, ImageRecord note, int requestCode) {
        // A null activity makes this a no-op rather than a crash. The request code comes back to
        // the caller's onActivityResult.
        if (activity != null) {
            Intent intent = new Intent(activity, NoteDetailActivity.class);
            intent.putExtra(ARG_NOTE, note);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Writes only when there are unsaved changes, storage is available and a bitmap can be
     * captured; otherwise it returns false without a message. Pass exiting as true to finish the
     * screen, rather than reopen the whiteboard, once the write has succeeded. A failed write
     * shows a message and leaves the screen open with its edits.
     */
    private boolean save(final boolean exiting) {
        if (hasUnsavedChanges() && NoteFiles.isSdCardAvailable(this)) {
            final Bitmap bitmap = captureBitmap();
            if (bitmap != null) {
                DatabaseRx.updateNote(this, note, bitmap)
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onComplete() {
                                // The captured bitmap is freed in both outcomes, but only after
                                // the write has reported its result.
                                bitmap.recycle();
                                ToastUtils.makeToast(NoteDetailActivity.this, R.string.note_saved);
                                if (!exiting) {
                                    // Reloads the board from the note's picture path, the same
                                    // path onCreate loaded it from.
                                    openWhiteboard(note.getPicUrl());
                                } else {
                                    finish();
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                bitmap.recycle();
                                ToastUtils.makeToast(NoteDetailActivity.this, R.string.note_save_failed);
                            }
                        });
                // True means a write was started, not that it succeeded; the outcome arrives later
                // in the observer.
                return true;
            }
        }
        return false;
    }

    private void confirmExit() {
        if (!hasUnsavedChanges()) {
            finish();  // 不需要保存直接退出
        } else {
            // The first button saves and then closes the screen; the second discards the edits and
            // closes it at once.
            DialogUtils.showSaveDialog(this, R.string.is_needing_save, R.string.exit_and_save,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A started write finishes the screen once it has succeeded, so a
                            // failed one keeps the edits; with no write started it closes now.
                            if (!save(true)) {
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
        // Deletes only after the user confirms. Success closes the screen; failure shows a message
        // and keeps the screen open.
        DialogUtils.showConfirmDialog(this, R.string.delete_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatabaseRx.deleteNote(NoteDetailActivity.this, note)
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onComplete() {
                                finish();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                ToastUtils.makeToast(NoteDetailActivity.this, R.string.delete_failed);
                            }
                        });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Routed through confirmExit so that leaving with unsaved edits asks first instead of
        // closing straight away.
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeAsUp();
        note = getIntent().getParcelableExtra(ARG_NOTE);
        // With no record there is nothing to show, so the screen closes without setting a result.
        if (note == null) {
            finish();
        } else {
            if (!loadWhiteboard(note.getPicUrl())) {
                // RESULT_OK here marks that the picture could not be loaded. The notebook list
                // turns this result into a file-not-found message.
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                setTitle(note.getName());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_note_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        if (item.getItemId() == R.id.menu_delete) {
            confirmDelete();
        } else if (item.getItemId() == R.id.menu_save) {
            save(false);
        } else if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow takes the same path as the back key.
            confirmExit();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem saveItem = menu.findItem(R.id.menu_save);
        if (saveItem != null) {
            // The save item is enabled only while the board has unsaved changes. This check runs
            // again whenever refreshMenu invalidates the menu.
            saveItem.setEnabled(hasUnsavedChanges());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void refreshMenu() {
        super.refreshMenu();
        // Forces onPrepareOptionsMenu to run again so that the save item's enabled state matches
        // the board.
        invalidateOptionsMenu();
    }
}
