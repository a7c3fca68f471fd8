package com.zenroria.dicommittee.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The host's part: starts the portal server stand-in, points the app at it (proxy setting), starts
 * SplashActivity, follows it to MainActivity, prints what each screen shows and saves a picture
 * of the main screen as target/main-screen.png. Run by the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends PortalTestCase {

	@Test
	public void launch() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("[启动] " + texts(splash.getWindow().getDecorView()));
		final MainActivity[] main = new MainActivity[1];
		waitFor(() -> (main[0] = started(MainActivity.class)) != null);
		if (main[0] == null) {
			System.out.println("[启动] 未进入主界面, 提示: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		final View screen = main[0].getWindow().getDecorView();
		waitFor(() -> texts(screen).contains(server.list("articles").get(0).get("TITLE").toString()));
		System.out.println("[主界面] " + texts(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[画面] target/main-screen.png");
	}
}
