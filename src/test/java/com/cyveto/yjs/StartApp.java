/*
 * Opens the launcher screen against the shop server, waits for the home feed, draws the window
 * into a bitmap and writes it out as a PNG, printing where the file went.
 */
package com.cyveto.yjs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyveto.yjs.activity.EcmobileMainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stand-in shop server, then the app's launcher screen under Robolectric against it;
 * what the screen shows is saved as target/start.png. Run with: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShopTestBase {

	@Test
	public void start() throws Exception {
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		// Drawing before the feed reply is bound would save a screen without it; the wait ends
		// once the shown text contains "5.5".
		waitFor("the home feed", () -> text(main).contains("5.5"));
		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and native graphics mode makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// The target directory may not exist yet when only this test runs.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The start screen is in " + png.getAbsolutePath());
	}
}
