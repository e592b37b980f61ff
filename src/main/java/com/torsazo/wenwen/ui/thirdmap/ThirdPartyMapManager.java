/*
 * Builds Android intents that hand either route navigation or a single point of interest to one of
 * three external map apps, and reports which of those apps are installed. getInstallMaps yields
 * exactly the package names the two builders accept, so its result is the natural source for their
 * mapPackageName argument; any other name makes them throw ThirdPartyMapException. Coordinates
 * arrive as strings in Baidu's coordinate system: the Baidu branches pass them through untouched,
 * while the other apps receive points first converted to GCJ by GeoUtil. Each builder also maps a
 * Chinese travel-mode word to the target app's own mode code.
 */
package com.torsazo.wenwen.ui.thirdmap;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.torsazo.streaming.location.GeoPoint;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.util.GeoUtil;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class ThirdPartyMapManager {

  private static final String TAG = ThirdPartyMapManager.class.getSimpleName(); 
  
  /**
   * mapPackageName and mode are dereferenced by equals, so both must be non-null; a mode other
   * than 驾车, 步行 or 公交 is passed to the target app unchanged. URISyntaxException can only come from
   * Intent.getIntent in the Baidu branch.
   */
  public static Intent getThirdPartyMapNaviIntent(
      String startLat,
      String startLng,
      String startAddress,
      String endAddress,
      String endLat,
      String endLng,
      String mapPackageName, 
      String mode, 
      String startCity,
      String endCity
      ) throws ThirdPartyMapException, URISyntaxException {
    Intent intent;
    
    // Both points are converted before the package check, so the conversion runs even for Baidu,
    // whose branch then uses the raw strings instead.
    GeoPoint stratGeoPoint = GeoPoint.parseFromString(startLat, startLng);
    stratGeoPoint = GeoUtil.convertBaiduToGCJ(stratGeoPoint);
    GeoPoint endGeoPoint = GeoPoint.parseFromString(endLat, endLng);
    endGeoPoint = GeoUtil.convertBaiduToGCJ(endGeoPoint);
    if (mapPackageName.equals("com.baidu.BaiduMap")) { //百度地图
      // Baidu Map takes the original Baidu coordinates
      if (mode.equals("驾车")) {
        mode = "driving";
      } else if (mode.equals("步行")) {
        mode = "walking";
      }else if (mode.equals("公交")) {
        mode = "transit";
      }
      // Transit sends a single region (startCity), while driving, walking and any unrecognised
      // mode fall into the else branch, which sends separate origin and destination regions.
      if (mode.equals("transit")) {
        
        // Intent.getIntent parses the intent: URI form, where the part after #Intent; sets the
        // bdapp scheme and the Baidu package, so only that app can receive it; the destination is
        // given by encoded address text, not coordinates.
        intent =
        Intent.getIntent("intent://map/direction?" +
        "origin=latlng:" + startLat + ","
          + startLng + "|name:" + Uri.encode(startAddress) +
         "&destination=" + Uri.encode(endAddress) +
        "&mode=" + mode + "&region="+ startCity + 
        "&referer=Torsazo|出门问问#Intent;" +
        "scheme=bdapp;package=com.baidu.BaiduMap;end");
        
      }
      else {
        intent =
        Intent.getIntent("intent://map/direction?" +
        "origin=latlng:" + startLat + ","
          + startLng + "|name:" + Uri.encode(startAddress) +
         "&destination=" + Uri.encode(endAddress) +
        "&mode=" + mode + "&origin_region="+ startCity + 
        "&destination_region=" + endCity +
        "&referer=Torsazo|出门问问#Intent;" +
        "scheme=bdapp;package=com.baidu.BaiduMap;end");
        }
    } else if (mapPackageName.equals("com.autonavi.minimap")) { // 高德地图
      // Worked example: 驾车 becomes "2" and is sent below as t=2.
      if (mode.equals("驾车")) {
        mode = "2";
      } else if (mode.equals("步行")) {
        mode = "4";
      }else if (mode.equals("公交")) {
        mode = "1";
      }
      // Uses the GCJ-converted points and the URI-encoded names; the mode code travels in the t
      // parameter.
      intent =
          new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("androidamap://route?"
          + "sourceApplication=出门问问&" +
           "slat=" + stratGeoPoint.getLat()
              + "&slon=" + stratGeoPoint.getLng() +
              "&sname=" + Uri.encode(startAddress)
              + "&dlat=" + endGeoPoint.getLat()
              + "&dlon=" + endGeoPoint.getLng()
              + "&dname=" + Uri.encode(endAddress)
              + "&dev=0&m=2&t="
              + mode + "&showType=1"));
      intent.addCategory("android.intent.category.DEFAULT");
      // Pinning the package means the androidamap view intent resolves only to that app, never to
      // a chooser.
      intent.setPackage("com.autonavi.minimap");
    } else if (mapPackageName.equals("com.google.android.apps.maps")) { // 谷歌地图
      
      LogUtil.d("DEBUG", startAddress);
      // Google's dirflg codes: 驾车→d, 步行→w, 公交→r.
      if (mode.equals("驾车")) {
        mode = "d";
      } else if (mode.equals("步行")) {
        mode = "w";
      }else if (mode.equals("公交")) {
        mode = "r";
      }
      
      // The route is described only by address text; the converted coordinates are not used in
      // this branch.
      intent =
      new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?"
          + "f=d" +
          "&source=s_d" +
          "&saddr=" + startAddress + 
          "&daddr=" + endAddress + 
          "&dirflg=" + mode +
        "&hl=zh"));
      intent.addFlags(0);
      // An explicit component targets the maps activity directly instead of letting the http URL
      // open a browser.
      intent.setClassName("com.google.android.apps.maps",
          "com.google.android.maps.MapsActivity");
    } else
      throw new ThirdPartyMapException("No third party map install");
    return intent;
  }

  
  /**
   * Same contract as the navigation builder: lat/lng are Baidu-system strings, mapPackageName must
   * be non-null, and unsupported packages throw ThirdPartyMapException.
   */
  public static Intent getThirdPartyMapPOIIntent(String centerAddress,
      String mapPackageName, String lat, String lng, String name) throws ThirdPartyMapException, URISyntaxException {
    LogUtil.d("DEBUG", centerAddress);
    Intent intent;
    GeoPoint geoPoint = GeoPoint.parseFromString(lat, lng);
    geoPoint = GeoUtil.convertBaiduToGCJ(geoPoint);
    if (mapPackageName.equals("com.baidu.BaiduMap")) { //百度地图
      // The Baidu marker takes the raw Baidu coordinates, with the encoded name as the title and
      // the encoded address as the content text.
      String uri = "intent://map/marker?location=" + lat + ","
          + lng +
          "&title=" + Uri.encode(name) +
          "&content=" + Uri.encode(centerAddress) +
          "&src=Torsazo|chumenwenwen#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
      LogUtil.d(TAG, uri);
      
      intent =
          Intent.getIntent(uri); 
    } else if (mapPackageName.equals("com.autonavi.minimap")) { // 高德地图
      intent =
          new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("androidamap://viewMap?" +
              "sourceApplication=出门问问&" +
              "poiname=" + name
          + "&lat=" +geoPoint.getLat() 
          + "&lon=" + geoPoint.getLng()
          + "&dev=0"));
      intent.addCategory("android.intent.category.DEFAULT");
      intent.setPackage("com.autonavi.minimap");
    } else if (mapPackageName.equals("com.google.android.apps.maps")) { // 谷歌地图
      intent =
          new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?"
              + "hl=zh&mrt=loc" +
              "&q=" +
              name + "@" + geoPoint.getLat() + "," +
              geoPoint.getLng()));
      intent.addFlags(0);
      intent.setClassName("com.google.android.apps.maps",
          "com.google.android.maps.MapsActivity");
    } else
      throw new ThirdPartyMapException("No third party map install");
    return intent;
  }
  
  /**
   * Needs WenwenApplication.AppContext to be set before use; flags 0 asks the package manager for
   * no extra package details.
   */
  private static boolean isInstallByread(String packageName) {
      // A package counts as installed when the package manager knows it (another app's data
      // directory cannot be seen from here on current Android, so it always looked absent).
      try {
          WenwenApplication.AppContext.getPackageManager().getPackageInfo(packageName, 0);
          return true;
      } catch (PackageManager.NameNotFoundException e) {
          return false;
      }
  }
  
  /**
   * Results keep a fixed order (Baidu, Amap, Google) and the list is empty when none of the three
   * is installed.
   */
  public static ArrayList<String> getInstallMaps() {
    ArrayList<String> mapList = new ArrayList<String>();
    if (isInstallByread("com.baidu.BaiduMap")) {
      mapList.add("com.baidu.BaiduMap");
    }
    if (isInstallByread("com.autonavi.minimap")) {
      mapList.add("com.autonavi.minimap");
    }
    if (isInstallByread("com.google.android.apps.maps")) {
      mapList.add("com.google.android.apps.maps");
    }
    return mapList;
  }

}
