/*
 * Binds MapActivity to the location service. On connection it casts the binder to
 * LocationService2, stores it on the activity, registers the activity's location callback and
 * starts locating. On disconnection it unregisters that callback and clears the reference. A
 * RemoteException in either path is only logged, so a failed start leaves the activity without a
 * result.
 */
package com.pelrofen.notes.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.location.LocationService2;

/** 位置服务接口 */
class MapServiceConnection implements ServiceConnection {
    final MapActivity activity;

    MapServiceConnection(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        CommonUtil.logInfo("MapActivity", "onServiceDisconnected");
        try {
            // 注销定位回调
            activity.locationService.unregisterCallback(activity.locationCallback);
        } catch (RemoteException e) {
            CommonUtil.logWarn("MapActivity", e.getMessage());
        }
        activity.locationService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        CommonUtil.logInfo("MapActivity", "onServiceConnected");
        activity.locationService = (LocationService2) service;
        try {
            // 定位开始前先注册Listener.
            activity.locationService.registerCallback(activity.locationCallback);
            // startLocate comes after registerCallback so the first result already has a callback
            // to reach.
            activity.locationService.startLocate();
        } catch (RemoteException e) {
            CommonUtil.logWarn("MapActivity", e.getMessage());
        }
    }
}
