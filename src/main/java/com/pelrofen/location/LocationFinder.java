/*
 * Finds the device position by combining a platform location provider with network lookups from
 * cell towers and Wi-Fi access points, and reports a location or an error code to a
 * LocationCallback. startLocating either replays a result under two minutes old or posts message 2
 * to a private background handler thread, where handleMessage does all further work. Message 2
 * reads the last known fix and requests provider updates when a provider is available, then runs
 * the cell/Wi-Fi fallback. LocationUpdateListener posts 1 on a fix or 4 when the provider is
 * disabled, and 3 is a 30-second timeout. lastLocation holds the best result so far.
 */
package com.pelrofen.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.pelrofen.net.HttpConnectionFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationFinder implements Handler.Callback
{
  private Context context;
  /**
   * Package-visible so LocationUpdateListener can remove itself from updates.
   */
  LocationManager locationManager;
  /**
   * On each fix this listener updates lastGpsLocation and posts message 1 back to this finder.
   */
  private LocationListener locationListener=new LocationUpdateListener(this);
  
  private TelephonyManager telephonyManager;
  private WifiManager wifiManager;
  
  private String baseUrl="https://maps.googleapis.com/maps/api/geocode/json?latlng=";
  
  private String urlSuffix="&output=json&oe=utf8&sensor=false&language=";
  
  /**
   * Best result so far, shared with LocationUpdateListener, which posts the cell/Wi-Fi lookup only
   * while this is null; startLocating replays it if it is no older than two minutes.
   */
  ExchangeLocation lastLocation;
  
  /**
   * Reported only when lastLocation is null: 1 after message 2 or 4, 2 after message 1, 3 after
   * the timeout message.
   */
  private int errorCode;
 
  //最近一次的GPS位置
  Location lastGpsLocation;
  
  /**
   * May stay null, in which case notifyResult reports nothing.
   */
  private LocationCallback callback;

  
  public void setCallback(LocationCallback callback)
  {
    this.callback=callback;
  }

  public LocationFinder(Context context)
  {
    super();
    this.context=context;
    locationManager=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    
  }
  
  /**
   * Null until initHandler runs and again after stopLocating; a new thread is made on the next
   * start.
   */
  Handler handler;
  //初始化定位的Handler,在后台处理只能放在这里处理,因为requestLocationUpdata方法
  //onLocationChanged等方法如果不放在包括Looper.prepare的线程，调用会出错
  private void initHandler()
  {
    if(handler==null)
    {
      // Provider updates are also delivered on this thread's looper, because
      // requestLocationUpdates is given handler.getLooper().
      HandlerThread handlerThread=new HandlerThread("LOCATION_GET", 10);
      handlerThread.start();
      handler=new Handler(handlerThread.getLooper(),this);
    }
  }
   
  //选择高精度、低耗电且已打开的定位供应者
  public String getBestProvider() 
  {
    Criteria criteria=new Criteria();
    criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置为最大精度
    criteria.setAltitudeRequired(false);
    criteria.setBearingRequired(false);
    criteria.setCostAllowed(false);
    criteria.setPowerRequirement(Criteria.POWER_LOW);
    // enabledOnly is true, so only enabled providers qualify; null when none fits, which skips the
    // provider part of message 2.
    return this.locationManager.getBestProvider(criteria,true);
  }
  
 
  //根据wifi mac地址确定粗略位置
  public ExchangeLocation getWifiLocation()
  {
    System.out.println("start get location by wifi");
    ExchangeLocation location=null;

    if(wifiManager==null)
      wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    
    if(wifiManager==null)
      return null;
    
    // Uses the results of the latest scan; no new scan is started here.
    List<ScanResult> list=wifiManager.getScanResults();
    //扫描到的ap
    //获取信号强度最强的BSSID,SSID
    int level=-10000;
    String bssid="";
    String ssid="";
    
    if(list!=null&&list.size()>0)
    {
      // Keeps the entry with the highest level, and the earlier one on a tie; for levels -70, -55,
      // -55 the second entry is chosen.
      for(int i=0;i<list.size();i++)
      {
        ScanResult scanResult
          =list.get(i);
        
        if (scanResult.level>level)
        {
            level = scanResult.level;
            bssid=scanResult.BSSID;
            ssid=scanResult.SSID;
        }
      }
    }
    
    // An empty or null scan list, or a best entry with a blank BSSID or SSID, gives null so the
    // caller can try another source.
    if(TextUtils.isEmpty(bssid)||TextUtils.isEmpty(ssid))
      return null;
    
    //信号强度最好的ap
    JSONObject ap=new JSONObject();
    try
    {
      ap.put("mac_address",bssid);
      ap.put("ssid", ssid);
    }
    catch(JSONException e)
    {
      e.printStackTrace();
    }
    
    //requeset body
    JSONArray aps= new JSONArray();
    aps.put(ap);
    
    // The request body carries a single access point, the strongest one.
    JSONObject requestJson=buildRequestJson("wifi_towers", aps);
    
    location=requestLocation(requestJson, ExchangeLocation.TYPE_WIFI);
    
    return location;
  }
  
  //cell地址，不会在主线程中调用
  public ExchangeLocation getCellLocation()
  {
    System.out.println("start get location by tel");
    ExchangeLocation location=null;

    //获取移动国家码和移动网络码
    if(telephonyManager==null)
      telephonyManager=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // The operator string holds the country code in its first three characters followed by the
    // network code, e.g. "12345" splits into "123" and "45".
    String operator = telephonyManager.getNetworkOperator();
    int type = telephonyManager.getNetworkType();
    
    //请求数据
    int cid=-1;
    int lac=-1;
    String mcc=null;
    String mnc=null;
    String radiotype=null;
  
    
    if (operator!=null)
    {
      CellLocation cellLocation = telephonyManager.getCellLocation();
      if (cellLocation instanceof GsmCellLocation)
      {
        //gsm
        if (type != TelephonyManager.NETWORK_TYPE_GPRS)
        {
          try {
            mcc = operator.substring(0, 3);
            mnc = operator.substring(3);
          } catch (Exception e) {
            // A too-short operator string makes substring throw; the codes stay unset and the
            // lookup is skipped.
            mnc=null;
          }
        }
        
        GsmCellLocation gsmCellLocation=(GsmCellLocation)cellLocation;
        cid = gsmCellLocation.getCid();
        lac = gsmCellLocation.getLac();
        radiotype="gsm";
      }
      if (cellLocation instanceof CdmaCellLocation)
      {
        //cdma
        CdmaCellLocation cdmaCellLocation=(CdmaCellLocation)cellLocation; 
        try {
          mcc=operator.substring(0, 3);
          // For CDMA the system id is sent as the network code, and a failure here leaves the
          // codes unset.
          mnc=cdmaCellLocation.getSystemId()+"";
        } catch (Exception e) {
        }
        radiotype="cdma";
        // The base station id and network id fill the cell_id and location_area_code fields.
        cid = cdmaCellLocation.getBaseStationId(); 
        lac = cdmaCellLocation.getNetworkId();
      }
      
      
      
      // Both codes are required; otherwise no request is made and the method returns null.
      if (!TextUtils.isEmpty(mcc)&&!TextUtils.isEmpty(mnc))
      {
        //cell towers
        JSONObject cell = new JSONObject();
        try
        {
          cell.put("cell_id", cid);
          cell.put("location_area_code",lac);
          cell.put("mobile_country_code",mcc);
          cell.put("mobile_network_code",mnc);
          cell.put("radio_type",radiotype);
          // Also sends the device's default locale, as a string, in the serving cell entry.
          cell.put("address_language",Locale.getDefault().toString());
        }
        catch(JSONException e)
        {
        }
        
        //request body
        JSONArray cells=new JSONArray();
        cells.put(cell);
        
        // Neighbouring cells reuse the serving cell's country and network codes. The platform
        // gives null when it has no neighbour list.
        List<NeighboringCellInfo> infos =telephonyManager.getNeighboringCellInfo();
        if(infos!=null)
        for(NeighboringCellInfo neighboringCellInfo:infos)
        {
          JSONObject otherCell = new JSONObject();
          try
          {
            otherCell.put("cell_id", neighboringCellInfo.getCid());
            otherCell.put("location_area_code",neighboringCellInfo.getLac());
            otherCell.put("mobile_country_code",mcc);
            otherCell.put("mobile_network_code",mnc);
          }
          catch(JSONException e)
          {
          }
          
          cells.put(otherCell);
        }
        
        // The serving cell comes first in the array, followed by any neighbours.
        JSONObject requestJson=buildRequestJson("cell_towers", cells);
        
        location=requestLocation(requestJson, ExchangeLocation.TYPE_CELL);
      }
    }
    return location;
  }

  //构造定位请求的json
  private JSONObject buildRequestJson(String type,JSONArray bodys)
  {
    // Wraps the array under the key given by type, next to fixed version and host fields.
    JSONObject requestJson = new JSONObject();
    try
    {
      requestJson.put("version", "1.1.0");
      requestJson.put("host", "maps.google.com");
      requestJson.put(type,bodys);
    }
    catch(JSONException e)
    {
    }
    return requestJson;
  }
  
  //从google server取回的ExchangeLocation没有地址信息
  private ExchangeLocation requestLocation(JSONObject requestJson,int locationType)
  {
    System.out.println("start requestLocation");
    ExchangeLocation location=null;
    BasicHttpParams paras=new BasicHttpParams();
    //timeout
    HttpConnectionParams.setConnectionTimeout(paras,10000);
    HttpClient client=new DefaultHttpClient(paras);
    HttpPost post=new HttpPost(HttpConnectionFactory.address("https://www.google.com/loc/json"));
    try
    {
      StringEntity entity=new StringEntity(requestJson.toString());
      post.setEntity(entity);
    }
    catch (UnsupportedEncodingException e1)
    {
      e1.printStackTrace();
    }
    try
    {
      HttpResponse response=client.execute(post);
      HttpEntity returnEntity=response.getEntity();
      InputStream inStream = returnEntity.getContent();
      BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
      StringBuffer strBuffer = new StringBuffer();
      String line = null;
      // Reads to end of stream, joining lines without newlines, which the JSON parser does not
      // need.
      do
      {
        line=reader.readLine();
        if(line==null)
        {
          break;
        }
        strBuffer.append(line);
      }while(true);
      
      location = parseLocation(strBuffer.toString(),locationType);
    }
    catch(ClientProtocolException e)
    {
      e.printStackTrace();
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    }
    
    return location;
  }
 
  //暂不解析地址,总是返回null
  private String getAddress(double latitude,double longitude)
  {
    String address=null;
    
    return address;
  }
  
  
  /**
   * Every result built here is tagged TYPE_GPS, whichever provider produced the fix.
   */
  private ExchangeLocation createLocation(double latitude,double longitude,double accuracy)
  {
    //获取地址信息
    String address=getAddress(latitude,longitude);
    
    ExchangeLocation exchangeLocation=new ExchangeLocation(latitude, longitude,
        (float)accuracy,address,ExchangeLocation.TYPE_GPS);
    
    return exchangeLocation;
  }
  
  /**
   * Expects a top-level "location" object with latitude, longitude and accuracy; a missing key
   * throws JSONException, which is printed and yields null.
   */
  private ExchangeLocation parseLocation(String str,int locationType)
  {
    System.out.println("start getLocationFromJSONStr");
    ExchangeLocation location=null;
    
    try
    {
      JSONObject jsonObject=new JSONObject(str);
      jsonObject = jsonObject.getJSONObject("location");
      
      double latitude=jsonObject.getDouble("latitude");
      double longitude=jsonObject.getDouble("longitude");
      double accuracy=jsonObject.getDouble("accuracy");
      
      String address=getAddress(latitude,longitude);
      
      location = new ExchangeLocation(latitude, longitude,(float)accuracy,address,locationType);
    }
    catch(JSONException e)
    {
      e.printStackTrace();
    }
    
    return location;
  }
  
  /** Determines whether one ExchangeLocation reading is better than the current ExchangeLocation fix
    * @param location  The new ExchangeLocation that you want to evaluate
    * @param currentBestLocation  The current ExchangeLocation fix, to which you want to compare the new one
    */
  protected boolean isBetterExchangeLocation(ExchangeLocation location, ExchangeLocation currentBestLocation)
  {
      if (currentBestLocation == null) 
      {
          // A new location is always better than no location
          return true;
      }
      else if (location==null)
      {
        return false;
      }
      else if(location.type<currentBestLocation.type)
      {
        //类型低的一定要好于高的
        return true;
      }

      // Check whether the new location fix is newer or older
      long timeDelta = location.time - currentBestLocation.time;
      boolean isSignificantlyNewer = timeDelta > 120*1000;
      boolean isSignificantlyOlder = timeDelta < -120*1000;
      boolean isNewer = timeDelta > 0;

      // If it's been more than two minutes since the current location, use the new location
      // because the user has likely moved
      if (isSignificantlyNewer) 
      {
          return true;
      // If the new location is more than two minutes older, it must be worse
      } 
      else if (isSignificantlyOlder) 
      {
          return false;
      }

      // Check whether the new location fix is more or less accurate
      int accuracyChange = (int) (location.accuracy - currentBestLocation.accuracy);
      boolean isLessAccurate = accuracyChange > 0;
      boolean isFaintlyAccurate = accuracyChange < 0;
      boolean isSignificantlyLessAccurate = accuracyChange > 200;

      // Determine if the new location comes from the same kind of source as the old one
      boolean isFromSameProvider = location.type==currentBestLocation.type;

      // Determine location quality using a combination of timeliness and accuracy
      if(isFaintlyAccurate) 
      {
          return true;
      } 
      else if (isNewer && !isLessAccurate) 
      {
          return true;
      } 
      else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) 
      {
          return true;
      }
      return false;

  }
  
  /** Determines whether one Location reading is better than the current Location fix
    * @param location  The new Location that you want to evaluate
    * @param currentBestLocation  The current Location fix, to which you want to compare the new one
    */
  protected boolean isBetterLocation(Location location, Location currentBestLocation)
  {
      if (currentBestLocation == null) 
      {
          // A new location is always better than no location
          return true;
      }

      // Check whether the new location fix is newer or older
      long timeDelta = location.getTime() - currentBestLocation.getTime();
      boolean isSignificantlyNewer = timeDelta > 120*1000;
      boolean isSignificantlyOlder = timeDelta < -120*1000;
      boolean isNewer = timeDelta > 0;

      // If it's been more than two minutes since the current location, use the new location
      // because the user has likely moved
      if (isSignificantlyNewer) 
      {
          return true;
      // If the new location is more than two minutes older, it must be worse
      } 
      else if (isSignificantlyOlder) 
      {
          return false;
      }

      // Check whether the new location fix is more or less accurate
      int accuracyChange = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
      boolean isLessAccurate = accuracyChange > 0;
      boolean isFaintlyAccurate = accuracyChange < 0;
      boolean isSignificantlyLessAccurate = accuracyChange > 200;

      // Determine if the new location comes from the same provider as the old one
      boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

      // Determine location quality using a combination of timeliness and accuracy
      if(isFaintlyAccurate) 
      {
          return true;
      } 
      else if (isNewer && !isLessAccurate) 
      {
          return true;
      } 
      else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) 
      {
          return true;
      }
      return false;

  }

  /** Checks whether two providers are the same */
  private boolean isSameProvider(String provider1, String provider2) 
  {
      // Two null providers count as the same provider.
      if (provider1 == null) 
      {
        return provider2 == null;
      }
      return provider1.equals(provider2);
  }
  
  /**
   * A result at most 120000 ms old is reported again at once on the caller's thread with no new
   * work; one at 120001 ms starts a new run.
   */
  public void startLocating()
  {
    long time=System.currentTimeMillis();
    if(lastLocation!=null&&time-lastLocation.time<=60*2*1000)
    {
      notifyResult();
      return;
    }
    
    // Otherwise the work is queued on the background thread and this call returns at once.
    initHandler();
    handler.sendEmptyMessage(2);

  }
  
  public void stopLocating()
  {
    // Quitting the looper also drops pending messages, including the timeout.
    locationManager.removeUpdates(locationListener);
    
    if(handler!=null)
    {
      handler.getLooper().quit();
      handler=null;
    }
    
  }

  
  @Override
  public boolean handleMessage(Message msg)
  {
    switch(msg.what)
    {
    //开始定位
    case 2:
      // No provider skips straight to the network fallback.
      String bestProvider=getBestProvider();
      if(bestProvider!=null)
      {
        //超时
        handler.sendEmptyMessageDelayed(3, 30*1000);
        
        Location location=locationManager.getLastKnownLocation(bestProvider);
        // lastLocation is set from the last known fix only when a callback exists, and that fix is
        // reported at once.
        if(location!=null && callback!=null)
        {
          lastLocation=new ExchangeLocation(location.getLatitude(),location.getLongitude(), location.getAccuracy(), null, ExchangeLocation.TYPE_LAST_KNOWN);
          System.out.println("last location is not null,provider:"+bestProvider);
          callback.onLocationChanged(lastLocation);
        }
        
        // Clears any earlier registration before registering again, with updates delivered on this
        // handler's looper.
        locationManager.removeUpdates(locationListener);
        locationManager.requestLocationUpdates(bestProvider, 0, 0, locationListener, handler.getLooper());
        System.out.println("start get location by "+bestProvider);
      }
      // Runs synchronously even after the provider branch, so one run can report several times:
      // the last known fix, this result, then again on message 1 or 3.
      fallbackLocate();
      if(lastLocation==null)
      {
        errorCode=1;
      }
      
      notifyResult();
      break;
    case 4: 
      //cell
      lastLocation= getCellLocation();
      if(lastLocation ==null)
        lastLocation=getWifiLocation();
      
      if(lastLocation==null)
        errorCode=1;
      
      notifyResult();
      break;
    case 1:
      if(lastGpsLocation!=null)
      {
        // The provider fix is converted and kept only if it beats the current result.
        ExchangeLocation exchangeLocation=createLocation(lastGpsLocation.getLatitude(),
            lastGpsLocation.getLongitude(),lastGpsLocation.getAccuracy());
        
        if(isBetterExchangeLocation(exchangeLocation,lastLocation))
          lastLocation=exchangeLocation;
      }
      if(lastLocation==null)
        errorCode=2;
      
      notifyResult();
      break;
    case 3:
      locationManager.removeUpdates(locationListener);
      if(lastLocation==null)
        errorCode=3;
      
      notifyResult();
      break;
    }
    // Every message counts as handled, including unknown codes.
    return true;
  }

  /**
   * errorCode is sent only when no location exists, so a stale code stays hidden once a location
   * is found.
   */
  private void notifyResult()
  {
    System.out.println("onRequestLocationEnd,location is null?"+(lastLocation==null));
    if(callback!=null)
    {
      if(lastLocation!=null)
      {
        callback.onLocationChanged(lastLocation);
      }
      else
      {
        callback.onError(errorCode);
      }
    }
  }
  
  
  private void fallbackLocate()
  {
    // Without a non-Bluetooth network no lookup is made, and lastLocation stays as it was.
    if(!isNetworkAvailable(context))
      return;
    
    //如果信号定位的位置比上次的GPS位置还准，以信号定位为准
    ExchangeLocation exchangeLocation=getCellLocation();
    if(exchangeLocation!=null)
    {
      if(isBetterExchangeLocation(exchangeLocation,lastLocation))
        lastLocation=exchangeLocation;
    }
      
      
    // Wi-Fi is asked only when neither the last known fix nor the cell lookup gave a result.
    if(lastLocation==null)
      lastLocation=getWifiLocation();
 
  }
  
  /**
   * 判断网络是否连接，蓝牙网络不算
   * @param context Context
   * @return boolean
   */
  public static boolean isNetworkAvailable(Context context) {
      ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // Null when there is no active network, which gives false.
      NetworkInfo networkInfo = manager.getActiveNetworkInfo();
      if (networkInfo != null && networkInfo.isConnected()) {
          return networkInfo.getType() != ConnectivityManager.TYPE_BLUETOOTH;
      }
      return false;
  }

 
}
