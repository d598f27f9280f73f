/*
 * Holds the random state of one particle: position, size, speed, angle, offset, rotation and
 * rotation speed, plus the bitmap scaled for it. One createFlake scatters a new particle according
 * to a direction code from 1 to 8. The other places it at a given point. Restart rolls the size,
 * position, offset, speed and spin again on an existing flake and keeps its angle and bitmap. Both
 * factories scale the particle image to the flake's width and height.
 */
package com.prisanex.photobg.tupetemplate;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;

public class Flake {
	/**
	 * Static and keyed by flake width; each createFlake call assigns it a new map.
	 */
	public static HashMap<Integer, Bitmap> bitmapMap;
	public Bitmap bitmap;
	public float x;
	public float y;
	float speed;
	float angle;
	float offset = 0f;
	float rotation;
	float rotationSpeed;
	int width;
	int height;

	static Flake createFlake(float w, float h, Bitmap particle, int direction, int speed_general, int size_flake, int drop_density, float density) {
		Flake flake = new Flake();

		bitmapMap = new HashMap<Integer, Bitmap>();
		// get flake size
		flake.width = (int) ((size_flake * density) + (float) (Math.random() * 20));

		// The longer side divided by the shorter gives a ratio of at least 1, so height is never
		// less than width, e.g. 100x50 and 50x100 both give 2.
		float ratio = (float) particle.getHeight() / particle.getWidth();
		if (ratio < 1) ratio = (float) particle.getWidth() / particle.getHeight();

		flake.height = (int) (flake.width * ratio);

		// The int cast truncates toward zero, so random*4-2 gives -1, 0 or 1, with 0 twice as
		// likely and -2 only when random returns exactly 0. Density 20 halves these to -0.5, 0 or
		// 0.5; other values not 60 use random*5-3, mostly -2 to 1.
		if (drop_density == 20) {
			flake.angle = (int) (Math.random() * 4 - 2);
			flake.angle = flake.angle / 2;
		} else if (drop_density == 60) {
			flake.angle = (int) (Math.random() * 4 - 2);
		} else {
			flake.angle = (int) (Math.random() * 5 - 3);
		}

		Log.e("FLAKE ANGLE", String.valueOf(flake.angle));

		// Place the flake randomly on the sky or out of the window
		flake.y = (float) (Math.random() * (h - flake.width));
		flake.x = (float) (Math.random() * (w - flake.width));

		// Codes 1 and 2 move the start up or down by h/2, and 3 and 4 move it left or right by
		// w/2. Codes 5 to 8 use a y span of w + w/3 centred on 0, e.g. w = 900 gives -600 to 600;
		// code 6 and code 8 add h to y, and code 6 and code 7 add w to x.
		switch (direction) {
			case 1:
				flake.y = (float) (Math.random() * (h - flake.width)) - (h / 2);
				flake.x = (float) (Math.random() * (w - flake.width));
				break;
			case 2:
				flake.y = (float) (Math.random() * (h - flake.width)) + (h / 2);
				flake.x = (float) (Math.random() * (w - flake.width));
				break;
			case 3:
				flake.y = (float) (Math.random() * (h - flake.width));
				flake.x = (float) (Math.random() * (flake.width + w)) - (w / 2);
				break;
			case 4:
				flake.y = (float) (Math.random() * (h - flake.width));
				flake.x = (float) (Math.random() * (flake.width + w)) + (w / 2);
				break;
			case 5:
				flake.y = (float) (Math.random() * (w / 3 + w)) - (w / 3 + w) / 2;
				flake.x = (float) (Math.random() * (h)) - (h / 2);
				break;
			case 6:
				flake.y = (float) (Math.random() * (w / 3 + w)) - (w / 3 + w) / 2 + h;
				flake.x = (float) (Math.random() * (h)) - (h / 2) + w;
				// Flakes that would start on screen are pushed further right by h/2 plus
				// size_flake.
				if (flake.y < h)
					flake.x = flake.x + (h / 2) + size_flake;
				break;
			case 7:
				flake.y = (float) (Math.random() * (w / 3 + w)) - (w / 3 + w) / 2;
				flake.x = (float) (Math.random() * (h)) - (h / 2) + w;
				break;
			case 8:
				flake.y = (float) (Math.random() * (w / 3 + w)) - (w / 3 + w) / 2 + h;
				flake.x = (float) (Math.random() * (h)) - (h / 4);
				// Flakes that are higher than 2 * size_flake above the bottom edge are moved to a
				// negative x, at least two flake widths left of zero.
				if (flake.y < h - size_flake * 2)
					flake.x = -Math.abs(Math.abs(flake.x) + flake.width * 2);
				break;
		}


		// The offset ranges from -30 to just under 30.
		flake.offset = (float) (Math.random() * 60 - 30);


		// Each flake spins...
		flake.rotation = (float) (Math.random() * 90 + 45);
		// ...and spins at different rates.
		flake.rotationSpeed = (float) (Math.random() * 180 + 90);

		// Each flake falls at different rates
		flake.speed = (speed_general * density) + (float) (Math.random() * 150);

		// The particle is scaled to this flake's width and height and stored under its width.
		flake.bitmap = bitmapMap.get(flake.width);
		if (flake.bitmap == null) {
			flake.bitmap = Bitmap.createScaledBitmap(particle, flake.width, flake.height, true);
			bitmapMap.put(flake.width, flake.bitmap);
		}

		return flake;
	}

	/*
	 * Creates a flake at the given position
	 */
	static Flake createFlake(Bitmap particle, float x, float y, int speed_general, int size_special_part, int drop_density, float density) {
		Flake flake = new Flake();

		bitmapMap = new HashMap<Integer, Bitmap>();
		// get flake size
		flake.offset = (float) (Math.random() * 60 - 30);
		flake.width = (int) ((size_special_part * density) + (float) (Math.random() * 20));

		float ratio = (float) particle.getHeight() / particle.getWidth();
		if (ratio < 1) ratio = (float) particle.getWidth() / particle.getHeight();

		flake.height = (int) (flake.width * ratio);

		if (drop_density == 20) {
			flake.angle = (int) (Math.random() * 4 - 2);
			flake.angle = flake.angle / 2;
		} else if (drop_density == 60) {
			flake.angle = (int) (Math.random() * 4 - 2);
		} else {
			flake.angle = (int) (Math.random() * 5 - 3);
		}

		// The position is used as given; size, angle, speed and spin use the same random ranges as
		// the scattering factory.
		flake.x = x;
		flake.y = y;

		// Each flake falls at different rates
		flake.speed = (speed_general * density) + (float) (Math.random() * 150);

		// Each flake spins...
		flake.rotation = (float) (Math.random() * 90 + 45);
		// ...and spins at different rates.
		flake.rotationSpeed = (float) (Math.random() * 180 + 90);


		flake.bitmap = bitmapMap.get(flake.width);
		if (flake.bitmap == null) {
			flake.bitmap = Bitmap.createScaledBitmap(particle, flake.width, flake.height, true);
			bitmapMap.put(flake.width, flake.bitmap);
		}


		return flake;
	}

	// Re-randomizes the flake's size, position, rotation and speed.
	void Restart(int w, int h, int direction, int speed_general, int size_flake, Bitmap particle, int drop_density, float density) {
		// get flake size
		width = (int) ((size_flake * density) + (float) (Math.random() * 20));

		// The ratio comes from the flake's own bitmap, which this method does not change.
		float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
		if (ratio < 1) ratio = (float) bitmap.getWidth() / bitmap.getHeight();

		height = (int) (width * ratio);

		offset = (float) (Math.random() * 60 - 30);
		// Place the flake randomly on the sky or out of the window
		switch (direction) {
			// Codes 1 and 2 start the flake one to two flake heights beyond the top or bottom
			// edge. Codes 3 and 4 put it near the left side or just past the right edge, with y
			// moved in by half a height near the edges.
			case 1:
				y = (float) (Math.random() * height) - (height * 2);
				x = (float) (Math.random() * (w - width));
				break;
			case 2:
				y = height + ((float) (Math.random() * height) + h);
				x = (float) (Math.random() * (w - width));
				break;
			case 3:
				y = (float) (Math.random() * h);
				x = (float) (Math.random() * (width)) - (w / 4);
				if (y < height / 2)
					y = y + height / 2;
				if (y > h - height)
					y = y - height / 2;
				break;
			case 4:
				y = (float) (Math.random() * h);
				x = (float) (Math.random() * (width)) + w;
				if (y < height / 2)
					y = y + height / 2;
				if (y > h - height)
					y = y - height / 2;
				break;
			case 5:
				y = (float) (Math.random() * (w / 3 + w)) - (w / 3 + w) / 2;
				Log.e("Y", String.valueOf(y));
				x = (float) (Math.random() * (h)) - (h / 2);

				// For code 5, a flake at or below the top edge is moved to a negative x, at least
				// two widths left of zero.
				if (y >= 0) {
					x = -Math.abs(Math.abs(x) + width * 2);
					Log.e("X", String.valueOf(x));
				}

				break;
			case 6:
				y = ((float) (Math.random() * (w / 3 + w)) - (w / 3 + w) / 2) + h;
				x = ((float) (Math.random() * (h)) - (h / 2)) + w;
				if (y < h)
					x = x + (h / 2) + size_flake;
				break;
			case 7:
				y = (float) (Math.random() * (w / 3 + w)) - (w / 3 + w) / 2;
				x = ((float) (Math.random() * (h)) - (h / 2)) + w;
				// For code 7, a flake below the top edge is moved a further w to the right.
				if (y > 0)
					x = x + w;
				break;
			case 8:
				y = ((float) (Math.random() * (w / 3 + w)) - (w / 3 + w) / 2) + h;
				x = (float) (Math.random() * (h)) - (h / 4);
				// For code 8, a flake above the bottom edge gets a negative x.
				if (y < h)
					x = -Math.abs(x + size_flake);
				break;
		}


		// Each flake spins...
		rotation = (float) (Math.random() * 90 + 45);
		// ...and spins at different rates.
		rotationSpeed = (float) (Math.random() * 180 + 90);

		// Each flake falls at different rates
		speed = (speed_general * density) + (float) (Math.random() * 150);
	}
}
