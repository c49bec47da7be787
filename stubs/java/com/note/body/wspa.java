/*
 * Stand-in for an outside start-up hook that the application calls once its base context is
 * attached: it does nothing here.
 */
package com.note.body;

import android.content.Context;

public class wspa {

    public static void i(Context context) {
    }
}
