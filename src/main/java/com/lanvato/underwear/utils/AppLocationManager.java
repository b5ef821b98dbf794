/*
 * Wraps a Baidu LocationClient that, once started, reports a high-accuracy gcj02 fix every 180000
 * ms to the inner listener. The constructor registers the listener and sets the options, so
 * startLocation can be called straight away. startLocation starts the client only when the network
 * check passes, and it stores the refresh flag that the listener later passes on. A GPS or network
 * fix is stored in the friends logic, uploaded, and posted as message 12292 with the LocationBean
 * under "data" and the flag under "isRefresh". Any other result type posts 12293, and a null
 * result restarts location.
 */
package com.lanvato.underwear.utils;

import android.content.Context;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lanvato.core.message.MessageCenter;
import com.lanvato.underwear.App;
import com.lanvato.underwear.model.system.LocationBean;
import com.lanvato.underwear.ui.app.utils.NetworkUtils;
import com.renritor.platform.utils.Logger;

public class AppLocationManager {
	private static final String TAG = AppLocationManager.class.getSimpleName();
	/**
	 * Set by startLocation or setRefresh and read when the listener builds the 12292 message, so
	 * the message carries the value at callback time.
	 */
	private boolean isRefresh = false;// 是否刷新列表
	public LocationClient mLocationClient = null;
	public MyLocationListener mMyLocationListener = null;
	private Context context;

	public AppLocationManager(Context context) {
		this.context = context;
		mLocationClient = new LocationClient(context);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		initLocation();
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	/**
	 * With no network nothing happens: the client is not started and the stored flag keeps its old
	 * value.
	 */
	public void startLocation(boolean isRefresh) {
		if (NetworkUtils.checkNetwork(context)) {
			this.isRefresh = isRefresh;
			mLocationClient.start();
			Logger.i(TAG, String.format("获取地理坐标，是否刷新列表(%s)", isRefresh));
		}
	}

	public void stopLocation() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果坐标类型为gcj02
		option.setScanSpan(180000);// 设置发起定位请求的间隔时间为180000ms
		option.setIsNeedAddress(false);// 返回的定位结果不包含地址信息
		option.setProdName("funcode");
		mLocationClient.setLocOption(option);
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (null == location) {
				// A null result starts location again with the current flag, which goes through
				// the network check once more.
				startLocation(isRefresh);
			} else if (location.getLocType() != BDLocation.TypeGpsLocation
					&& location.getLocType() != BDLocation.TypeNetWorkLocation) {
				// No fix could be had: the main screen tells the user (12293).
				MessageCenter.getInstance().sendEmptyMesage(12293);
			} else {
				Logger.i(TAG, String.format("获取坐标返回，errCode(%s),lati(%s),Longi(%s)", location.getLocType(), location.getLatitude(), location.getLongitude()));
				LocationBean locBean = new LocationBean();
				locBean.setLatitude(location.getLatitude());
				locBean.setLongitude(location.getLongitude());
				App.getInstance().getLogicManager().getFriendsLogic().setLocationBean(locBean);
				App.getInstance().getLogicManager().getNetLogic().upLoadLocationRequest(locBean);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", locBean);
				bundle.putBoolean("isRefresh", isRefresh);
				MessageCenter.getInstance().sendMessage(12292, bundle);
			}
		}

	}

}
