package com.cytelix.pedometer.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts Runner's Buddy on Robolectric, its host here: mvn -q test -Dtest=AppLauncher
 * It does the device's part (a battery at 80 %, the device offline, GPS on), starts the
 * manifest's launcher activity through its launcher intent, prints what the dashboard shows
 * and draws it to target/dashboard.png. The tests start the app the same way (Host).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// Host.launch sets the 80 % battery, the offline state and GPS before the activity starts.
		Main main = Host.launch();
		View dashboard = main.runnerScreen.getView();
		System.out.println("Runner's Buddy dashboard");
		System.out.println("  sessions:    " + Host.text(dashboard, R.id.text_session));
		System.out.println("  distance:    " + Host.text(dashboard, R.id.text_toal_miles) + " ("
				+ Host.text(dashboard, R.id.text_label_toal_miles) + ")");
		System.out.println("  total steps: " + Host.text(dashboard, R.id.text_total_steps));
		System.out.println("  hours:       " + Host.text(dashboard, R.id.text_hour));
		System.out.println("  calories:    " + Host.text(dashboard, R.id.text_calories));

		View window = main.getWindow().getDecorView();
		// The window needs a fixed measure and layout before drawing; without them it has no size
		// and draws nothing.
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		// ARGB_8888 takes 4 bytes a pixel: 480 x 800 x 4 = 1,536,000 bytes.
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		File png = new File("target/dashboard.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality of 100 has no effect.
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  screenshot:  " + png.getAbsolutePath());
	}
}
