/*
 * Fetches a Facebook user's Graph object asynchronously with the session held by
 * ParseFacebookUtils. The callback first shows a circular male or female placeholder, then has
 * Picasso load the user's large public profile picture through a circle-crop transform into the
 * same ImageView. The placeholder step can be skipped: a null graph object, a missing or different
 * gender value, or a JSON error all skip it. The picture load runs in every case.
 */
package myclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.parse.ParseFacebookUtils;
import com.squareup.picasso.Picasso;
import com.brivalin.app.R;

import org.json.JSONObject;

public class LoadUsingPicasa {

	@SuppressWarnings("deprecation")
	public static void LoadProfilePic(final String id,final ImageView imageView,final Context context){
		new Request(
				ParseFacebookUtils.getSession(),
				"/"+id, 
				null, 
				HttpMethod.GET,
				new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						Bitmap male,female;
						GraphObject go = response.getGraphObject();
						if (go != null) {
							JSONObject jso = go.getInnerJSONObject();

							try {
								// show a gender placeholder until the real picture is loaded
								if(jso.has("gender"))
								{
									if(jso.getString("gender").equals("male")){
										male = BitmapFactory.decodeResource(context.getResources(), R.drawable.male);
										imageView.setImageBitmap(BitmapClass.getCroppedBitmap(male, 350));
										male.recycle();
									}
									else if(jso.getString("gender").equals("female")){
											female = BitmapFactory.decodeResource(context.getResources(), R.drawable.female);
											imageView.setImageBitmap(BitmapClass.getCroppedBitmap(female, 350));
											female.recycle();
									}
								}
							}catch (Exception e) {
								// ignored; the profile picture is still loaded below
							}
						}

						// Both the placeholder and this load target the same view, so Picasso's
						// result replaces the placeholder once the download finishes.
						Picasso.with(context)
						.load("http://graph.facebook.com/"+id+"/picture?type=large")
						.transform(new CircleCroptransformation())
						.into(imageView);
						System.gc();
					}
				}).executeAsync();
	}
}
