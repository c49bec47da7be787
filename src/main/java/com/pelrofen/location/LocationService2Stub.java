package com.pelrofen.location;

import android.os.Binder;
import android.os.IBinder;

/** In-process binder of the location service; clients cast it to LocationService2. */
public abstract class LocationService2Stub extends Binder implements LocationService2
{
  /**
   * The stub is its own binder, so a local client gets this very object.
   */
  public IBinder asBinder()
  {
    return this;
  }
}
