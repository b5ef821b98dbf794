/*
 * Listens to the platform LocationManager's network provider, registering for updates every 180000
 * ms as soon as an instance is constructed. Each fix with non-zero coordinates is stored in the
 * friends logic and uploaded through the net logic. Provider on and off changes are posted as
 * message 12291 with true or false, while status changes are only logged. isLocationEnable checks
 * the GPS provider, but getLocation reads the last known network-provider fix, so the two can
 * disagree.
 */
package com.lanvato.underwear.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.lanvato.core.message.MessageCenter;
import com.lanvato.underwear.App;
import com.lanvato.underwear.model.system.LocationBean;
import com.renritor.platform.utils.Logger;

/**
 * @Description:地理位置
 */
public class LocationUtils {

	private static final String TAG = LocationUtils.class.getSimpleName();

	private LocationManager locationManager;
	private Context context;

	private LocationListener locationListener = new LocationListener() {
		/**
		 * Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		 *status：Provider的状态
		 *extras：Provider的可选包，用于提供一些额外的信息
		 */

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
				//GPS状态为可见时
				case LocationProvider.AVAILABLE:
					Logger.i(TAG, String.format("当前%s状态为可见状态", provider));
					break;
				//GPS状态为服务区外时
				case LocationProvider.OUT_OF_SERVICE:
					Logger.i(TAG, String.format("当前%s状态为服务区外状态", provider));
					break;
				//GPS状态为暂停服务时
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					Logger.i(TAG, String.format("当前%s状态为暂停服务状态", provider));
					break;
			}
		}

		/**
		 * 本方法在Provider被用户打开时触发
		 *provider：设备打开的locator provider名称
		 */
		@Override
		public void onProviderEnabled(String provider) {
			Logger.i(TAG, String.format("定位以打开（%s）", provider));
			// The last known fix is only logged here; it is not stored or uploaded.
			Location location = locationManager.getLastKnownLocation(provider);
			//发送打开Location的消息
			MessageCenter.getInstance().sendMessage(12291, true);
			if (location != null) {
				Logger.i(TAG, String.format("定位系统开启，获得坐标：lat(%s),longit(%s)", location.getLatitude(), location.getLongitude()));
			}
		}

		/**
		 * 本方法在Provider定位关闭时触发
		 *provider：设备关闭的locator provider名称
		 */
		@Override
		public void onProviderDisabled(String provider) {
			Logger.i(TAG, String.format("定位被关闭（%s）", provider));
			//发送关闭Location的消息
			MessageCenter.getInstance().sendMessage(12291, false);
		}

		/**
		 * location：更新后的位置信息
		 */
		@Override
		public void onLocationChanged(Location location) {
			if (null != location) {
				double lat = location.getLatitude();
				double longit = location.getLongitude();
				Logger.i(TAG, String.format("地理位置发生变化：lat(%s),longit(%s)", lat, longit));
				// A fix with either coordinate exactly 0.0 is skipped, so a real point on the
				// equator or the prime meridian is dropped too.
				if (lat != 0.0 && longit != 0.0) {
					LocationBean locBean = new LocationBean();
					locBean.setLatitude(lat);
					locBean.setLongitude(longit);
					App.getInstance().getLogicManager().getFriendsLogic().setLocationBean(locBean);
					App.getInstance().getLogicManager().getNetLogic().upLoadLocationRequest(locBean);
				}
			}

		}
	};

	public LocationUtils(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Registration happens in the constructor, so listening begins as soon as an instance
		// exists; the 0 means no minimum distance between updates.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 180000, 0, locationListener);//3 * 60 * 1000
	}

	/**
	 * location  是否有效
	 */
	public boolean isLocationEnable() {
		// Checks the GPS provider only, although updates are requested from the network provider.
		boolean enable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return enable;
	}

	/**
	 * 获得当前经纬度
	 */
	public LocationBean getLocation() {
		// With no last known fix, a bean with unset coordinates is returned rather than null.
		LocationBean loctionBean = new LocationBean();
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (null != location) {
			loctionBean.setLatitude(location.getLatitude());
			loctionBean.setLongitude(location.getLongitude());
		}

		return loctionBean;
	}

}
