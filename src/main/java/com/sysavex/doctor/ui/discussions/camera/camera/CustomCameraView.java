/*
 * Shows a live back-camera preview inside a FrameLayout and saves shots as JPEG files in a folder.
 * The camera is opened when the view attaches to a window or when its surface is created,
 * whichever finds it closed, and it is stopped and released only on detach. The surface callbacks
 * just start and stop the preview on the camera already held. openCamera sizes preview and picture
 * once and applies the current flash choice; setFlashOn reapplies flash to a live camera.
 * takePicture hands the JPEG bytes to saveFile, restarts the preview, then tells the listener
 * whether the write worked.
 */
package com.sysavex.doctor.ui.discussions.camera.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.sysavex.doctor.utils.CamParaUtil;
import com.sysavex.doctor.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Camera preview (a SurfaceView over the back camera) that takes JPEG photos into a folder. The
 * camera is held while the view is attached to a window; the preview runs while its surface
 * exists.
 */
@SuppressWarnings("deprecation")
public class CustomCameraView extends FrameLayout implements SurfaceHolder.Callback {

    /**
     * Called from the picture callback with the write result and the target file; the file is
     * passed even when success is false, so a receiver must check the flag before reading it.
     */
    public interface OnTakePictureInfo {
        void onTakePictureInofo(boolean success, File file);
    }

    private static final String TAG = "CustomCameraView";
    // Preview and picture use the 4:3 ratio every camera sensor offers.
    private static final float RATE = 4f / 3f;
    /**
     * Lower bound on the preview width, handed to CamParaUtil together with the supported preview
     * sizes and RATE.
     */
    private static final int MIN_PREVIEW_WIDTH = 640;
    // Keeps photos well under the 2 MB upload limit of a post.
    private static final int MAX_PICTURE_WIDTH = 1600;

    private SurfaceView surfaceView;
    /**
     * Non-null only between a successful open and detach; each method that touches it checks for
     * null first, except startPreview, whose only caller does.
     */
    private Camera camera;
    /**
     * Kept on its own so that openCamera can apply the choice to a camera opened after setFlashOn
     * was called.
     */
    private boolean flashOn;
    /**
     * Target of takePicture; saveFile creates it on demand before each write.
     */
    private File folder;
    private OnTakePictureInfo onTakePictureInfo;

    public CustomCameraView(Context context) {
        super(context);
        init(context);
    }

    public CustomCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The SurfaceView fills the frame, and registering this view as its holder callback is what
     * makes surfaceCreated open the camera and start the preview.
     */
    private void init(Context context) {
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
    }

    public void setImageSaveFile(File folder) {
        this.folder = folder;
    }

    public void setOnTakePictureInfo(OnTakePictureInfo onTakePictureInfo) {
        this.onTakePictureInfo = onTakePictureInfo;
    }

    /**
     * With a camera open, its parameters are read, changed and written back at once; with none,
     * only the flag is stored and openCamera picks it up later.
     */
    public void setFlashOn(boolean flashOn) {
        this.flashOn = flashOn;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            applyFlash(parameters);
            camera.setParameters(parameters);
        }
    }

    /**
     * Saves the shot as a new JPEG file in the folder given to setImageSaveFile and reports it,
     * then resumes the preview.
     */
    public void takePicture() {
        // Without a camera (not attached, or the open failed) nothing is captured and the listener
        // is not called.
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The file name is the current time in milliseconds plus ".jpg", inside the folder
                // set by setImageSaveFile.
                File file = new File(folder, System.currentTimeMillis() + ".jpg");
                boolean success = saveFile(data, file);
                // The camera's preview stops after a capture, so it is restarted here before the
                // listener runs.
                camera.startPreview();
                if (onTakePictureInfo != null) {
                    onTakePictureInfo.onTakePictureInofo(success, file);
                }
            }
        });
    }

    /**
     * mkdirs is called on every save and does nothing when the folder exists. The whole array is
     * written in one call; an IOException is logged and turns into false. The stream is closed in
     * finally, and an error from close is ignored, so a true result only means write returned.
     */
    private boolean saveFile(byte[] data, File file) {
        folder.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            LogUtils.d(TAG, "save picture failed: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Opening here holds the camera for the whole time the view is on screen, not just while the
     * surface lives.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        openCamera();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The preview is stopped before release, and the field is cleared so that a later attach
        // or a new surface opens a fresh camera.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Returns at once when a camera is held, so the two callers, attach and surfaceCreated, never
     * open it twice. Camera.open() gives the first back-facing camera or null when there is none,
     * and throws a RuntimeException when it cannot connect; both paths end with camera null and no
     * parameters set.
     */
    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            LogUtils.d(TAG, "open camera failed: " + e.getMessage());
            camera = null;
        }
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // The supported preview sizes, RATE and MIN_PREVIEW_WIDTH go to CamParaUtil, and the size
        // it returns is applied as is.
        Camera.Size previewSize = CamParaUtil.getInstance().getPropPreviewSize(
                parameters.getSupportedPreviewSizes(), RATE, MIN_PREVIEW_WIDTH);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // Same for the picture, with MAX_PICTURE_WIDTH as the bound.
        Camera.Size pictureSize = CamParaUtil.getInstance().getPropPictureSize(
                parameters.getSupportedPictureSizes(), RATE, MAX_PICTURE_WIDTH);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        parameters.setPictureFormat(ImageFormat.JPEG);
        // The screen is used upright, so the back camera's image is turned by 90 degrees.
        parameters.setRotation(90);
        applyFlash(parameters);
        camera.setParameters(parameters);
        // setRotation only affects the saved picture and setDisplayOrientation only the on-screen
        // preview, so both are set.
        camera.setDisplayOrientation(90);
    }

    /**
     * Picks ON or OFF from flashOn and sets it only when the camera lists that mode; otherwise the
     * parameters keep their flash mode. The caller must still pass the parameters to
     * setParameters.
     */
    private void applyFlash(Camera.Parameters parameters) {
        String mode = flashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
        // A camera without a flash lists no flash modes and rejects any.
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
        }
    }

    /**
     * The holder must be bound before startPreview; if setPreviewDisplay throws, the error is
     * logged and the preview is not started.
     */
    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            LogUtils.d(TAG, "start preview failed: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera if attach did not manage to, so a failed open is retried each time a
        // surface appears.
        openCamera();
        if (camera != null) {
            startPreview(holder);
        }
    }

    /**
     * Size changes are ignored: the preview size is fixed once in openCamera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops; the camera stays held until detach, so a recreated surface
        // restarts the preview through surfaceCreated.
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
