/*
 * Shows a full-screen image ad and returns a result telling whether the image was tapped or the
 * close button was pressed. The image file path and a scene value arrive as intent extras. The
 * layout and view ids are looked up by reflection on the host app's R class instead of compiled
 * references. Both outcomes finish with RESULT_OK and send the scene back.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.ixderia.sgsdk.tgsdklib.LogUtils;

import java.lang.reflect.Field;

public class TGCPADActivity extends Activity {
	// Looks up a resource id of the host app by reflection on its R class
	private int getResourceId(String pResType, String pResName) {
		// Builds a class name such as "<package>.R$layout" and reads the public static field named
		// pResName from it.
		try {
			Class rClass = Class.forName(this.getPackageName() + ".R$" + pResType);

			Field idField = rClass.getField(pResName);

			// For a static field, Field.get ignores its argument; the boxed int is turned back
			// into a number through toString and parseInt.
			return Integer.parseInt(idField.get(idField.getName()).toString());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// Any lookup failure is printed and yields 0 instead of a real resource id.
		return 0;
	}

	/**
	 * Stays null until onCreate reads the "scene" extra; it is echoed back in the result.
	 */
	private String scene = null;

	/**
	 * Tapping the image and closing both return RESULT_OK, so the caller tells them apart only by
	 * the boolean "clicked" extra.
	 */
	final void finishWithResult(boolean clicked) {
		Intent intent = new Intent();
		intent.putExtra("scene", scene);
		intent.putExtra("clicked", clicked);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires requestWindowFeature to run before setContentView, so this must stay
		// above the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(getResourceId("layout", "tg_cp_ad_activity"));
		Intent intent = getIntent();
		scene = intent.getStringExtra("scene");
		String pathString = intent.getStringExtra("file");
		LogUtils.log("[TG CP AD : ]" + pathString);
		// decodeFile returns null for a missing path or an unreadable file; the view then shows no
		// image, but tapping it still works.
		Bitmap bitmap = BitmapFactory.decodeFile(pathString);
		ImageView imageView = findViewById(getResourceId("id", "adImage"));
		imageView.setImageBitmap(bitmap);
		// FIT_XY stretches the bitmap to fill the view and ignores its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TGCPADActivity.this.finishWithResult(true);
			}
		});
		Button closeBtn = findViewById(getResourceId("id", "closeBtn"));
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TGCPADActivity.this.finishWithResult(false);
			}
		});
	}

}
