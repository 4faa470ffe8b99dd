package com.tallevio.mission;

/**
 * Same behaviour as MissionMarkerRunnable: keeps the flag and camera update and makes the matching
 * call when run.
 */
class MissionMarkerUpdateRunnable implements Runnable {
	
	final MissionActivity activity;
	final boolean animate; 
	final com.google.android.gms.maps.CameraUpdate update;
	
	MissionMarkerUpdateRunnable(MissionActivity activity, boolean animate, com.google.android.gms.maps.CameraUpdate update) {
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
