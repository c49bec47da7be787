package com.pelrofen.location;

import android.os.IInterface;
import android.os.RemoteException;

/** The location service's interface, as the bound client holds it. */
public interface LocationService2 extends IInterface
{
  /**
   * A registered callback hears onLocationChanged and onError.
   */
  public void registerCallback(ILocationServiceCallback callback) throws RemoteException;

  public void unregisterCallback(ILocationServiceCallback callback) throws RemoteException;

  public void startLocate() throws RemoteException;
}
