/*
 * Runs the selfie step: it shows a source chooser, then starts the camera (request 88) or the
 * gallery (request 89). The returned Uri is fed into a PhotoPrepareLoader registered under id 99.
 * PhotoPrepareLoaderCallbacks and SelfieProgressForwarder report back into this presenter. A
 * successful result becomes preparedPhoto, which is renamed once to a timestamped name and shown
 * as a preview before the SelfieListener hears onSelfieReady. tmpPhotoUri, preparedPhoto,
 * preparedPhotoMoved and prepareArgs are written by saveState and read back by restoreState, which
 * resumes an unfinished load.
 */
package com.tallevio.user.signup;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alertdialogpro.AlertDialogPro;
import com.parse.ParseFile;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.PhotoPrepareLoader;
import com.tallevio.user.PickerResultListener;
import com.tallevio.user.PreparedImage;
import com.tallevio.user.ProgressListener;
import com.tallevio.user.SelfieImagePicker;
import com.tallevio.user.view.SelfieCapture;
import com.tallevio.user.view.SelfieListener;
import com.tallevio.user.view.SelfieView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelfiePresenter implements SelfieCapture, PickerResultListener {

    final Activity activity;
    /**
     * The Uri the camera intent writes to. It is kept until the activity result arrives so
     * resolveCameraUri can use it, then cleared after every result.
     */
    private Uri tmpPhotoUri;
    private SelfieListener listener;
    final SelfieView view;

    /**
     * Output of the prepare loader. It is null until a load succeeds and is reset by each new
     * selection.
     */
    private File preparedPhoto;
    /**
     * True once renameToUnique has succeeded, so the file is renamed at most once, even across
     * state restores.
     */
    private boolean preparedPhotoMoved;

    /**
     * Arguments of the current prepare load: the original Uri plus its direct-capture and
     * remove-when-done flags. They are cleared by clearOriginalPhoto.
     */
    private Bundle prepareArgs;

    final LoaderManager loaderManager;
    /**
     * The same callbacks instance is passed to both initLoader and restartLoader, so every load
     * reports back into this presenter.
     */
    private final LoaderManager.LoaderCallbacks<PreparedImage> loaderCallbacks = new PhotoPrepareLoaderCallbacks(this);
    /**
     * Held here because the loader only keeps a weak reference to its progress listener.
     */
    private final ProgressListener progressForwarder = new SelfieProgressForwarder(this);


    public SelfiePresenter(Activity activity, SelfieView view) {
        this.activity = activity;
        this.loaderManager = this.activity.getLoaderManager();

        this.view = view;
        this.view.setPresenter(this);
    }


    /**
     * Reads the whole file into memory and wraps it as a JPEG ParseFile named selfie.jpg. Read
     * failures propagate as IOException.
     */
    public static ParseFile toParseFile(File path) throws IOException {
        final String parseFileName = "selfie.jpg";
        final String mimetype = "image/jpeg";
        final byte[] data = readFileBytes(path);
        return new ParseFile(parseFileName, data, mimetype);
    }


    /**
     * Copies the file into a byte array through a 1024-byte buffer; a 2500-byte file, for example,
     * takes reads of 1024, 1024 and 452 bytes. The finally block closes both streams on every exit
     * path and logs close failures instead of throwing them.
     */
    public static byte[] readFileBytes(File path) throws IOException {
        ByteArrayOutputStream output = null;
        InputStream input = null;
        try {
            output = new ByteArrayOutputStream();
            input = new FileInputStream(path);
            int numBytesRead = 0;
            byte[] buff = new byte[1024];
            while ((numBytesRead = input.read(buff)) != -1) {
                output.write(buff, 0, numBytesRead);
            }
            input.close();

            byte[] result = output.toByteArray();
            output.close();
            return result;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e("SAPPImgPick", String.format("Couldn't close file input stream: %s", path));
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.e("SAPPImgPick", String.format("Couldn't close output stream of byte related to %s", path));
                }
            }
        }
    }


    @Override
    public void setListener(SelfieListener listener) {
        this.listener = listener;
    }


    @Override
    public void restoreState(Bundle savedInstanceState) {

        CurrentUser currentUser = CurrentUser.get();

        // recreate alert dialog
        boolean showPickDialog = savedInstanceState != null && savedInstanceState.getBoolean("pick_dialog_open", false);
        // The chooser is reopened only when it was open at save time and a current user exists.
        if (showPickDialog && currentUser != null) {
            showPickDialog();
        }

        // restore tmp photo uri
        if (savedInstanceState != null && savedInstanceState.containsKey("tmp_photo_uri")) {
            this.tmpPhotoUri = savedInstanceState.getParcelable("tmp_photo_uri");
        }

        // restore prepared photo
        if (savedInstanceState != null && savedInstanceState.containsKey("prepared_photo_path")) {
            this.preparedPhoto = new File(savedInstanceState.getString("prepared_photo_path"));
            this.preparedPhotoMoved = savedInstanceState.getBoolean("prepared_photo_moved");
        }

        // restore prepareArgs
        if (savedInstanceState != null && savedInstanceState.containsKey("selfie_prepare_args")) {
            this.prepareArgs = savedInstanceState.getBundle("selfie_prepare_args");
        }

        // init loader
        if (preparedPhoto == null && prepareArgs != null) {
            startLoader(false);
        }
    }


    @Override
    public void saveState(Bundle outState) {
        // Only values that are set get written, so the containsKey checks in restoreState can tell
        // which ones are absent.
        if (view.isPickDialogShowing()) {
            outState.putBoolean("pick_dialog_open", true);
        }
        if (tmpPhotoUri != null) {
            outState.putParcelable("tmp_photo_uri", tmpPhotoUri);
        }
        if (preparedPhoto != null) {
            outState.putString("prepared_photo_path", preparedPhoto.getAbsolutePath());
            outState.putBoolean("prepared_photo_moved", preparedPhotoMoved);
        }
        if (prepareArgs != null) {
            outState.putBundle("selfie_prepare_args", prepareArgs);
        }
    }


    @Override
    public void onResume() {
        // Runs on every resume; showPreview returns at once when no prepared photo exists on disk.
        showPreview();
    }


    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed activity only drops the pending camera Uri.
        if (resultCode != Activity.RESULT_OK) {
            tmpPhotoUri = null;
            return;
        }

        Uri originalPhotoUri = null;
        boolean originalFileIsTmp = true;
        boolean originalDirectCapture = false;
        // Any other request code leaves originalPhotoUri null and starts nothing. A camera capture
        // is marked direct and removable after preparing, while a gallery pick is never removed.
        switch (requestCode) {
            // photo captured
            case 88:
                originalPhotoUri = SelfieImagePicker.resolveCameraUri(activity, data, tmpPhotoUri);
                originalDirectCapture = true;
                break;
            // photo picked
            case 89:
                originalPhotoUri = SelfieImagePicker.getDataUri(activity, data);
                originalFileIsTmp = false;
                break;
        }
        if (originalPhotoUri != null) {
            onPhotoSelected(originalPhotoUri, originalDirectCapture, originalFileIsTmp);
        }
        tmpPhotoUri = null;
    }


    @Override
    public void onDestroy() {
        view.dismissPickDialog();
    }


    @Override
    public void resumePicker() {
        // 99 is the id of the photo prepare loader
        Loader<PreparedImage> prepareLoader = loaderManager.getLoader(99);
        if (prepareLoader == null) {
            showPickDialog();
        }
    }


    private void showPickDialog() {
        // Any open chooser is closed first so only one is shown. If showSourceChooser returns
        // null, nothing is shown.
        view.dismissPickDialog();
        AlertDialogPro dialog = SelfieImagePicker.showSourceChooser(activity, this);
        if (dialog != null) {
            view.showDialog(dialog);
        }
    }


    /**
     * Replaces any earlier selection: the new args take over, the old prepared photo is dropped,
     * and the listener hears onSelfieDiscarded before the load restarts.
     */
    private void onPhotoSelected(Uri photo, boolean directCapture, boolean isTmpFile) {
        Bundle args = new Bundle();
        args.putParcelable("original_photo_path", photo);
        args.putBoolean("original_photo_taken_direclty", directCapture);
        args.putBoolean("original_remove_when_done", isTmpFile);
        prepareArgs = args;
        preparedPhoto = null;
        preparedPhotoMoved = false;
        if (listener != null) {
            listener.onSelfieDiscarded();
        }
        this.startLoader(true);
    }


    /**
     * With destroyExisting true, restartLoader discards any loader 99 and starts a fresh load from
     * prepareArgs; initLoader instead reuses a running one. The progress listener is attached
     * afterwards to whatever instance the manager now holds.
     */
    private void startLoader(boolean destroyExisting) {
        if (destroyExisting) {
            loaderManager.restartLoader(99, prepareArgs, loaderCallbacks);
        } else {
            loaderManager.initLoader(99, prepareArgs, loaderCallbacks);
        }
        PhotoPrepareLoader loader = (PhotoPrepareLoader) loaderManager.<PreparedImage>getLoader(99);
        if (loader != null) {
            loader.setListener(progressForwarder);
        }
    }


    /**
     * Called after loader 99 has been destroyed. On failure it hides the progress and shows an
     * error toast, and preparedPhoto keeps its null value.
     */
    void onLoadResult(PreparedImage preparedImage) {
        if (preparedImage.isSuccessful()) {
            preparedPhoto = preparedImage.file;
            showPreview();
        } else {
            view.hidePrepareSelfieProgress();
            CustomToast.make(activity, R.string.toastErrorImportingSelfie, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Deletes the original only when it is marked remove-when-done, treating the Uri's path as a
     * file path. prepareArgs is cleared either way, so isOriginalDirectCapture and
     * isOriginalRemovable then return false.
     */
    final void clearOriginalPhoto() {
        if (prepareArgs != null) {
            boolean originalIsTmp = prepareArgs.getBoolean("original_remove_when_done");
            if (originalIsTmp) {
                // the original photo is stored as a Uri
                Uri path = prepareArgs.getParcelable("original_photo_path");
                if (path != null && path.getPath() != null) {
                    File photo = new File(path.getPath());
                    if (photo != null && photo.exists()) {
                        photo.delete();
                    }
                }
            }
            prepareArgs = null;
        }
    }


    private void showPreview() {
        if (!hasPreparedPhoto()) {
            return;
        }

        // The rename happens before the preview Uri is built, so the view and the listener see the
        // final file.
        renameToUnique();

        view.setSelfiePreview(Uri.fromFile(preparedPhoto));
        if (listener != null) {
            listener.onSelfieReady();
        }
    }


    /**
     * Renames the prepared file within its own directory to up_, then the current time as
     * yyyyMMdd_HHmmss, then .jpg. If the rename fails, the old name is kept and the rename is
     * tried again on the next showPreview.
     */
    private void renameToUnique() {
        if (preparedPhotoMoved) {
            return;
        }

        File tmpPhotoFile = preparedPhoto;
        String fileName = String.format("up_%s.jpg", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
        File dst = new File(tmpPhotoFile.getParentFile(), fileName);
        boolean success = tmpPhotoFile.renameTo(dst);
        if (success) {
            preparedPhoto = dst;
            preparedPhotoMoved = true;
        } else {
            Log.w("SAPPImgPick", String.format("Couldn't rename %s to %s, in directory %s", tmpPhotoFile.getName(), fileName, tmpPhotoFile.getParent()));
        }
    }



    @Override
    public boolean hasPreparedPhoto() {
        // Also checks the disk, so a restored path whose file is gone counts as no photo.
        return preparedPhoto != null && preparedPhoto.exists();
    }


    @Override
    public File getPreparedPhoto() {
        return preparedPhoto;
    }


    @Override
    public boolean isOriginalDirectCapture() {
        return prepareArgs != null && prepareArgs.getBoolean("original_photo_taken_direclty", false);
    }


    @Override
    public boolean isOriginalRemovable() {
        return prepareArgs != null && prepareArgs.getBoolean("original_remove_when_done", false);
    }


    @Override
    public boolean isSelfieFileTemporary() {
        // The prepared photo is always a copy that PhotoPrepareLoader wrote to the cache.
        return true;
    }


    /**
     * Counts as processing while loader 99 is registered or once a prepared file exists on disk.
     */
    public boolean isProcessing() {
        Loader<PreparedImage> prepLoader = loaderManager.getLoader(99);
        return prepLoader != null || hasPreparedPhoto();
    }


    @Override
    public void onIntentResultWithUri(Intent intent, Uri tmpPhotoUri) {
        view.dismissPickDialog();
        // The target Uri is kept so handleActivityResult can resolve the capture under request 88.
        this.tmpPhotoUri = tmpPhotoUri;
        this.activity.startActivityForResult(intent, 88);
    }


    @Override
    public void onIntentResult(Intent intent) {
        view.dismissPickDialog();
        // The gallery result comes back under request 89.
        this.activity.startActivityForResult(intent, 89);
    }


    @Override
    public void onPickCancelled() {
        view.dismissPickDialog();
    }

}
