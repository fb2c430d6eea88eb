package com.brivalin.app;

import android.hardware.Camera;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Stands in for the camera hardware, where Robolectric's ShadowCamera hands the app an empty picture
 * and ShadowMediaRecorder records no file: the picture is the file the run names in the system
 * property stub.camera.picture, a recording the file named in stub.camera.video. Use with
 * {@code @Config(shadows = { CameraDevice.Picture.class, CameraDevice.Recorder.class })}.
 */
public class CameraDevice {
	@Implements(Camera.class)
	public static class Picture extends ShadowCamera {
		@RealObject
		Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(read("stub.camera.picture"), camera);
		}
	}

	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			super.stop();
			try {
				Files.write(Paths.get(getOutputPath()), read("stub.camera.video"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static byte[] read(String property) {
		try {
			return Files.readAllBytes(Paths.get(System.getProperty(property)));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
