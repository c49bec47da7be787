/*
 * Receiving side of the callback interface: a client subclasses it, and onTransact unpacks
 * incoming transactions into onLocationChanged or onError. asInterface returns the local object
 * when the binder lives in the same process, otherwise it wraps the binder in
 * LocationServiceCallbackProxy. The descriptor and transaction codes must match what the sending
 * side writes.
 */
package com.pelrofen.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LocationServiceCallbackStub extends Binder implements ILocationServiceCallback
{
  private static final String DESCRIPTOR="com.pelrofen.location.ILocationServiceCallback";
  
  static final int TRANSACTION_onLocationChanged=1;
  static final int TRANSACTION_onError=2;
  
  public LocationServiceCallbackStub()
  {
    this.attachInterface(this, DESCRIPTOR);
  }
  
  public static ILocationServiceCallback asInterface(IBinder obj)
  {
    if((obj==null))
    {
        return null;
    }
    IInterface iin=(IInterface)obj.queryLocalInterface(DESCRIPTOR);
    if(((iin!=null)&&(iin instanceof ILocationServiceCallback)))
    {
        return ((ILocationServiceCallback)iin);
    }
    return new LocationServiceCallbackProxy(obj);
  }
  
  public IBinder asBinder()
  {
      return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
  {
    switch (code)
    {
    
    case TRANSACTION_onLocationChanged:
    {
        // Checks the interface token written by the caller and throws if it does not match
        // DESCRIPTOR.
        data.enforceInterface(DESCRIPTOR);
        ExchangeLocation location;
        // A leading 0 marks a null location; any other value is followed by the fields the
        // ExchangeLocation creator reads.
        if ((0!=data.readInt()))
        {
            location= ExchangeLocation.CREATOR.createFromParcel(data);
        }
        else
        {
          location=null;
        }
        this.onLocationChanged(location);
        reply.writeNoException();
        return true;
    }
    
    case TRANSACTION_onError:
    {
      data.enforceInterface(DESCRIPTOR);
      int errorCode=data.readInt();
      this.onError(errorCode);
      reply.writeNoException();
      return true;
    }
    
    // Answers the platform's descriptor query with this interface's name.
    case IBinder.INTERFACE_TRANSACTION:
    {
        reply.writeString(DESCRIPTOR);
        return true;
    }
    }
    
    // Any other code is left to the base Binder handling.
    return super.onTransact(code, data, reply, flags);
  }
  
}
