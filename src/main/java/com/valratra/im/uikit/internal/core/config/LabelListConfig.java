/*
 * Holds the setup for a label list: a ProviderManager built once with a LabelListItemProvider as
 * its only view provider, plus an optional item click listener that callers store and read back.
 */
package com.valratra.im.uikit.internal.core.config;

import com.valratra.im.uikit.base.provider.ProviderManager;
import com.valratra.im.uikit.interfaces.IViewProvider;
import com.valratra.im.uikit.interfaces.OnItemClickListener;
import com.valratra.im.uikit.internal.core.chatlist.model.LabelModel;
import com.valratra.im.uikit.internal.core.chatlist.provider.LabelListItemProvider;

import java.util.ArrayList;
import java.util.List;

public class LabelListConfig {


    private final ProviderManager<LabelModel> mProviderManager;

    private OnItemClickListener<LabelModel> mListener;

    /**
     * The provider list is fixed here, and the manager field is final, so the manager itself is
     * never swapped.
     */
    public LabelListConfig() {
        List<IViewProvider<LabelModel>> providerList = new ArrayList<>();
        providerList.add(new LabelListItemProvider());
        mProviderManager = new ProviderManager<>(providerList);
    }

    public ProviderManager<LabelModel> getProviderManager() {
        return mProviderManager;
    }


    public void setBehaviorListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public OnItemClickListener getBehaviorListener() {
        return mListener;
    }
}
