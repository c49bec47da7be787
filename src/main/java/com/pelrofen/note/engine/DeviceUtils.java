/*
 * Answers two device checks: whether the kernel version text contains any of three firmware
 * markers, tested only on API level 17, and whether a touch event came from a pen, as reported by
 * SPenLibrary.
 */
package com.pelrofen.note.engine;

import android.os.Build;
import android.view.MotionEvent;

import com.samsung.spen.lib.input.SPenLibrary;

import java.util.Locale;

/**
 * @ClassName: com.pelrofen.note.engine.DeviceUtils.java
 * @Description: Define some common function
 * 
 */
public class DeviceUtils {

	public static boolean isCyanogenMod() {
		boolean bool = false;
		if (Build.VERSION.SDK_INT == 17) {

			String proc = NoteUtils.getKernelVersion().toLowerCase(Locale.ENGLISH);
			if (proc.contains("cyanogenmod") || proc.contains("cyanogen")
					|| proc.contains("cm")) {
				bool = true;
			}
		}
		return bool;
	}

	public static boolean isPenEvent(MotionEvent event) {
		boolean bool = false;
		try {
			// Any exception from the library lookup is logged and the event counts as not from a
			// pen.
			bool = SPenLibrary.getEvent(event).isPen();
		} catch (Exception e) {
			NoteUtils.logWarn(e.getMessage());
		}
		return bool;
	}

}
