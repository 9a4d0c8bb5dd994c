/*
 * Maps items to view types and view types back to providers for BaseAdapter. getItemViewType scans
 * the providers in order and returns the index of the first one that accepts the item. getProvider
 * turns that index back into a provider, and a fixed negative sentinel stands for the default.
 * Because a type is a list index, inserting providers after holders exist changes what those types
 * mean.
 */
package com.valratra.im.uikit.base.provider;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.interfaces.IViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of view providers. An item's provider is the first one whose isItemViewType
 * accepts it, else the default provider. The view type is the provider's index in the list.
 */
public class ProviderManager<T> {
    /**
     * View type of the default provider; list indices are never negative.
     */
    private static final int DEFAULT_VIEW_TYPE = -100;
    private final List<IViewProvider<T>> mProviders = new ArrayList<>();
    /**
     * Used when no default is set, e.g. by the label list.
     */
    private IViewProvider<T> mDefaultProvider = new DefaultProvider<>();

    public ProviderManager() {
    }

    public ProviderManager(@NonNull List<IViewProvider<T>> providers) {
        // The references are copied into this manager's own list, so later changes to the caller's
        // list do not reach it.
        mProviders.addAll(providers);
    }

    public void setDefaultProvider(@NonNull IViewProvider<T> provider) {
        mDefaultProvider = provider;
    }

    public void addProvider(@NonNull IViewProvider<T> provider) {
        mProviders.add(provider);
    }

    /**
     * Inserts the provider at index, ahead of the providers from there on.
     */
    public void addProvider(int index, @NonNull IViewProvider<T> provider) {
        mProviders.add(index, provider);
    }

    /**
     * Replaces the first provider whose class is exactly oldProviderClass. Nothing happens when
     * none matches.
     */
    public void replaceProvider(Class<?> oldProviderClass, @NonNull IViewProvider<T> newProvider) {
        for (int i = 0; i < mProviders.size(); i++) {
            // The match is on the exact class, so a subclass of oldProviderClass is not replaced.
            if (mProviders.get(i).getClass().equals(oldProviderClass)) {
                mProviders.set(i, newProvider);
                return;
            }
        }
    }

    public int getItemViewType(T item) {
        for (int i = 0; i < mProviders.size(); i++) {
            // Order settles ties: with providers [A, B] that both accept an item, the item gets
            // type 0 and A renders it.
            if (mProviders.get(i).isItemViewType(item)) {
                return i;
            }
        }
        return DEFAULT_VIEW_TYPE;
    }

    @NonNull
    public IViewProvider<T> getProvider(int viewType) {
        return viewType == DEFAULT_VIEW_TYPE ? mDefaultProvider : mProviders.get(viewType);
    }

    @NonNull
    public IViewProvider<T> getProvider(T item) {
        return getProvider(getItemViewType(item));
    }
}
