/*
 * Packs callback calls into parcels and sends them through the remote binder. Each method writes
 * its arguments into a body parcel. send then writes the interface token, appends the body, runs
 * the transaction by code and rethrows any exception the other side wrote into the reply.
 */
package com.pelrofen.location;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Sending side of the callback interface, for a callback living in another process. */
class LocationServiceCallbackProxy implements ILocationServiceCallback
{
  private static final String DESCRIPTOR="com.pelrofen.location.ILocationServiceCallback";

  private final IBinder remote;

  LocationServiceCallbackProxy(IBinder remote)
  {
    this.remote=remote;
  }

  public IBinder asBinder()
  {
    return remote;
  }

  public void onLocationChanged(ExchangeLocation location) throws RemoteException
  {
    Parcel data=Parcel.obtain();
    // A leading 1 or 0 tells the receiver whether a location follows, so null crosses as a lone 0.
    if(location!=null)
    {
      data.writeInt(1);
      location.writeToParcel(data,0);
    }
    else
    {
      data.writeInt(0);
    }
    send(LocationServiceCallbackStub.TRANSACTION_onLocationChanged,data);
  }

  public void onError(int errorCode) throws RemoteException
  {
    Parcel data=Parcel.obtain();
    data.writeInt(errorCode);
    send(LocationServiceCallbackStub.TRANSACTION_onError,data);
  }

  private void send(int code,Parcel body) throws RemoteException
  {
    Parcel data=Parcel.obtain();
    Parcel reply=Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.appendFrom(body,0,body.dataSize());
      remote.transact(code,data,reply,0);
      reply.readException();
    }
    finally
    {
      // All three parcels go back to the pool even when the transaction throws.
      body.recycle();
      data.recycle();
      reply.recycle();
    }
  }
}
