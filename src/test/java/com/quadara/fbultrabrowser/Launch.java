package com.quadara.fbultrabrowser;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric from the package's launch intent, prints what the start screen
 * shows and saves it as target/start-screen.png. Run by the README's start command, not by the
 * plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Menu menu = MenuTest.launch();
		ViewGroup shortcuts = (ViewGroup) menu.facebookButton.getParent();
		for (int i = 0; i < shortcuts.getChildCount(); i++) {
			// Every child of the shortcut row is cast to Button; any other view there fails with
			// ClassCastException.
			System.out.println("button: " + ((Button) shortcuts.getChildAt(i)).getText());
		}
		int light = shadowOf(menu.indi.getDrawable()).getCreatedFromResId();
		System.out.println("light: " + menu.getResources().getResourceEntryName(light));
		View root = menu.getWindow().getDecorView().getRootView();
		// The NATIVE graphics mode above is what makes draw() put real pixels in this bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Throws if the target folder does not exist; it is not created here.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/start-screen.png");
	}
}
