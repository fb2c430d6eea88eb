/*
 * A SurfaceView that drives a given Camera's preview from the surface callbacks. It starts the
 * preview when the surface appears. On every size change it stops the preview, picks the largest
 * preview size that fits and restarts. It stops the preview when the surface goes away.
 */
package com.brivalin.app;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** Shows the camera's preview. The owner opens, orients and releases the camera. */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;

	@SuppressWarnings("deprecation")
	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		getHolder().addCallback(this);
		// Push buffers are required for camera preview on older Android versions; newer ones
		// ignore the setting.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null)
			return;
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.d("CameraPreview", "Error setting camera preview: " + e.getMessage());
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null || holder.getSurface() == null)
			return;
		try {
			// The preview must be stopped before its size can be changed.
			mCamera.stopPreview();
			// Preview sizes are landscape; the preview is shown turned by 90 degrees.
			int w = Math.max(width, height), h = Math.min(width, height);
			Camera.Parameters parameters = mCamera.getParameters();
			Camera.Size best = null;
			// Keeps the largest-area size that fits inside the surface. For example, a 1080x1920
			// surface gives w=1920 and h=1080, so 1920x1080 beats 1280x720 and 2560x1440 is
			// skipped. If nothing fits, the current size stays.
			for (Camera.Size size : parameters.getSupportedPreviewSizes())
				if (size.width <= w && size.height <= h && (best == null || size.width * size.height > best.width * best.height))
					best = size;
			if (best != null) {
				parameters.setPreviewSize(best.width, best.height);
				mCamera.setParameters(parameters);
			}
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera == null)
			return;
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// the owner may already have released the camera
		}
	}
}
