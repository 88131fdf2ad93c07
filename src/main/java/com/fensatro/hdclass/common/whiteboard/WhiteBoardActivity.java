/*
 * Hosts a whiteboard under an app toolbar, with a toolbar fragment for pen, eraser, shapes, text,
 * undo, redo and clear plus a save menu item, and is started for a result. The toolbar fragment
 * calls back through ToolBarListener; each handler switches DrawView's tool or edits the board.
 * DrawView's own callbacks refresh undo, redo and clear through updateToolbarState. Every refresh
 * first runs the refreshMenu and onBoardChanged hooks, so subclasses see each change. Leaving a
 * drawn board asks whether to save; saving writes the bitmap to the external cache directory and
 * returns its file URI with RESULT_OK.
 */
package com.fensatro.hdclass.common.whiteboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.fensatro.hdclass.common.ResourceIds;
import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.common.util.DateUtils;
import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.util.DialogUtils;
import com.fensatro.hdclass.common.util.StorageUtils;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.common.whiteboard.b.DataSourceType;
import com.fensatro.hdclass.common.whiteboard.b.DrawDataType;
import com.fensatro.hdclass.common.whiteboard.b.ImageScaleMode;
import com.fensatro.hdclass.common.whiteboard.b.PenSize;
import com.fensatro.hdclass.common.whiteboard.b.ShapeType;
import com.fensatro.hdclass.common.whiteboard.b.ToolType;
import com.fensatro.hdclass.common.whiteboard.views.DrawView;
import com.fensatro.hdclass.common.whiteboard.views.WBToolBarFragment;
import com.fensatro.hdclass.common.whiteboard.views.TextRequestDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 提供白板和常用工具栏（画笔、橡皮、图形、文字、撤回、重做、清空、保存）
 * 功能的Activity
 */
public class WhiteBoardActivity extends ToolbarActivity implements
        WBToolBarFragment.ToolBarListener {

    private WBToolBarFragment toolBarFragment;
    private DrawView drawView;

    /**
     * Nothing in this class changes it, so back and the home arrow always go through confirmExit.
     */
    private boolean exitConfirmationEnabled = true;

    private DrawView.DrawViewListener drawViewListener = new DrawView.DrawViewListener() {
        @Override
        public void onDrawStart() {
            updateToolbarState();
        }

        @Override
        public void onTextInputRequested(String text) {
            // Opens the text dialog preloaded with text; confirm hands the typed text to the view,
            // and cancel tells the view to drop the pending text input.
            TextRequestDialog dialog = TextRequestDialog.newInstance(text);
            dialog.setListener(new TextRequestDialog.TextRequestListener() {
                @Override
                public void onConfirm(String text) {
                    drawView.addText(text);
                }

                @Override
                public void onCancel() {
                    drawView.cancelTextInput();
                }
            });
            dialog.show(getSupportFragmentManager(), "");
        }

        @Override
        public void onDrawEnd() {
            updateToolbarState();
        }

        @Override
        public void onDrawChanged() {
            updateToolbarState();
        }

        @Override
        public void onAsyncChange() {
            // The refresh waits 300 ms after the view reports an asynchronous change; the Handler
            // is bound to the looper of the thread that calls onAsyncChange.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateToolbarState();
                }
            }, 300);
        }

        @Override
        public void onRecordChanged() {

        }
    };

    /**
     * 启动WhiteBoardActivity
     *
     * @param context        Context
     * @param requestCodePic 请求码
     */
    public static void start(Activity context, int requestCodePic) {
        if (null != context) {
            Intent intent = new Intent(context, WhiteBoardActivity.class);
            context.startActivityForResult(intent, requestCodePic);
        }
    }

    /**
     * 启动WhiteBoardActivity
     *
     * @param fragment       Fragment
     * @param requestCodePic 请求码
     */
    public static void start(Fragment fragment, int requestCodePic) {
        if (null != fragment) {
            Intent intent = new Intent(fragment.getActivity(),
                    WhiteBoardActivity.class);
            fragment.startActivityForResult(intent, requestCodePic);
        }
    }

    private String buildImagePath(String suffix) {
        // TIMESTAMP_FORMAT gives the file name, followed by a dot and the suffix DrawView reported
        // for its bitmap.
        String date = DateUtils.format(new Date(), DateUtils.TIMESTAMP_FORMAT);
        String fileName = date + "." + suffix;
        File cachePath = getExternalCacheDir();
        // A missing cache dir gives a path that cannot be opened, so the save reports failure.
        return cachePath + File.separator + fileName;
    }

    /**
     * Array layout: [0] Bitmap, [1] suffix, [2] CompressFormat. This is only called after the
     * mount check in saveImageIfPossible. Returns false, and stays open, when the file cannot be
     * written.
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
            // A false return from compress means the image was not fully written and is treated
            // like an exception.
            boolean compressed = result.compress(compressFormat, 100, out);
            out.close();
            written = compressed;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        // A missing or partial file is not returned: the board stays open with a message.
        if (!written) {
            // Deleting also removes an empty file left when compress failed after the stream was
            // opened.
            imageFile.delete();
            ToastUtils.makeToast(this, ResourceIds.StringIds.toast_save_image_failed);
            return false;
        }
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(new File(bitmapPath)));
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

    private void confirmExit() {
        // An empty board closes without asking; otherwise the user picks save-and-exit or plain
        // exit, and a failed save leaves the screen open.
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
     * 初始化布局或控件
     */
    private void initViews() {
        // The toolbar fragment is declared in the layout, so this lookup only works after
        // setContentView in onCreate.
        toolBarFragment = (WBToolBarFragment) (getSupportFragmentManager()
                .findFragmentById(ResourceIds.Id.fragment_toolbar));
        toolBarFragment.setListener(this);

        drawView = findViewById(ResourceIds.Id.draw_view);

        int defaultPenColor = DensityUtils.getColor(
                ResourceIds.Color.wb_pen_red, this);
        PenSize size = PenSize.SMALL;
        // The toolbar and the view get the same red, small pen so the toolbar shows what the view
        // will draw.
        toolBarFragment.setPen(defaultPenColor, size);
        drawView.setPenColor(defaultPenColor)
                .setPenSize(size.getPenRealSize())
                .setTool(ToolType.PEN)
                .setBoardColor(DensityUtils.getColor(
                        ResourceIds.Color.white, this));
        drawView.setOnDrawViewListener(drawViewListener);

        // This runs the refresh hooks during onCreate, so overrides of refreshMenu and
        // onBoardChanged run before the rest of a subclass's onCreate after its super.onCreate
        // call.
        updateToolbarState();
    }

    /**
     * 根据绘图状态更新工具栏按钮
     */
    private void updateToolbarState() {
        // The hooks run before the buttons change, on every drawing callback, undo, redo, clear or
        // image swap that refreshes the toolbar.
        onBeforeToolbarUpdate();

        // Undo and clear both follow canUndo and redo follows canRedo; for example, with canUndo
        // false and canRedo true, undo and clear turn off and redo turns on.
        if (!drawView.canUndo()) {
            toolBarFragment.setUndoEnabled(false);
        } else {
            toolBarFragment.setUndoEnabled(true);
        }
        if (!drawView.canRedo()) {
            toolBarFragment.setRedoEnabled(false);
        } else {
            toolBarFragment.setRedoEnabled(true);
        }
        if (!drawView.canUndo()) {
            toolBarFragment.setClearEnabled(false);
        } else {
            toolBarFragment.setClearEnabled(true);
        }
    }

    private boolean saveImageIfPossible() {
        boolean saved = false;
        // Unmounted storage gets its own toast and returns false without touching any file.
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
    public void onShapeSelected(ShapeType shape) {
        // A shape pick alone is enough to switch the board to shape drawing.
        drawView.setTool(ToolType.GRAPH);
        drawView.setShape(shape);
    }

    @Override
    public void onPenSizeSelected(PenSize size) {
        drawView.setPenSize(size.getPenRealSize());
    }

    @Override
    public void onPenSelected(PenSize size, int color) {
        // Only the tool changes here; size and colour keep the values last set through
        // onPenSizeSelected and onColorSelected.
        drawView.setTool(ToolType.PEN);

    }

    /**
     * Returns true whenever the file exists, even if it does not decode; an empty path or a
     * missing file returns false and draws nothing. A decoded image is drawn scaled with
     * CENTER_INSIDE.
     */
    protected boolean loadBitmapFromPath(String bitmapPath) {
        boolean result = false;
        if (!StringUtils.isEmpty(bitmapPath)) {
            File bitmapFile = new File(bitmapPath);
            if (bitmapFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
                if (null != bitmap) {
                    drawView.drawImage(bitmap, DataSourceType.BITMAP,
                            ImageScaleMode.CENTER_INSIDE);
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onColorSelected(int color) {
        drawView.setPenColor(color);
    }

    /**
     * 通知WhiteBoardActivity由于选取图片而应该采取的措施
     *
     * @param path 图片路径
     */
    protected void notifyPathSelected(String path) {
        // A board with content is cleared first and the toolbar refreshed, so the loaded image
        // replaces the drawing; the load's result is not checked.
        if (!drawView.isEmpty()) {
            drawView.clear();
            updateToolbarState();
        }
        // 缩放图片为白板大小
        loadBitmapFromPath(path);
    }

    @Override
    public void onUndo() {
        if (drawView.canUndo()) {
            drawView.undo();
            updateToolbarState();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the vertical position is tested: with top 100 and bottom 900, a touch at y 950 or y
        // 100 calls onTouchOutside, while one at y 500 does not. The event is dispatched normally
        // either way.
        float top = drawView.getY();
        float bottom = drawView.getBottom();
        float currentY = ev.getY();
        if (currentY <= top || currentY >= bottom) {
            drawView.onTouchOutside();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRedo() {
        if (drawView.canRedo()) {
            drawView.redo();
            updateToolbarState();
        }
    }

    @Override
    public void onEraserSelected() {
        drawView.setTool(ToolType.ERASER);
    }

    @Override
    public void onTextSelected() {
        drawView.setTool(ToolType.TEXT);
    }

    protected Bitmap getBitmap() {
        // Index 0 of the BITMAP data is the board's bitmap, the same slot saveBitmapAndFinish
        // reads.
        Object[] data = drawView.getData(DrawDataType.BITMAP);
        return (Bitmap) data[0];
    }

    @Override
    public void onBackPressed() {
        if (exitConfirmationEnabled) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Calls refreshMenu before onBoardChanged; both are empty here for subclasses to fill.
     */
    protected void onBeforeToolbarUpdate() {
        refreshMenu();
        onBoardChanged();
    }

    /**
     * The notebook's and the wrong-question book's names for onBeforeToolbarUpdate.
     */
    protected void refreshMenu() {
    }

    protected void onBoardChanged() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content must be set before initViews, which looks up the toolbar fragment and DrawView
        // from it.
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.activity_whiteboard);
        enableHomeAsUp();
        setTitle("");
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ResourceIds.Menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.Id.menu_save) {
            // Save does not return here: whatever the outcome, the item still goes to the base
            // class, whose return value is used.
            saveImageIfPossible();
        } else if (item.getItemId() == android.R.id.home) {
            if (exitConfirmationEnabled) {
                confirmExit();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClear() {
        // An already empty board is left alone and the toolbar is not refreshed.
        if (!drawView.isEmpty()) {
            drawView.clear();
            updateToolbarState();
        }
    }

    protected boolean hasDrawing() {
        // A drawing counts as present while there is a step to undo; confirmExit uses this to
        // decide whether to ask.
        return drawView.canUndo();
    }

    // The names under which the notebook and the wrong-question book call the members above.
    protected boolean hasUnsavedChanges() {
        return hasDrawing();
    }

    protected Bitmap captureBitmap() {
        return getBitmap();
    }

    protected boolean loadWhiteboard(String path) {
        return loadBitmapFromPath(path);
    }

    /**
     * Same as loadWhiteboard, under the other capitalisation.
     */
    protected boolean loadWhiteBoard(String path) {
        return loadBitmapFromPath(path);
    }

    protected void openWhiteboard(String path) {
        notifyPathSelected(path);
    }

    /**
     * Clears a non-empty board and draws the image at path, as openWhiteboard does.
     */
    protected void onBoardSaved(String path) {
        notifyPathSelected(path);
    }

}
