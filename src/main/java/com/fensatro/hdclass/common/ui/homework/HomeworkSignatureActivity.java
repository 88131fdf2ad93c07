/*
 * Provides a signature pad whose drawing is returned to the calling fragment as a PNG file path.
 * The DrawView starts with a black medium pen on a white canvas. The pen and eraser buttons switch
 * the tool and keep their selected states matching it, and the clear button is enabled only while
 * the pad has content. The Done menu saves the pad and returns its path as "extra_image_path" with
 * RESULT_OK. Back and home go through confirmExit, which asks before dropping a drawing.
 */
package com.fensatro.hdclass.common.ui.homework;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.common.util.DateUtils;
import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.util.DialogUtils;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.common.whiteboard.b.DrawDataType;
import com.fensatro.hdclass.common.whiteboard.b.PenSize;
import com.fensatro.hdclass.common.whiteboard.b.ToolType;
import com.fensatro.hdclass.common.whiteboard.views.DrawView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class HomeworkSignatureActivity extends ToolbarActivity implements View.OnClickListener {
    private DrawView drawView;

    private Button penButton;
    private Button eraserButton;
    private Button clearButton;

    /**
     * Only the start, finish and clear events refresh the clear button; state, undo and redo
     * events are ignored.
     */
    private DrawView.DrawViewListener drawListener = new DrawView.DrawViewListener() {
        @Override
        public void onDrawStarted() {
            updateClearButton();
        }

        @Override
        public void onDrawFinished() {
            updateClearButton();
        }

        @Override
        public void onDrawCleared() {
            updateClearButton();
        }

        @Override
        public void onStateChanged(String recordStack) {
        }

        @Override
        public void onUndo() {

        }

        @Override
        public void onRedo() {

        }
    };

    /**
     * A null fragment is ignored. The result goes to the fragment's own onActivityResult under
     * requestCode.
     */
    public static void start(AnswerContainerFragment fragment, int requestCode) {
        if (fragment != null) {
            Intent intent = new Intent(fragment.getActivity(), HomeworkSignatureActivity.class);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    protected boolean hasDrawing() {
        return drawView.hasContent();
    }

    /**
     * An empty pad closes without asking. Otherwise the dialog offers to save and exit, or to exit
     * without saving.
     */
    private void confirmExit() {
        if (!hasDrawing()) {
            finish();
        } else {
            DialogUtils.showConfirmDialog(this, R.string.is_needing_save, R.string.exit_and_save,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveAndExit();
                        }
                    },
                    R.string.only_exit,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Exiting this way sets no result, so the caller gets the activity's
                            // default RESULT_CANCELED.
                            finish();
                        }
                    });
        }
    }

    private void clearDrawing() {
        drawView.clear();
    }

    private void updateClearButton() {
        clearButton.setEnabled(drawView.hasContent());
    }

    /**
     * The pen and eraser methods always leave exactly one of the two buttons selected, matching
     * the tool in the DrawView.
     */
    private void selectPen() {
        drawView.setToolType(ToolType.PEN);
        penButton.setSelected(true);
        eraserButton.setSelected(false);
    }

    private void selectEraser() {
        drawView.setToolType(ToolType.ERASER);
        penButton.setSelected(false);
        eraserButton.setSelected(true);
    }

    /**
     * The Done menu reaches this without checking hasDrawing, so an empty pad is saved as a blank
     * image.
     */
    private void saveAndExit() {
        String path = saveBitmapToFile();
        // A signature that could not be written is not returned: the pad stays open with a message.
        if (path == null) {
            ToastUtils.makeToast(this, R.string.toast_save_image_failed);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("extra_image_path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The first element of the BITMAP data is taken as the image. The file name is the external
     * cache dir plus the current time formatted by DateUtils.fileNameFormat, plus ".png". Returns
     * null, leaving no file, when the file cannot be written.
     */
    private String saveBitmapToFile() {
        Bitmap bitmap = (Bitmap) drawView.getData(DrawDataType.BITMAP)[0];
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        String filename = getExternalCacheDir() + File.separator
                + DateUtils.formatDate(new Date(), DateUtils.fileNameFormat) + ".png";
        File file = new File(filename);
        FileOutputStream fos;
        boolean written = false;
        try {
            fos = new FileOutputStream(file);
            boolean compressed = bitmap.compress(format, 100, fos);
            // The stream is closed whether or not compress succeeded. A false return still leaves
            // written false, so the file is deleted below.
            fos.close();
            written = compressed;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        if (!written) {
            file.delete();
            return null;
        }
        return filename;
    }

    /**
     * Back goes through confirmExit, so a drawing is never discarded without the save prompt.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pen) {
            selectPen();
        } else if (v.getId() == R.id.btn_eraser) {
            selectEraser();
        } else if (v.getId() == R.id.btn_clear) {
            clearDrawing();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_homework_signature);

        setTitle(R.string.parent_sign);

        enableHomeAsUp();

        penButton = findViewById(R.id.btn_pen);
        penButton.setOnClickListener(this);

        eraserButton = findViewById(R.id.btn_eraser);
        eraserButton.setOnClickListener(this);

        clearButton = findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);

        PenSize penSize = PenSize.MIDDLE;
        int color = DensityUtils.getColor(R.color.wb_pen_black, this);

        drawView = findViewById(R.id.v_draw);
        drawView
                .setPenColor(color)
                .setPenSize(penSize.getPenRealSize())
                .setCanvasColor(DensityUtils.getColor(R.color.white, this))
                .setOnDrawViewListener(drawListener);

        // The pen starts selected and the clear button starts matching the pad's content, before
        // any drawing event has fired.
        selectPen();
        updateClearButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            saveAndExit();
        } else if (item.getItemId() == android.R.id.home) {
            confirmExit();
        }
        // Returning true marks every menu item as handled, including ids matched by neither
        // branch.
        return true;
    }
}
