package com.fensatro.hdclass.common.whiteboard.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.fensatro.hdclass.common.whiteboard.b.DataSourceType;
import com.fensatro.hdclass.common.whiteboard.b.DrawDataType;
import com.fensatro.hdclass.common.whiteboard.b.EditMode;
import com.fensatro.hdclass.common.whiteboard.b.ImageScaleMode;
import com.fensatro.hdclass.common.whiteboard.b.ShapeType;
import com.fensatro.hdclass.common.whiteboard.b.ToolType;
import com.fensatro.hdclass.common.whiteboard.c.DrawOperation;
import com.fensatro.hdclass.common.whiteboard.c.HistoryRecorder;
import com.fensatro.hdclass.common.whiteboard.drawing.ElementDrawer;
import com.fensatro.hdclass.common.whiteboard.drawing.StrokePath;
import com.fensatro.hdclass.common.whiteboard.drawing.ToolSettings;
import com.fensatro.hdclass.common.whiteboard.drawing.TrackedPaint;
import com.fensatro.hdclass.common.whiteboard.drawing.WhiteboardElement;
import com.fensatro.hdclass.common.whiteboard.shape.ResizableShape;

import java.util.ArrayList;

/**
 * The board: draws pen and eraser strokes, shapes and text as ElementDrawers over the board colour
 * and an optional image, keeps undo and redo, and records each operation in a HistoryRecorder.
 * The eraser clears strokes only; the image and the board colour stay.
 */
public class DrawView extends FrameLayout {

    /**
     * The editors use the first six callbacks, the signature screen the last six; every event is
     * reported under both names, and each listener overrides the ones it needs.
     */
    public interface DrawViewListener {
        default void onDrawStart() {}
        default void onTextInputRequested(String text) {}
        default void onDrawEnd() {}
        default void onDrawChanged() {}
        default void onAsyncChange() {}
        default void onRecordChanged() {}

        default void onDrawStarted() {}
        default void onDrawFinished() {}
        default void onDrawCleared() {}
        default void onStateChanged(String recordStack) {}
        default void onUndo() {}
        default void onRedo() {}
    }

    private static final int ERASER_SCALE = 5;
    private static final int TEXT_SIZE_SP = 24;

    private final ArrayList<ElementDrawer> drawers = new ArrayList<>();
    private final ArrayList<ElementDrawer> redoDrawers = new ArrayList<>();
    private final ElementDrawer.DrawerFactory factory = new ElementDrawer.DrawerFactory();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawViewListener listener;
    private HistoryRecorder recordManager;
    private int penColor = Color.BLACK;
    private int penSize = 4;
    private int boardColor = Color.WHITE;
    private ToolType tool = ToolType.PEN;
    private ShapeType shape = ShapeType.LINE;
    private EditMode editMode = EditMode.NONE;
    private ElementDrawer current;
    private ResizableShape editingShape;
    private float lastX;
    private float lastY;
    private Bitmap image;
    private ImageScaleMode imageScaleMode;
    private Bitmap pendingImage;
    private DataSourceType pendingType;
    private DrawTextView textView;

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(Color.GRAY);
        handlePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
    }

    public DrawView setPenColor(int color) {
        penColor = color;
        return this;
    }

    public DrawView setPenSize(int size) {
        penSize = size;
        return this;
    }

    public DrawView setTool(ToolType tool) {
        onTouchOutside();
        this.tool = tool;
        return this;
    }

    public DrawView setToolType(ToolType tool) {
        return setTool(tool);
    }

    public DrawView setBoardColor(int color) {
        boardColor = color;
        invalidate();
        return this;
    }

    public DrawView setCanvasColor(int color) {
        return setBoardColor(color);
    }

    public void setShape(ShapeType shape) {
        this.shape = shape;
    }

    public void setOnDrawViewListener(DrawViewListener listener) {
        this.listener = listener;
    }

    public void setRecordManager(HistoryRecorder recordManager) {
        this.recordManager = recordManager;
    }

    public boolean canUndo() {
        return !drawers.isEmpty();
    }

    public boolean hasContent() {
        return canUndo();
    }

    public boolean canRedo() {
        return !redoDrawers.isEmpty();
    }

    public boolean isEmpty() {
        return drawers.isEmpty() && image == null && pendingImage == null;
    }

    public void undo() {
        if (!canUndo()) {
            return;
        }
        onTouchOutside();
        record(DrawOperation.OperationType.UNDO, null);
        redoDrawers.add(drawers.remove(drawers.size() - 1));
        invalidate();
        if (listener != null) {
            listener.onDrawChanged();
            listener.onUndo();
        }
    }

    public void redo() {
        if (!canRedo()) {
            return;
        }
        record(DrawOperation.OperationType.REDO, null);
        drawers.add(redoDrawers.remove(redoDrawers.size() - 1));
        invalidate();
        if (listener != null) {
            listener.onDrawChanged();
            listener.onRedo();
        }
    }

    /**
     * Empties the board, its image and both histories; a clear cannot be undone.
     */
    public void clear() {
        cancelTextInput();
        editingShape = null;
        editMode = EditMode.NONE;
        drawers.clear();
        redoDrawers.clear();
        image = null;
        pendingImage = null;
        record(DrawOperation.OperationType.CLEAR, null);
        invalidate();
        if (listener != null) {
            listener.onDrawChanged();
            listener.onDrawCleared();
        }
    }

    /**
     * Shows the image under the drawing, shrunk to the board and placed by mode. Before the
     * board is laid out the image waits for its size.
     */
    public void drawImage(Bitmap bitmap, DataSourceType type, ImageScaleMode mode) {
        imageScaleMode = mode;
        if (getWidth() == 0 || getHeight() == 0) {
            pendingImage = bitmap;
            pendingType = type;
            return;
        }
        image = BitmapDecoder.decodeScaled(bitmap, type, getWidth(), getHeight());
        invalidate();
        if (listener != null) {
            listener.onDrawChanged();
            listener.onAsyncChange();
        }
    }

    public Object[] getData(DrawDataType type) {
        if (type != DrawDataType.BITMAP) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                Bitmap.Config.ARGB_8888);
        drawBoard(new Canvas(bitmap));
        return new Object[]{bitmap, "png", Bitmap.CompressFormat.PNG};
    }

    /**
     * Places the requested text at the point that the text tool was pressed.
     */
    public void addText(String text) {
        if (textView == null) {
            return;
        }
        ToolSettings settings = textView.getDrawPoint();
        cancelTextInput();
        if (text == null || text.isEmpty()) {
            return;
        }
        TrackedPaint paint = newPaint(settings.getColor(), penSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(settings.getTextSize() * getResources().getDisplayMetrics().scaledDensity);
        WhiteboardElement element = new WhiteboardElement().setTool(ToolType.TEXT).setPaint(paint)
                .setText(text).setStartX(settings.getX()).setStartY(settings.getY())
                .setTextX(settings.getX()).setTextY(settings.getY());
        beginRecord(DrawOperation.OperationType.DRAW);
        commit(factory.setElement(element).setContext(getContext()).build());
    }

    public void cancelTextInput() {
        if (textView != null) {
            removeView(textView);
            textView = null;
        }
    }

    /**
     * A touch beyond the board ends the editing of the last shape.
     */
    public void onTouchOutside() {
        if (editingShape != null) {
            editingShape = null;
            editMode = EditMode.NONE;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingImage != null && w > 0 && h > 0) {
            Bitmap bitmap = pendingImage;
            pendingImage = null;
            drawImage(bitmap, pendingType, imageScaleMode);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBoard(canvas);
        if (editingShape != null) {
            canvas.drawRect(editingShape.getBounds(), handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y);
                if (listener != null) {
                    listener.onDrawStart();
                    listener.onDrawStarted();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMove(x, y);
                touchUp(x, y);
                if (listener != null) {
                    listener.onDrawEnd();
                    listener.onDrawFinished();
                }
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void touchDown(float x, float y) {
        if (tool == ToolType.TEXT) {
            requestText(x, y);
        } else if (tool == ToolType.GRAPH && editingShape != null && editingShape.isInside(x, y)) {
            editMode = EditMode.EDIT;
            editingShape.selectHandle(x, y);
            beginRecord(DrawOperation.OperationType.EDIT);
        } else {
            editingShape = null;
            editMode = tool == ToolType.GRAPH ? EditMode.INSERT : EditMode.NONE;
            WhiteboardElement element = new WhiteboardElement().setTool(tool)
                    .setStartX(x).setStartY(y).setTextX(x).setTextY(y);
            if (tool == ToolType.GRAPH) {
                element.setBrush(shape).setPaint(newPaint(penColor, penSize));
            } else {
                StrokePath path = new StrokePath();
                path.moveTo(x, y);
                element.setPath(path);
                if (tool == ToolType.ERASER) {
                    TrackedPaint paint = newPaint(Color.TRANSPARENT, penSize * ERASER_SCALE);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    element.setPaint(paint);
                } else {
                    element.setPaint(newPaint(penColor, penSize));
                }
            }
            beginRecord(DrawOperation.OperationType.DRAW);
            current = factory.setElement(element).setContext(getContext()).build();
        }
    }

    private void touchMove(float x, float y) {
        if (editMode == EditMode.EDIT && editingShape != null) {
            editingShape.resize(x, y, lastX, lastY);
        } else if (current != null && current.getElement().getPath() != null) {
            current.getElement().getPath().quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        } else if (current != null) {
            current.getElement().setTextX(x).setTextY(y);
        }
    }

    private void touchUp(float x, float y) {
        if (editMode == EditMode.EDIT && editingShape != null) {
            endRecord(DrawOperation.OperationType.EDIT, editingShape);
        } else if (current != null) {
            if (current.getElement().getPath() != null) {
                current.getElement().getPath().lineTo(x, y);
            }
            ElementDrawer drawer = current;
            current = null;
            WhiteboardElement element = drawer.getElement();
            if (element.getPath() == null && element.getStartX() == x && element.getStartY() == y) {
                return;
            }
            commit(drawer);
            if (drawer instanceof ResizableShape) {
                editingShape = (ResizableShape) drawer;
                editMode = EditMode.EDIT;
            }
        }
    }

    private void requestText(float x, float y) {
        cancelTextInput();
        ToolSettings settings = new ToolSettings();
        settings.setX(x);
        settings.setY(y);
        settings.setTextSize(TEXT_SIZE_SP);
        settings.setColor(penColor);
        settings.setLabel("");
        textView = new DrawTextView(getContext(), settings, new DrawTextView.DrawTextListener() {
            @Override
            public void onDelete() {
                cancelTextInput();
            }

            @Override
            public void onTextEdited(String text) {
                if (listener != null) {
                    listener.onTextInputRequested(text);
                }
            }
        });
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onTextInputRequested("");
        }
    }

    private void commit(ElementDrawer drawer) {
        drawers.add(drawer);
        redoDrawers.clear();
        endRecord(DrawOperation.OperationType.DRAW, drawer);
        invalidate();
    }

    private void record(DrawOperation.OperationType type, ElementDrawer drawer) {
        beginRecord(type);
        endRecord(type, drawer);
    }

    private void beginRecord(DrawOperation.OperationType type) {
        if (recordManager != null) {
            recordManager.beginOperation(type);
        }
    }

    private void endRecord(DrawOperation.OperationType type, ElementDrawer drawer) {
        if (recordManager != null) {
            recordManager.endOperation(type, drawer);
            if (listener != null) {
                listener.onRecordChanged();
                listener.onStateChanged(recordManager.getLastOperationJson());
            }
        }
    }

    private TrackedPaint newPaint(int color, float width) {
        TrackedPaint paint = new TrackedPaint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        return paint;
    }

    /**
     * Board colour, image, then the drawings on a layer of their own so the eraser clears only
     * drawings.
     */
    private void drawBoard(Canvas canvas) {
        canvas.drawColor(boardColor);
        if (image != null) {
            RectF src = new RectF(0, 0, image.getWidth(), image.getHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            Matrix matrix = new Matrix();
            if (imageScaleMode == ImageScaleMode.CENTER_CROP) {
                float scale = Math.max(dst.width() / src.width(), dst.height() / src.height());
                matrix.setScale(scale, scale);
                matrix.postTranslate((dst.width() - src.width() * scale) / 2,
                        (dst.height() - src.height() * scale) / 2);
            } else {
                matrix.setRectToRect(src, dst, imageScaleMode == ImageScaleMode.FIT_XY
                        ? Matrix.ScaleToFit.FILL : imageScaleMode == ImageScaleMode.FIT_START
                        ? Matrix.ScaleToFit.START : imageScaleMode == ImageScaleMode.FIT_END
                        ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER);
            }
            canvas.drawBitmap(image, matrix, null);
        }
        int layer = canvas.saveLayer(null, null);
        for (ElementDrawer drawer : drawers) {
            drawer.draw(canvas);
        }
        if (current != null) {
            current.draw(canvas);
        }
        canvas.restoreToCount(layer);
    }
}
