/*
 * An Android screen that reads one barcode through the camera and hands its value back to the
 * dispatch log. onCreate wires the views and a tone generator, then initializeDetectorsAndSources
 * builds a detector and a camera source that feeds frames to it. A surface callback starts the
 * camera once the preview surface exists and camera permission is held, or after the permission
 * prompt is granted. The detector's processor posts the first detected value to the UI thread,
 * shows it, beeps and calls finish(). finish() releases the camera and passes barcodeData to
 * Statics.current_dispatch_log_fragment when that fragment is set.
 */
package com.jalmelor.mobiledispatch.shared;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.jalmelor.mobiledispatch.R;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class BarcodeReader extends Activity {

    private SurfaceView surfaceView;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult starts the camera
     * only when the result carries this same code.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Null until a barcode has been taken; the detection processor checks it so that only the
     * first value is kept, and finish() hands it on even when it is still null.
     */
    private String barcodeData;
    private ToneGenerator toneGenerator;
    public TextView barcodeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scanner);
        // Plays the short beep after a capture; it is released in onDestroy.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        barcodeText = (TextView) findViewById(R.id.barcode_text);
        // Must run after surfaceView is looked up, because this call adds the surface callback to
        // its holder.
        initializeDetectorsAndSources();
    }

    private void initializeDetectorsAndSources() {

        // Cleared so the processor accepts the next detection.
        barcodeData = null;
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(0)
                .build();

        // The camera source pushes each preview frame into barcodeDetector, whose processor below
        // receives the results; the 960x540 size is only a request to the camera.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(960, 540)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The camera starts here only if permission is already granted; otherwise
                    // permission is requested and onRequestPermissionsResult starts it once granted.
                    if (ActivityCompat.checkSelfPermission(BarcodeReader.this.getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(BarcodeReader.this, new
                                String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (IOException e) {
                    // A failed start is only logged, so the preview stays empty and nothing is
                    // scanned.
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only stops the preview when the surface goes away; the camera is released in
                // finish(), or in onDestroy() when the activity goes without finish().
                cameraSource.stop();
            }
        });

        // Detection results arrive here for each processed frame; UI work is posted through
        // barcodeText because setText and finish() must run on the UI thread.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                // Frames with no barcode are skipped, as are frames after a value is held; several
                // frames can pass this check before the first posted runnable runs, which is why
                // the runnable checks barcodeData again.
                if (barcodes.size() != 0 && barcodeData == null) {

                    barcodeText.post(new Runnable() {    // Use the post method of the TextView
                        public void run() {
                            // A detection posted before this one ran has already taken its value.
                            if (barcodeData != null) {
                                return;
                            }
                            // For an e-mail barcode the address is kept instead of the display
                            // value; only the first detected item is used.
                            if (barcodes.valueAt(0).email != null) {
                                barcodeText.removeCallbacks(null);
                                barcodeData = barcodes.valueAt(0).email.address;
                                barcodeText.setText(barcodeData);
                                toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                            } else {
                                barcodeData = barcodes.valueAt(0).displayValue;
                                barcodeText.setText(barcodeData);
                                toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                            }
                            // Closes the screen after the first value; finish() releases the
                            // camera and passes the value to the dispatch log fragment.
                            finish();
                        }
                    });

                }

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, matching the single CAMERA permission asked for;
        // a denial leaves the camera unstarted.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // finish() has already released the camera source when the activity is finishing.
        if (!isFinishing()) {
            cameraSource.release();
        }
        toneGenerator.release();
        super.onDestroy();
    }

    @Override
    public void finish() {
        cameraSource.release();
        // Leaving without a scan, for example through back, which calls finish(), passes null as
        // the vendor product ID.
        if (Statics.current_dispatch_log_fragment != null) {
            Statics.current_dispatch_log_fragment.setVendorProductID(barcodeData);
        }
        super.finish();
    }
}
