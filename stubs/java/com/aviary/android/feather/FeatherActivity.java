// Stand-in for the Aviary SDK editor activity com.aviary.android.feather.FeatherActivity (not the
// real library). No editing and no layout: it writes the input image (file, content or http uri)
// unchanged to the output uri (extra MediaStore.EXTRA_OUTPUT) and returns RESULT_OK with that uri
// (or the input uri) as data.
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FeatherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri input = getIntent().getData();
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			if (output != null && !output.getPath().equals(input.getPath())) { // the camera path edits its file in place
				InputStream in = isFile(input) ? new FileInputStream(input.getPath())
						: input.getScheme().startsWith("http") ? new URL(input.toString()).openStream()
						: getContentResolver().openInputStream(input);
				OutputStream out = isFile(output) ? new FileOutputStream(output.getPath())
						: getContentResolver().openOutputStream(output);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				in.close();
				out.close();
			}
			setResult(RESULT_OK, new Intent().setData(output != null ? output : input));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static boolean isFile(Uri uri) {
		return uri.getScheme() == null || "file".equals(uri.getScheme());
	}
}
