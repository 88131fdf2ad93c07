/*
 * Full-screen viewer for a single question image that can save what is shown as a note filed under
 * a subject. start packs the URL and subject name into the intent, and onCreate closes the screen
 * when no subject name arrived. The save menu item captures the gallery layout as a bitmap, writes
 * page and thumbnail files, then records them in the database through DatabaseRx.
 */
package com.fensatro.hdclass.student.ui.clazz.quiz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fensatro.hdclass.common.ui.ImageGalleryActivity;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.clazz.ApiErrors;
import com.fensatro.hdclass.student.data.NoteFiles;
import com.fensatro.hdclass.student.database.DatabaseRx;
import com.fensatro.hdclass.student.database.entity.ImageRecord;

import java.util.ArrayList;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class QuestionPreviewActivity extends ImageGalleryActivity {
    private String subjectName;

    /**
     * Does nothing when the context is null or the URL is blank. Otherwise it passes a one-element
     * URI list with position 0, so the gallery opens on that image.
     */
    public static void start(Context context, String url, String subjectName) {
        if (null != context && !StringUtils.isBlank(url)) {
            ArrayList<Uri> uris = new ArrayList<>(1);
            uris.add(Uri.parse(url));

            Intent intent = new Intent(context, QuestionPreviewActivity.class);
            intent.putExtra("extra_image_uris", uris);
            intent.putExtra("extra_position", 0);
            intent.putExtra("extra_subject_name", subjectName);
            context.startActivity(intent);
        }
    }

    /**
     * Skipped entirely when NoteFiles reports no usable SD card. The files are written
     * synchronously before the database save is subscribed. The bitmap is recycled as soon as the
     * ImageRecord is built, since only the file paths are needed from then on.
     */
    private void saveNoteAction() {
        if (NoteFiles.isSdCardAvailable(this)) {
            Bitmap bitmap = captureView();

            final StudentInfoBean user = App.getUserInfo();
            String fileName = NoteFiles.generateFileName();
            String pagePath = NoteFiles.getNotePath(fileName);
            String thumbnailPath = NoteFiles.getThumbnailPath(fileName);

            NoteFiles.saveBitmap(bitmap, pagePath, thumbnailPath);
            final ImageRecord rec = new ImageRecord(fileName, pagePath, thumbnailPath);
            bitmap.recycle();

            // Emitted values are ignored. A failed save removes the files written above and shows
            // the error.
            DatabaseRx.saveNoteWithCategory(this, rec, subjectName, user.studentId, 0)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object result) {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            NoteFiles.deleteFile(pagePath);
                            NoteFiles.deleteFile(thumbnailPath);
                            ApiErrors.handleError(QuestionPreviewActivity.this, throwable);
                        }
                    }, new Action() {
                        @Override
                        public void run() {
                            ToastUtils.makeToast(QuestionPreviewActivity.this, R.string.note_saved);
                        }
                    });
        }
    }

    /**
     * Builds the layout's drawing cache and creates a bitmap from it before the cache is
     * destroyed; the caller recycles the returned bitmap.
     */
    private Bitmap captureView() {
        View v = findViewById(R.id.layout_image_gallery);
        v.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.destroyDrawingCache();
        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subjectName = getIntent().getStringExtra("extra_subject_name");
        if (StringUtils.isEmpty(subjectName)) {
            // 没有获取到科目信息，不能保存笔记
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the preview menu, which supplies the save-note item, before the superclass
        // handles the menu.
        getMenuInflater().inflate(R.menu.activity_question_preview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Only the save-note item is handled here and consumed with true; every other item goes to
        // the gallery superclass.
        switch (item.getItemId()) {
            case R.id.menu_save_note:
                saveNoteAction();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
