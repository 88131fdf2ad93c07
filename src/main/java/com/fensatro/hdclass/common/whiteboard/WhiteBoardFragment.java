/*
 * Provides the whiteboard with its toolbar as a fragment a host can embed, optionally opening on
 * an image whose URI is passed through newInstance. onCreateView gives the child toolbar fragment
 * and DrawView the same pen and attaches a fresh HistoryRecorder. It also starts fetching the
 * image as a file through Glide, then decodes it and draws it scaled to fit. DrawView callbacks
 * refresh undo, redo and clear, and every record change hands the recorder's last operation JSON
 * to the ImagePathListener. Pen colour and the extra text and shape buttons can be set before the
 * view exists; they are stored and applied when it is created.
 */
package com.fensatro.hdclass.common.whiteboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fensatro.hdclass.common.ResourceIds;
import com.fensatro.hdclass.common.glide.GlideApp;
import com.fensatro.hdclass.common.glide.GlideFileObservable;
import com.fensatro.hdclass.common.ui.BaseFragment;
import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.common.util.UriUtil;
import com.fensatro.hdclass.common.whiteboard.b.DataSourceType;
import com.fensatro.hdclass.common.whiteboard.b.DrawDataType;
import com.fensatro.hdclass.common.whiteboard.b.ImageScaleMode;
import com.fensatro.hdclass.common.whiteboard.b.PenSize;
import com.fensatro.hdclass.common.whiteboard.b.ShapeType;
import com.fensatro.hdclass.common.whiteboard.b.ToolType;
import com.fensatro.hdclass.common.whiteboard.c.HistoryRecorder;
import com.fensatro.hdclass.common.whiteboard.views.DrawView;
import com.fensatro.hdclass.common.whiteboard.views.TextRequestDialog;
import com.fensatro.hdclass.common.whiteboard.views.WBToolBarFragment;

import java.io.File;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class WhiteBoardFragment extends BaseFragment implements
        WBToolBarFragment.ToolBarListener {
    public static final String TAG = WhiteBoardFragment.class.getSimpleName();
    private static final String ARG_IMAGE_URI = "arg_image_uri";
    private Disposable imageLoadDisposable;
    private WBToolBarFragment toolBar;
    private DrawView drawView;
    private Uri imageUri;
    private ImagePathListener imagePathListener;
    private HistoryRecorder recordManager;
    /**
     * Whether the toolbar shows the text and shape buttons; false until setExtraButtonsVisible,
     * and applied again to each new view.
     */
    private boolean extraButtonsVisible;
    /**
     * -1 means no override; any other value replaces the default black pen the next time the view
     * is created.
     */
    private int penColorOverride = -1;
    private DrawView.DrawViewListener drawViewListener = new DrawView.DrawViewListener() {
        @Override
        public void onDrawStart() {
            updateToolbarState();
        }

        @Override
        public void onTextInputRequested(String text) {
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
            // Shown through the host activity's fragment manager, so the fragment must be attached
            // when text input is requested.
            dialog.show(getActivity().getSupportFragmentManager(), "");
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
            // Deferred by 300 ms on a Handler bound to the looper of the thread that calls
            // onAsyncChange.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateToolbarState();
                }
            }, 300);
        }

        @Override
        public void onRecordChanged() {
            if (null != recordManager) {
                // The recorder exists from onCreateView on; its last operation JSON, not a file
                // path, is what the listener receives.
                String path = recordManager.getLastOperationJson();
                notifyPathSelected(path);
            }
        }
    };

    public static WhiteBoardFragment newInstance(Uri imageUri) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGE_URI, imageUri);
        WhiteBoardFragment whiteBoardFragment = new WhiteBoardFragment();
        whiteBoardFragment.setArguments(args);
        return whiteBoardFragment;
    }

    /**
     * Does nothing before the view exists. A disabled board turns undo, redo and clear off
     * whatever its history; an enabled one ties undo and clear to canUndo and redo to canRedo.
     */
    private void updateToolbarState() {
        if (null != toolBar) {
            if (!drawView.isEnabled()) {
                toolBar.setUndoEnabled(false);
                toolBar.setRedoEnabled(false);
                toolBar.setClearEnabled(false);
            } else {

                if (!drawView.canUndo()) {
                    toolBar.setUndoEnabled(false);
                } else {
                    toolBar.setUndoEnabled(true);
                }
                if (!drawView.canRedo()) {
                    toolBar.setRedoEnabled(false);
                } else {
                    toolBar.setRedoEnabled(true);
                }
                if (!drawView.canUndo()) {
                    toolBar.setClearEnabled(false);
                } else {
                    toolBar.setClearEnabled(true);
                }
            }
        }
    }

    /**
     * A load starts only for a valid URI and only when RxSchedulers.isDisposed reports the current
     * handle disposed, so a request made during a running load is ignored. The handle is dropped
     * on error and on completion, and disposed when the view is destroyed.
     */
    private void loadImage(Uri imageUri) {
        if (UriUtil.isValid(imageUri)) {
            if (RxSchedulers.isDisposed(imageLoadDisposable)) {
                GlideFileObservable observable = new GlideFileObservable(
                        GlideApp.with(this), imageUri);
                imageLoadDisposable = Observable.wrap(observable)
                        .compose(RxSchedulers.applySchedulers())
                        .doOnSubscribe(new Consumer<Disposable>() {

                            @Override
                            public void accept(Disposable disposable) {

                            }
                        })
                        .subscribe(new Consumer<File>() {

                            @Override
                            public void accept(File file) {
                                // Decodes the fetched file and draws it scaled with CENTER_INSIDE;
                                // a file that no longer exists is skipped without a message.
                                if (file.exists()) {
                                    Bitmap bitmap = BitmapFactory
                                            .decodeFile(file.getAbsolutePath());
                                    drawView.drawImage(bitmap,
                                            DataSourceType.BITMAP,
                                            ImageScaleMode.CENTER_INSIDE);
                                }
                            }
                        }, new Consumer<Throwable>() {

                            @Override
                            public void accept(Throwable throwable) {
                                // Failure shows a toast on the host activity and drops the handle
                                // so a later call can start a new load.
                                ToastUtils.makeToast(getActivity(),
                                        ResourceIds.StringIds.toast_image_load_failed);
                                imageLoadDisposable = null;
                            }
                        }, new Action() {

                            @Override
                            public void run() {
                                imageLoadDisposable = null;
                            }
                        });
            }
        }

    }

    private void notifyPathSelected(String path) {
        if (null != imagePathListener) {
            imagePathListener.onPathChosen(path);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflated without attaching; the toolbar is a child fragment declared in this layout and
        // is found through the child fragment manager.
        View view = inflater.inflate(ResourceIds.Layout.fragment_whiteborad,
                container, false);

        int defaultPenColor = DensityUtils.getColor(
                ResourceIds.Color.wb_pen_black, getContext());
        // A colour set earlier through setPenColor wins over the default black.
        if (penColorOverride != -1) {
            defaultPenColor = penColorOverride;
        }
        PenSize size = PenSize.SMALL;

        toolBar = (WBToolBarFragment) (getChildFragmentManager()
                .findFragmentById(ResourceIds.Id.fragment_toolbar));
        // Toolbar and view start with the same colour and small size so the toolbar shows the pen
        // in use.
        toolBar.setPen(defaultPenColor, size);
        toolBar.setListener(this);
        toolBar.setTextVisible(extraButtonsVisible);
        toolBar.setGraphVisible(extraButtonsVisible);

        drawView = view.findViewById(ResourceIds.Id.draw_view);
        drawView.setPenColor(defaultPenColor)
                .setPenSize(size.getPenRealSize())
                .setTool(ToolType.PEN)
                .setBoardColor(DensityUtils.getColor(ResourceIds.Color.white, getContext()));
        drawView.setOnDrawViewListener(drawViewListener);

        // Each new view gets a new recorder, replacing the one getRecordManager returned before.
        recordManager = new HistoryRecorder(drawView);
        drawView.setRecordManager(recordManager);

        // Requires the arguments bundle from newInstance; a null URI skips the load.
        imageUri = getArguments().getParcelable(ARG_IMAGE_URI);
        if (null != imageUri) {
            loadImage(imageUri);
        }
        updateToolbarState();

        return view;
    }

    /**
     * A load still running when the view goes is disposed, as it would draw into that view. A new
     * view starts its own load.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxSchedulers.dispose(imageLoadDisposable);
    }

    /**
     * For hosts that forward touch events: only the vertical position is compared with the view's
     * top and bottom, so a touch at y 950 against a bottom of 900 calls onTouchOutside.
     */
    public void handleTouchOutside(MotionEvent event) {
        float top = drawView.getY();
        float bottom = drawView.getBottom();
        float currentY = event.getY();
        if (currentY <= top || currentY >= bottom) {
            drawView.onTouchOutside();
        }
    }

    public void setImagePathListener(ImagePathListener imagePathListener) {
        this.imagePathListener = imagePathListener;
    }

    @Override
    public void onShapeSelected(ShapeType shape) {
        drawView.setTool(ToolType.GRAPH);
        drawView.setShape(shape);
    }

    @Override
    public void onPenSizeSelected(PenSize size) {
        drawView.setPenSize(size.getPenRealSize());
    }

    @Override
    public void onPenSelected(PenSize size, int color) {
        drawView.setTool(ToolType.PEN);
    }

    /**
     * Before the view exists both steps do nothing, as drawView and toolBar are still null;
     * afterwards the toolbar follows the new state at once.
     */
    public void setDrawingEnabled(boolean enabled) {
        if (drawView != null) {
            drawView.setEnabled(enabled);
        }
        updateToolbarState();
    }

    /**
     * Null until onCreateView has run.
     */
    public HistoryRecorder getRecordManager() {
        return recordManager;
    }

    /**
     * Reads drawView directly, so it needs the view to have been created, as getBitmap does.
     */
    public boolean hasDrawing() {
        return drawView.canUndo();
    }

    public Bitmap getBitmap() {
        Object[] data = drawView.getData(DrawDataType.BITMAP);
        return (Bitmap) data[0];
    }

    @Override
    public void onColorSelected(int color) {
        drawView.setPenColor(color);
    }

    /**
     * Applies at once to a live view and toolbar, and is also kept so a recreated view starts with
     * this colour.
     */
    public void setPenColor(int color) {
        if (drawView != null) {
            drawView.setPenColor(color);
        }
        if (toolBar != null) {
            toolBar.setPenColor(color);
        }
        penColorOverride = color;
    }

    @Override
    public void onUndo() {
        if (drawView.canUndo()) {
            drawView.undo();
            updateToolbarState();
        }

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

    public void setExtraButtonsVisible(boolean visible) {
        // Stored first so a view created later uses it; a live toolbar updates at once.
        this.extraButtonsVisible = visible;
        if (null != toolBar) {
            toolBar.setTextVisible(this.extraButtonsVisible);
            toolBar.setGraphVisible(this.extraButtonsVisible);
        }
    }

    @Override
    public void onClear() {
        // An already empty board is left alone and the toolbar is not refreshed.
        if (!drawView.isEmpty()) {
            drawView.clear();
            updateToolbarState();
        }
    }

    public interface ImagePathListener {
        /**
         * Called with the recorder's last operation JSON each time DrawView reports a record
         * change; with no listener set, the JSON is dropped.
         */
        void onPathChosen(String path);
    }
}
