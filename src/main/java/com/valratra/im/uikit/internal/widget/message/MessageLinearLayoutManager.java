package com.valratra.im.uikit.internal.widget.message;

import android.content.Context;

import com.valratra.im.uikit.internal.widget.FixedLinearLayoutManager;

/**
 * Layout manager of the message list; MessageRecyclerView sets it to stack from the end.
 */
public class MessageLinearLayoutManager extends FixedLinearLayoutManager {

    public MessageLinearLayoutManager(Context context) {
        super(context);
    }
}
