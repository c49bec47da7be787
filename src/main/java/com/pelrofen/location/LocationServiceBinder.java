/*
 * Binder handed to clients. It registers and unregisters their callbacks on the service and starts
 * locating. Once the last callback is removed, it stops the finder and then the service.
 */
package com.pelrofen.location;

import java.lang.ref.WeakReference;

class LocationServiceBinder extends LocationService2Stub
{
  final LocationService service;
  
  WeakReference<LocationService> weakService;

  /**
   * LocationService passes itself for both arguments, so the strong and the weak reference point
   * at the same service.
   */
  public LocationServiceBinder(LocationService service,LocationService service2)
  {
    this.service=service;
    this.weakService=new WeakReference<LocationService>(service2);
  }

  @Override
  public void registerCallback(ILocationServiceCallback callback) 
  {
    if(callback!=null)
      weakService.get().callbacks.register(callback);
  }

  @Override
  public void unregisterCallback(ILocationServiceCallback callback) 
  {
    if(callback!=null)
    {
      weakService.get().callbacks.unregister(callback);
      // The count is read directly, without opening a broadcast.
      final int size=service.callbacks.getRegisteredCallbackCount();
      System.out.println("unregisterLocationCallback,size:"+size);
      
      //没有回调了就停止定位并结束服务
      if(size<1)
      {
        // With no callbacks left, provider updates and the finder's thread are stopped before
        // stopSelf.
        if(service.locationFinder!=null) 
          service.locationFinder.stopLocating();
        
        service.stopSelf();
      }
      
    }
  }

  @Override
  public void startLocate() 
  {
    System.out.println("startGetLocation:"+service.locationFinder);
    // The finder is created once per service and wired to the broadcaster, so each result reaches
    // every registered client.
    if(service.locationFinder==null)
    {
      service.locationFinder=new LocationFinder(service);
      service.locationFinder.setCallback(service.callbackBroadcaster);
    }
    service.locationFinder.startLocating();
  }
}
