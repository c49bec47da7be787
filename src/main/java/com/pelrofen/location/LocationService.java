/*
 * Bound service that gives clients a binder, keeps their remote callbacks, and shares one
 * LocationFinder whose results go out through callbackBroadcaster to every registered client.
 */
package com.pelrofen.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;

public class LocationService extends Service
{
  private final IBinder binder=new LocationServiceBinder(this,this);
  
  final RemoteCallbackList<ILocationServiceCallback> callbacks=new RemoteCallbackList<ILocationServiceCallback>();
  
  final LocationCallback callbackBroadcaster=new CallbackBroadcaster(this);
  
  /**
   * Null until the first startLocate call through the binder.
   */
  LocationFinder locationFinder;
  
  @Override
  public IBinder onBind(Intent intent)
  {
    return binder;
  }
}
