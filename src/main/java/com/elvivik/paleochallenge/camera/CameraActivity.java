/*
 * Runs a full-screen camera preview, takes one photo, turns it upright, and optionally
 * centre-crops it to a 400 by 400 square. It then saves the photo and returns the saved image's
 * content Uri as the activity result. onResume opens a camera, SurfaceCallback sizes and starts
 * the preview, and the shutter button or the menu key calls takePicture. PhotoTakenCallback then
 * starts SaveThread, which calls processPicture. The helper classes share the package-private
 * fields camera, previewing, surfaceHolder, progressDialog and scanner. onPause releases the
 * camera, so onResume must open it again.
 */
package com.elvivik.paleochallenge.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class CameraActivity extends Activity {

    /**
     * Static, so the most recent rotated (and possibly squared) picture is shared across
     * instances; each capture overwrites it.
     */
    private static Bitmap croppedBitmap;

    private SurfaceView surfaceView = null;
    SurfaceHolder surfaceHolder = null;
    Camera camera = null;
    boolean previewing = false;
    /**
     * Set by saveBitmap to the file being written, then used for the media scan and the Uri
     * lookup.
     */
    private File outputFile = null;
    private Button targetButton = null;
    private PCCameraView viewfinder;
    /**
     * True unless the intent's "cropped" extra says otherwise. It selects between a square crop
     * saved under app storage and a full-size photo saved in the external PaleoPhotos folder, and
     * it controls whether display metrics are read.
     */
    private boolean cropped = true;
    private int cameraId;
    /**
     * Comes from the "type" extra; only 1, 2 and 3 select a temp file name in saveBitmap.
     */
    private int captureType;
    private Bitmap rawBitmap;
    /**
     * Filled only when cropped; otherwise viewfinder.setupRect receives null.
     */
    private DisplayMetrics metrics;

    SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);
    Camera.PictureCallback pictureCallback = new PhotoTakenCallback(this);

    /**
     * Shown by PhotoTakenCallback when the JPEG arrives, and dismissed at the end of
     * processPicture.
     */
    ProgressDialog progressDialog;
    /**
     * Replaced on each scanFile call; ScanClient reads this field to scan and then disconnect.
     */
    MediaScannerConnection scanner;

    /**
     * Compares each size's width/height with the surface's height/width (axes swapped), skips
     * sizes whose ratio differs by more than 0.1, and keeps the closest height; on a tie the
     * earlier size wins. Example: a 720x1280 surface (ratio 1.778) with sizes 640x480, 1280x720
     * and 1920x1080. 640x480 is skipped, and 1920x1080 wins because |1080-1280| = 200 < 560. If no
     * size matches the ratio, the closest height among all sizes is used. The result is null only
     * for a null or empty list.
     */
    final Camera.Size getOptimalSize(List<Size> sizeList, int width,
                                     int height) {
        Size bestSize = null;
        double aspectRatio = height / (double) width;
        double minDiff = Double.MAX_VALUE;

        if (sizeList != null) {
            Iterator<Size> iter = sizeList.iterator();

            while (iter.hasNext()) {
                Size currentSize = iter.next();
                double currentAspectRatio = (double) currentSize.width
                        / (double) currentSize.height;
                if (Math.abs(currentAspectRatio - aspectRatio) > 0.1) {
                    continue;
                }
                if (Math.abs(currentSize.height - height) < minDiff) {
                    bestSize = currentSize;
                    minDiff = Math.abs(currentSize.height - height);
                }
            }

            if (bestSize == null) {
                iter = sizeList.iterator();
                minDiff = Double.MAX_VALUE;

                while (iter.hasNext()) {
                    Size currentSize = iter.next();

                    if (Math.abs(currentSize.height - height) < minDiff) {
                        bestSize = currentSize;
                        minDiff = Math.abs(currentSize.height - height);
                    }
                }
            }
        }

        return bestSize;
    }

    /**
     * Looks up the MediaStore image row whose DATA equals the file's absolute path and builds the
     * Uri from its _ID. If there is no row, an existing file is inserted and the new Uri returned;
     * a missing file yields null. The cursor is closed on both paths.
     */
    private Uri getMediaUri(Context context, File file) {
        Uri uri = null;
        String filePath = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{BaseColumns._ID},
                        MediaStore.MediaColumns.DATA + "=? ",
                        new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(BaseColumns._ID);

            int id = cursor.getInt(idIndex);
            uri = Uri.withAppendedPath(
                    Uri.parse("content://media/external/images/media"), "" + id);

        } else {
            if (file.exists()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DATA, filePath);
                uri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
        }
        if (cursor != null)
            cursor.close();

        return uri;
    }

    /**
     * Returns the saved image's media Uri. It returns null if anything throws, because exceptions
     * are printed rather than rethrown. When cropped, ImageUtils gets the bare file name for the
     * capture type, while outputFile points to that name under getFilesDir() for the scan and the
     * lookup. Otherwise a timestamp-named JPEG goes to external storage, so each uncropped capture
     * gets its own name.
     */
    public Uri saveBitmap(Bitmap bitmap) {
        Uri outputUri = null;
        String path = "";

        if (captureType == 1) {
            path = "paleoChallengeTemp.jpeg";
            outputFile = new File(getFilesDir(), "paleoChallengeTemp.jpeg");
        } else if (captureType == 2) {
            path = "paleoChallengeAfterTemp.jpeg";
            outputFile = new File(getFilesDir(), "paleoChallengeAfterTemp.jpeg");
        } else if (captureType == 3) {
            path = "paleoChallengeBeforeTemp.jpeg";
            outputFile = new File(getFilesDir(), "paleoChallengeBeforeTemp.jpeg");
        }

        try {
            if (cropped) {
                ImageUtils.saveBitmap(getApplicationContext(), path, bitmap);
                scanFile(outputFile.toString());
                outputUri = getMediaUri(this, outputFile);
            } else {
                File file = new File(Environment.getExternalStorageDirectory(), "PaleoPhotos");
                // mkdir just returns false when the folder already exists, so repeated saves go
                // on.
                file.mkdir();
                Calendar cal = Calendar.getInstance();
                StringBuilder filename = new StringBuilder();
                // Built from month, day, year, hour, minute and second with no separators.
                // formatNumber pads to two digits; Calendar.MONTH counts from 0, hence the + 1.
                filename.append(formatNumber(cal.get(Calendar.MONTH) + 1));
                filename.append(formatNumber(cal.get(Calendar.DAY_OF_MONTH)));
                filename.append(formatNumber(cal.get(Calendar.YEAR)));
                filename.append(formatNumber(cal.get(Calendar.HOUR_OF_DAY)));
                filename.append(formatNumber(cal.get(Calendar.MINUTE)));
                filename.append(formatNumber(cal.get(Calendar.SECOND)));
                outputFile = new File(file, filename.toString() + ".jpg");

                try {
                    FileOutputStream tempFOS = new FileOutputStream(outputFile);
                    // The stream is flushed and closed before scanFile so the scanner sees the
                    // complete file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, tempFOS);
                    tempFOS.flush();
                    tempFOS.close();
                    scanFile(outputFile.toString());
                    outputUri = getMediaUri(this, outputFile);
                } catch (Exception e) {
                    throw e;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outputUri;
    }

    /**
     * Clearing previewing stops onKeyDown from capturing again and stops onPause from calling
     * stopPreview after the capture.
     */
    public void takePhoto() {
        camera.takePicture(null, null, pictureCallback);
        previewing = false;
    }

    /**
     * Must run before the surface callbacks, which read camera. The 90 degree setting rotates only
     * the preview, not the JPEG; processPicture rotates the picture itself.
     */
    public void openCamera(int cameraId) {
        camera = Camera.open(cameraId);
        this.cameraId = cameraId;
        camera.setDisplayOrientation(90);
    }

    /**
     * Opens a new connection for each file and returns right away; ScanClient scans once connected
     * and disconnects when the scan completes.
     */
    public void scanFile(String path) {
        scanner = new MediaScannerConnection(CameraActivity.this, new ScanClient(this, path));

        scanner.connect();
    }

    /**
     * Runs on SaveThread. The image is rotated 270 degrees for camera id 1 (the front-facing
     * constant) and 90 degrees otherwise, then saved. Its Uri is set as the data of the launching
     * intent, which is returned with RESULT_OK. If an exception occurs, the result and finish are
     * skipped, but the dialog is still dismissed.
     */
    public void processPicture(byte[] data, Camera camera) {
        Matrix rotate;
        rawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        try {

            rotate = new Matrix();

            if (cameraId == 1) {
                rotate.postRotate(270);
            } else {
                rotate.postRotate(90);
            }

            croppedBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(),
                    rawBitmap.getHeight(), rotate, true);

            // Cuts a centred square as wide as the image, then scales it to 400x400. Example: for
            // a 1080x1920 image the offsets are 540 and 960, so the square starts at (0, 420) and
            // is 1080 on each side.
            if (cropped) {
                int offsetX = croppedBitmap.getWidth() / 2;
                int offsetY = croppedBitmap.getHeight() / 2;
                int size = croppedBitmap.getWidth();
                croppedBitmap = Bitmap.createBitmap(croppedBitmap, offsetX - size / 2, offsetY - size / 2, size, size);
                croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, 400, 400, false);
            }

            Uri outputUri = saveBitmap(croppedBitmap);

            setResult(RESULT_OK, getIntent().setData(outputUri));
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.dismiss();
    }

    /**
     * Decimal padded to two digits: 7 becomes "07".
     */
    public String formatNumber(int number) {
        // Values of 10 or more pass through unchanged, so the year stays four digits.
        return (number < 10 ? "0" : "") + number;
    }

    /**
     * Expects extras holding "type"; getInt gives 0 when that key is missing. requestWindowFeature
     * must come before setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = this.getIntent().getExtras();
        captureType = extras.getInt("type");

        if (extras.containsKey("cropped"))
            cropped = extras.getBoolean("cropped");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pc_activity_camera);
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        targetButton = (Button) findViewById(R.id.target);
        viewfinder = (PCCameraView) findViewById(R.id.viewfinder_view);

        if (cropped) {
            metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }

        viewfinder.setupRect(metrics);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Fixes the surface to the display size, which surfaceChanged then passes to
        // getOptimalSize.
        surfaceHolder.setFixedSize(getWindow().getWindowManager().
                getDefaultDisplay().getWidth(), getWindow().getWindowManager()
                .getDefaultDisplay().getHeight());
        getWindow().setFormat(PixelFormat.UNKNOWN);

        targetButton.setOnClickListener(new ShutterClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key also captures, but only while the preview runs, so not again during a
        // capture. The repeat check stops a held key from firing repeatedly.
        if (keyCode == KeyEvent.KEYCODE_MENU
                && event.getRepeatCount() == 0 && previewing) {
            takePhoto();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops the preview before releasing the camera, and nulls the field so nothing touches the
     * released camera.
     */
    @Override
    public void onPause() {
        if (previewing) {
            camera.stopPreview();
        }

        if (camera != null)
            camera.release();
        camera = null;
        previewing = false;

        super.onPause();
    }

    /**
     * Prefers the front camera; if neither feature is present, camera stays null.
     */
    @Override
    public void onResume() {
        super.onResume();

        PackageManager manager = getPackageManager();

        if (manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else if (manager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
    }
}
