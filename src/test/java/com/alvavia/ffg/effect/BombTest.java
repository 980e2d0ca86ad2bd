/*
 * Checks that Bomb.move drops the effects whose frames are spent and keeps the others. Three
 * effects painted ten times all survive move; one more paint finishes them, so only the effect
 * added after them remains.
 */
package com.alvavia.ffg.effect;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BombTest {

	@Test
	public void moveDropsEveryFinishedEffectAndKeepsTheRest() {
		Bitmap tile = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Bomb bomb = new Bomb(RuntimeEnvironment.getApplication(), new Bitmap[] { tile }, 320, 360);
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 360, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 3; i++)
			bomb.add(40 * i, 0, 0);
		// Ten paint calls are not yet enough to finish an effect; the eleventh, at 219, is.
		for (int frame = 0; frame < 10; frame++)
			bomb.paint(canvas, new Paint(), false);
		bomb.move();
		assertEquals(3, bomb.vector.size());

		bomb.add(0, 40, 0);
		bomb.paint(canvas, new Paint(), false);
		bomb.move();
		assertEquals(1, bomb.vector.size());
	}
}
