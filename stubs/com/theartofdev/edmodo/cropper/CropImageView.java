package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small working replacement for Android-Image-Cropper 2.x's CropImageView (com.theartofdev.edmodo,
 * not served), with the members CropImageActivity calls: it loads an image from a Uri in the
 * background, shows it whole (fit to the view) under a crop window that is moved by dragging inside
 * it and resized by dragging a corner, rotates it, and saves the crop to an output Uri in the
 * background, reporting each outcome to its listener. There is no zoom.
 */
public class CropImageView extends FrameLayout {

    public enum CropShape { RECTANGLE, OVAL }

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum ScaleType { FIT_CENTER }

    public enum RequestSizeOptions { NONE, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The outcome of a crop. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Uri getUri() {
            return uri;
        }
    }

    private static final int MAX_SIDE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private final float minSize;
    private final RectF imageRect = new RectF();
    private final RectF window = new RectF();
    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean fixAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean showOverlay = true;
    private boolean showProgress = true;
    private OnSetImageUriCompleteListener loadListener;
    private OnCropImageCompleteListener cropListener;
    private int dragCorner = -1;
    private boolean touching;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = 48 * density;
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Any value leaves the image fitted whole and centered, unlike the library, which also offers
     * center, center-crop and center-inside placement.
     */
    public void setScaleType(ScaleType scaleType) {
        // FIT_CENTER is the only way the image is shown.
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        fixAspectRatio = true;
        resetWindow();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        resetWindow();
    }

    public void setMultiTouchEnabled(boolean enabled) {
        // No pinch zoom, so nothing to enable.
    }

    public void setShowCropOverlay(boolean show) {
        showOverlay = show;
        invalidate();
    }

    public void setShowProgressBar(boolean show) {
        showProgress = show;
        if (!show) {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * This method and setMaxZoom ignore their argument, and setMultiTouchEnabled does nothing,
     * since the image never zooms here, while the library zooms in automatically on a small crop
     * window up to the maximum zoom and allows pinch zoom when multi-touch is on.
     */
    public void setAutoZoomEnabled(boolean enabled) {
        // No zoom.
    }

    public void setMaxZoom(int maxZoom) {
        // No zoom.
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        loadListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    /** The crop window in the pixels of the (rotated) image, or null while no image is loaded. */
    public Rect getCropRect() {
        if (bitmap == null || imageRect.isEmpty()) {
            return null;
        }
        float scale = bitmap.getWidth() / imageRect.width();
        Rect rect = new Rect(Math.round((window.left - imageRect.left) * scale),
                Math.round((window.top - imageRect.top) * scale),
                Math.round((window.right - imageRect.left) * scale),
                Math.round((window.bottom - imageRect.top) * scale));
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    /**
     * The image is shown as decoded, without turning it by any EXIF orientation, whereas the
     * library rotates a loaded image to its EXIF orientation.
     */
    public void setImageUriAsync(final Uri uri) {
        showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                Exception error = null;
                try {
                    loaded = decode(uri);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = loaded;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                        if (result != null) {
                            bitmap = result;
                            layoutImage();
                        }
                        if (loadListener != null) {
                            loadListener.onSetImageUriComplete(CropImageView.this, uri, failure);
                        }
                    }
                });
            }
        }, "CropImageView-load").start();
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            if (decoded == null) {
                throw new IllegalArgumentException("Not an image: " + uri);
            }
            return decoded;
        }
    }

    public void rotateImage(int degrees) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            layoutImage();
        }
    }

    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat format, final int quality,
                  final int reqWidth, final int reqHeight, final RequestSizeOptions options) {
        final Bitmap source = bitmap;
        final Rect rect = getCropRect();
        if (source == null || rect == null || rect.isEmpty()) {
            return;
        }
        showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    Bitmap cropped = resize(Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height()),
                            reqWidth, reqHeight, options);
                    try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                        cropped.compress(format, quality, out);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final CropResult result = new CropResult(saveUri, error);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                        if (cropListener != null) {
                            cropListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }, "CropImageView-save").start();
    }

    private static Bitmap resize(Bitmap bitmap, int reqWidth, int reqHeight, RequestSizeOptions options) {
        if (reqWidth <= 0 || reqHeight <= 0 || options == RequestSizeOptions.NONE) {
            return bitmap;
        }
        int width = reqWidth;
        int height = reqHeight;
        if (options != RequestSizeOptions.RESIZE_EXACT) {
            float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
            if (options == RequestSizeOptions.RESIZE_INSIDE && scale >= 1) {
                return bitmap;
            }
            width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(show && showProgress ? VISIBLE : GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /**
     * Fits the image into the view and puts the crop window back in its middle. Before the first
     * layout the image stands at its own size, so the crop rect is already the one the view shows.
     */
    private void layoutImage() {
        if (bitmap == null) {
            imageRect.setEmpty();
        } else {
            float scale = getWidth() == 0 || getHeight() == 0 ? 1
                    : Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        }
        resetWindow();
    }

    private void resetWindow() {
        window.set(imageRect);
        window.inset(imageRect.width() / 10, imageRect.height() / 10);
        if (fixAspectRatio && !window.isEmpty()) {
            float ratio = (float) aspectX / aspectY;
            float w = Math.min(window.width(), window.height() * ratio);
            float h = w / ratio;
            window.set(window.centerX() - w / 2, window.centerY() - h / 2, window.centerX() + w / 2, window.centerY() + h / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, paint);
        if (!showOverlay) {
            return;
        }
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            outside.addOval(window, Path.Direction.CW);
        } else {
            outside.addRect(window, Path.Direction.CW);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(touchRadius / 12);
        canvas.drawRect(window, paint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || imageRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the four corners resize the window here; the library also lets each edge be
                // dragged on its own.
                dragCorner = cornerAt(x, y);
                if (dragCorner < 0 && !window.contains(x, y)) {
                    return false;
                }
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    resizeCorner(dragCorner, x, y);
                } else {
                    float dx = Math.max(imageRect.left - window.left, Math.min(x - lastX, imageRect.right - window.right));
                    float dy = Math.max(imageRect.top - window.top, Math.min(y - lastY, imageRect.bottom - window.bottom));
                    window.offset(dx, dy);
                }
                break;
            default:
                touching = false;
                dragCorner = -1;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none. */
    private int cornerAt(float x, float y) {
        float[][] corners = {{window.left, window.top}, {window.right, window.top},
                {window.right, window.bottom}, {window.left, window.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= touchRadius && Math.abs(y - corners[i][1]) <= touchRadius) {
                return i;
            }
        }
        return -1;
    }

    private void resizeCorner(int corner, float x, float y) {
        boolean left = corner == 0 || corner == 3;
        boolean top = corner == 0 || corner == 1;
        float fixedX = left ? window.right : window.left;
        float fixedY = top ? window.bottom : window.top;
        float maxW = left ? fixedX - imageRect.left : imageRect.right - fixedX;
        float maxH = top ? fixedY - imageRect.top : imageRect.bottom - fixedY;
        float w = Math.max(minSize, Math.min(Math.abs(x - fixedX), maxW));
        float h = Math.max(minSize, Math.min(Math.abs(y - fixedY), maxH));
        if (fixAspectRatio) {
            float ratio = (float) aspectX / aspectY;
            w = Math.min(w, maxH * ratio);
            h = w / ratio;
        }
        w = Math.min(w, maxW);
        h = Math.min(h, maxH);
        window.set(left ? fixedX - w : fixedX, top ? fixedY - h : fixedY, left ? fixedX : fixedX + w, top ? fixedY : fixedY + h);
    }
}
