/*
 * Pages through a fixed list of drawable resources. It creates a fresh ImageView for each page the
 * pager asks for and drops it again when the pager destroys that page.
 */
package adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivalin.app.R;

/** One full-page ImageView per tutorial image. */
public class TutorialImageAdapter extends PagerAdapter {

	// The app ships no tutorial artwork; its own icons stand in for the tutorial pages.
	private static final int[] IMAGES = { R.drawable.tickle, R.drawable.camera, R.drawable.tickles, R.drawable.reactions, R.drawable.monster_tickles };
	/**
	 * Used only to construct the ImageViews.
	 */
	private Context context;

	public TutorialImageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return IMAGES.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view is made per call and scaled with FIT_CENTER, so the whole image shows with
		// its aspect ratio kept. The view itself is the page key, matched by identity in
		// isViewFromObject.
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(IMAGES[position]);
		container.addView(imageView, 0);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
