/*
 * Adds observeAlways to MutableLiveData. The observer gets values in every lifecycle state, and a
 * lifecycle observer removes it at ON_DESTROY.
 */
package com.valratra.im.uikit.internal.livedata;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * MutableLiveData that can also deliver to an observer for the owner's whole life, not only while
 * it is started.
 */
public class LiveDataEx<T> extends MutableLiveData<T> {

    /**
     * Observes forever and removes the observer when the owner is destroyed.
     */
    public void observeAlways(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        // A destroyed owner sends no more events, so an observer added now could never be removed;
        // it is not added at all.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        // observeForever must be called on the main thread, as LiveData asserts.
        observeForever(observer);
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    removeObserver(observer);
                    // Unregisters this lifecycle observer too, so neither stays attached.
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }
}
