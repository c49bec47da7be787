/*
 * Parcelable location value sent across the service boundary: coordinates, accuracy, a timestamp,
 * an optional address and a source type code. The parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so the two must change together.
 */
package com.pelrofen.location;

import android.os.Parcel;
import android.os.Parcelable;

public class ExchangeLocation implements Parcelable
{
	public double latitude; 
	public double longitude;
	/**
	 * Radius-style accuracy; LocationFinder treats a smaller value as a more precise fix.
	 */
	public float accuracy;
	
	//时间
	public long time;
	public String address;
	
	//1,GPS;2-cell地址/位置;3-wifi位置;4-上次的位置
	public int type;
	
	//1,GPS
	public static int TYPE_GPS=1;
	
	//2-cell地址/位置
	public static int TYPE_CELL=2;
	
	//3-wifi位置
	public static int TYPE_WIFI=3;
	
	//4-上次的位置
	public static int TYPE_LAST_KNOWN=4;
	
	
	public ExchangeLocation(double latitude,double longitude,float accuracy,String address,int type)
	{
		super();
		this.latitude=latitude;
		this.longitude=longitude;
		this.accuracy=accuracy;
		this.address=address;
		// The timestamp is taken when this object is built, not from the underlying fix, and
		// LocationFinder compares these times.
		this.time=System.currentTimeMillis();
		this.type=type;
	}
 
	public ExchangeLocation(Parcel in)
	{
		latitude = in.readDouble();
		longitude = in.readDouble();
		accuracy = in.readFloat();
		address=in.readString();
		time = in.readLong();
		type=in.readInt();
	}
	

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest,int flags)
	{
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeFloat(accuracy);
		// A null address arrives on the receiving side as an empty string rather than null.
		dest.writeString(address == null ? "" : address);
		dest.writeLong(time);
		dest.writeInt(type);
	}
	
	/**
	 * Required by the parcel framework to rebuild instances on the receiving side.
	 */
	public static final Parcelable.Creator<ExchangeLocation> CREATOR=new ExchangeLocationCreator();
}
