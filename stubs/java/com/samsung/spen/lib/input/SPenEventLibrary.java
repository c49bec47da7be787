/*
 * Stand-in for Samsung's S Pen SDK event library (a device, not rebuilt here): no pen is attached,
 * so no event ever comes; the registered listeners are kept.
 */
package com.samsung.spen.lib.input;

import android.content.Context;
import android.view.View;

import com.samsung.spensdk.applistener.SPenDetachmentListener;
import com.samsung.spensdk.applistener.SPenHoverListener;

import java.util.HashMap;
import java.util.Map;

public class SPenEventLibrary {
    final Map<Context, SPenDetachmentListener> detachmentListeners = new HashMap<Context, SPenDetachmentListener>();
    final Map<View, SPenHoverListener> hoverListeners = new HashMap<View, SPenHoverListener>();

    public void registerSPenDetachmentListener(Context context, SPenDetachmentListener listener) {
        detachmentListeners.put(context, listener);
    }

    public void unregisterSPenDetachmentListener(Context context) {
        detachmentListeners.remove(context);
    }

    public void setSPenHoverListener(View view, SPenHoverListener listener) {
        if (listener == null) {
            hoverListeners.remove(view);
        } else {
            hoverListeners.put(view, listener);
        }
    }
}
