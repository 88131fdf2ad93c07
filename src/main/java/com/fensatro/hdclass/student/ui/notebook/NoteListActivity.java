/*
 * Shows the notes of one category in a NoteGridView. A tap opens the note in NoteDetailActivity, a
 * long press asks whether to delete it, and a menu item adds a note from an image. The notes list
 * is shared by the adapter and both click listeners, and each result of the category query started
 * in loadNotes replaces it whole. Adding a note runs, in order, picker permissions, onImagePicked,
 * the crop screen, onActivityResult and saveImage, ending in DatabaseRx.saveNote. The picker's
 * state is written in onSaveInstanceState and read back in onCreate, so the flow survives the
 * activity being recreated.
 */
package com.fensatro.hdclass.student.ui.notebook;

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
import com.fensatro.hdclass.student.database.entity.ImageRecord;
import com.fensatro.hdclass.student.database.entity.NoteCategory;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示收藏夹内容的Activity
 */
public class NoteListActivity extends ToolbarActivity implements ImagePickCallback {

    /**
     * Key of the category extra, written by start and read in onCreate.
     */
    private static final String ARG_NOTE_CATEGORY = "arg_note_category";

    private NoteGridView gridView;
    /**
     * The adapter and both click listeners index into this list by grid position, so it must stay
     * the list the grid was last told about.
     */
    private List<ImageRecord> notes;  // 数据库的数据
    private NoteAdapter adapter;
    /**
     * Required: onCreate closes the screen when it is missing. Loading, saving and the create item
     * all read it.
     */
    private NoteCategory category;
    /**
     * Held so that onDestroy can dispose the query subscription.
     */
    private Disposable loadSubscription;
    private ActivityImagePicker imagePicker;

    public static void start(Context context, NoteCategory category) {
        // Started without a result, unlike the detail screen, which this screen opens for one.
        Intent intent = new Intent(context, NoteListActivity.class);
        intent.putExtra(ARG_NOTE_CATEGORY, category);
        context.startActivity(intent);
    }

    /**
     * Does nothing when storage is unavailable. The image is decoded from the uri's path, so only
     * file uris can supply it; one that cannot be decoded shows a message and saves nothing. A
     * record with a newly generated name is saved in this screen's category.
     */
    private void saveImage(Uri imageUri) {
        if (NoteFiles.isSdCardAvailable(this)) {
            // BitmapFactory returns null when the file is missing or is not a decodable image,
            // which leads to the message below.
            Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());
            if (bitmap == null) {
                ToastUtils.makeToast(this, R.string.toast_image_load_failed);
                return;
            }
            // The note file path and the thumbnail path are both derived from this one generated
            // name.
            String name = NoteFiles.generateFileName();
            String imagePath = NoteFiles.getNotePath(name);
            String imageThumbnail = NoteFiles.getThumbnailPath(name);
            ImageRecord record = new ImageRecord(name, imagePath, imageThumbnail, category);
            // The bitmap is freed in both outcomes once the write reports back. Success shows no
            // message here.
            DatabaseRx.saveNote(this, record, bitmap)
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onComplete() {
                            bitmap.recycle();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            bitmap.recycle();
                            ToastUtils.makeToast(NoteListActivity.this, R.string.note_save_failed);
                        }
                    });
        }
    }

    private void createNote() {
        // Starts the add-a-note flow; the picked image comes back through onImagePicked.
        imagePicker.requestPermissions();
    }

    private void loadNotes() {
        // Without a logged-in user nothing is queried and the grid keeps its current state.
        if (App.getUserInfo() != null) {
            if (notes == null || notes.size() == 0) {
                gridView.showRecycler();
            } else {
                gridView.showRecycler();
                adapter.notifyDataSetChanged();
            }
            // Each emitted list replaces notes. A null or empty list shows the empty text;
            // otherwise the grid is shown and redrawn.
            loadSubscription = DatabaseRx.getNotesByCategory(this, category.getId())
                    .subscribe(new Consumer<List<ImageRecord>>() {
                        @Override
                        public void accept(List<ImageRecord> recordList) {
                            notes = recordList;
                            if (notes == null || notes.size() == 0) {
                                gridView.showEmptyText();
                            } else {
                                gridView.showRecycler();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    @Override
    public void onImagePicked(Uri uri) {
        // The picked image goes to the crop screen before anything is saved; its result returns
        // under REQUEST_CROP_IMAGE.
        ImageCropUtils.startCrop(this, uri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ImageCropUtils.REQUEST_CROP_IMAGE:
                Uri result = ImageCropUtils.getCropResult(requestCode, resultCode, data);
                // Only local file uris are passed on, since saveImage decodes the image from the
                // uri's path.
                if (result != null && UriUtils.isLocalFile(result)) {
                    saveImage(result);
                }
                break;
            case 10105:
                if (resultCode == RESULT_OK && data != null) {
                    // This result is saved as it is, without the crop step.
                    saveImage(data.getData());
                }
                break;
            case 10101:
            case 10102:
                // These results belong to the picker, which carries on with its own flow.
                imagePicker.handleActivityResult(requestCode, resultCode, data);
                break;
            case 2:
                // The detail screen opened by a tap uses this request code. It sets RESULT_OK only
                // when it could not load the note's picture, so OK here means the file was not
                // found.
                if (resultCode == RESULT_OK) {
                    ToastUtils.makeToast(this, R.string.file_not_found);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    ToastUtils.makeToast(this, R.string.note_saved);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);
        category = getIntent().getParcelableExtra(ARG_NOTE_CATEGORY);
        if (category == null) {
            finish();
        } else {
            setTitle(category.getName());
            enableHomeAsUp();
            gridView = findViewById(R.id.gv_note_list);
            // Starts empty so that getItemCount works before the first query result arrives.
            notes = new ArrayList<>();
            adapter = new NoteAdapter();
            // Attached before the listeners are set. The grid forwards listeners to whatever
            // adapter it holds, so either order works.
            gridView.setRecyclerViewAdapter(adapter);
            gridView.setOnItemClickListener(new NoteGridView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position comes straight from the holder and indexes the current notes
                    // list.
                    ImageRecord record = notes.get(position);
                    NoteDetailActivity.start(NoteListActivity.this, record, 2);
                }
            });
            gridView.setOnItemLongClickListener(new NoteGridView.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(View view, final int position) {
                    DialogUtils.showConfirmDialog(NoteListActivity.this, R.string.delete_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Uses the position captured at the long press once the user
                                    // confirms. A successful delete does nothing further here.
                                    ImageRecord record = notes.get(position);
                                    DatabaseRx.deleteNote(NoteListActivity.this, record)
                                            .subscribe(new CompletableObserver() {
                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                }

                                                @Override
                                                public void onComplete() {
                                                }

                                                @Override
                                                public void onError(Throwable throwable) {
                                                    ToastUtils.makeToast(NoteListActivity.this, R.string.delete_failed);
                                                }
                                            });
                                }
                            });
                }
            });
            gridView.setEmptyTextViewText(getString(R.string.note_list_empty));
            imagePicker = ActivityImagePicker.create(this);
            imagePicker.setPickType(1);
            // Restores the picker state that onSaveInstanceState saved, before anything can use
            // the picker.
            imagePicker.restoreState(savedInstanceState);
            // Must run after gridView and adapter are set, since loadNotes touches both.
            loadNotes();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_note_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Disposed on destroy so that the query stops delivering to this screen; the field is
        // cleared afterwards.
        RxSchedulers.dispose(loadSubscription);
        loadSubscription = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case R.id.menu_create_note:
                createNote();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_create_note);
        if (item != null) {
            // The create item is shown only for categories whose getType is 0.
            item.setVisible(category.getType() == 0);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        imagePicker.saveState(outState);
    }

    private class NoteAdapter extends NoteGridView.BaseGridAdapter<NoteViewHolder> {

        @Override
        public int getItemCount() {
            // Reads the shared notes list, so the count follows whichever list notes currently
            // holds.
            return notes.size();
        }

        @Override
        public void bindItem(NoteViewHolder holder, int position) {
            bindNote(holder, position);
        }

        public void bindNote(NoteViewHolder holder, int position) {
            ImageRecord record = notes.get(position);
            holder.titleView.setText(record.getName());
            // Used only for its modification time; File.lastModified gives 0 when the file does
            // not exist.
            File image = new File(record.getThumbnailUrl());
            // The file's modification time is the cache signature, so edited notes are reloaded
            GlideApp.with(NoteListActivity.this)
                    .load(record.getThumbnailUrl())
                    .signature(new ObjectKey(image.lastModified()))
                    .into(holder.imageView);
        }

        public NoteViewHolder createNoteViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_note,
                    parent, false);
            return new NoteViewHolder(view);
        }

        @Override
        public NoteViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Delegates to createNoteViewHolder; the base class then attaches the item listeners.
            return createNoteViewHolder(parent, viewType);
        }
    }

    /**
     * Static, and holds only the two views that bindNote fills.
     */
    private static class NoteViewHolder extends NoteGridView.ClickableViewHolder {
        public TextView titleView;
        public ImageView imageView;

        public NoteViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            imageView = itemView.findViewById(R.id.iv_note);
        }
    }
}
