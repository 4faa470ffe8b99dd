package com.tallevio.mission;

/**
 * Carries the flag and marker so the map call can be posted and run later: animateCamera when the
 * flag is true, moveCamera otherwise.
 */
class MissionMarkerRunnable implements Runnable {
	
	final MissionActivity activity;
	final boolean flag; 
	final com.google.android.gms.maps.CameraUpdate marker;
	
	MissionMarkerRunnable(MissionActivity activity, boolean visible, com.google.android.gms.maps.CameraUpdate marker) {
		this.activity = activity;
		this.flag = visible;
		this.marker = marker;
	}  
	
	@Override
	public void run() {
		if (flag) {
			activity.map.animateCamera(marker);
		} else {
			activity.map.moveCamera(marker);
		}
	}
}
