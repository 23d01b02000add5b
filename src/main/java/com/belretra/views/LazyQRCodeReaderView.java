/*
 * Shows a camera preview on this SurfaceView and decodes QR codes from its preview frames,
 * reporting only the decoded text. The camera is opened only once the surface exists:
 * surfaceCreated stores the holder and calls startIfReady, which through a Job registers this view
 * as preview callback, opens the CameraManager driver, caches the preview size and a new
 * QRCodeReader, and starts the preview. Each preview frame, while decoding is enabled and no
 * decode task is running, starts a DecodeFrameTask that binarizes the frame and decodes it off the
 * main thread; onPostExecute hands the text to the listener with null points. stopCamera clears
 * the callback and closes the driver, and detaching cancels any pending decode.
 */
package com.belretra.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.belretra.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.draterix.utils.Job;

import timber.log.Timber;

/**
 * This custom replacement for {@link QRCodeReaderView} does not place the point overlay:
 * scan results are reported without result points.
 */
public class LazyQRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final static String TAG = LazyQRCodeReaderView.class.getName();

    /**
     * Called from onPostExecute, so on the main thread; the second argument is always null here.
     */
    private QRCodeReaderView.OnQRCodeReadListener mOnQRCodeReadListener;
    /**
     * Created once in the constructor and shared by the Job runnables and the decode task, which
     * read its preview size and build luminance sources from it.
     */
    private CameraManager mCameraManager;
    /**
     * Null until surfaceCreated runs; openDriver draws onto this holder.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Replaced on every start and reset after every decode attempt, whether it succeeded or threw.
     */
    private QRCodeReader mQRCodeReader;
    /**
     * Read only in onPreviewFrame; frames arriving while this is false are dropped, not queued.
     */
    private boolean mQrDecodingEnabled = true;

    /**
     * Copied from the driver in startIfReady and read by the decode task to size the luminance
     * source for each frame.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * Pixel size of camera_overlay_padding, the same dimension QRScannerOverlayView subtracts from
     * its width to size the scan window.
     */
    protected int padding;

    /**
     * True between surfaceCreated and surfaceDestroyed; startIfReady does nothing while it is
     * false.
     */
    private boolean mSurfaceAvailable;

    public LazyQRCodeReaderView(Context context) {
        this(context, null);
    }

    public LazyQRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Throws RuntimeException if no camera feature is reported, so inflating this view on such
        // a device fails at construction.
        padding = getContext().getResources().getDimensionPixelSize(R.dimen.camera_overlay_padding);
        if (!checkCameraHardware()) {
            throw new RuntimeException("Error: Camera not found");
        }

        mCameraManager = new CameraManager(getContext());
        // Registering as holder callback is what eventually starts the camera, through
        // surfaceCreated.
        getHolder().addCallback(this);
    }

    /**
     * Sets the callback for scan events
     *
     * @param onQRCodeReadListener listener notified with the scanned text
     */
    public void setOnQRCodeReadListener(QRCodeReaderView.OnQRCodeReadListener onQRCodeReadListener) {
        mOnQRCodeReadListener = onQRCodeReadListener;
    }

    /**
     * Enables/disables decoding of preview frames
     *
     * @param enabled true to decode preview frames
     */
    public void setQRDecodingEnabled(boolean enabled) {
        mQrDecodingEnabled = enabled;
    }

    /**
     * Asentamos la superficie y tomamos la imagen.
     */
    public void startCamera() {
        // If the surface does not exist yet this does nothing, but surfaceCreated calls
        // startIfReady again, so the camera still starts once the surface appears.
        startIfReady();
    }

    /**
     * Paramos la camara y cerramos los drivers.
     */
    public void stopCamera() {
        // The preview callback is cleared first so no further frames reach onPreviewFrame while
        // the preview stops and the driver closes; a decode task already running is not cancelled
        // here.
        new Job(() -> {
            mCameraManager.setPreviewCallback(null);
            mCameraManager.stopPreview();
            mCameraManager.closeDriver();
        }).execute();
    }

    /**
     * Asigna el intervalo de autoenfoque
     *
     * @param interval tiempo del intervalo de autoenfoque
     */
    public void setAutofocusInterval(long interval) {
        if (mCameraManager != null) {
            mCameraManager.setAutofocusInterval(interval);
        }
    }

    /**
     * Asigna el encendido/apagado de la linterna
     *
     * @param enabled boolean que describe si quiere encender la linterna o no
     */
    public void setTorchEnabled(boolean enabled) {
        if (mCameraManager != null) {
            mCameraManager.setTorchEnabled(enabled);
        }
    }

    /**
     * Elige la cámara por su id.
     *
     * @param id int con el id de la camara a utilizar
     */
    public void setPreviewCameraId(int id) {
        mCameraManager.setPreviewCameraId(id);
    }

    /**
     * Elige la camara de atrás.
     */
    public void setBackCamera() {
        setPreviewCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Elige la camara de frente.
     */
    public void setFrontCamera() {
        setPreviewCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // cancel(true) interrupts the task; a cancelled AsyncTask runs onCancelled instead of
        // onPostExecute, so the listener is not notified after detach.
        if (decodeFrameTask != null) {
            decodeFrameTask.cancel(true);
            decodeFrameTask = null;
        }
    }

    /**
     * Most recent decode task; onPreviewFrame checks its status so at most one frame is decoded at
     * a time.
     */
    private DecodeFrameTask decodeFrameTask;

    private void startIfReady() {
        if (mSurfaceAvailable) {
            new Job(() -> {
                // Registered before the driver opens so frames reach onPreviewFrame as soon as the
                // preview starts.
                mCameraManager.setPreviewCallback(this);
                try {
                    mCameraManager.openDriver(mSurfaceHolder, getWidth(), getHeight());
                } catch (IOException | RuntimeException ioe) {
                    // An open failure is only logged and the driver closed; the block below still
                    // runs and its own catch logs what follows.
                    Log.w(TAG, "Can not openDriver: " + ioe.getMessage());
                    mCameraManager.closeDriver();
                }
                try {
                    mQRCodeReader = new QRCodeReader();
                    // Cached so each DecodeFrameTask can size its luminance source without
                    // querying the manager.
                    mPreviewWidth = mCameraManager.getPreviewSize().x;
                    mPreviewHeight = mCameraManager.getPreviewSize().y;
                    mCameraManager.startPreview();
                } catch (Exception e) {
                    // Any failure while starting leaves the camera closed; nothing but the log
                    // reports it.
                    Log.e(TAG, "Exception: " + e.getMessage());
                    mCameraManager.closeDriver();
                }
            }).execute();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        // Set before startIfReady, which returns without doing anything unless this flag is true.
        mSurfaceAvailable = true;
        mSurfaceHolder = holder;
        startIfReady();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        // Only clears the flag; the camera is not stopped here, so stopCamera has to be called
        // separately.
        mSurfaceAvailable = false;
    }

    /**
     * Size changes are ignored; the driver keeps the view size it was opened with.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Example: a frame that arrives while the previous task is RUNNING is skipped; once that
        // task is FINISHED the next frame starts a new one.
        if (mQrDecodingEnabled && (decodeFrameTask == null || decodeFrameTask.getStatus() != AsyncTask.Status.RUNNING)) {
            decodeFrameTask = new DecodeFrameTask(this);
            decodeFrameTask.execute(data);
        }
    }

    private class DecodeFrameTask extends AsyncTask<byte[], Void, Result> {
        private final WeakReference<LazyQRCodeReaderView> viewRef;

        public DecodeFrameTask(LazyQRCodeReaderView view) {
            // A WeakReference so the task never keeps a detached view reachable by itself while it
            // decodes.
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected Result doInBackground(byte[]... datas) {
            LazyQRCodeReaderView view = viewRef.get();
            // Returning null makes onPostExecute do nothing.
            if (view == null) {
                return null;
            }
            try {
                PlanarYUVLuminanceSource source = view.mCameraManager.buildLuminanceSource(datas[0], view.mPreviewWidth, view.mPreviewHeight);
                HybridBinarizer hybBin = new HybridBinarizer(source);
                BinaryBitmap bitmap = new BinaryBitmap(hybBin);
                // A frame with zero width or height has nothing to decode, so it is dropped before
                // calling the reader.
                if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                    return null;
                }
                // decode throws when no code is found or it cannot be read; each of those
                // exceptions is logged below and the method returns null.
                return view.mQRCodeReader.decode(bitmap);
            } catch (ChecksumException e) {
                Log.d(TAG, "ChecksumException", e);
            } catch (NotFoundException e) {
                Log.d(TAG, "No QR Code found");
            } catch (FormatException e) {
                Log.d(TAG, "FormatException", e);
            } catch (IllegalArgumentException e) {
                Timber.e("illegal argument exception");
            } finally {
                // Runs after success and after each caught failure, so reader state never carries
                // over from one frame to the next.
                view.mQRCodeReader.reset();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            LazyQRCodeReaderView view = viewRef.get();
            if (view != null) {
                // Only a non-null result reaches the listener, and it gets the text with a null
                // points array.
                if (result != null && view.mOnQRCodeReadListener != null) {
                    view.mOnQRCodeReadListener.onQRCodeRead(result.getText(), null);
                }
            }
        }

        private PointF[] transformToViewCoordinates(LazyQRCodeReaderView view, ResultPoint[] resultPoints) {
            // Portrait mapping is used when the camera image is turned 90 or 270 degrees relative
            // to the display, landscape mapping otherwise.
            int cameraRotation = view.getCameraDisplayOrientation();
            if (cameraRotation == 90 || cameraRotation == 270) {
                // Camera is rotated 90degree (clockwise) or 270 degree
                return transformToPortraitViewCoordinates(view, resultPoints);
            } else {
                return transformToLandscapeViewCoordinates(view, resultPoints);
            }
        }

        private PointF[] transformToLandscapeViewCoordinates(LazyQRCodeReaderView view, ResultPoint[] resultPoints) {
            PointF[] pointsTransformed = new PointF[resultPoints.length];
            float previewWidth = view.mCameraManager.getPreviewSize().x;
            float previewHeight = view.mCameraManager.getPreviewSize().y;
            float scaleX = view.getWidth() / previewWidth;
            float scaleY = view.getHeight() / previewHeight;
            float displacementX = 0;
            float displacementY = 0;
            int i = 0;
            for (ResultPoint point : resultPoints) {
                PointF p = new PointF(displacementX + scaleX * point.getX(), displacementY + scaleY * point.getY());
                // After scaling, both axes are flipped; the front camera then flips x back.
                // Example: preview 1280x720 on a 1920x1080 view gives scale 1.5, so (100,100)
                // becomes (150,150), then (1770,930), and on the front camera (150,930).
                p = new PointF(view.getWidth() - p.x, view.getHeight() - p.y);
                if (view.mCameraManager.getPreviewCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    p = new PointF(view.getWidth() - p.x, p.y);
                }
                pointsTransformed[i] = p;
                i++;
            }
            return pointsTransformed;
        }

        private PointF[] transformToPortraitViewCoordinates(LazyQRCodeReaderView view, ResultPoint[] resultPoints) {
            PointF[] pointsTransformed = new PointF[resultPoints.length];
            float previewWidth = view.mCameraManager.getPreviewSize().x;
            float previewHeight = view.mCameraManager.getPreviewSize().y;
            float scaleX = view.getWidth() / previewHeight;
            float scaleY = view.getHeight() / previewWidth;
            float displacementX = 0;
            float displacementY = 0;
            int i = 0;
            for (ResultPoint point : resultPoints) {
                // Preview axes swap: view x comes from previewHeight minus the point's y, view y
                // from its x. Example: preview 1280x720 on a 1080x1920 view gives scales 1.5 and
                // 1.5, so (100,200) maps to (780,150); on the front camera y becomes
                // 1920-150=1770.
                PointF p = new PointF(displacementX + scaleX * (previewHeight - point.getY()), displacementY + scaleY * point.getX());
                if (view.mCameraManager.getPreviewCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    p = new PointF(p.x, view.getHeight() - p.y);
                }
                pointsTransformed[i] = p;
                i++;
            }
            return pointsTransformed;
        }
    }

    private boolean checkCameraHardware() {
        // True if any of the three camera features is present.
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                || getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private int getCameraDisplayOrientation() {
        int result;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraManager.getPreviewCameraId(), cameraInfo);
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // A rotation value outside the four cases leaves degrees at 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera with orientation 270 on a display rotated 90 gives
            // (270+90)%360=0, and the mirror step keeps 0.
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {
            // Example: a back camera with orientation 90 on an unrotated display gives
            // (90-0+360)%360=90, which selects the portrait mapping.
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }
}
