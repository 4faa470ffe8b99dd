/*
 * Runs on the main thread to create the wrapped toast if needed, then show it.
 */
package com.tallevio.fonts;

class ToastRunnable implements Runnable {
    final CustomToast toast;

    ToastRunnable(CustomToast toast) {
        super();
        this.toast = toast;
    }

    @Override
    public void run() {
        toast.createToast();
        toast.toast.show();
    }
}
