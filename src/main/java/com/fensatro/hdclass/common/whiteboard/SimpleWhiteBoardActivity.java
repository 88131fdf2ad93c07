/*
 * Shows a full-screen whiteboard with back, save, clear, pen and eraser buttons, started for a
 * result by another activity or fragment. DrawView callbacks enable clear and save whenever the
 * view reports an undoable step. Each change recorded by HistoryRecorder reaches the
 * onOperationRecorded hook as JSON. Saving compresses the board's bitmap into the external cache
 * directory, returns its file URI with RESULT_OK and finishes; any failure leaves the screen open
 * with a toast. Exit confirmation is off, so back and home go straight to the base class.
 */
package com.fensatro.hdclass.common.whiteboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.fensatro.hdclass.common.ResourceIds;
import com.fensatro.hdclass.common.ui.BaseActivity;
import com.fensatro.hdclass.common.util.DateUtils;
import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.util.DialogUtils;
import com.fensatro.hdclass.common.util.StorageUtils;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.common.whiteboard.b.DrawDataType;
import com.fensatro.hdclass.common.whiteboard.b.PenSize;
import com.fensatro.hdclass.common.whiteboard.b.ToolType;
import com.fensatro.hdclass.common.whiteboard.c.HistoryRecorder;
import com.fensatro.hdclass.common.whiteboard.views.DrawView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 无工具栏白板
 */

public class SimpleWhiteBoardActivity extends BaseActivity {

    private Button backButton;
    private Button saveButton;
    private Button clearButton;
    private Button penButton;
    private Button eraserButton;
    private DrawView drawView;
    /**
     * When true, back and home ask whether to save before leaving a non-empty board; the
     * initializer below sets it false and nothing in this class sets it true.
     */
    private boolean exitConfirmationEnabled;
    /**
     * Created in onCreate and bound to drawView both ways; until then the record callback skips
     * the hook.
     */
    private HistoryRecorder recordManager;

    {
        exitConfirmationEnabled = false;
    }

    /**
     * Created with the activity, before onCreate finds the buttons; DrawView only receives it in
     * onCreate after every button is assigned, so updateButtonStates finds them set.
     */
    private DrawView.DrawViewListener drawViewListener = new DrawView.DrawViewListener() {
        @Override
        public void onDrawStart() {
            updateButtonStates();
        }

        @Override
        public void onTextInputRequested(String text) {

        }

        @Override
        public void onDrawEnd() {
            updateButtonStates();
        }

        @Override
        public void onDrawChanged() {
            updateButtonStates();
        }

        @Override
        public void onAsyncChange() {

        }

        // The last recorded operation, as JSON, goes to the onOperationRecorded hook.
        @Override
        public void onRecordChanged() {
            if (null != recordManager) {
                String operationJson = recordManager.getLastOperationJson();
                onOperationRecorded(operationJson);
            }
        }
    };

    /**
     * 启动SimpleWhiteBoardActivity
     *
     * @param context        Context
     * @param requestCodePic 请求码
     */
    public static void start(Activity context, int requestCodePic) {
        // A null caller is ignored. The result comes back to the caller's onActivityResult under
        // requestCodePic, with the saved image's file URI as data on RESULT_OK.
        if (null != context) {
            Intent intent = new Intent(context, SimpleWhiteBoardActivity.class);
            context.startActivityForResult(intent, requestCodePic);
        }
    }

    /**
     * 启动SimpleWhiteBoardActivity
     *
     * @param fragment       Fragment
     * @param requestCodePic 请求码
     */
    public static void start(Fragment fragment, int requestCodePic) {
        if (null != fragment) {
            // The intent uses the host activity as context, but calling startActivityForResult on
            // the fragment routes the result to the fragment's own onActivityResult.
            Intent intent = new Intent(fragment.getActivity(),
                    SimpleWhiteBoardActivity.class);
            fragment.startActivityForResult(intent, requestCodePic);
        }
    }

    private String buildImagePath(String suffix) {
        // The file name is the current time formatted with DATE_TIME_FORMAT plus the suffix from
        // DrawView, so a png suffix gives a name of the form <formatted date>.png in the external
        // cache directory.
        String date = DateUtils.format(new Date(), DateUtils.DATE_TIME_FORMAT);
        String fileName = date + "." + suffix;
        File cachePath = getExternalCacheDir();
        // A missing cache dir gives a path that cannot be opened, so the save reports failure.
        return cachePath + File.separator + fileName;
    }

    /**
     * Hook for subclasses, called with the recorder's last operation JSON after each record
     * change; empty here.
     */
    protected void onOperationRecorded(String operationJson) {

    }

    /**
     * getData(BITMAP) returns [0] the Bitmap, [1] the file suffix and [2] the CompressFormat.
     * Those indices must stay in step with DrawView. Returns false, and stays open, when the file
     * cannot be written.
     */
    private boolean saveBitmapAndFinish() {
        // 获取白板的bitmap
        Object[] data = drawView.getData(DrawDataType.BITMAP);
        Bitmap result = (Bitmap) data[0];
        Bitmap.CompressFormat compressFormat = (Bitmap.CompressFormat) data[2];

        String bitmapPath = buildImagePath((String) data[1]);
        FileOutputStream out;
        File imageFile = new File(bitmapPath);
        boolean written = false;
        try {
            out = new FileOutputStream(imageFile);
            // Quality 100 asks for the highest quality the format allows; a false return from
            // compress counts as a failed write even though the stream closed normally.
            boolean compressed = result.compress(compressFormat, 100, out);
            out.close();
            written = compressed;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        // A missing or partial file is not returned: the board stays open with a message.
        if (!written) {
            // Also removes an empty file left when compress failed after the stream was opened.
            imageFile.delete();
            ToastUtils.makeToast(this, ResourceIds.StringIds.toast_save_image_failed);
            return false;
        }
        Intent intent = new Intent();
        // The caller reads the saved image from this file URI.
        intent.setData(Uri.fromFile(new File(bitmapPath)));
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

    private void confirmExit() {
        // An empty board closes at once; otherwise the dialog offers save-and-exit or plain exit,
        // and a save that fails keeps the screen open.
        if (!hasDrawing()) {
            finish();
        } else {
            DialogUtils
                    .showConfirmDialog(this,
                            ResourceIds.StringIds.is_needing_save,
                            ResourceIds.StringIds.exit_and_save,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // 保存
                                    saveImageIfPossible();
                                }
                            },
                            ResourceIds.StringIds.only_exit,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // 直接关闭
                                    finish();
                                }
                            });
        }
    }

    /**
     * Counts the board as drawn on while DrawView reports a step to undo; protected so a subclass
     * can change what triggers the save prompt.
     */
    protected boolean hasDrawing() {
        return drawView.canUndo();
    }

    private void updateButtonStates() {
        // Clear and save both follow canUndo, so a board with no undoable step can be neither
        // cleared nor saved from these buttons.
        clearButton.setEnabled(drawView.canUndo());
        saveButton.setEnabled(drawView.canUndo());
    }

    private void clearDrawing() {
        // The buttons are not refreshed here; in this class they change only on DrawView's
        // callbacks or at the end of onCreate.
        drawView.clear();
    }

    private void selectPen() {
        drawView.setTool(ToolType.PEN);
        // Pen and eraser keep opposite selected states, so exactly one of the two shows as chosen.
        penButton.setSelected(true);
        eraserButton.setSelected(false);
    }

    private void selectEraser() {
        drawView.setTool(ToolType.ERASER);
        penButton.setSelected(false);
        eraserButton.setSelected(true);
    }

    /**
     * Returns false and stays open, with a toast, when external storage is not mounted or the
     * image cannot be written. Returns true once the image is saved and the screen finishes.
     */
    private boolean saveImageIfPossible() {
        boolean saved = false;
        // Checked before any file work, so a missing mount gets its own message instead of the
        // generic save failure.
        if (!StorageUtils.isExternalStorageMounted()) {
            ToastUtils.makeToast(this,
                    ResourceIds.StringIds.toast_save_image_no_sdcard);
            saved = false;
        } else {
            saved = saveBitmapAndFinish();
        }
        return saved;
    }

    @Override
    public void onBackPressed() {
        if (exitConfirmationEnabled) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // these views in place.
        setContentView(ResourceIds.Layout.activity_whiteboard_simple);
        super.onCreate(savedInstanceState);

        backButton = findViewById(ResourceIds.Id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        saveButton = findViewById(ResourceIds.Id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImageIfPossible();
            }
        });

        clearButton = findViewById(ResourceIds.Id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDrawing();
            }
        });

        penButton = findViewById(ResourceIds.Id.btn_pen);
        penButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPen();
            }
        });

        eraserButton = findViewById(ResourceIds.Id.btn_eraser);
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEraser();
            }
        });

        // The board starts with a small black pen on white.
        int defaultPenColor = DensityUtils.getColor(
                ResourceIds.Color.wb_pen_black, this);
        PenSize size = PenSize.SMALL;
        drawView = findViewById(ResourceIds.Id.draw_view);
        drawView.setPenColor(defaultPenColor)
                .setPenSize(size.getPenRealSize())
                .setBoardColor(DensityUtils.getColor(ResourceIds.Color.white, this));
        drawView.setOnDrawViewListener(drawViewListener);

        // The recorder takes the view and the view takes the recorder; onRecordChanged reads the
        // last operation from this recorder.
        recordManager = new HistoryRecorder(drawView);
        drawView.setRecordManager(recordManager);

        // Sets the initial tool and selection, then enables clear and save only if the view
        // already has undoable steps.
        selectPen();
        updateButtonStates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // Home is consumed only when exit confirmation is on; otherwise the base class handles it.
        if (item.getItemId() == android.R.id.home) {
            if (exitConfirmationEnabled) {
                confirmExit();
                consumed = true;
            }
        }
        if (!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
