/*
 * Shows the wrong questions of one category as a thumbnail grid, and adds new ones from a picked
 * and cropped image. The create menu item starts the image picker. A picked image goes through
 * onImagePicked to ImageCropUtils, and the crop result comes back in onActivityResult, which
 * passes its URI to saveImage. Tapping a question opens WQuestionDetailActivity with request code
 * 2; a long press offers deletion. The questions list is shared by the click handlers and the
 * adapter. loadQuestions fills it from the database once in onCreate, and onDestroy disposes that
 * subscription.
 */
package com.fensatro.hdclass.student.ui.wquestion;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.signature.ObjectKey;
import com.fensatro.hdclass.common.glide.GlideApp;
import com.fensatro.hdclass.common.ui.ActivityImagePicker;
import com.fensatro.hdclass.common.ui.ImagePickCallback;
import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.common.util.DialogUtils;
import com.fensatro.hdclass.common.util.ImageCropUtils;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.common.util.UriUtils;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.data.NoteFiles;
import com.fensatro.hdclass.student.database.DatabaseRx;
import com.fensatro.hdclass.student.database.entity.NotebookRecord;
import com.fensatro.hdclass.student.database.entity.ResourceTag;
import com.fensatro.hdclass.student.ui.notebook.NoteGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.CompletableObserver;
import io.reactivex.functions.Consumer;

public class WQuestionListActivity extends ToolbarActivity implements ImagePickCallback {

    /**
     * Category from the launching intent. Its id selects the questions, and its type decides
     * whether the create item is shown.
     */
    private ResourceTag category;
    /**
     * Replaced, not changed in place, by each query result. It starts empty so the adapter can be
     * attached before loading.
     */
    private List<NotebookRecord> questions;

    private NoteGridView gridView;
    private WQuestionAdapter adapter;

    /**
     * Its state is carried across recreation by saveState in onSaveInstanceState and restoreState
     * in onCreate.
     */
    private ActivityImagePicker imagePicker;

    private Disposable loadSubscription;

    public static void start(Context context, ResourceTag category) {
        Intent intent = new Intent(context, WQuestionListActivity.class);
        intent.putExtra("arg_wquestion_category", category);
        context.startActivity(intent);
    }

    /**
     * Nothing is saved when storage is unavailable. decodeFile reads imageUri.getPath() as a plain
     * file path, so the URI must point at a local file; one that cannot be decoded shows a toast
     * and saves nothing. One generated file name derives both the image path and the thumbnail
     * path.
     */
    private void saveImage(Uri imageUri) {
        if (NoteFiles.isSdCardAvailable(this)) {
            // A full-size bitmap held in memory, recycled once the write ends either way.
            final Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());
            if (bitmap == null) {
                ToastUtils.makeToast(this, R.string.toast_image_load_failed);
                return;
            }
            // For a generated name N, the image path is getWquestionPath(N) and the thumbnail path
            // is getWquestionThumbPath(N). N is also the record's first constructor argument.
            String fileName = NoteFiles.generateFileName();
            String filePath = NoteFiles.getWquestionPath(fileName);
            String thumbPath = NoteFiles.getWquestionThumbPath(fileName);
            // The record is tied to the current category, so that category's query returns it.
            NotebookRecord question = new NotebookRecord(fileName, filePath, thumbPath, category);
            // Success shows no toast and only recycles the bitmap.
            DatabaseRx.saveResource(this, question, bitmap)
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {}

                        @Override
                        public void onError(Throwable t) {
                            bitmap.recycle();
                            ToastUtils.makeToast(WQuestionListActivity.this, R.string.wquestion_save_failed);
                        }

                        @Override
                        public void onComplete() {
                            bitmap.recycle();
                        }
                    });
        }
    }

    private void createQuestion() {
        // Picking starts with the picker's permission request. The picker reports a chosen image
        // through the ImagePickCallback method onImagePicked.
        imagePicker.requestPermissions();
    }

    private void loadQuestions() {
        // Without user info nothing is queried, and the grid stays as onCreate set it up.
        if (App.getUserInfo() != null) {
            // Before the query, the grid shows whatever questions already holds.
            if (questions == null || questions.size() == 0) gridView.showRecycler();
            else {
                gridView.showRecycler();
                adapter.notifyDataSetChanged();
            }
            // The query filters by the category's id. The subscription is kept so onDestroy can
            // dispose it.
            loadSubscription = DatabaseRx.getResourcesByCategory(this, category.getId())
                    .subscribe(new Consumer<List<NotebookRecord>>() {
                        @Override
                        public void accept(List<NotebookRecord> noteRecords) {
                            // The result replaces the list the adapter reads from, so it must be
                            // assigned before notifyDataSetChanged().
                            questions = noteRecords;
                            if (questions == null || questions.size() == 0) gridView.showEmptyText();
                            else {
                                gridView.showRecycler();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    @Override
    public void onImagePicked(Uri imageUri) {
        // The picked image is not saved directly. It is cropped first, and the crop result returns
        // through onActivityResult.
        ImageCropUtils.cropImage(this, imageUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // results for the image picker
            case 10101:
            case 10102:
            {
                // Both picker request codes go back to the picker, which handles its own results.
                imagePicker.handleActivityResult(requestCode, resultCode, data);
            } break;
            // cropped image
            case ImageCropUtils.REQUEST_CROP_IMAGE:
            {
                // saveImage runs only for a non-null URI that UriUtils.isValidUri accepts.
                Uri imageUri = ImageCropUtils.getCroppedUri(requestCode, resultCode, data);
                if (imageUri != null && UriUtils.isValidUri(imageUri)) saveImage(imageUri);
            } break;
            case 1:
            {
                if (resultCode == RESULT_OK) {
                    ToastUtils.makeToast(this, R.string.wquestion_saved);
                }
            } break;
            case 2:
            {
                // Request code 2 is the detail screen, which sets RESULT_OK only when its board
                // cannot load the record's picture. So OK here means the file is missing.
                if (resultCode == RESULT_OK) {
                    ToastUtils.makeToast(this, R.string.file_not_found);
                }
            } break;
            case 10105:
            {
                if (resultCode == RESULT_OK && data != null) {
                    // The returned URI is saved as it is, without going through the crop step.
                    Uri imageUri = data.getData();
                    saveImage(imageUri);
                }
            } break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);
        // Without a category there is nothing to list, so the activity closes before any view
        // setup.
        category = getIntent().getParcelableExtra("arg_wquestion_category");
        if (category == null) {
            finish();
        } else {
            setTitle(category.getName());
            enableHomeAsUp();
            gridView = findViewById(R.id.gv_note_list);
            // Created before setRecyclerViewAdapter so getItemCount has a list to read from the
            // start.
            questions = new ArrayList<>();
            adapter = new WQuestionAdapter();
            gridView.setRecyclerViewAdapter(adapter);
            gridView.setOnItemClickListener(new NoteGridView.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    NotebookRecord question = questions.get(position);
                    // Request code 2 sends the detail screen's result to case 2 in
                    // onActivityResult.
                    WQuestionDetailActivity.start(WQuestionListActivity.this, question, 2);
                }
            });
            gridView.setOnItemLongClickListener(new NoteGridView.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(View view, final int position) {
                    DialogUtils.showConfirmDialog(WQuestionListActivity.this, R.string.delete_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Read when the dialog is confirmed, from the list questions holds at
                            // that time.
                            NotebookRecord question = questions.get(position);
                            // Only failures get feedback.
                            DatabaseRx.deleteResource(WQuestionListActivity.this, question)
                                    .subscribe(new CompletableObserver() {
                                        @Override
                                        public void onSubscribe(Disposable disposable) {}

                                        @Override
                                        public void onError(Throwable t) {
                                            ToastUtils.makeToast(WQuestionListActivity.this, R.string.delete_failed);
                                        }

                                        @Override
                                        public void onComplete() {}
                                    });
                        }
                    });
                }
            });
            gridView.setEmptyTextViewText(getString(R.string.wquestion_list_empty));
            imagePicker = ActivityImagePicker.create(this);
            imagePicker.setPickType(1);
            // Restores the picker state that onSaveInstanceState wrote when the activity is
            // recreated. It needs the picker created on the line above.
            imagePicker.restoreState(savedInstanceState);
            // The only load of the list in this activity.
            loadQuestions();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_wquestion_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Stops a pending query from writing to questions and the grid after the activity is
        // destroyed.
        RxSchedulers.dispose(loadSubscription);
        loadSubscription = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_create_wquestion:
            {
                createQuestion();
            } break;
            default:
            {
                handled = super.onOptionsItemSelected(item);
            } break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem createItem = menu.findItem(R.id.menu_create_wquestion);
        // questions can only be added to the user's own categories
        if (createItem != null) createItem.setVisible(category.getType() == 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate so the picker's state survives recreation.
        imagePicker.saveState(outState);
    }

    private static class WQuestionViewHolder extends NoteGridView.ClickableViewHolder {
        public TextView titleView;
        public ImageView coverView;

        public WQuestionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            coverView = itemView.findViewById(R.id.iv_note);
        }
    }

    private class WQuestionAdapter extends NoteGridView.BaseGridAdapter<WQuestionViewHolder> {
        @Override
        public int getItemCount() {
            // Reads the activity's questions field directly. The grid updates when that field is
            // replaced and notifyDataSetChanged is called.
            return questions.size();
        }

        @Override
        public WQuestionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item_note, parent, false);
            return new WQuestionViewHolder(view);
        }

        @Override
        public void bindItem(WQuestionViewHolder holder, int position) {
            NotebookRecord record = questions.get(position);
            holder.titleView.setText(record.getName());
            // File.lastModified() returns 0 for a missing file, so a missing thumbnail gets a
            // signature of 0.
            File file = new File(record.getThumbnailUrl());
            // the file's modification time invalidates the cached image after edits
            GlideApp.with(WQuestionListActivity.this).load(record.getThumbnailUrl())
                    .signature(new ObjectKey(file.lastModified()))
                    .into(holder.coverView);
        }
    }
}
