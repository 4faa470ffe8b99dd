/*
 * Outcome of preparing an image: output file, size, orientation, type, and error or cancel.
 */
package com.tallevio.user;

import java.io.File;

public class PreparedImage {
    public File file;
    public int width;
    public int height;
    public int orientation;
    public String mimeType;
    public Exception error;
    public boolean cancelled;

    /**
     * Also requires the file to still exist on disk.
     */
    public boolean isSuccessful() {
        return file != null && file.exists() && !cancelled && error == null;
    }

    public boolean wasCancelled() {
        return cancelled;
    }
}
