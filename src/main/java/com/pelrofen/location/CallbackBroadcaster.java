/*
 * Forwards results from the location finder to every remote client in the service's callback list.
 * Each method opens a broadcast, calls each client in turn, then closes it. A RemoteException from
 * one client is printed and the loop goes on to the next client.
 */
package com.pelrofen.location;

import android.os.RemoteException;

class CallbackBroadcaster implements LocationCallback
{
  final LocationService service;
  
  CallbackBroadcaster(LocationService service)
  {
    this.service=service;
  }
  
  public void onError(int errorCode)
  {
    // beginBroadcast must be paired with the finishBroadcast below, and the count it returns is
    // the upper bound for getBroadcastItem indices.
    final int size=service.callbacks.beginBroadcast();
    for(int index=0;index<size;index++)
    {
      try
      {
        ILocationServiceCallback locationServiceCallback
          =service.callbacks.getBroadcastItem(index);
        if(locationServiceCallback!=null)
          locationServiceCallback.onError(errorCode);
      }
      catch(RemoteException e)
      {
        e.printStackTrace();
      }
      
    }
    service.callbacks.finishBroadcast();
  }

  public void onLocationChanged(ExchangeLocation location)
  {
    final int size=service.callbacks.beginBroadcast();
    for(int index=0;index<size;index++)
    {
      try
      {
        ILocationServiceCallback locationServiceCallback
          =service.callbacks.getBroadcastItem(index);
        if(locationServiceCallback!=null)
          locationServiceCallback.onLocationChanged(location);
      }
      catch(RemoteException e)
      {
        e.printStackTrace();
      }
      
    }
    service.callbacks.finishBroadcast();
  }
}
