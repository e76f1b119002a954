/*
 * Runs the engine through WallpaperHost on a 480 by 800 surface and watches its fruit list and
 * drawn picture: fruit spawn, fall and leave frame by frame, frames stop while the wallpaper is
 * hidden and resume when shown, and a resized surface moves where fruit are drawn.
 */
package com.bravenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BraveNixWallpaperTest {
	final WallpaperHost host = new WallpaperHost();

	@Test
	public void fruitSpawnFallAndLeaveWhileTheWallpaperIsShown() throws Exception {
		host.start(480, 800);
		// The first fruit spawns on the first frame more than 1000 ms after the engine began.
		for (int i = 0; i < 19; i++)
			host.frame();
		assertTrue(host.fruit().isEmpty());
		host.frame();
		assertEquals(1, host.fruit().size());
		Fruit first = host.fruit().get(0);
		float y = first.getDistY();
		host.frame();
		// The default fall is about 10 px a frame.
		assertEquals(10f, first.getDistY() - y, 1.5f);
		// A fruit ends once it has fallen its own height past the bottom edge; the extra frame
		// after this loop lets the engine remove it.
		while (first.getDistY() < 800 + first.getIheight())
			host.frame();
		host.frame();
		assertFalse(host.fruit().contains(first));

		host.engine.onVisibilityChanged(false);
		Fruit other = host.fruit().get(host.fruit().size() - 1);
		y = other.getDistY();
		// host.frames only counts ticks that found a frame posted, so while hidden it must not
		// grow.
		int frames = host.frames;
		for (int i = 0; i < 30; i++)
			host.frame();
		assertEquals(frames, host.frames);
		assertEquals(y, other.getDistY(), 0f);
		host.engine.onVisibilityChanged(true);
		host.frame();
		assertTrue(other.getDistY() > y);
	}

	@Test
	public void surfaceChangeRecentresTheFruit() throws Exception {
		host.start(480, 800);
		for (int i = 0; i < 30; i++)
			host.frame();
		host.changeSurface(600, 1000);
		Fruit f = host.fruit().get(0);
		Point place = host.place(f);
		// The fruit's centre pixel must show its bitmap's centre colour at a place reckoned from
		// the new 600 width, so drawing follows the resized surface.
		assertEquals(WallpaperHost.colour(f.getmImg()), host.picture().getPixel(place.x, place.y));
	}
}
