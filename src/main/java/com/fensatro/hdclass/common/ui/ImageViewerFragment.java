/*
 * Shows one image, given as the "arg_image_uri" argument, in a zoomable SubsamplingScaleImageView,
 * with a progress bar and a toast on failure. Nothing in this class calls loadImage, so a subclass
 * or host must call it once the view exists. A remote URI is first downloaded to a file through
 * GlideFileObservable on the Rx schedulers; a local one is set on the view directly. The loaded
 * flag blocks further loads after showImage and is cleared by showError, so a later call retries.
 * Clicks on the image or its container go to the host activity when it implements
 * ImageClickListener.
 */
package com.fensatro.hdclass.common.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.support.v4.app.FragmentActivity;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fensatro.hdclass.common.ResourceIds;
import com.fensatro.hdclass.common.glide.GlideApp;
import com.fensatro.hdclass.common.glide.GlideFileObservable;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.common.util.UriUtil;

import java.io.File;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class ImageViewerFragment extends BaseFragment {

    /**
     * Host activities implement this to react to taps on the shown image; activities that don't
     * implement it are skipped without error.
     */
    public interface ImageClickListener {
        void onImageClick(Uri uri);
    }

    protected FrameLayout imageContainer;
    protected SubsamplingScaleImageView imageView;
    protected ProgressBar progressBar;

    protected Uri imageUri;
    protected boolean loaded;

    /**
     * Holds the running remote download; null or disposed means none is in progress, which
     * loadImage checks before it starts another.
     */
    protected Disposable loadDisposable;

    /**
     * A decode failure of the whole image and a failure of a single tile both lead to the error
     * state.
     */
    protected SubsamplingScaleImageView.DefaultOnImageEventListener imageEventListener =
            new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                @Override
                public void onImageLoadError(Exception e) {
                    showError();
                }

                @Override
                public void onTileLoadError(Exception e) {
                    showError();
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.Layout.fragment_image_viewer, container, false);
        imageUri = getArguments().getParcelable("arg_image_uri");

        imageContainer = view.findViewById(ResourceIds.Id.layout_image);

        // 放在 FullscreenImageGalleryActivity 中是用来实现图片点击后退出全屏
        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyImageClick();
            }
        });

        imageView = view.findViewById(ResourceIds.Id.iv_scale);
        // A minimum DPI of 80 limits how far the user can zoom in.
        imageView.setMinimumDpi(80);
        imageView.setOnImageEventListener(imageEventListener);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyImageClick();
            }
        });

        progressBar = view.findViewById(ResourceIds.Id.progress_bar);

        return view;
    }

    protected void loadImage() {
        if (!loaded) {
            // A null URI, or one whose text is blank, cannot be loaded, so the error state is
            // shown at once.
            if (imageUri == null || StringUtils.isBlank(imageUri.toString())) {
                showError();
                return;
            }

            if (UriUtil.isRemote(imageUri)) {
                // A download starts only when none is active, so repeated calls during a load
                // don't start a second one.
                if (RxSchedulers.isDisposed(loadDisposable)) {
                    loadDisposable = new GlideFileObservable(GlideApp.with(this), imageUri)
                            .compose(RxSchedulers.applySchedulers())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) {
                                    showLoading();
                                }
                            })
                            .subscribe(new Consumer<File>() {
                                @Override
                                public void accept(File file) {
                                    // The downloaded file is set with tiling enabled, so a large
                                    // image is decoded in tiles; the view becomes visible only on
                                    // completion.
                                    imageView.setImage(
                                            ImageSource.uri(file.getAbsolutePath()).tilingEnabled());
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    showError();
                                    // Clearing the disposable on both error and completion marks
                                    // the download as finished, so a later loadImage can start a
                                    // new one.
                                    loadDisposable = null;
                                }
                            }, new Action() {
                                @Override
                                public void run() {
                                    showImage();
                                    loadDisposable = null;
                                }
                            });
                }
            } else {
                // A local URI goes straight to the view and showImage runs at once, without
                // waiting for decoding; decode errors still arrive through imageEventListener.
                imageView.setImage(ImageSource.uri(imageUri).tilingEnabled());
                showImage();
            }
        }
    }

    protected void cancelLoad() {
        RxSchedulers.dispose(loadDisposable);
        loadDisposable = null;
    }

    protected void showLoading() {
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void showError() {
        loaded = false;
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // The fragment may be detached by the time an asynchronous error arrives, so the toast is
        // shown only when an activity is present.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ToastUtils.makeToast(activity, ResourceIds.StringIds.toast_image_load_failed);
        }
    }

    protected void showImage() {
        loaded = true;
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    protected void notifyImageClick() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            try {
                ((ImageClickListener) activity).onImageClick(imageUri);
            } catch (ClassCastException ignore) {}
        }
    }
}
