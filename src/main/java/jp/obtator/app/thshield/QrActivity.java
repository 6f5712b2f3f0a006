/*
 * Opens the camera in onResume and releases it in onPause, while the SurfaceHolder callbacks track
 * whether the preview surface exists. The preview needs both the camera and the surface, so it
 * starts from whichever of onResume and surfaceCreated runs second. Each preview frame is decoded
 * as a QR code. The first success sets the result and finishes, and the done flag drops any frames
 * that arrive after that.
 */
package jp.obtator.app.thshield;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import jp.obtator.lib.util.V;

/**
 * Scans a QR code with the camera and returns RESULT_OK with the decoded text under the "data"
 * extra. Back leaves the result unset, so the caller gets RESULT_CANCELED.
 */
public class QrActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Non-null only between a successful open in onResume and the release in onPause.
     */
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume starts the preview only
     * while it is true.
     */
    private boolean hasSurface = false;
    /**
     * Set once a code is decoded, so frames that arrive before finish takes effect are ignored and
     * the result is set only once.
     */
    private boolean done = false;

    /**
     * One reader is reused for every frame, and the finally block resets it after each attempt.
     */
    private QRCodeReader reader = new QRCodeReader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr);

        SurfaceView preview = V.find(this, R.id.preview);
        holder = preview.getHolder();
        holder.addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Opened on every resume because onPause releases it.
            camera = Camera.open();
        }
        catch (RuntimeException e) {
            // No camera or no permission: close with RESULT_CANCELED.
            e.printStackTrace();
            finish();
            return;
        }

        // Set here rather than in surfaceCreated so frames are decoded as soon as they arrive.
        camera.setPreviewCallback(this);

        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    public void onPause() {
        // Null when onResume could not open the camera.
        if (camera != null) {
            // The callback is removed before release so that no further frame is delivered to
            // onPreviewFrame.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Cleared so that surfaceCreated does not start a preview on the released camera.
            camera = null;
        }

        super.onPause();
    }

    private void startPreview() {
        try {
            // If binding the display throws IOException, startPreview is not reached and the
            // preview stays off.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;

        // The camera is null before onResume or after onPause; in that case onResume starts the
        // preview itself.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (done || data == null || camera == null) {
            return;
        }

        // The luminance source needs the frame's size and reads the first width x height bytes of
        // the frame as luminance, as laid out in the default NV21 preview format.
        Camera.Size size = camera.getParameters().getPreviewSize();

        try {
            // The crop is the whole frame, from (0, 0) with the full width and height, and false
            // leaves it unmirrored. For a 640x480 preview, the first 307200 bytes are read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));

            // Marked before finish, so frames still queued are skipped.
            done = true;
            setResult(RESULT_OK, new Intent().putExtra("data", result.getText()));
            finish();
        }
        catch (NotFoundException e) {
            // No code in this frame; keep scanning.
        }
        catch (ChecksumException e) {
        }
        catch (FormatException e) {
        }
        finally {
            // Clears the reader's state between frames, on success and failure alike.
            reader.reset();
        }
    }
}
