/*
 * Platform listener for LocationFinder. A new fix is kept in lastGpsLocation if it beats the
 * stored one, updates stop after the first fix, and message 1 makes the finder report. If the
 * provider is disabled and nothing has been found yet, message 4 starts a cell and Wi-Fi lookup.
 */
package com.pelrofen.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationUpdateListener implements LocationListener
{
  final LocationFinder locationFinder;
  
  LocationUpdateListener(LocationFinder locationFinder)
  {
    this.locationFinder=locationFinder;
  }
  
  @Override
  public void onStatusChanged(String provider, int status, Bundle extras)
  {
    
  }
  
  @Override
  public void onProviderEnabled(String provider)
  {
  }
  
  @Override
  public void onProviderDisabled(String provider)
  { 
    //没有打开GPS,立即从指纹开始搜索
    locationFinder.locationManager.removeUpdates(this); 
    if(locationFinder.lastLocation==null)
      locationFinder.handler.sendEmptyMessage(4);
  }

  @Override
  public void onLocationChanged(Location location) 
  {
    if(locationFinder.isBetterLocation(location, locationFinder.lastGpsLocation))
      locationFinder.lastGpsLocation=location;
    
    // Only one fix is taken per run; updates are removed right after it.
    locationFinder.locationManager.removeUpdates(this);
    
    locationFinder.handler.sendEmptyMessage(1);
  }

  
}
