/*
 * Receives results from the location service for MapActivity. A location marks locating finished
 * and passes the latitude and longitude to updateLocation. Error codes 3 and 1 mark it finished
 * and post a LocateFailedRunnable to the activity's handler.
 */
package com.pelrofen.notes.activity;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.location.ExchangeLocation;
import com.pelrofen.location.LocationServiceCallbackStub;

class MapLocationCallback extends LocationServiceCallbackStub {
    final MapActivity activity;

    MapLocationCallback(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(final int error) {
        // Any other error code is ignored: locateFinished keeps its value and no toast is shown.
        if (error == 3 || error == 1) {
            activity.locateFinished = true;
            CommonUtil.logInfo("MapActivity", "onGetLocationError");
            activity.handler.post(new LocateFailedRunnable(this));
        }
    }

    @Override
    public void onLocationChanged(final ExchangeLocation location) {
        CommonUtil.logDebug("MapActivity",
                "GetLocation:" + location.latitude + "," + location.longitude);
        activity.locateFinished = true;
        activity.updateLocation(location.latitude, location.longitude);
    }
}
