package com.alvavia.ffg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

/**
 * Starts the game in its host, Robolectric, from MainActivity and saves what the screen shows as
 * target/main.png. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Tells Robolectric's MediaPlayer about the raw sounds, so that MediaPlayer.create makes players. */
	public static void hostSounds() {
		// Every data source is reported as 1000 ms long and ready with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void start() throws Exception {
		hostSounds();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View screen = activity.getWindow().getDecorView();
		// The decor view is laid out by setupActivity; NATIVE graphics mode makes draw write real
		// pixels into the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and each run overwrites the file.
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
