/*
 * Keeps one process-wide Baidu location client and turns its fixes into Location objects for
 * registered Callbacks. startLocationUpdate arms a 15-second timeout task, starts the client and
 * asks for an online or offline fix. bdLocationListener hands the result to notifyLocationDone,
 * which stores it in currentlocation, persists it to SharedPreferences, stops the client and posts
 * the result to the queued callbacks. A timeout, a failed network check and a completed fix each
 * end in executeCallback, which empties the shared callback list, so a callback has to be added
 * again for each request. locationStatus tracks the latest outcome and is saved alongside the
 * address.
 */
package com.torsazo.wenwen.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torsazo.streaming.location.GeoPoint;
import com.torsazo.streaming.location.Location;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.exception.NetworkException;
import com.torsazo.wenwen.core.util.GeoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*********************************
 * 
 * 定位管理类：使用的百度定位
 * 
 **********************************/
public class BaiduLocationManager {

	private static final String TAG = "BaiduLocationManager";
	private static final String SHARED_PREFERENCE_NAME = "BaiduLocationManager";
	/**
	 * Coordinate system requested from the SDK; fixes are therefore tagged GCJ, and
	 * getBaiduLastUpdateLocation converts them on demand.
	 */
	private static final String COOR_TYPE = "gcj02";
	/**
	 * Static, so queued callbacks outlive destoryInstance and carry over to a new instance.
	 */
	private static final List<Callback> callbacks = new ArrayList<Callback>();
	/**
	 * Milliseconds a request may stay REFRESHING before the timer task fails it: 1000*15 = 15000,
	 * i.e. 15 seconds.
	 */
	private static final int DEFAULT_TIMEOUT = 1000*15;

	/**
	 * Created in the constructor, so callbacks are posted to the looper of the thread that built
	 * the singleton.
	 */
	private Handler handler;
	private Context context;
	private LocationClient locationClient;
	private LocationStatus locationStatus;
	private Location currentlocation;
	private static BaiduLocationManager baiduLocationManager = null;
	/**
	 * Single background timer shared by all timeout tasks; currentTimerTask is the one kept armed.
	 */
	private Timer timer = new Timer();
	private TimerTask currentTimerTask;
	private LocationManager locationManager;
	
	//当系统定位服务发生改变的时候，才会重新去通知百度重新定位
	private LocationListener locationListener = new LocationListener() {

		public void onStatusChanged(String provider, int status, Bundle extracts) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onLocationChanged(android.location.Location location) {
			// Each system fix restarts the Baidu request, which also re-arms its timeout.
			startLocationUpdate();
		}
	};

	private BaiduLocationManager(Context context) {
		this.handler = new Handler();
		this.context = context;
		// load runs before initLocationClient because the latter starts a request at once, and
		// notifyLocationDone reads currentlocation as the previous fix.
		load();
		initLocationClient(context);
	}

	public static synchronized void initializeInstance(Context context) {
		if (baiduLocationManager == null) {
			LogUtil.i(TAG, "initialize BaiduLocationManager");
			baiduLocationManager = new BaiduLocationManager(context);
		}
	}

	public static synchronized void destoryInstance() {
		LogUtil.i(TAG, "destory baiduLocationManager");
		if (baiduLocationManager != null) {
			// Stops the SDK client before dropping the reference; the static callback list is left
			// as it is.
			baiduLocationManager.stopLocationUpdate();
			baiduLocationManager = null;
		}
	}

	/**
	 * The null check is outside the lock; initializeInstance repeats it under synchronization, so
	 * only one instance is built.
	 */
	public static BaiduLocationManager getInstance() {
		if (baiduLocationManager == null) {
			initializeInstance(WenwenApplication.AppContext);
		}
		return baiduLocationManager;
	}

	private void initLocationClient(Context context) {
		// The listener is registered before the options are set and the first request is made, so
		// it is in place for the first result.
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(bdLocationListener);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		setLcationOption();
		startLocationUpdate();
	}

	/**
	 * Queues callback for the next result and then starts a request; addCallBack drops an equal
	 * earlier callback first.
	 */
	public void startLocationUpdate(Callback callback) {
		addCallBack(callback);
		startLocationUpdate();
	}
	
	/**
	 * 通过系统定位服务来监听位置
	 */
	public void startToListenLocation() {
		// Prefers GPS when it is enabled and otherwise uses the network provider; a minimum time
		// and distance of 0 deliver every fix, and each one triggers startLocationUpdate through
		// locationListener.
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			LogUtil.i(TAG,"start to listen location update gps");
		}else {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			LogUtil.i(TAG,"start to listen location update network");
		}
	}
	
	public void stopToListenLocation() {
		locationManager.removeUpdates(locationListener);
		LogUtil.i(TAG,"stop to listen location update");
	}

	public void startLocationUpdate() {
		// Without a connection it fails at once: every queued callback gets a FAIL result carrying
		// a NetworkException, status becomes FAIL, and the SDK is not called.
		if (NetworkManager.getInstance().isNetworkConnected()) {
			// Cancelling and purging the previous timeout keeps a stale task from failing a newer
			// request.
			if (currentTimerTask != null) {
				currentTimerTask.cancel();
				timer.purge();
			}
			
			currentTimerTask = new TimerTask() {
				@Override
				public void run() {
					LogUtil.d(TAG, "baidu location schedule task");
					// Runs on the Timer thread after 15 s and acts only if no result arrived
					// meanwhile, since notifyLocationDone moves the status off REFRESHING.
					if(locationStatus==LocationStatus.REFRESHING) {
						stopLocationUpdate();
						
						Exception exception = new NetworkException("time out");
						CallbackResult callbackResult = new CallbackResult(CallbackResult.Status.FAIL, exception, null);
						executeCallback(callbackResult);
						
						//set status to timeout
						setStatusTimeout();
					}
				}
			};
			
			timer.schedule(currentTimerTask, DEFAULT_TIMEOUT);

			if (locationClient == null) {
				initLocationClient(context);
			}

			if (!locationClient.isStarted()) {
				locationClient.start();
			}

			// An online request is used when GPS or the network provider is enabled; with both
			// off, only the SDK's offline lookup is tried.
			if (isLocationAccessOpen()) {
				LogUtil.d(TAG, "use online request location");
				locationClient.requestLocation();
			} else {
				LogUtil.d(TAG, "use offline request location");
				locationClient.requestOfflineLocation();
			}

			// Status is set after the request is issued; the timeout task looks for this value.
			setStatusRefreshing();
		} else {
			Exception exception = new NetworkException("not network available");
			CallbackResult callbackResult = new CallbackResult(CallbackResult.Status.FAIL, exception, null);
			executeCallback(callbackResult);
			setStatusFail();
		}
	}
	
	/**
	 * Posts to handler, so callbacks run on that looper's thread rather than the Timer or SDK
	 * thread. Walking from the end and removing each entry before calling it means every queued
	 * callback fires once, newest first, and the list ends empty; an exception from one callback
	 * is logged and the rest still run.
	 */
	private void executeCallback(final CallbackResult callbackResult){
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (int i = callbacks.size() - 1; i >= 0; i--) {
					Callback callback = callbacks.get(i);
					callbacks.remove(i);
					try {
						callback.execute(callbackResult);
					} catch (Exception e) {
						LogUtil.e(TAG, "call back method: " + e.getMessage(), e);
					}
				}
			}
		});
	}

	public void stopLocationUpdate() {
		LogUtil.d(TAG, "stopLocationUpdate");
		// Called after every result and on timeout, so the 5000 ms scan span set in
		// setLcationOption does not keep running between requests.
		locationClient.stop();
	}

	private BDLocationListener bdLocationListener = new BDLocationListener() {

		@Override
		public void onReceivePoi(BDLocation bdLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation bDLocation) {
			notifyLocationDone(bDLocation);
		}
	};

	/**
	 * Builds a GCJ Location from the SDK result, replacing null strings via
	 * StringUtil.notNullString and fixing the country. If the result is available it replaces
	 * currentlocation and is saved; otherwise status becomes FAIL and currentlocation is kept. The
	 * callback result carries tempLocation even on failure, so receivers should check the status
	 * first.
	 */
	private void notifyLocationDone(BDLocation bDLocation) {
		CallbackResult.Status status;
		Location tempLocation = new Location();
		Location oldLocation;
		if (bDLocation != null) {
			LogUtil.i(TAG, "update address: " + bDLocation.getAddrStr() + " time: " + bDLocation.getTime() + " error code: "
					+ bDLocation.getLocType());
			tempLocation.setType(Location.Type.GCJ);
			tempLocation.setCountry("中国");
			tempLocation.setProvince(StringUtil.notNullString(bDLocation.getProvince()));
			tempLocation.setCity(StringUtil.notNullString(bDLocation.getCity()));
			tempLocation.setSublocality(StringUtil.notNullString(bDLocation.getDistrict()));
			tempLocation.setStreet(StringUtil.notNullString(bDLocation.getStreet()));
			tempLocation.setStreetNumber(StringUtil.notNullString(bDLocation.getStreetNumber()));
			tempLocation.setGeoPoint(GeoPoint.parseFromDouble(bDLocation.getLatitude(), bDLocation.getLongitude()));
			tempLocation.setDesc(StringUtil.notNullString(bDLocation.getAddrStr()));
			if (tempLocation.isAvailable()){
				boolean flag=false;
				oldLocation = currentlocation;
				if (oldLocation.isAvailable()) {
					// The refresh event fires only when both the old and the new fix are available
					// and GeoUtil.calculateDistance returns more than 200; for example, 350
					// triggers it and 150 does not.
					if(GeoUtil.calculateDistance(tempLocation.getGeoPoint(), oldLocation.getGeoPoint())>200){
						flag=true;
					}
				}
				currentlocation = tempLocation;
				save();
				if(flag){
					//trigger event
					Event baiduEvent = new Event(Event.EventID.SUBSCRIPTION_NEED_REFRESH);
					EventParam baiduArgs = new EventParam(this, null);
					EventCenter.triggerEvent(baiduEvent, baiduArgs);
				}
				status = CallbackResult.Status.SUCCESS;
				setStatusSuccess();
			} else {
				status = CallbackResult.Status.FAIL;
				setStatusFail();
			}
		} else {
			status = CallbackResult.Status.FAIL;
			setStatusFail();
		}
		// Stops the client whatever the outcome, so another fix needs another startLocationUpdate
		// call.
		stopLocationUpdate();
		LogUtil.i(TAG, "Address: " + currentlocation.getFormAddress());
		CallbackResult result = new CallbackResult(status, tempLocation, null);
		executeCallback(result);
	}

	/* 加载本地数据 */
	private void load() {
		// Restores the last fix; when nothing is saved, the default address string is parsed by
		// Location.fromFormAddress and status defaults to SUCCESS. A stored status that is not an
		// enum name makes valueOf throw IllegalArgumentException.
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
		String tempAddress = sharedPreferences.getString("address", ",,,,,,0,0");
		currentlocation = Location.fromFormAddress(tempAddress);
		String tempDesc = sharedPreferences.getString("desc", "");
		currentlocation.setDesc(tempDesc);
		locationStatus = LocationStatus.valueOf(sharedPreferences.getString("status", LocationStatus.SUCCESS.toString()));
	}

	/* 保存数据到本地 */
	private void save() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// address, desc and status are written in one edit, and commit finishes the write before
		// save returns.
		editor = editor.putString("address", currentlocation.getFormAddress());
		editor = editor.putString("desc", currentlocation.getDesc());
		editor.putString("status", locationStatus.toString()).commit();
	}

	public Location getLastUpdateLocation() {
		return currentlocation;
	}
	
	public Location getBaiduLastUpdateLocation() {
		// Rebuilds a separate Location from the form address, so converting the point to Baidu
		// coordinates leaves currentlocation in GCJ.
		Location baiduLocation = Location.fromFormAddress(currentlocation.getFormAddress());
		baiduLocation.setDesc(currentlocation.getDesc());
		GeoPoint point = currentlocation.getGeoPoint();
		baiduLocation.setGeoPoint(GeoUtil.convertGCJToBaidu(point));
		baiduLocation.setType(Location.Type.BAIDU);
		return baiduLocation;
	}

	public enum LocationStatus {
		REFRESHING, SUCCESS, FAIL, TIMEOUT
	}

	private void setStatusRefreshing() {
		LogUtil.d(TAG, "set status refreshing");
		locationStatus = LocationStatus.REFRESHING;
	}

	private void setStatusSuccess() {
		LogUtil.d(TAG, "set status success");
		locationStatus = LocationStatus.SUCCESS;
	}

	private void setStatusFail() {
		LogUtil.d(TAG, "set status fail");
		locationStatus = LocationStatus.FAIL;
	}

	private void setStatusTimeout() {
		LogUtil.d(TAG, "set status timeout");
		locationStatus = LocationStatus.TIMEOUT;
	}

	public LocationStatus getLocationStatus() {
		return locationStatus;
	}

	public void addCallBack(Callback callback) {
		// Callback.equals compares the method name and the receiver class, so registering another
		// instance of the same class with the same method replaces the earlier entry and moves it
		// to the end.
		callbacks.remove(callback);
		callbacks.add(callback);
		LogUtil.d(TAG, "addCallBack:" + callbacks.toString());
	}

	public void removeCallBack(Callback callback) {
		callbacks.remove(callback);
		LogUtil.d(TAG, "removeCallBack:" + callbacks.toString());
	}
	
	private boolean isLocationAccessOpen() {
		boolean isGPSOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkOpen = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return isGPSOpen || isNetworkOpen;
	}

	private void setLcationOption() {
		// Requests GPS, full address data, GCJ coordinates, no cached fix and a 5000 ms scan span.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType(COOR_TYPE);
		option.disableCache(true);
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
	}
}
