/*
 * Picasso transformation that returns a circle as wide as the source's shorter side, cut from its
 * centre square.
 */
package myclasses;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/** Picasso transformation: the centre square of the image cropped to a circle. */
public class CircleCroptransformation implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap result = BitmapClass.getCroppedBitmap(source, Math.min(source.getWidth(), source.getHeight()));
		// Picasso expects the source to be recycled when a new bitmap is returned.
		source.recycle();
		return result;
	}

	@Override
	public String key() {
		// Picasso uses this in its cache key; the result depends only on the source, so a constant
		// fits.
		return "circle";
	}
}
