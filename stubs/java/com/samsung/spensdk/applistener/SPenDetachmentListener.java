/*
 * Stand-in for Samsung's S Pen SDK detachment listener type (a device, not rebuilt here).
 */
package com.samsung.spensdk.applistener;

public interface SPenDetachmentListener {
    void onSPenDetached(boolean detached);
}
