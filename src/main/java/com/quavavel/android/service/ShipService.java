/*
 * Holds a single lazily created ShipService with the latest server time and a loading flag for
 * vector ship data. Its handler runs on the looper of the thread that first called getInstence,
 * and it hands ship lists to CacheManager.
 */
package com.quavavel.android.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class ShipService {
	private static ShipService instence;
	private long serviceTime;
	public boolean needRequestVectorShip;
	private boolean isLoadingVectorShip=false;
	/**
	 * Clears the loading flag for every message, so a new request may start. Only what 0 is read,
	 * and it expects a list of maps in obj.
	 */
	Handler requestVectorShipHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			isLoadingVectorShip=false;
			switch (msg.what) {
			case 0:
				List<HashMap<String, Object>> shipDataList=(List<HashMap<String, Object>>) msg.obj;
				Log.e("requestVectorShipRunnable","船舶数量"+shipDataList.size());
				CacheManager.updataShipDataArray(shipDataList);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	public long getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(long serviceTime) {
		// Keeps the largest time seen: with 100 stored, a call with 90 is ignored and a call with
		// 120 replaces it.
		if(serviceTime>this.serviceTime){
			this.serviceTime = serviceTime;
		}
		
	}

	private ShipService() {

	}

	public static ShipService getInstence() {
		if (instence == null) {
			instence = new ShipService();
		}
		return instence;
	}
	
	public void initShipService(){
		
	}
	
	public void requestVectorShip(){
		// Only sets the flag; the handler above is what clears it.
		if(!isLoadingVectorShip){
			isLoadingVectorShip=true;
		}
		
	}
}
