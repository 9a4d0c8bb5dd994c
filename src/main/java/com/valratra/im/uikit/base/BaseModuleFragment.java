/*
 * Generic fragment that pairs a module with a view model and drives both through a fixed order of
 * hooks. In onCreate it builds the module from the arguments, then the view model, then lets the
 * subclass configure the module with that same bundle. In onCreateView it runs the pre-view hook,
 * has the module inflate the root view against the host activity, then runs the post-view hook.
 */
package com.valratra.im.uikit.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

public abstract class BaseModuleFragment<M extends BaseModule, VM extends ViewModel>
        extends PermissionFragment {
    private M module;
    private VM viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle;
        // An empty bundle is used when no arguments were set, so the factory and configure hooks
        // always get a non-null bundle.
        if (getArguments() == null) {
            bundle = new Bundle();
        } else {
            bundle = getArguments();
        }
        module = onCreateModule(bundle);
        viewModel = onCreateViewModel();
        onConfigureParams(module, bundle);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        onBeforeViewReady(getModule(), getViewModel());
        // Unlike onCreate, this passes the raw arguments, which may be null.
        View rootView = module.onCreateView(requireActivity(), inflater, getArguments());
        onViewReady(getModule(), getViewModel());
        return rootView;
    }

    @NonNull
    protected abstract M onCreateModule(@NonNull Bundle bundle);

    @NonNull
    protected abstract VM onCreateViewModel();

    /**
     * view 回显之前调用
     */
    protected abstract void onBeforeViewReady(@NonNull M module, @NonNull VM viewModel);

    /**
     * view 回显之后调用
     */
    protected abstract void onViewReady(@NonNull M module, @NonNull VM viewModel);

    @NonNull
    protected M getModule() {
        return this.module;
    }

    @NonNull
    protected VM getViewModel() {
        return this.viewModel;
    }

    protected abstract void onConfigureParams(@NonNull M module, @NonNull Bundle bundle);
}
