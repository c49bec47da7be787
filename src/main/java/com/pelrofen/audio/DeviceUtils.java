/*
 * Adds to the engine's DeviceUtils two screen-class checks read from boolean resources, resolved
 * for the current configuration, and a check for API level HONEYCOMB or later.
 */
package com.pelrofen.audio;

import android.content.Context;
import android.os.Build;

import com.hosecar.trainsimulate.R;

public final class DeviceUtils extends com.pelrofen.note.engine.DeviceUtils {
	
	public static boolean isTablet(Context context) {
	    return context.getResources().getBoolean(R.bool.config_is_tablet);
	}
	
	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	public static boolean isXLarge(Context context) {
		return context.getResources().getBoolean(R.bool.config_is_xlarge);
	}
}
