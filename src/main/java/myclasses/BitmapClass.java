/*
 * Decodes images from a path using a power-of-two inSampleSize, so large photos are never loaded
 * at full size. getCroppedBitmap cuts them to a circle. ShrinkBitmap and getImageBitmap both go
 * through decodeScaledBitmapFromSdCard.
 */
package myclasses;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;

public class BitmapClass {

	/** A new size x size bitmap with the centre square of bmp cropped to a circle. bmp is left as it is. */
	public static Bitmap getCroppedBitmap(Bitmap bmp, int size) {
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// The circle is drawn first as a mask. SRC_IN then keeps bitmap pixels only where the
		// circle is opaque, so the order cannot be swapped.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int side = Math.min(bmp.getWidth(), bmp.getHeight());
		// For a 400x300 bitmap: side 300, left 50, top 0.
		int left = (bmp.getWidth() - side) / 2, top = (bmp.getHeight() - side) / 2;
		canvas.drawBitmap(bmp, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** Decodes the file at path subsampled to about reqWidth x reqHeight; null if it cannot be decoded. */
	public static Bitmap decodeScaledBitmapFromSdCard(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles while the next halving still meets both requested sides. For 4000x3000 asking
		// 1000x1000: sample 2 is taken, then 3000/4 = 750 < 1000 stops it, giving 2000x1500. An
		// undecodable file reports -1 sizes, so the loop never runs.
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight)
			sample *= 2;
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap ShrinkBitmap(String file, int width, int height) {
		return decodeScaledBitmapFromSdCard(file, width, height);
	}

	/** Decodes the file, subsampled when larger than 1600 pixels in both sides. */
	public static Bitmap getImageBitmap(File f) throws IOException {
		Bitmap bmp = decodeScaledBitmapFromSdCard(f.getPath(), 1600, 1600);
		if (bmp == null)
			throw new IOException("Cannot decode " + f.getPath());
		return bmp;
	}
}
