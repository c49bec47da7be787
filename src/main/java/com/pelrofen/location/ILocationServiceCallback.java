/*
 * Binder interface for clients that receive a location or an error code from the service; either
 * call can fail with RemoteException.
 */
package com.pelrofen.location;

import android.os.IInterface;
import android.os.RemoteException;

public interface ILocationServiceCallback extends IInterface
{
  public void onLocationChanged(ExchangeLocation location) throws RemoteException;
  
  public void onError(int errorCode) throws RemoteException;
}
