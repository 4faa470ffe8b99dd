package com.tallevio.mission;

/**
 * Carries the flag and marker so the map call can be posted and run later: map.b when the flag is
 * true, map.a otherwise.
 */
class MissionMarkerRunnable implements Runnable {
	
	final MissionActivity activity;
	final boolean flag; 
	final com.google.android.gms.maps.a_2 marker;
	
	MissionMarkerRunnable(MissionActivity activity, boolean visible, com.google.android.gms.maps.a_2 marker) {
		this.activity = activity;
		this.flag = visible;
		this.marker = marker;
	}  
	
	@Override
	public void run() {
		if (flag) {
			activity.map.b(marker);
		} else {
			activity.map.a(marker);
		}
	}
}
