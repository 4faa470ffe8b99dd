/*
 * Lets the user get a profile photo from the camera or the gallery and helps prepare the chosen
 * image. showSourceChooser builds a capture Intent aimed at a fresh file Uri and a gallery pick
 * Intent, and checks which of them an installed activity can handle. It then returns a chooser
 * dialog, sends the only usable Intent straight to the listener, or returns an error dialog. For
 * the result, getDataUri and resolveCameraUri find the image Uri, getExifRotation its orientation,
 * and calculateInSampleSize a power-of-two downscale factor.
 */
package com.tallevio.user;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alertdialogpro.AlertDialogPro;
import com.tallevio.RemoteConfig;
import com.tallevio.android.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelfieImagePicker {

    /**
     * Read once from RemoteConfig when the class is initialised; a later change to the remote
     * value is not seen unless this field is reassigned.
     */
    static int maxSize = RemoteConfig.getMaxProfileImageSizePx();

    /**
     * Returns a dialog that is created but not shown, or null when only one source was usable and
     * the listener was already called; the caller must show a non-null result itself.
     */
    public static final AlertDialogPro showSourceChooser(final Context context,
            final PickerResultListener resultListener) {
        final Uri imageUri;
        final Intent captureIntent;
        final Intent pickIntent;
        final boolean hasCamera;
        final boolean hasPick;
        final AlertDialogPro dialog;

        imageUri = createImageUri(context);
        captureIntent = createCaptureIntent(context, imageUri);
        pickIntent = createPickIntent(context);
        hasCamera = captureIntent.resolveActivity(context.getPackageManager()) != null;
        hasPick = pickIntent.resolveActivity(context.getPackageManager()) != null;

        if (hasCamera && hasPick) { // we can either pick or capture, show a dialog for the user to choose

            final View dialogView;
            final View takePhotoButton;
            final View pickGalleryButton;

            dialogView = LayoutInflater.from(context).inflate(
                    R.layout.dialog_selfie_source, null, false);
            takePhotoButton = dialogView.findViewById(R.id.dialog_take_photo);
            pickGalleryButton = dialogView.findViewById(R.id.dialog_pick_gallery);

            takePhotoButton.setOnClickListener(
                    new TakePhotoClickListener(resultListener, captureIntent, imageUri));
            pickGalleryButton.setOnClickListener(
                    new GalleryClickListener(resultListener, pickIntent));

            // The source buttons only forward their Intent and do not close this dialog. Any later
            // close still reaches onPickCancelled through the dismiss listener, and a cancel goes
            // through the cancel listener as well.
            dialog = new AlertDialogPro.Builder(context).setView(dialogView)
                    .setCancelable(true)
                    .setIcon(android.R.drawable.ic_menu_camera)
                    .setOnCancelListener(new DialogCancelListener(resultListener))
                    .setOnDismissListener(new DialogDismissListener(resultListener))
                    .create();

        } else if (hasPick) { // pick only, send the activity off immediately
            dialog = null;

            // notify result listener
            resultListener.onIntentResult(pickIntent);

        } else if (hasCamera) { // capture only, send the activity off immediately
            // Camera only: the listener receives imageUri with the Intent, and that Uri is null if
            // createImageUri failed.
            dialog = null;

            // notify result listener
            resultListener.onIntentResultWithUri(captureIntent, imageUri);

        } else { // can't pick or capture - show a dialog saying so

            final View errorView;
            final TextView errorTitle;
            final TextView errorMessage;
            final View dialogOk;

            errorView = LayoutInflater.from(context).inflate(R.layout.dialog_text_ok, null, false);
            errorTitle = (TextView) errorView.findViewById(R.id.dialog_title);
            errorMessage = (TextView) errorView.findViewById(R.id.dialog_message);
            dialogOk = errorView.findViewById(R.id.dialog_ok);

            errorTitle.setText(R.string.dialogNoPhotoDeviceUnsupportedTitle);
            errorMessage.setText(R.string.dialogNoPhotoDeviceUnsupportedMessage);
            dialog = new AlertDialogPro.Builder(context)
                    .setView(errorView)
                    .setIcon(android.R.drawable.ic_menu_gallery)
                    .setCancelable(true)
                    .create();

            // Attached after create because the listener needs the dialog instance it will
            // dismiss.
            dialogOk.setOnClickListener(new DialogOkClickListener(dialog));
        }
        return dialog;
    }

    public static final Intent createPickIntent(Context ignored) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent;
    }

    public static final Intent createCaptureIntent(Context ignored, Uri imageUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera app to save the full-size photo at imageUri instead of
        // returning only a small bitmap in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return intent;
    }

    public static final Uri createImageUri(Context ignored) {
        Uri imageUri;
        final String imageFileName;
        final SimpleDateFormat format;
        final String dateString;
        final File storageDir;
        final String imageFileTemplate;
        final File image;

        format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        dateString = format.format(new Date());
        imageFileTemplate = "JPEG_%s_";
        // The prefix has the form JPEG_yyyyMMdd_HHmmss_ in local time. createTempFile appends its
        // own unique digits and ".jpg" and creates the empty file, so two calls in the same second
        // still get different files.
        imageFileName = String.format(imageFileTemplate, dateString);
        storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try {
            // The result of mkdirs is ignored because it is also false when the directory already
            // exists; a real failure surfaces as an IOException from createTempFile and makes the
            // method return null.
            storageDir.mkdirs();
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
            imageUri = Uri.fromFile(image);
        } catch (IOException e) {
            Log.e("SAPPImgPick", String.format("Failed to create temporary file: %s.jpg in %s",
                    imageFileName, storageDir), e);
            imageUri = null;
        }
        return imageUri;
    }

    /**
     * When data is null, null is returned instead of calling getData on it.
     */
    public static final Uri getDataUri(Context ignored, Intent data) {
        Uri dataUri;
        dataUri = null;
        if (data != null) {
            dataUri = data.getData();
        }
        return dataUri;
    }

    /**
     * Prefers the Uri the camera app put in data. Failing that, it uses cameraUri only if its path
     * names an existing file; a null cameraUri or a missing file gives null.
     */
    public static final Uri resolveCameraUri(Context ignored, Intent data, Uri cameraUri) {
        // try the uri from data first
        Uri photoUri = null;
        if (data != null && data.getData() != null) {
            photoUri = data.getData();
        } else { // try the path from cameraUri
            final String filePath;
            File file;

            filePath = (cameraUri != null) ? cameraUri.getPath() : null;
            file = (filePath != null) ? new File(filePath) : null;
            if (file != null && file.exists()) {
                photoUri = cameraUri;
            }
        }

        if (photoUri == null) {
            if (photoUri != null) {
                Log.w("SAPPImgPick", String.format(
                        "[CAMERA-handle] Uri %s can't be converted to a File, null path", photoUri));
            }
            photoUri = null;
        }
        return photoUri;
    }

    /**
     * Returns an ExifInterface orientation constant. A Uri whose path is an existing file is read
     * directly, with no media store value. Otherwise the content resolver is asked for the file
     * path and the ORIENTATION column, which holds degrees. The file's EXIF tag wins, and the
     * degrees are only a fallback. Throws IOException when an existing file's EXIF can't be read.
     */
    static int getExifRotation(final Context context, final Uri data)
            throws IOException {
        final int orientationFromMetaData;
        int exifOrientation;
        File file;

        file = (data.getPath() != null) ? new File(data.getPath()) : null;
        if (file != null && file.exists()) {
            orientationFromMetaData = 0;
        } else {
            final String[] filePathColumn;
            final Cursor cursor;

            filePathColumn = new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.ImageColumns.ORIENTATION};
            cursor = context.getContentResolver()
                    .query(data, filePathColumn, null, null, null);
            // A provider that is unavailable or rejects the query gives no cursor.
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                // A null path column leaves file pointing at nothing that exists, so the EXIF read
                // below is skipped and only the degrees count.
                if (!cursor.isNull(0)) {
                    file = new File(cursor.getString(0));
                }
                orientationFromMetaData = cursor.getInt(1);
            } else {
                Log.w("SAPPImgPick", String.format(
                        "[PREPARE] Couldn't detect the image orientation: %s", data));
                orientationFromMetaData = 0;
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        if (file != null && file.exists()) {
            final ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
            exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        } else {
            exifOrientation = -1;
        }

        // no EXIF orientation: map the media store rotation in degrees to an EXIF value
        if (exifOrientation == -1) {
            // For example, a gallery image whose file has no orientation tag and whose media store
            // row says 90 returns ORIENTATION_ROTATE_90. Any value other than 0, 90, 180 or 270
            // gives ORIENTATION_UNDEFINED.
            switch (orientationFromMetaData) {
                case 0:
                    exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                    break;
                case 90:
                    exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                    break;
                case 180:
                    exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                    break;
                case 270:
                    exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                    break;
                default:
                    exifOrientation = ExifInterface.ORIENTATION_UNDEFINED;
                    break;
            }
        }

        return exifOrientation;
    }

    /**
     * For a longer side of at least maxSize, returns the largest power of two i for which side
     * divided by i stays at or above maxSize. With maxSize 1000 and a 4000x3000 image, s goes 4000
     * then 2000, so i ends at 4 and the side becomes 1000. A side of 1500 gives 1, and a side of
     * 800 gives 1, halved to 0 below.
     */
    static int calculateInSampleSize(int width, int height) {
        final int size = (width > height) ? width : height;
        int i = 1;
        for (int s = size; s >= maxSize * 2; s >>= 1) {
            i <<= 1;
        }
        if (size < maxSize) {
            i >>= 1;
        }
        return i;
    }

}
