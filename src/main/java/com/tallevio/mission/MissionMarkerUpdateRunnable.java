package com.tallevio.mission;

/**
 * Same behaviour as MissionMarkerRunnable: keeps the flag and marker and makes the matching map
 * call when run.
 */
class MissionMarkerUpdateRunnable implements Runnable {
	
	final MissionActivity activity;
	final boolean flag; 
	final com.google.android.gms.maps.CameraUpdate marker;
	
	MissionMarkerUpdateRunnable(MissionActivity activity, boolean visible, com.google.android.gms.maps.CameraUpdate marker) {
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
