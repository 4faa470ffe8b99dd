package com.tallevio.user;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.tallevio.RemoteConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * AsyncTaskLoader that prepares a picked image.
 *
 * Prepping an image involves scaling and rotating it when needed and converting it to a JPEG
 * file saved to the cache dir.
 */
public class PhotoPrepareLoader extends AsyncTaskLoader<PreparedImage> {
    private final Uri mSource;
    private final boolean mDeleteSource;

    private PreparedImage mPendingResult;
    private PreparedImage mResult;

    /**
     * Held as a field so cancelLoad can call requestCancelDecode on whichever options the running
     * decode uses; each decode step replaces it before decoding.
     */
    private BitmapFactory.Options mDecodeOptions;

    // status & states
    private boolean mCancelled;
    /**
     * Held weakly so the loader never keeps a listener, such as a screen, from being collected; a
     * cleared reference just stops progress reports.
     */
    private WeakReference<ProgressListener> mListener;
    /**
     * mCurrentStep is where progress stands and mResultStep is the last step expected; their step
     * totals become the progress value and maximum.
     */
    private PrepareStep mCurrentStep;
    private PrepareStep mResultStep;



    /**
     * With deleteSource set, the source file is deleted after a successful save and also when the
     * load fails, is cancelled or its result is discarded.
     */
    public PhotoPrepareLoader(final Context context, final Uri source, final boolean deleteSource) {
        super(context);
        mSource = source;
        mDeleteSource = deleteSource;
    }

    /**
     * Reports the current progress at once, so a listener attached mid-load starts from the right
     * position.
     */
    public void setListener(final ProgressListener listener) {
        mListener = new WeakReference<>(listener);
        notifyProgress();
    }

    public ProgressListener getListener() {
        return mListener != null ? mListener.get() : null;
    }

    @Override
    public PreparedImage loadInBackground() {
        // maxSize is a static field read again on every load, so a changed remote value applies to
        // the next preparation; it drives both the resize check and transformBitmap.
        SelfieImagePicker.maxSize = RemoteConfig.getMaxProfileImageSizePx();
        // A cancel applies to the load it was made for, not to a later one.
        mCancelled = false;
        PreparedImage result = new PreparedImage();
        mPendingResult = result;
        Uri uri = mSource;
        boolean deleteOriginal = mDeleteSource;
        mCurrentStep = null;
        // Start by assuming a plain copy (progress max 4); the checks below raise the expected
        // last step once bounds and orientation are known.
        mResultStep = PrepareStep.COPIED;
        notifyProgress();
        Bitmap bitmap = null;
        try {
            // First, get the image's dimensions.
            // We need to know if we need to resize the image, or if it can just be copied.
            readImageBounds(result, uri);
            // For example, with maxSize 1024 a 3000x2000 photo needs resizing, while an 800x600
            // PNG only needs JPEG encoding.
            final boolean needsResize = result.width > SelfieImagePicker.maxSize
                    || result.height > SelfieImagePicker.maxSize;
            // If the bounds decode fails, outMimeType is null and this throws, which ends in
            // result.error through the general catch.
            final boolean needsJpegEncode = needsResize
                    || !result.mimeType.equalsIgnoreCase("image/jpeg");

            mCurrentStep = PrepareStep.BOUND_DECODE;
            // Resizing runs every step (max 12); encoding alone skips RE_ENCODED_IMAGE (max 7).
            if (needsResize) {
                mResultStep = PrepareStep.SAVED_AFTER_ENCODE;
            } else if (needsJpegEncode) {
                mResultStep = PrepareStep.SAVED_WITHOUT_ENCODE;
            }
            checkCancelled();
            notifyProgress();

            // Check the Exif orientation hint. If the orientation is not right, this is going to
            // tell us how to correct it to be upright
            final int orientation = SelfieImagePicker.getExifRotation(getContext(), uri);
            result.orientation = orientation;
            // Flip orientations count too; only NORMAL and UNDEFINED leave the pixels as they are.
            final boolean needsRotation = orientation != ExifInterface.ORIENTATION_NORMAL
                    && orientation != ExifInterface.ORIENTATION_UNDEFINED;
            final boolean needsTransform = needsJpegEncode || needsRotation;


            mCurrentStep = PrepareStep.EXIF_ORIENTATION;
            // Resizing or rotation needs the matrix pass, so either keeps the maximum at 12.
            if (needsResize || needsRotation) {
                mResultStep = PrepareStep.SAVED_AFTER_ENCODE;
            } else if (needsTransform) {
                mResultStep = PrepareStep.SAVED_WITHOUT_ENCODE;
            }
            checkCancelled();
            notifyProgress();

            // Prepare our destination file on the external cache dir if available,
            // otherwise on the internal one
            File baseDir = getContext().getExternalCacheDir();
            if (baseDir == null) {
                baseDir = getContext().getCacheDir();
            }
            // The name is fixed, so every load writes the same file and a new load overwrites an
            // earlier result.
            File dest = new File(baseDir, "temp_picked_photo.jpg");

            // Set before writing so cleanup after a cancel or failure also deletes a partly
            // written file.
            result.file = dest;

            // Check if we need to do any modifications
            if (!needsResize && !needsRotation && !needsTransform) {
                // needsTransform already covers the other two flags, so this copy happens only for
                // an upright JPEG within maxSize, and its bytes are kept unchanged.
                copyImage(uri, dest);
            } else {
                // Asks for a collection before the decode makes the largest allocation of the
                // load.
                System.gc();

                // First, convert and load the image as a bitmap to modify it
                bitmap = decodeSampled(result, uri);

                mCurrentStep = PrepareStep.ORIGINAL_IMAGE_DECODED;
                checkCancelled();
                notifyProgress();

                // A format change alone skips the matrix pass and goes straight to JPEG
                // compression.
                if (needsResize || needsRotation) {
                    bitmap = transformBitmap(uri, needsResize, orientation, bitmap);
                    mCurrentStep = PrepareStep.RE_ENCODED_IMAGE;
                    checkCancelled();
                    notifyProgress();
                }

                // Then compress this image and save it to the destination file.
                saveJpeg(uri, dest, bitmap);
                // Since we already did the work, we can release the bitmap at this point
                bitmap.recycle();
            }

            Log.i("SAPPImgPick", String.format("[PREPARE-done] Resulting image is %d bytes - %s",
                    dest.length(), uri));

            // Done only once the destination is written; on failure or cancel, deleteTempFiles
            // removes the source instead when mDeleteSource is set.
            if (deleteOriginal) {
                deleteOriginal(uri);
            }
            mCurrentStep = mResultStep;
            // A cancel arriving after the save still marks the result cancelled and deletes the
            // written file.
            checkCancelled();
            notifyProgress();
        } catch (IOException e) {
            result.error = e;
        } catch (PhotoPickException cancel) {
            // Thrown by checkCancelled, so the result is marked cancelled rather than failed.
            result.cancelled = true;
            deleteTempFiles(result);
        } catch (IllegalStateException e) {
            result.error = e;
        } catch (final Exception e) {
            result.error = e;
        } finally {
            // Runs on every path; recycling here covers exceptions thrown between decode and save.
            mPendingResult = null;
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (result.cancelled || result.error != null) {
                deleteTempFiles(result);
            }
            Log.i("SAPPImgPick", String.format("[PREPARE] Completed %s for %s",
                    result.isSuccessful() ? "SUCCESSFUL" : result.wasCancelled() ? "BY CANCEL"
                            : "WITH EXCEPTION", uri));
            if (result.error != null) {
                Log.e("SAPPImgPick", "[PREPARE] Failed with exception", result.error);
            }
        }

        // Failures are returned inside the result, never thrown, so they still reach
        // deliverResult.
        return result;
    }

    /**
     * Goes through setLoadedResult so the result is cached and only delivered while started.
     */
    @Override
    public void deliverResult(PreparedImage data) {
        setLoadedResult(data);
    }

    /**
     * A cancelled load's result is never delivered; its file, and the source when mDeleteSource is
     * set, are deleted.
     */
    @Override
    public void onCanceled(PreparedImage data) {
        // A load cancelled before it began has no result.
        if (data != null) {
            discardResult(data);
        }
    }

    /**
     * Only a Uri whose path names an existing file is deleted, and the return value of delete is
     * ignored; anything else is only logged.
     */
    private void deleteOriginal(final Uri uri) {
        File original = uri.getPath() != null ? new File(uri.getPath()) : null;
        if (original != null && original.exists()) {
            original.delete();
        } else {
            Log.w("SAPPImgPick", String.format("[PREPARE] couldn't delete" +
                    " original Image %s cause %s", uri,
                    original != null?"FILE DO NOT EXIST" : "URI IS NOT A FILE"));
        }
    }



    /**
     * Reads only width, height and MIME type without allocating pixels. If decoding fails these
     * come back as -1, -1 and null.
     */
    private void readImageBounds(final PreparedImage result, final Uri uri) throws IOException {
        // We're going to read the bounds with this sampling options arg
        mDecodeOptions = new BitmapFactory.Options();
        // Stored in the field first so a cancel during this read aborts it too.
        mDecodeOptions.inJustDecodeBounds = true;
        InputStream input = null;
        try {
            input = new BufferedInputStream(getContext().getContentResolver().openInputStream(uri));

            // Make a dummy decode that only reads the image bounds
            BitmapFactory.decodeStream(input, null, mDecodeOptions);
            input.close();
            // Nulled after a normal close so the finally block only closes on the exception path.
            input = null;
        } finally {
            // Close the stream if we're exiting due to an exception
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.w("SAPPImgPick",
                            String.format("[BITMAPENC] (decodeBounds) Couldn't close input stream stream on %s", uri),
                            e);
                }
            }
        }

        result.width = mDecodeOptions.outWidth;
        result.height = mDecodeOptions.outHeight;
        result.mimeType = mDecodeOptions.outMimeType;
    }

    /**
     * Decodes at the scale from calculateInSampleSize; BitmapFactory rounds the sample size down
     * to a power of two, so a size of 4 turns 4000x3000 into 1000x750.
     */
    private Bitmap decodeSampled(final PreparedImage result, final Uri uri)
            throws PhotoPickException, IOException {
        InputStream input;
        Log.i("SAPPImgPick", String.format("[BITMAPENC] Decoding image %dx%d: %s", result.width,
                result.height,
                uri));

        input = null;
        Bitmap bitmap = null;
        // Calculate how much we can reduce the image by when reading after reading bounds.
        // This can (and probably will) greatly reduce the total bytes we actually read and/or
        // allocate for the image data.
        // The net result of this will be a smaller file, less memory used when manipulating
        // images and less potential of running out of memory while doing it
        mDecodeOptions = new BitmapFactory.Options();
        // A fresh options object replaces the bounds one, so cancelLoad targets this decode.
        mDecodeOptions.inSampleSize = SelfieImagePicker
                .calculateInSampleSize(result.width, result.height);

        // Decode the image as a bitmap
        try {
            input = new BufferedInputStream(getContext().getContentResolver().openInputStream(uri));
            bitmap = BitmapFactory.decodeStream(input, null, mDecodeOptions);
            input.close();
            input = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.w("SAPPImgPick",
                            String.format("[BITMAPENC] (decodeImage) Couldn't close input stream stream on %s", uri),
                            e);
                }
            }
        }

        // If the file could not be decoded, fail unless the load was cancelled
        if (bitmap == null) {
            // requestCancelDecode makes the decode return null, so a cancel is reported as
            // cancellation before the null is treated as an error.
            checkCancelled();
            Log.w("SAPPImgPick", String.format("[BITMAPENC] Bitmap decode failed, trying subsampling: %s", uri));
            throw new IllegalStateException("Bitmap couldn't be decoded, OOM?");
        }
        return bitmap;
    }

    /**
     * Scales the longer side to exactly maxSize keeping the aspect ratio, then applies the Exif
     * orientation; the input bitmap is recycled whenever a new one is returned.
     */
    private Bitmap transformBitmap(final Uri uri, final boolean needsResize, final int orientation, Bitmap bitmap) {
        // Get the bitmap dimensions so we can make a matrix later
        final int bitWidth = bitmap.getWidth();
        final int bitHeight = bitmap.getHeight();

        // Prepare destination values. We'll resize in one dimension to keep the aspect ratio.
        int destWidth = bitWidth;
        int destHeight = bitHeight;
        final Matrix matrix = new Matrix();

        // Tell the matrix to resize when we apply it
        if (needsResize) {
            // Example with maxSize 1024: 2000x1500 gives rat 1.333, a 1024x768 destination and
            // scale 0.512 on both axes. Square images take the height branch.
            final float rat = (float) bitWidth / bitHeight;
            if (bitWidth > bitHeight) {
                destWidth = SelfieImagePicker.maxSize;
                // The int cast truncates, so the short side can come out a pixel smaller than the
                // exact ratio.
                destHeight = (int) ((float) destWidth / rat);
            } else {
                destHeight = SelfieImagePicker.maxSize;
                destWidth = (int) ((float) destHeight * rat);
            }
            float sx = (float) destWidth / (float) bitWidth;
            float sy = (float) destHeight / (float) bitHeight;
            matrix.setScale(sx, sy);
        }

        // Rotate image if it needs to be rotated for correcting.
        // The orientation information is usually only stored at the file exif data, so we must
        // apply it through the matrix before re-encoding the bitmap as a jpeg.
        switch (orientation) {
            // post calls apply after the scale. For the 90 degree cases createBitmap sizes the
            // result to the rotated bounds, swapping width and height. Values not listed, such as
            // UNDEFINED, leave only the scale.
            case ExifInterface.ORIENTATION_NORMAL:
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1f, 1f);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180f);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postRotate(180f);
                matrix.postScale(-1f, 1f);
                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90f);
                matrix.postScale(-1f, 1f);
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90f);
                break;

            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(-90f);
                matrix.postScale(-1f, 1f);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(-90f);
                break;
        }

        Log.i("SAPPImgPick",
                String.format("[BITMAPENC] Converting image from %dx%d to %dx%d, " +
                                "rotating it by %d degrees: %s",
                        bitWidth,
                        bitHeight,
                        destWidth,
                        destHeight,
                        orientation,
                        uri));
        // Create a new bitmap with the adjustments we've configured in the matrix.
        Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, bitWidth, bitHeight, matrix, true);
        if (tmp == null) {
            throw new IllegalStateException(String.format("Failed to re-encode %s", uri));
        }

        // createBitmap may return the source instance; only recycle it when a new bitmap was made
        if (tmp != bitmap) {
            bitmap.recycle();
            bitmap = tmp;
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as JPEG at quality 90 and recycles it on every path, so the caller must
     * not draw from it afterwards.
     */
    private void saveJpeg(final Uri source, final File dest, Bitmap bitmap) throws IOException {
        OutputStream out = null;
        try {

            Log.i("SAPPImgPick", String.format("[BITMAPENC] Saving as jpeg to %s (source: %s)", dest, source));
            // Now grab an output stream to the tmp file and use the platform compressor to
            // get our final file
            out = new BufferedOutputStream(new FileOutputStream(dest));

            // compress reports failure by returning false rather than throwing; dest may then hold
            // partial data until cleanup deletes it.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IllegalStateException(String.format("Failed to compress %s", source));
            }
            bitmap.recycle();
            bitmap = null;
            // Flush out the compress results, otherwise we'd have an empty file!
            out.close();
            out = null;

        } finally {
            // Close if we're exiting due to an exception and must clean up, so we don't leak
            // any resources.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w("SAPPImgPick", String.format("[BITMAPENC] Couldn't close output stream " +
                            "on %s", dest), e);
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Copies the source bytes unchanged, so Exif data and JPEG quality stay as they were.
     */
    private void copyImage(final Uri uri, final File dest) throws IOException {
        ReadableByteChannel src = null;
        WritableByteChannel out = null;
        try {
            Log.i("SAPPImgPick", String.format("[BITMAPCOPY] Copying image from %s to %s", uri, dest));
            // First, grab a source to copy
            InputStream inputStream = getContext().getContentResolver()
                    .openInputStream(uri);
            // We know how to copy stuff between file streams efficiently, so check if this
            // is a file input stream before copying
            if (inputStream instanceof FileInputStream) {
                src = ((FileInputStream) inputStream).getChannel();
            } else {
                src = Channels.newChannel(inputStream);
            }

            // Then create an output to where we want to save the file
            out = new FileOutputStream(dest).getChannel();

            // Stays 0 when the source is not a file channel or the file is empty, which selects
            // the buffered loop below.
            long total = 0;
            // If we have a file channel, we will ask that channel for the file size
            if (src instanceof FileChannel) {
                total = ((FileChannel) src).size();
            }

            // If we know that the two ends have file channels, then they'll be able to transfer
            // directly
            if (total > 0 && src instanceof FileChannel && out instanceof FileChannel) {
                ((FileChannel) out).transferFrom(src, 0, total);
            } else {
                // Otherwise, we will buffer much like "common" stream operations
                ByteBuffer buf = ByteBuffer.allocate(0x4000);
                // Reads through a 16384-byte buffer until the source reports end of stream.
                while (src.read(buf) != -1) {
                    buf.flip();
                    // A write may take only part of the buffer, so it repeats until the buffer is
                    // drained.
                    while (buf.hasRemaining()) {
                        out.write(buf);
                    }
                    buf.clear();
                }
            }

            // close the channels since we are done writing
            src.close();
            src = null;
            out.close();
            out = null;
        } finally {
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {
                    Log.w("SAPPImgPick",
                            String.format("[BITMAPENC] (copyImage) Couldn't close input stream on %s", uri),
                            e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w("SAPPImgPick",
                            String.format("[BITMAPENC] Couldn't close output stream on %s", dest),
                            e);
                }
            }
        }
    }

    /**
     * Notifies progress to listener
     */
    private void notifyProgress() {
        // Called from loadInBackground on the worker thread as well as from setListener, so
        // listeners must not touch views directly. Max is -1 before any result step is set; the
        // copy path ends at 4 of 4.
        final ProgressListener progressListener = getListener();
        if (progressListener != null) {
            progressListener.setProgressMax(mResultStep != null ? mResultStep.getTotal() : -1);
            progressListener.setProgress(mCurrentStep != null ? mCurrentStep.getTotal() : 0);
        }
    }

    /**
     * Check if image preparation was cancelled
     */
    private void checkCancelled() throws PhotoPickException {
        // mCancelled is set only by cancelLoad, and cleared when a load starts.
        if (isLoadCancelled()) {
            throw new PhotoPickException();
        }
    }

    /**
     * Deletes the prepared file and, if requested, the source image
     */
    private void deleteTempFiles(final PreparedImage result) {
        // Deletes the shared temp file, and the source too when mDeleteSource is set, whatever the
        // reason for discarding.
        if (result.file != null) {
            result.file.delete();
        }
        if (mDeleteSource) {
            deleteOriginal(mSource);
        }
    }

    /**
     * Sets loaded result
     */
    public void setLoadedResult(final PreparedImage result) {
        // After a reset the result is dropped; while stopped it is cached and delivered by the
        // next onStartLoading.
        if (!isReset()) {
            mResult = result;
            if (isStarted()) {
                super.deliverResult(result);
            }
        }
    }

    /**
     * Delivers an already loaded result and starts loading when needed
     */
    @Override
    protected void onStartLoading() {
        // Redelivers a cached result and only starts a new preparation when none exists or the
        // content changed.
        if (mResult != null) {
            setLoadedResult(mResult);
        }

        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    /**
     * Cancels the pending preparation and stops loading
     */
    @Override
    public void stopLoading() {
        // Stopping cancels any running preparation, not just its delivery.
        cancelLoad();
        super.stopLoading();
    }

    /**
     * Cancels loading image preparation requested
     */
    @Override
    public boolean cancelLoad() {
        // The flag and the decode cancel apply only when the superclass actually cancelled a load.
        boolean wasCancelled = super.cancelLoad();
        if (wasCancelled) {
            // Go ahead and flip the cancel flag, so the `checkCancelled()` method will also allow
            // for a "hard" cancellation when it needs it
            mCancelled = true;
            // If we are currently decoding the bitmap, lets notify the options object
            // we're cancelled. This will cause the pending decode to abort
            if (mDecodeOptions != null) {
                mDecodeOptions.requestCancelDecode();
            }
        }
        return wasCancelled;
    }

    public boolean isLoadCancelled() {
        return mCancelled;
    }

    public void discardResult(final PreparedImage result) {
        deleteTempFiles(result);
    }
}
