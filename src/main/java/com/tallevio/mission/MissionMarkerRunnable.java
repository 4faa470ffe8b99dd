package com.tallevio.mission;

/**
 * Carries the flag and camera update so the map call can be posted and run later: animateCamera
 * when animate is true, moveCamera otherwise.
 */
class MissionMarkerRunnable implements Runnable {
	
	final MissionActivity activity;
	final boolean animate; 
	final com.google.android.gms.maps.CameraUpdate update;
	
	MissionMarkerRunnable(MissionActivity activity, boolean animate, com.google.android.gms.maps.CameraUpdate update) {
		this.activity = activity;
		this.animate = animate;
		this.update = update;
	}  
	
	@Override
	public void run() {
		if (animate) {
			activity.map.animateCamera(update);
		} else {
			activity.map.moveCamera(update);
		}
	}
}
