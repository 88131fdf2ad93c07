package com.fensatro.hdclass.common.glide;

import android.net.Uri;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class GlideFileObservable extends Observable<File> implements Disposable {

    private RequestManager requestManager;
    private Uri uri;

    // Set on the subscribing thread and read by dispose on another one.
    private volatile FutureTarget<File> request;

    private volatile boolean disposed;

    public GlideFileObservable(RequestManager requestManager, Uri uri) {
        this.requestManager = requestManager;
        this.uri = uri;
    }

    // Downloads the uri through Glide and emits the resulting file once
    @Override
    protected void subscribeActual(Observer<? super File> observer) {
        observer.onSubscribe(this);
        try {
            // get() blocks the subscribing thread until the file is ready, so subscribe on a
            // background scheduler, not the main thread.
            request = requestManager.download(uri).submit();
            File result = request.get();
            observer.onNext(result);
            observer.onComplete();
            disposed = true;
        } catch (InterruptedException | ExecutionException | CancellationException e) {
            observer.onError(e);
            disposed = true;
        }
    }

    @Override
    public void dispose() {
        // After a success or an error, disposed is already true, so only a dispose during the wait
        // cancels the request, which ends the blocked get(), and passes it to requestManager.clear.
        if (!disposed) {
            if (request != null) {
                request.cancel(true);
                requestManager.clear(request);
                request = null;
            }
            disposed = true;
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
