/*
 * Starts a local BackendServer and points the app's base URL at it. It then builds the launcher
 * activity through Robolectric's full lifecycle. The decor view is walked to print the visible
 * texts and is drawn into a bitmap, which is saved as a PNG under target. The server is stopped
 * last.
 */
package example;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivalin.app.ParseStarterProjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;
import globaldata.Global_Application;

/**
 * Starts the app as a device would: the replacement backend on this machine, then the launcher
 * activity under Robolectric. Prints the texts on the screen and writes a PNG screenshot.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(0);
		// Set before the activity is built, so every request the app makes during startup goes to
		// the local server's port.
		Global_Application.URL = "http://127.0.0.1:" + server.getPort() + "/";
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start and resume and makes the window visible, so the views are
		// laid out and have a size to draw at.
		ParseStarterProjectActivity activity = Robolectric.buildActivity(ParseStarterProjectActivity.class, launcher).setup().get();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start-screen.png");
		server.stop();
	}

	/**
	 * Walks the tree depth-first. A view that is not VISIBLE is skipped together with all of its
	 * children, and any TextView subclass with non-empty text is printed.
	 */
	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("Screen text: " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
