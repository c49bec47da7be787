/*
 * Creator behind ExchangeLocation.CREATOR: it rebuilds instances through the parcel constructor
 * and allocates typed arrays for the platform.
 */
package com.pelrofen.location;

import android.os.Parcel;
import android.os.Parcelable;

class ExchangeLocationCreator implements Parcelable.Creator<ExchangeLocation>
{

	public ExchangeLocationCreator()
	{
		super();
	}

	public ExchangeLocation createFromParcel(Parcel source)
	{
		return parseParcel(source);
	}

	public ExchangeLocation parseParcel(Parcel source)
	{
		ExchangeLocation exchangeLocation=new ExchangeLocation(source);
		return exchangeLocation;
	}
	
	public ExchangeLocation[] newArray(int size)
	{
		return newArrayOf(size);
	}
	
	public ExchangeLocation[] newArrayOf(int size)
	{
		return new ExchangeLocation[size];
	}
	
}
