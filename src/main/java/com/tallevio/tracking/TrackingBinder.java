/*
 * Binder returned from the service's onBind; a local client calls getService on it to reach the
 * running service directly.
 */
package com.tallevio.tracking;

import android.os.Binder;

public class TrackingBinder extends Binder {

    final TrackingUserPlayService service;

    public TrackingBinder(TrackingUserPlayService userPlayService) {
        super();
        this.service = userPlayService;
    }

    public TrackingUserPlayService getService() {
        return service;
    }
}
