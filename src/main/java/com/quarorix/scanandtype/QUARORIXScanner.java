/*
 * Reads one barcode from the camera preview without showing it, and passes the decoded text to
 * MyAccessibilityService.typeText. onStartCommand opens the camera only for ACTION_SCAN, and only
 * while no camera is open. Each preview frame is decoded with ZXing: frames without a code are
 * skipped, and the first frame that decodes releases the camera and then types.
 */
package com.quarorix.scanandtype;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Started plainly it waits; started with ACTION_SCAN it reads one barcode with the camera
 * and hands its text to MyAccessibilityService to type.
 */
public class QUARORIXScanner extends Service implements Camera.PreviewCallback {

    private static final String TAG = "QUARORIXScanner";
    public static final String ACTION_SCAN = "com.quarorix.scanandtype.action.SCAN";

    /**
     * Package-private so tests can drive the preview; non-null only between a successful startScan
     * and releaseCamera.
     */
    Camera camera;
    /**
     * Taken once when the camera opens, and used to size every frame that onPreviewFrame decodes.
     */
    private Camera.Size previewSize;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second scan request while the camera is open is ignored rather than opening the camera
        // again.
        if (intent != null && ACTION_SCAN.equals(intent.getAction()) && camera == null) {
            startScan();
        }
        // START_STICKY lets the system restart the service, but a restart with a null intent does
        // not start a scan.
        return START_STICKY;
    }

    private void startScan() {
        try {
            // Without the camera permission, camera stays null and the code falls through to the
            // toast.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                camera = Camera.open();
            }
            if (camera != null) {
                previewSize = camera.getParameters().getPreviewSize();
                // The preview needs a target to run, and an offscreen texture provides one without
                // any view on screen.
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.setPreviewCallback(this);
                camera.startPreview();
                return;
            }
        } catch (Exception e) {
            // Any failure while opening or configuring releases the camera, then ends at the toast
            // below.
            Log.e(TAG, "startScan failed: " + e.getMessage(), e);
            releaseCamera();
        }
        // Reached when the permission is missing, no camera opened, or setup threw.
        Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // Reads only the luminance plane, the first width×height bytes of the frame, over the
        // whole frame and without mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        String text;
        try {
            text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            // No code in this frame: keep the camera running and wait for the next one.
            return;
        }
        // Released before typing so later frames cannot decode and type a second time; each
        // ACTION_SCAN yields at most one text.
        releaseCamera();
        MyAccessibilityService.typeText(text);
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
