package com.alvavia.ffg.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

/**
 * Shrinking-tile effects, clipped to the given width and height. paint() advances each effect and
 * move() drops the finished ones, so both must run each frame.
 */
public class Bomb {
	private Context context;
	Bitmap[] bitmap;
	int width;
	int height;
	Vector<Point> vector = new Vector<Point>();

	public Bomb(Context context, Bitmap[] bitmap, int width, int height) {
		this.context = context;
		this.bitmap = bitmap;
		this.width = width;
		this.height = height;
	}

	public void add(int x, int y, int type) {
		vector.addElement(new Point(x, y, type));
	}

	public void move() {
		for (int i = 0; i < vector.size(); i++) {
			// A bitmap is dropped once its inset passes half its width, so a 40-pixel bitmap lasts
			// until translating reaches 22, about eleven frames. After a removal i steps back, so
			// the element that slides into slot i is checked too.
			if (vector.get(i).translating > bitmap[vector.get(i).type].getWidth() / 2)
				vector.remove(i--);
		}
		vector.trimToSize();
	}

	public void paint(Canvas canvas, Paint paint,boolean soundable) {
		canvas.save();
		canvas.clipRect(0, 0, width, height);
		for (int i = 0; i < vector.size(); i++) {
			// The bitmap is stretched into a rectangle inset by translating on every side, so it
			// shrinks toward its centre; the step is 2 pixels per frame.
			canvas.drawBitmap(bitmap[vector.get(i).type], null, new Rect(vector.get(i).x + vector.get(i).translating,
					vector.get(i).y + vector.get(i).translating, vector.get(i).x + bitmap[vector.get(i).type].getWidth() - vector.get(i).translating, vector.get(i).y + bitmap[vector.get(i).type].getHeight()
							- vector.get(i).translating), paint);
			vector.get(i).translating += 2;
		}
		canvas.restore();
	}

	/**
	 * One explosion on screen: top-left pixel position, index into the bitmap array, and the
	 * current inset, which starts at zero.
	 */
	class Point {
		int x;
		int y;
		int type;
		int translating;

		Point(int x, int y, int type) {
			this.x = x;
			this.y = y;
			this.type = type;
		}
	}
}
