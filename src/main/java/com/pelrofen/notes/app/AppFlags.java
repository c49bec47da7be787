/*
 * Holds two process-wide boolean flags, enabled and visible, both false until set and read and
 * written through static accessors; the private constructor keeps other classes from creating
 * instances.
 */
package com.pelrofen.notes.app;

public class AppFlags {
    private static boolean enabled = false;
    private static boolean visible = false;

    private static AppFlags instance = new AppFlags();
    private AppFlags() {
    }

    public static boolean getEnabled() {
        return AppFlags.enabled;
    }

    public static void setEnabled(boolean argValue) {
        AppFlags.enabled = argValue;
    }

    public static boolean getVisible() {
        return AppFlags.visible;
    }

    public static void setVisible(boolean value) {
        AppFlags.visible = value;
    }
}
