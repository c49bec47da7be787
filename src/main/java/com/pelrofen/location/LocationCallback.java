/*
 * In-process listener that gets either a location result or a numeric error code.
 */
package com.pelrofen.location;

public interface LocationCallback
{
  public void onLocationChanged(ExchangeLocation location);
  
  public void onError(int errorCode);
}
