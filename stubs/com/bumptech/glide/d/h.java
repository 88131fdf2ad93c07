package com.bumptech.glide.d;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

/** Stands in for Glide's {@link Lifecycle} under its obfuscated name, wrapping the real one. */
public class h implements Lifecycle {
    private final Lifecycle lifecycle;

    public h(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public void addListener(LifecycleListener listener) {
        lifecycle.addListener(listener);
    }

    @Override
    public void removeListener(LifecycleListener listener) {
        lifecycle.removeListener(listener);
    }
}
